// Part of the MSA identifier SDK stand-in (see MdidSdkHelper): the ids the device gave.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /**
     * Only getOAID is here; the MSA interface also has getVAID and getAAID.
     */
    String getOAID();
}
