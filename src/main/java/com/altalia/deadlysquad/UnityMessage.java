/*
 * Wraps values in small JSON objects and hands them to Unity through UnityPlayer.UnitySendMessage.
 * sendMessage targets any GameObject method with keys i, f and s, while every sendLuaMessage call
 * goes to method __onNativeMessageToLua__ on one bridge object, adding table t and method m. The
 * shorter overloads fill the fields they omit with 0, 0.0f and "".
 */
package com.altalia.deadlysquad;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessage {
    /**
     * Target of every sendLuaMessage; it changes only through setLuaMessageBridgeGameObject, so
     * set it before the first send.
     */
    private static String _luaMessageBridgeGameObject = "GameMain";

    public static void setLuaMessageBridgeGameObject(String gameObj){
        _luaMessageBridgeGameObject = gameObj;
    }

    public static void sendMessage(String gameObject, String functionName, int message_i){
        sendMessage(gameObject, functionName, message_i, 0.0f, "");
    }

    public static void sendMessage(String gameObject, String functionName, float message_f){
        sendMessage(gameObject, functionName, 0, message_f, "");
    }

    public static void sendMessage(String gameObject, String functionName, String message_s){
        sendMessage(gameObject, functionName, 0, 0.0f, message_s);
    }

    public static void sendMessage(String gameObject, String functionName, int message_i, String message_s){
        sendMessage(gameObject, functionName, message_i, 0.0f, message_s);
    }

    public static void sendMessage(String gameObject, String methodName, int message_i, float message_f, String message_s){

        UnityPlayer.UnitySendMessage(gameObject, methodName, getJsonStrForCS(message_i, message_f, message_s));
    }

    public static void sendLuaMessage(String methodName, String message_s) {
        // The table name t is sent as an empty string.
        sendLuaMessage("", methodName, 0, 0.0f, message_s);
    }

    public static void sendLuaMessage(String tableName, String methodName, String message_s){
        sendLuaMessage(tableName, methodName, 0, 0.0f, message_s);
    }

    public static void sendLuaMessage(String tableName, String methodName, int message_i, float message_f, String message_s){
        // Example: sendLuaMessage("AlipayMessageReceiver", "onPayResp", "9000") sends JSON with t
        // AlipayMessageReceiver, m onPayResp, i 0, f 0 and s 9000.
        UnityPlayer.UnitySendMessage(_luaMessageBridgeGameObject, "__onNativeMessageToLua__", getJsonStrForLua(tableName, methodName, message_i, message_f, message_s));
    }

    static String getJsonStrForCS(int message_i, float message_f, String message_s) {
        JSONObject jsobj = new JSONObject();

        // Android's JSONObject.put throws for a NaN or infinite float; the puts after it are
        // skipped, so the payload lacks s but is still sent.
        try {
            jsobj.put("i", message_i);
            jsobj.put("f", message_f);
            jsobj.put("s", message_s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsobj.toString();
    }

    static String getJsonStrForLua(String tableName, String methodName, int message_i, float message_f, String message_s){
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("t", tableName);
            jsobj.put("m", methodName);
            jsobj.put("i", message_i);
            jsobj.put("f", message_f);
            jsobj.put("s", message_s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsobj.toString();
    }
}
