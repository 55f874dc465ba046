/*
 * Builds the parameter table for command 201, sends it through MySdkPlugin.request and turns the
 * JSON reply into a PayResponse. A reply counts as success only when its code is 1 and it carries
 * a data object. Any other reply becomes a failed PayResponse carrying the server's message. Any
 * exception is logged and yields null, so callers must handle three outcomes.
 */
package com.torlenor.supersdk.request;

import com.torlenor.supersdk.link.AbsSdkPlugin.PayResponse;
import com.torlenor.supersdk.link.MySdkPlugin;
import com.torlenor.supersdk.util.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

/** Asks the SDK server for a new order of a channel pay. */
public class PayOrderRequest {

    /** @return the order's pay data, a failed response with the server's message, or null. */
    public PayResponse requestPayOrder(String userId, long appId, int price, String priceDesc, String buyId,
                                       String serverId, String roleId, String roleName, String ext1, String ext2,
                                       int channel, int alipayInstalled, int wechatInstalled, int isLogin) {
        Hashtable<String, Object> p = new Hashtable<String, Object>();
        p.put("cmd", 201);
        p.put("userid", userId);
        p.put("appid", appId);
        p.put("money", price);
        p.put("currency", priceDesc);
        p.put("apporderid", buyId);
        // String.valueOf turns a null serverId, roleId, roleName or ext1 into the text "null".
        // userId, priceDesc, buyId and ext2 must not be null, because Hashtable rejects null
        // values and these puts sit outside the try.
        p.put("serverid", String.valueOf(serverId));
        p.put("role", String.valueOf(roleId));
        p.put("rolename", String.valueOf(roleName));
        p.put("ext", String.valueOf(ext1));
        p.put("ext2", ext2);
        p.put("channel", channel);
        p.put("alipay", alipayInstalled);
        p.put("wechat", wechatInstalled);
        p.put("islogin", isLogin);
        try {
            JSONObject result = MySdkPlugin.request(p, 201);
            JSONObject data = result.optJSONObject("data");
            // optJSONObject returns null when "data" is missing or is not an object, so a code-1
            // reply without data still fails; a missing "code" makes getInt throw into the catch.
            if (result.getInt("code") != 1 || data == null) {
                Logger.log("--requestPayOrder failed: " + result.optString("message"));
                return new PayResponse(false, null, null, null, result.optString("message"));
            }
            return new PayResponse(true, data.optString("paydata"), data.optString("orderid"),
                    data.optString("ext"), data.optString("flagmsg"));
        } catch (Exception e) {
            Logger.log("--requestPayOrder error: " + e);
        }
        // Reached only after an exception, so null means the request or the parsing of the reply
        // broke, not that the server refused.
        return null;
    }
}
