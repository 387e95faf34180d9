/*
 * Opens the xxuc connection pool from xxuc.properties. It then maps four model classes to their
 * tables and key columns in an ActiveRecordPlugin named xxuc, which is the name that
 * Db.use("xxuc") looks up.
 */
package com.zalralor.xxuc;

import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.c3p0.C3p0Plugin;
import com.zalralor.xxuc.model.FriendTag;
import com.zalralor.xxuc.model.Group;
import com.zalralor.xxuc.model.User;
import com.zalralor.xxuc.model.UserPhone;

/**
 * 启动 xxuc 数据源：读取 xxuc.properties，启动 C3p0Plugin 与名为 xxuc 的 ActiveRecordPlugin。
 * 调用方启动一次，之后再调用各模型。
 */
public class XxucConfig {

	public static void start() {
		Prop prop = PropKit.use("xxuc.properties");
		C3p0Plugin c3p0 = new C3p0Plugin(prop.get("jdbcUrl"), prop.get("user"), prop.get("password"));
		// The pool must be running before arp.start(), which takes its data source from c3p0.
		c3p0.start();
		ActiveRecordPlugin arp = new ActiveRecordPlugin("xxuc", c3p0);
		arp.addMapping("user", "userId", User.class);
		arp.addMapping("group_", "groupId", Group.class);
		arp.addMapping("friend_tag", "tagId", FriendTag.class);
		arp.addMapping("user_phone", "id", UserPhone.class);
		arp.start();
	}
}
