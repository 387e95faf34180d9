/*
 * Gets an IM token by posting userId, name and portraitUri to rongCloudTokenUrl, leaving out null
 * values, and returns the answer's token field. json-lib's getString throws when that field is
 * absent.
 */
package com.zalralor.rongcloud;

import com.jfinal.kit.PropKit;
import com.zalralor.nuocommon.util.HttpUtil;

import net.sf.json.JSONObject;

/**
 * 即时通讯 token 服务
 */
public class RongCloudUtil {

	public static String getToken(String userId, String name, String portraitUri) {
		String answer = HttpUtil.post(PropKit.use("xxuc.properties").get("rongCloudTokenUrl"), "userId", userId, "name", name, "portraitUri", portraitUri);
		return JSONObject.fromObject(answer).getString("token");
	}
}
