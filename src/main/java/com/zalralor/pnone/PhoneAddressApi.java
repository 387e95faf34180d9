/*
 * Looks up a phone number's location by posting it to phoneAddressUrl and reading prov, city and
 * type from the JSON answer. optString gives null for a missing key, so an unknown number still
 * yields a PhoneAddress, with null fields.
 */
package com.zalralor.pnone;

import com.jfinal.kit.PropKit;
import com.zalralor.nuocommon.util.HttpUtil;

import net.sf.json.JSONObject;

/**
 * 手机号归属地查询
 */
public class PhoneAddressApi {

	/**
	 * 查询手机号归属地；归属地服务不知道的号码没有城市
	 */
	public static PhoneAddress baiduPhoneAddress(String phone) {
		JSONObject json = JSONObject.fromObject(HttpUtil.post(PropKit.use("xxuc.properties").get("phoneAddressUrl"), "phone", phone));
		return new PhoneAddress(json.optString("prov", null), json.optString("city", null), json.optString("type", null));
	}
}
