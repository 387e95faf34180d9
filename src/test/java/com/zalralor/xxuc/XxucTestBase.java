package com.zalralor.xxuc;

import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.DbPro;
import com.zalralor.nuocommon.util.PasswordUtil;
import com.zalralor.xxuc.model.User;

import org.junit.Before;

/**
 * Starts the xxuc configuration once and empties the tables before each test. Needs the database
 * and stand-in services of scripts/services.sh.
 */
public abstract class XxucTestBase {

	static {
		XxucConfig.start();
	}

	protected static final DbPro db = Db.use("xxuc");

	@Before
	public void emptyTables() {
		for (String table : new String[] { "user", "user_token", "user_phone", "group_", "group_user", "friend_tag", "friend_tag_user" }) {
			db.update("delete from " + table);
		}
		db.update("update account_pool set useState=0");
	}

	/** Registers a user whose password is "secret" and returns its userId. */
	protected static String newUser(String phone, String userName) {
		User user = new User().set("phone", phone).set("userName", userName).set("password", PasswordUtil.encrypt("secret"));
		assertTrue(User.register(user).isSuccess());
		return user.get("userId").toString();
	}
}
