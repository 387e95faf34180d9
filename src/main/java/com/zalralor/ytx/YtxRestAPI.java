/*
 * Client for the IM group service's REST actions. Each public method names one action and hands
 * its arguments, as name-value pairs, to call. call posts them as query parameters to ytxUrl with
 * the action name appended, then parses the JSON answer into a map. HttpUtil drops null arguments.
 */
package com.zalralor.ytx;

import com.jfinal.kit.PropKit;
import com.zalralor.nuocommon.util.HttpUtil;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 即时通讯群组 REST 接口；每个方法返回服务解析后的应答
 */
public class YtxRestAPI {

	/**
	 * 创建群组，应答中的 groupId 为新群组的id
	 */
	public Map<String, Object> CreateGroup(String owner, String name, String type, String declared) {
		return call("CreateGroup", "owner", owner, "name", name, "type", type, "declared", declared);
	}

	public Map<String, Object> ModifyGroup(String owner, String groupId, String name, String type, String declared) {
		return call("ModifyGroup", "owner", owner, "groupId", groupId, "name", name, "type", type, "declared", declared);
	}

	public Map<String, Object> AddGroupMember(String owner, String groupId, String[] members) {
		// StringUtils.join turns {"a","b"} into "a,b". It turns a null array into null, so the
		// members parameter is then left out.
		return call("AddGroupMember", "owner", owner, "groupId", groupId, "members", StringUtils.join(members, ","));
	}

	public Map<String, Object> DeleteGroupMember(String owner, String groupId, String[] members) {
		return call("DeleteGroupMember", "owner", owner, "groupId", groupId, "members", StringUtils.join(members, ","));
	}

	public Map<String, Object> DeleteGroup(String owner, String groupId) {
		return call("DeleteGroup", "owner", owner, "groupId", groupId);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> call(String action, String... params) {
		// No separator is added here, so a ytxUrl ending in /ytx/ makes DeleteGroup post to
		// /ytx/DeleteGroup.
		return JSONObject.fromObject(HttpUtil.post(PropKit.use("xxuc.properties").get("ytxUrl") + action, params));
	}
}
