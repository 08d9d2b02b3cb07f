// Part of the MSA identifier SDK stand-in (see MdidSdkHelper): gets the device's answer.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
