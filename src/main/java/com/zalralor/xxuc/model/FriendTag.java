/*
 * Replaces the set of tags linked to one friend and lists a user's tags with member counts, all
 * through the xxuc datasource. settingTag first creates any named tags the user lacks, so that
 * their ids can join the explicit ids before the friend's link rows are rewritten.
 */
package com.zalralor.xxuc.model;

import com.zalralor.nuocommon.util.ServiceResponse;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FriendTag extends Model<FriendTag> 
{
	public static final FriendTag dao=new FriendTag();
	
	public static ServiceResponse<List<FriendTag>> settingTag(String userId,String friendId,String tagIds,String tagNames)
	{
		// Ordered list of tag ids to link, with no duplicates. For example, with tagNames "a,b",
		// where only "a" is new and saved as 7, and tagIds "3,3,5", the result is [7,3,5].
		List<Integer> newTagIds=new ArrayList<Integer>();
		List<FriendTag> newTag=new ArrayList<FriendTag>();
		/*----------------增加新的标签--------------------------*/
		if(StringUtils.isNotBlank(tagNames))
		{
			String[] tagNameArr=tagNames.split(",");
			
			for(String tagName:tagNameArr)
			{
				if(StringUtils.isNotBlank(tagName))
				{
					long count=Db.use("xxuc").queryLong("select count(*) from friend_tag where userId=? and tagName=?",userId,tagName);
					// A name the user already has is neither created nor linked here. Only newly
					// created tags enter newTagIds and the returned list.
					if(count==0)
					{
						FriendTag tag=new FriendTag().set("userId", userId).set("tagName", tagName);
						tag.save();
						newTag.add(tag);
						
						if(!newTagIds.contains(tag.getInt("tagId")))
							newTagIds.add(tag.getInt("tagId"));
					}
				}
			}
		}
		if(StringUtils.isNotBlank(tagIds))
		{
			String[] tagIdArr=tagIds.split(",");
			for(String tagId:tagIdArr)
			{
				if(StringUtils.isNotBlank(tagId)) 
				{
					// A non-numeric entry throws NumberFormatException before the link table is
					// touched, though tags created above stay saved.
					int tagIdInt=Integer.valueOf(tagId);
					if(!newTagIds.contains(tagIdInt)) 
						newTagIds.add(tagIdInt);
				}
			}
		}
		Db.use("xxuc").update("delete from friend_tag_user where friendId=?", friendId);
		for(Integer tagId:newTagIds)
		{
			Db.use("xxuc").update("insert into friend_tag_user(friendId,tagId) values(?,?)",friendId,tagId);
		}
		
		return new ServiceResponse<List<FriendTag>>(true,"设置成功。", newTag);
	}
	
	
	public static List<FriendTag> getFriendTagList(String userId)
	{
		return dao.find("select friend_tag.*,(select count(*) from friend_tag_user where tagId=friend_tag.tagId) as userNum from friend_tag where userId=?",userId);
	}
}
