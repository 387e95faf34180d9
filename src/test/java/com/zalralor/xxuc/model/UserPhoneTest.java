/*
 * Tests UserPhone, the extra phone numbers of a user. Each saved number gets a province, city and
 * company from the location service. One user cannot hold the same number twice, and
 * updateUserPhone replaces the whole list.
 */
package com.zalralor.xxuc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalralor.xxuc.XxucTestBase;

import java.util.List;

import org.junit.Test;

public class UserPhoneTest extends XxucTestBase {

	@Test
	public void getList() {
		UserPhone.saveUserPhone("1", "13800138000");
		UserPhone.saveUserPhone("2", "13912340000");
		assertEquals("13800138000", UserPhone.getList("1").get(0).getStr("phone"));
		// User "2"'s number does not appear in user "1"'s list.
		assertEquals(1, UserPhone.getList("1").size());
	}

	@Test
	public void saveUserPhoneWithLocation() {
		UserPhone saved = UserPhone.saveUserPhone("1", "13800138000").getData();
		UserPhone row = UserPhone.dao.findById(saved.get("id"));
		// The lookup's prov, city and type are stored as province, city and company.
		assertEquals("广东", row.getStr("province"));
		assertEquals("广州", row.getStr("city"));
		assertEquals("移动", row.getStr("company"));
	}

	@Test
	public void saveUserPhoneRefusesOwnNumberAndSavesUnknownLocation() {
		assertTrue(UserPhone.saveUserPhone("1", "13800138000").isSuccess());
		// The same number twice for one user is refused, but another user may hold it.
		assertFalse(UserPhone.saveUserPhone("1", "13800138000").isSuccess());
		assertTrue(UserPhone.saveUserPhone("2", "13800138000").isSuccess());
		assertTrue(UserPhone.saveUserPhone("1", "17000000000").isSuccess());
		// A number the location service does not know is still saved, with a null city.
		assertNull(UserPhone.getList("1").get(1).getStr("city"));
	}

	@Test
	public void deleteUserPhone() {
		UserPhone.saveUserPhone("1", "13800138000");
		UserPhone.saveUserPhone("1", "13912340000");
		UserPhone.deleteUserPhone("1", "13800138000");
		List<UserPhone> phones = UserPhone.getList("1");
		assertEquals(1, phones.size());
		assertEquals("13912340000", phones.get(0).getStr("phone"));
	}

	@Test
	public void updateUserPhoneReplacesTheListAndKeepsKnownLocations() {
		UserPhone.saveUserPhone("1", "13800138000");
		UserPhone.saveUserPhone("1", "13912340000");
		db.update("update user_phone set city=? where phone=?", "kept", "13800138000");
		// The blank entry is skipped, and 13912340000, absent from the new array, is removed,
		// leaving two numbers.
		List<UserPhone> phones = UserPhone.updateUserPhone(new String[] { "13800138000", "", "18612340000" }, "1").getData();
		assertEquals(2, phones.size());
		assertEquals(2, UserPhone.getList("1").size());
		// The kept number keeps its edited city instead of being looked up again, while the new
		// number is looked up.
		assertEquals("kept", UserPhone.getList("1").get(0).getStr("city"));
		assertEquals("上海", UserPhone.getList("1").get(1).getStr("city"));
		// A null array clears the user's list and returns empty data.
		assertTrue(UserPhone.updateUserPhone(null, "1").getData().isEmpty());
		assertTrue(UserPhone.getList("1").isEmpty());
	}
}
