/*
 * Sends one push message by serializing it to JSON with json-lib and posting that text as the
 * request body to pushUrl from xxuc.properties.
 */
package com.zalralor.getui;

import com.jfinal.kit.HttpKit;
import com.jfinal.kit.PropKit;

import net.sf.json.JSONObject;

/**
 * 推送服务
 */
public class GetuiUtil {

	/**
	 * 把消息推送给消息的用户；推送失败时抛出异常
	 */
	public static void PushToIosSingle(Message message) {
		HttpKit.post(PropKit.use("xxuc.properties").get("pushUrl"), JSONObject.fromObject(message).toString());
	}
}
