/*
 * Tests User against the xxuc tables and the outside services: registration, login, account
 * binding, paging, password and profile updates, photo replacement in storage, and user lookups.
 * Most tests register users through newUser, with the password "secret". XxucTestBase empties the
 * tables before each test, so ids and counts start fresh.
 */
package com.zalralor.xxuc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Page;
import com.zalralor.nuocommon.util.PasswordUtil;
import com.zalralor.nuocommon.util.QiniuUtil;
import com.zalralor.nuocommon.util.ServiceResponse;
import com.zalralor.nuocommon.util.page.SimplePage;
import com.zalralor.xxuc.XxucTestBase;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UserTest extends XxucTestBase {

	@Test
	public void registerTakesPoolNumbersAndPhoneLocation() {
		User first = User.dao.findById(newUser("13800138000", "alice"));
		User second = User.dao.findById(newUser("17000000000", "bob"));
		// register takes a number from account_pool as nuoNO and marks that row as used, so the
		// two users get different numbers.
		assertEquals(1, (int) db.queryInt("select useState from account_pool where no=?", first.getInt("nuoNO")));
		assertFalse(first.getInt("nuoNO").equals(second.getInt("nuoNO")));
		// The phone's location is filled in at registration. An unknown number, as with bob's,
		// leaves those fields null.
		assertEquals("广东", first.getStr("phoneProvince"));
		assertEquals("广州", first.getStr("phoneCity"));
		assertEquals("移动", first.getStr("phoneCompany"));
		assertNull(second.getStr("phoneCity"));
	}

	@Test
	public void registerRefusesTakenPhoneQqAndWeixin() {
		assertTrue(User.register(new User().set("phone", "13800138000").set("qq", "111").set("weixin", "wx")).isSuccess());
		// A taken phone, qq or weixin each makes register fail with its own message.
		assertEquals("手机号已注册！", User.register(new User().set("phone", "13800138000")).getMsg());
		assertEquals("qq已绑定其他帐号！", User.register(new User().set("phone", "13912340000").set("qq", "111")).getMsg());
		ServiceResponse<Object> s = User.register(new User().set("phone", "13912340000").set("weixin", "wx"));
		assertFalse(s.isSuccess());
		assertEquals("微信已绑定其他帐号！", s.getMsg());
		// Only the first register succeeded, so of the two phones only 13800138000 is counted.
		assertEquals(1, User.checkPhone("13800138000") + User.checkPhone("13912340000"));
	}

	@Test
	public void loginCheckByPhoneNuoNoOrEmail() {
		String userId = newUser("13800138000", "alice");
		User.updateEmail(userId, "alice@example.com");
		UserPhone.saveUserPhone(userId, "13912340000");
		// This is an existing token row with an old client id, which the first login must
		// overwrite.
		db.update("insert into user_token(userId,getuiClientId) values(?,?)", userId, "old");
		User user = User.loginCheck("13800138000", "secret", "cid").getData();
		// loginCheck adds otherPhones from user_phone; here that is the one saved number.
		assertEquals(1, ((List<?>) user.get("otherPhones")).size());
		assertEquals("cid", db.queryStr("select getuiClientId from user_token where userId=?", userId));
		// The nuoNO and the email log in as well. An empty or null client id leaves the stored
		// "cid" unchanged.
		assertEquals(userId, User.loginCheck(user.get("nuoNO").toString(), "secret", "").getData().get("userId").toString());
		assertEquals(userId, User.loginCheck("alice@example.com", "secret", null).getData().get("userId").toString());
		assertEquals("cid", db.queryStr("select getuiClientId from user_token where userId=?", userId));
	}

	@Test
	public void loginCheckRefusesUnknownAccountAndWrongPassword() {
		newUser("13800138000", "alice");
		assertEquals("用户不存在！", User.loginCheck("13999999999", "secret", null).getMsg());
		ServiceResponse<User> s = User.loginCheck("13800138000", "wrong", null);
		assertFalse(s.isSuccess());
		assertEquals("密码错误！", s.getMsg());
	}

	@Test
	public void bindQqAndWeixin() {
		String alice = newUser("13800138000", "alice");
		String bob = newUser("13912340000", "bob");
		assertTrue(User.bindQq(alice, "111").isSuccess());
		// Binding the same qq to the same user again succeeds; only a binding to another user is
		// refused.
		assertTrue(User.bindQq(alice, "111").isSuccess());
		assertFalse(User.bindQq(bob, "111").isSuccess());
		assertTrue(User.bindWeixin(bob, "wx").isSuccess());
		assertFalse(User.bindWeixin(alice, "wx").isSuccess());
		assertEquals("111", User.dao.findById(alice).getStr("qq"));
		assertEquals("wx", User.dao.findById(bob).getStr("weixin"));
		assertNull(User.dao.findById(bob).getStr("qq"));
	}

	@Test
	public void pageQueryFiltersByIdOrName() {
		newUser("13800138000", "alice");
		String bob = newUser("13912340000", "bob");
		newUser("18612340000", "carol");
		// An empty filter matches all three users. Page 1 of size 2 holds two of them, while
		// getTotalRow still counts three.
		Page<User> page = User.pageQUery(new User(), new SimplePage(1, 2));
		assertEquals(3, page.getTotalRow());
		assertEquals(2, page.getList().size());
		assertEquals(bob, User.pageQUery(new User().set("userName", "bob"), new SimplePage(1, 10)).getList().get(0).get("userId").toString());
		assertEquals("bob", User.pageQUery(new User().set("userId", bob), new SimplePage(1, 10)).getList().get(0).getStr("userName"));
	}

	@Test
	public void updatePasswordChecksTheOldOne() {
		String userId = newUser("13800138000", "alice");
		// A wrong old password fails without a change, and an unknown userId fails with the
		// missing-account message.
		assertEquals("原始密码不正确！", User.updatePassword(userId, "wrong", "new").getMsg());
		assertEquals("帐号不存在！", User.updatePassword("0", "secret", "new").getMsg());
		assertTrue(User.updatePassword(userId, "secret", "new").isSuccess());
		assertTrue(User.loginCheck("13800138000", "new", null).isSuccess());
	}

	@Test
	public void forgottenPasswordIsResetByPhone() {
		newUser("13800138000", "alice");
		// The two-argument form resets the password by phone number, without the old password.
		assertEquals("帐号不存在！", User.updatePassword("13999999999", "new").getMsg());
		assertTrue(User.updatePassword("13800138000", "new").isSuccess());
		assertTrue(User.loginCheck("13800138000", "new", null).isSuccess());
	}

	@Test
	public void checkPhoneAndEmail() {
		User.updateEmail(newUser("13800138000", "alice"), "alice@example.com");
		// checkPhone and checkEmail return how many users hold the value, which is 1 or 0 here.
		assertEquals(1, User.checkPhone("13800138000"));
		assertEquals(0, User.checkPhone("13912340000"));
		assertEquals(1, User.checkEmail("alice@example.com"));
		assertEquals(0, User.checkEmail("bob@example.com"));
	}

	@Test
	public void editProfile() {
		String userId = newUser("13800138000", "alice");
		assertTrue(User.updateUserName(userId, "Alice").isSuccess());
		// Renaming an unknown user fails. The other updaters are checked only by reading the row
		// back.
		assertFalse(User.updateUserName("0", "nobody").isSuccess());
		User.updateEmail(userId, "alice@example.com");
		User.updateUserDesc(userId, "desc");
		User.updateUserStateText(userId, "busy");
		User.updateUserSex(userId, "1");
		User user = User.dao.findById(userId);
		// updateUserStateText writes the stateText column, and updateUserSex stores "1" as given.
		assertEquals(Arrays.asList("Alice", "alice@example.com", "desc", "busy", "1"), Arrays.asList(user.getStr("userName"),
				user.getStr("email"), user.getStr("userDesc"), user.getStr("stateText"), user.getStr("sex")));
	}

	@Test
	public void newPhotoReplacesAndDeletesTheOld() throws Exception {
		String userId = newUser("13800138000", "alice");
		// A real object is uploaded first, so that replacing the photo has something in storage to
		// delete.
		QiniuUtil.upload(new byte[] { 1, 2, 3 }, QiniuUtil.getUpToken0(), "old-" + userId + ".png");
		User.updateUserPhoto(userId, "old-" + userId + ".png");
		// The test expects the storage service to keep each key as a file under stubs/storage.
		assertTrue(new File("stubs/storage/old-" + userId + ".png").exists());
		assertTrue(User.updateUserPhoto(userId, "new.png").isSuccess());
		assertEquals("new.png", User.dao.findById(userId).getStr("userPhoto"));
		// Setting a new photo deletes the old key from storage.
		assertFalse(new File("stubs/storage/old-" + userId + ".png").exists());
	}

	@Test
	public void infoByIdOrPhoneWithOtherPhones() {
		String userId = newUser("13800138000", "alice");
		UserPhone.saveUserPhone(userId, "13912340000");
		assertEquals("alice", User.info(userId).getStr("userName"));
		// info accepts a userId or a phone number, and otherPhones holds maps with a phone key.
		List<?> otherPhones = (List<?>) User.info("13800138000").get("otherPhones");
		assertEquals("13912340000", ((Map<?, ?>) otherPhones.get(0)).get("phone"));
		assertNull(User.info("13000000000"));
	}

	@Test
	public void getuiClientIdCheck() {
		db.update("insert into user_token(userId,getuiClientId) values(?,?)", "7", "cid");
		assertTrue(User.getuiClientIdCheck("7", "cid"));
		assertFalse(User.getuiClientIdCheck("7", "other"));
	}

	@Test
	public void findUsers() {
		String alice = newUser("13800138000", "alice");
		String bob = newUser("13912340000", "bob");
		// The map is keyed by userId, and a null id list later gives an empty map, not null.
		Map<String, User> users = User.getUserMapList(Arrays.asList(alice, bob));
		assertEquals("bob", users.get(bob).getStr("userName"));
		assertEquals(2, users.size());
		assertTrue(User.getUserMapList(null).isEmpty());
		String nuoNO = users.get(alice).get("nuoNO").toString();
		// queryUserByNuoNO_phone accepts either a nuoNO or a phone number.
		assertEquals("alice", User.queryUserByNuoNO_phone(nuoNO).getStr("userName"));
		assertEquals("bob", User.queryUserByNuoNO_phone("13912340000").getStr("userName"));
		assertEquals("alice", User.queryUserByNuoNO(nuoNO).getStr("userName"));
		assertEquals("bob", User.queryUserByPhone("13912340000").getStr("userName"));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void reGetRongCloudTokenStoresTheNewToken() {
		String userId = newUser("13800138000", "alice");
		// A user_token row exists first, and the new token must land in its rongToken column.
		db.update("insert into user_token(userId) values(?)", userId);
		String token = User.reGetRongCloudToken(userId);
		// The test expects a token that starts with the userId and a dash, as the token service
		// returns it, which shows the right user was asked.
		assertTrue(token.startsWith(userId + "-"));
		assertEquals(token, db.queryStr("select rongToken from user_token where userId=?", userId));
	}
}
