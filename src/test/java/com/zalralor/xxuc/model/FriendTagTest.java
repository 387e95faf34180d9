/*
 * Tests friend tags of user "1". settingTag creates tags from a comma-separated list of names and
 * links them to a friend. getFriendTagList counts the friends on each tag.
 */
package com.zalralor.xxuc.model;

import static org.junit.Assert.assertEquals;

import com.zalralor.xxuc.XxucTestBase;

import java.util.List;

import org.junit.Test;

public class FriendTagTest extends XxucTestBase {

	@Test
	public void settingTagWithNewAndExistingTags() {
		int family = FriendTag.settingTag("1", "2", null, "family").getData().get(0).getInt("tagId");
		// The name family already exists and the blank after the trailing comma is skipped, so
		// only work is created and returned.
		List<FriendTag> added = FriendTag.settingTag("1", "3", String.valueOf(family), "family,work,").getData();
		assertEquals(1, added.size());
		assertEquals("work", added.get(0).getStr("tagName"));
		assertEquals(2, (long) db.queryLong("select count(*) from friend_tag where userId=?", "1"));
		assertEquals(2, (long) db.queryLong("select count(*) from friend_tag_user where friendId=?", "3"));
		// With the family id alone and no names, family must be the tag read back for friend 3.
		FriendTag.settingTag("1", "3", String.valueOf(family), null);
		assertEquals(family, (int) db.queryInt("select tagId from friend_tag_user where friendId=?", "3"));
	}

	@Test
	public void getFriendTagListCountsUsers() {
		int family = FriendTag.settingTag("1", "2", null, "family,work").getData().get(0).getInt("tagId");
		FriendTag.settingTag("1", "3", String.valueOf(family), null);
		List<FriendTag> tags = FriendTag.getFriendTagList("1");
		assertEquals(2, tags.size());
		for (FriendTag tag : tags) {
			// family is on friends 2 and 3 and work only on friend 2, so userNum must be 2 and 1.
			assertEquals(tag.getInt("tagId") == family ? 2 : 1, tag.getLong("userNum").intValue());
		}
	}
}
