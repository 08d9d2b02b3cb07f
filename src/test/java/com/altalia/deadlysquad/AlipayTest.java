/*
 * Drives GameMainActivity's Alipay handler as the SDK callback would. Each case posts a raw result
 * map under a message code (1 for pay, 2 for auth), runs the main looper, and then checks the
 * toast and the JSON logged for Unity. The last test checks AuthResult's parsing on its own.
 */
package com.altalia.deadlysquad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altalia.deadlysquad.alipay.AuthResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    @Before
    public void start() throws Exception {
        Launcher.launch(null);
    }

    private static void deliver(int what, String resultStatus, String result) {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", resultStatus);
        raw.put("result", result);
        raw.put("memo", "");
        GameMainActivity.mAlipayHandler.obtainMessage(what, raw).sendToTarget();
        // The handler runs on the main looper, so the looper must be idled before the toast or the
        // log can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payResultIsToastedAndSentToLua() throws Exception {
        deliver(1, "9000", "{\"alipay_trade_app_pay_response\":{}}");
        // Status 9000 counts as success; any other, such as 6001 below, is toasted as failure and
        // still reaches Lua with its status in s.
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject message = Launcher.lastUnityJson();
        assertEquals("AlipayMessageReceiver", message.getString("t"));
        assertEquals("onPayResp", message.getString("m"));
        assertEquals("9000", message.getString("s"));

        deliver(1, "6001", "");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("6001", Launcher.lastUnityJson().getString("s"));
    }

    @Test
    public void authSucceedsOnlyWithStatus9000AndCode200() {
        // Success needs both resultStatus 9000 and result_code 200. The quotes are stripped before
        // the auth code shows in the toast, and only the success text has a line break.
        deliver(2, "9000", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"&user_id=\"208\"");
        assertEquals("授权成功\nauthCode:A1", ShadowToast.getTextOfLatestToast());

        deliver(2, "9000", "success=\"true\"&result_code=\"1005\"&auth_code=\"A2\"");
        assertEquals("授权失败authCode:A2", ShadowToast.getTextOfLatestToast());

        deliver(2, "4000", "result_code=\"200\"&auth_code=\"A3\"");
        assertEquals("授权失败authCode:A3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authResultReadsTheAmpersandJoinedResult() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        // The auth_code value holds its own '=', which checks that only the first one splits the
        // pair.
        raw.put("result", "result_code=\"200\"&auth_code=a=b");
        AuthResult stripped = new AuthResult(raw, true);
        assertEquals("200", stripped.getResultCode());
        assertEquals("a=b", stripped.getAuthCode());
        assertEquals("\"200\"", new AuthResult(raw, false).getResultCode());

        // A result without auth_code, and then a map without result at all, leave the fields null.
        raw.put("result", "success=true");
        assertNull(new AuthResult(raw, true).getAuthCode());
        raw.remove("result");
        assertNull(new AuthResult(raw, true).getResultCode());
    }
}
