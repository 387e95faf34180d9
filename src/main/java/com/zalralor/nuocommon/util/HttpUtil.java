package com.zalralor.nuocommon.util;

import com.jfinal.kit.HttpKit;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用外部 HTTP 服务
 */
public class HttpUtil {

	/**
	 * 以查询参数 POST 到 url，返回应答内容；值为 null 的参数不发送
	 * @param keyValues 参数名与参数值交替排列
	 */
	public static String post(String url, String... keyValues) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return HttpKit.post(url, params, "");
	}
}
