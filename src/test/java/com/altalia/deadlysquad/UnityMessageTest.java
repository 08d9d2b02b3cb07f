/*
 * Checks the JSON that UnityMessage builds for each call, read back from the Unity log. Every
 * message carries i, f and s, with 0 and "" filling the slots a call leaves out, and Lua messages
 * also carry t and m.
 */
package com.altalia.deadlysquad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityMessageTest {
    @Test
    public void sendMessageFillsTheUnusedSlots() {
        UnityMessage.sendMessage("Player", "OnScore", 5);
        assertEquals("Player.OnScore {\"i\":5,\"f\":0,\"s\":\"\"}", Launcher.lastLog("Unity"));
        UnityMessage.sendMessage("Player", "OnName", 2, "ace");
        assertEquals("Player.OnName {\"i\":2,\"f\":0,\"s\":\"ace\"}", Launcher.lastLog("Unity"));
    }

    @Test
    public void luaMessagesGoToTheBridgeObject() {
        UnityMessage.sendLuaMessage("onReady", "ok");
        assertEquals("GameMain.__onNativeMessageToLua__ {\"t\":\"\",\"m\":\"onReady\",\"i\":0,\"f\":0,\"s\":\"ok\"}",
                Launcher.lastLog("Unity"));

        UnityMessage.setLuaMessageBridgeGameObject("Bridge");
        UnityMessage.sendLuaMessage("Shop", "onBuy", 3, 1.5f, "gem");
        assertEquals("Bridge.__onNativeMessageToLua__ {\"t\":\"Shop\",\"m\":\"onBuy\",\"i\":3,\"f\":1.5,\"s\":\"gem\"}",
                Launcher.lastLog("Unity"));
        // The bridge object outlives the test, so the default GameMain is put back for the tests
        // that follow.
        UnityMessage.setLuaMessageBridgeGameObject("GameMain");
    }
}
