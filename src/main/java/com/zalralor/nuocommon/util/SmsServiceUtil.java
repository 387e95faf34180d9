/*
 * Sends one SMS by posting phone and content as query parameters to smsUrl; the gateway's answer
 * is not read.
 */
package com.zalralor.nuocommon.util;

import com.jfinal.kit.PropKit;

/**
 * 短信网关
 */
public class SmsServiceUtil {

	public static void sendSms(String content, String phone) {
		HttpUtil.post(PropKit.use("xxuc.properties").get("smsUrl"), "phone", phone, "content", content);
	}
}
