/*
 * Returns a new YtxRestAPI on each call; the API keeps no state between calls.
 */
package com.zalralor.ytx;

/**
 * 即时通讯群组服务
 */
public class YtxUtil {

	public static YtxRestAPI getRestAPI() {
		return new YtxRestAPI();
	}
}
