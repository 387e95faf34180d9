/*
 * Tests Group against the xxuc tables and the IM group service. Before each test, alice creates
 * group team with bob, carol and herself as members, and bob gets one extra phone. Each test then
 * checks one Group method through the group_user rows, the group row or the returned
 * ServiceResponse.
 */
package com.zalralor.xxuc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Record;
import com.zalralor.xxuc.XxucTestBase;
import com.zalralor.ytx.YtxUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class GroupTest extends XxucTestBase {

	String alice, bob, carol;
	int groupId;

	@Before
	public void createGroup() {
		alice = newUser("13800138000", "alice");
		bob = newUser("13912340000", "bob");
		carol = newUser("18612340000", "carol");
		UserPhone.saveUserPhone(bob, "13312340000");
		Group group = new Group().set("groupName", "team").set("groupDesc", "desc").set("groupType", 1).set("creater", alice);
		Group.saveGroup(group, new String[] { bob, alice, carol });
		groupId = group.getInt("groupId");
	}

	private List<String> members() {
		return db.query("select userId from group_user where groupId=? order by userId", groupId);
	}

	@Test
	public void saveGroupWithMembersAndCreatorAsAdmin() {
		Group group = Group.dao.findById(groupId);
		// A nonempty ytxGroupId shows that saveGroup also created the group in the IM service and
		// stored its id.
		assertTrue(group.getStr("ytxGroupId").length() > 0);
		// There are three rows although alice is both creater and a listed member, so she is not
		// added twice.
		assertEquals(3, members().size());
		assertEquals(1, (int) db.queryInt("select isAdmin from group_user where groupId=? and userId=?", groupId, alice));
		assertEquals(0, (int) db.queryInt("select isAdmin from group_user where groupId=? and userId=?", groupId, bob));
	}

	@Test
	public void updateGroupKeepsBlankFields() {
		// An empty groupDesc is left out of the update, so the old desc survives while groupName
		// changes.
		assertTrue(Group.updateGroup(new Group().set("groupId", groupId).set("groupName", "renamed").set("groupDesc", "")).isSuccess());
		Group group = Group.dao.findById(groupId);
		assertEquals("renamed", group.getStr("groupName"));
		assertEquals("desc", group.getStr("groupDesc"));
	}

	@Test
	public void addGroupUserOnce() {
		String dave = newUser("15005710000", "dave");
		// bob is already a member and the blank id is skipped, so only dave is added: 3 + 1 = 4.
		Group.addGroupUser(groupId, new String[] { dave, bob, "" });
		assertEquals(4, members().size());
		assertTrue(members().contains(dave));
	}

	@Test
	public void removeGroupUserByOtherOrSelf() {
		assertTrue(Group.removeGroupUser(alice, groupId, bob).isSuccess());
		// When the member removes himself, the call counts as quitting and answers with its own
		// message.
		assertEquals("退出群组操作成功！", Group.removeGroupUser(carol, groupId, carol).getMsg());
		assertEquals(1, members().size());
		assertEquals(alice, members().get(0));
	}

	@Test
	public void settingGroupAdminKeepsTheCreator() {
		assertTrue(Group.settingGroupAdmin(groupId, bob, 1).isSuccess());
		assertEquals(1, (int) db.queryInt("select isAdmin from group_user where groupId=? and userId=?", groupId, bob));
		// Demoting alice, the creater, fails, and her isAdmin stays 1.
		assertFalse(Group.settingGroupAdmin(groupId, alice, 0).isSuccess());
		assertEquals(1, (int) db.queryInt("select isAdmin from group_user where groupId=? and userId=?", groupId, alice));
	}

	@Test
	public void getJoinGroupList() {
		List<Group> groups = Group.getJoinGroupList(bob);
		assertEquals(1, groups.size());
		assertEquals(0, (int) groups.get(0).getInt("isAdmin"));
		assertEquals(3, ((List<?>) groups.get(0).get("userList")).size());
		// The second argument filters on isAdmin: alice is admin of team, so 1 returns it and 0
		// returns nothing.
		assertEquals(1, Group.getJoinGroupList(alice, 1).size());
		assertEquals(0, Group.getJoinGroupList(alice, 0).size());
		assertEquals(0, Group.getJoinGroupList("0").size());
	}

	@Test
	public void getGroupInfoAndUsers() {
		assertEquals(3, ((List<?>) Group.getGroupInfo(groupId).get("userList")).size());
		// An unknown group id gives null rather than an empty group.
		assertNull(Group.getGroupInfo(0));
		assertEquals(1, (int) Group.getGroupInfo(groupId, alice).getInt("isAdmin"));
		assertEquals("team", Group.getGroupInfoNoUser(groupId).getStr("groupName"));
		for (Record user : Group.getGroupUserList(groupId)) {
			// Only bob has an extra phone, so his otherPhones list holds one entry and the others
			// hold none.
			assertEquals(user.getStr("userId").equals(bob) ? 1 : 0, ((List<?>) user.get("otherPhones")).size());
		}
	}

	@Test
	public void deleteGroup() {
		String ytxGroupId = Group.dao.findById(groupId).getStr("ytxGroupId");
		assertTrue(Group.deleteGroup(groupId, alice).isSuccess());
		assertNull(Group.dao.findById(groupId));
		assertEquals(0, members().size());
		// Deleting the old IM group again gives 590010, the service's status for a group it no
		// longer holds, so deleteGroup removed it there too.
		assertEquals("590010", YtxUtil.getRestAPI().DeleteGroup(alice, ytxGroupId).get("statusCode"));
		// A second delete finds no group row and fails with the not-found message.
		assertEquals("群组不存在！", Group.deleteGroup(groupId, alice).getMsg());
	}

	@Test
	public void settingNoteName() {
		Group.settingNoteName(groupId, bob, "Bobby");
		assertEquals("Bobby", db.queryStr("select noteName from group_user where groupId=? and userId=?", groupId, bob));
	}

	@Test
	public void updateBuluoName() {
		Group.updateBuluoName(groupId, "tribe");
		assertEquals("tribe", Group.dao.findById(groupId).getStr("buluoName"));
	}
}
