/*
 * Manages chat groups across the local xxuc tables (group_, group_user) and a remote group service
 * reached through YtxUtil, whose id for the group is kept in ytxGroupId. Writes go to the local
 * tables first and are then mirrored remotely, using the creator and ytxGroupId read back from
 * group_, so mirroring relies on the row that saveGroup filled in. Removal and deletion also send
 * iOS pushes through GetuiUtil. Read methods attach member lists built by getGroupUserList.
 */
package com.zalralor.xxuc.model;

import com.zalralor.getui.GetuiUtil;
import com.zalralor.getui.Message;
import com.zalralor.nuocommon.util.JsonUtil;
import com.zalralor.nuocommon.util.ServiceResponse;
import com.zalralor.ytx.YtxUtil;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class Group extends Model<Group>
{
	public static final Group dao=new Group();
	/**
	 * The save must come first so the generated groupId is available for the membership rows.
	 */
	public static ServiceResponse<Group> saveGroup(Group group,String[] userIdArr)
	{
		group.save();
		
		Integer groupId=group.getInt("groupId");
		String creater=group.getStr("creater");
		//移除成员数组中的创建者
		userIdArr=(String[]) ArrayUtils.removeElement(userIdArr, creater);
		
		for(String userId:userIdArr)
		{
			if(StringUtils.isNotBlank(userId))
			{
				Db.use("xxuc").update("INSERT INTO group_user(groupId,userId,isAdmin) values(?,?,?)",groupId,userId,0);
			}
		}
		// The creator is inserted last with isAdmin 1, while every other listed id gets 0.
		Db.use("xxuc").update("INSERT INTO group_user(groupId,userId,isAdmin) values(?,?,?)",groupId,creater,1);
		
		Map<String,Object> result=YtxUtil.getRestAPI().CreateGroup(creater, group.getStr("groupName"),"0", group.getStr("groupDesc"));
		
		// The remote id returned by CreateGroup is stored so that later modify, add, remove and
		// delete calls can address the remote group.
		String ytxGroupId=result.get("groupId").toString();
		
		group.set("ytxGroupId", ytxGroupId).update();
		
		// Members are returned under the extra attribute userList, which is not a table column.
		List<Record> userList=getGroupUserList(groupId);
		group.put("userList", userList);
		
		return new ServiceResponse<Group>(true,"创建群组成功！",group);
	}
	
	public static List<Record> getGroupUserList(int groupId)
	{
		// Members come from one join and their extra phone numbers from a second query covering
		// the whole group. Each member then gets the phones whose userId matches, as a list of
		// maps under otherPhones. For example, three members with five extra phones take two
		// queries and fifteen comparisons.
		List<Record> userList=Db.use("xxuc").find("select a.userId,b.nuoNO,b.userName,b.phone,b.userPhoto,b.sex,b.stateText,b.userQR,b.phoneProvince,b.phoneCity,b.phoneAreacode,b.phoneCompany,b.userDesc,a.isAdmin,a.noteName from group_user a,user b where a.userId=b.userId and a.groupId=?",groupId);
		
		List<Record> otherPhones=Db.use("xxuc").find("select * from user_phone where exists(select * from group_user where user_phone.userId=group_user.userId and group_user.groupId=?)",groupId);
		
		for(Record groupUser:userList)
		{
			List<Record> phones=new ArrayList<Record>();
			for(Record otherPhone:otherPhones)
			{
				if(groupUser.getStr("userId").equals(otherPhone.getStr("userId")))
				{
					phones.add(otherPhone);
				}
			}
			groupUser.set("otherPhones", JsonUtil.recordArrayToMapList(phones));
		}
		
		return userList;
	}
	
	public static ServiceResponse<Object> updateGroup(Group group)
	{
		// Only groupId and any non-blank name or description are set, so blank input leaves the
		// stored values unchanged.
		Group forUpdate=new Group().set("groupId", group.get("groupId"));
		
		if(group.get("groupName")!=null && StringUtils.isNotBlank(group.getStr("groupName")))
		{
			forUpdate.set("groupName", group.get("groupName"));
		}
		
		if(group.get("groupDesc")!=null && StringUtils.isNotBlank(group.getStr("groupDesc")))
		{
			forUpdate.set("groupDesc", group.get("groupDesc"));
		}
		
		forUpdate.update();
		
		/*-----同步做容联修改-------*/
		if(StringUtils.isNotBlank(group.getStr("groupName")) || StringUtils.isNotBlank(group.getStr("groupDesc")))
		{
			// The row is re-read so the remote call gets both the current name and description
			// even when only one of them changed.
			group=dao.findById(group.get("groupId"), "creater,ytxGroupId,groupName,groupDesc");
			String creater=group.getStr("creater");
			String ytxGroupId=group.getStr("ytxGroupId");
			
			YtxUtil.getRestAPI().ModifyGroup(creater, ytxGroupId, group.getStr("groupName"), "0", group.getStr("groupDesc"));
		}
		return new ServiceResponse<Object>(true,"修改群组资料成功！");
	}

	public static ServiceResponse<Object> addGroupUser(int groupId,String[] userIdArr)
	{
		for(String userId:userIdArr)
		{
			if(StringUtils.isNotBlank(userId))
			{
				// Deleting before inserting keeps one row per member and resets a re-added
				// member's isAdmin to 0.
				Db.use("xxuc").update("delete from group_user where groupId=? and userId=?",groupId,userId);
				Db.use("xxuc").update("INSERT INTO group_user(groupId,userId,isAdmin) values(?,?,?)",groupId,userId,0);
			}
		}
		/*-----同步做容联group加入成员-------*/
		Group group=dao.findById(groupId, "creater,ytxGroupId");
		
		String creater=group.getStr("creater");
		String ytxGroupId=group.getStr("ytxGroupId");
		
		// The creator and ytxGroupId read from group_ identify the remote group for the mirrored
		// add.
		YtxUtil.getRestAPI().AddGroupMember(creater, ytxGroupId, userIdArr);
		
		return new ServiceResponse<Object>(true,"增加群组用户成功！");
	}
	/**
	 * 移除群组用户
	 * @param operator 操作人
	 * @param groupId
	 * @param userId
	 * @return
	 */
	public static ServiceResponse<Object> removeGroupUser(String operator,int groupId,String userId)
	{
		// The local row is deleted and the remote member is removed in every case. What follows
		// depends on whether the operator removed someone else or left the group.
		Db.use("xxuc").update("delete from group_user where groupId=? and userId=?",groupId,userId);
		/*-----同步做容联group移除成员-------*/
		Group group=dao.findById(groupId);
		String creater=group.getStr("creater");
		String ytxGroupId=group.getStr("ytxGroupId");
		
		YtxUtil.getRestAPI().DeleteGroupMember(creater, ytxGroupId, new String[]{userId});
		// Another user was removed, so only that user is notified, with type a7 and the operator's
		// name and photo.
		if(!operator.equals(userId))
		{
			
			User operatorInfo=User.dao.findById(operator);
			
			String title=operatorInfo.getStr("userName")+"将您移除了群组("+group.getStr("groupName")+")";
			JSONObject content=new JSONObject();
			content.put("userId", operator);
			content.put("userName", operatorInfo.getStr("userName"));
			content.put("userPhoto", operatorInfo.getStr("userPhoto"));
			final Message message=new Message(userId, "a7", title,content);
			// run() is called directly, so the push runs synchronously on this thread. A failure
			// is only printed and does not change the response.
			new Runnable(){
				public void run()
				{
					try {
						GetuiUtil.PushToIosSingle(message);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.run();
			
			return new ServiceResponse<Object>(true,"移除群组用户成功！");
		}else{
			
			User userInfo=User.dao.findById(userId);
			
			// The user left on their own, so every remaining admin other than that user gets type
			// a5.
			List<Record> adminList=Db.use("xxuc").find("select userId from group_user where groupId=? and isAdmin=? and userId!=?",groupId,1,userId);
			
			String title=userInfo.getStr("userName")+"退出了群组("+group.getStr("groupName")+")";
			JSONObject content=new JSONObject();
			content.put("userId", userId);
			content.put("userName", userInfo.getStr("userName"));
			content.put("userPhoto", userInfo.getStr("userPhoto"));
			for(Record adminUser:adminList)
			{
				final Message message=new Message(adminUser.getStr("userId"), "a5", title,content);
				new Runnable(){
					public void run()
					{
						try {
							GetuiUtil.PushToIosSingle(message);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.run();
			}
			
			

			return new ServiceResponse<Object>(true,"退出群组操作成功！");
		}
	}
	
	public static ServiceResponse<Object> settingGroupAdmin(int groupId,String userId,int isAdmin)
	{
		// Demoting the creator is refused. Any other change, including promoting the creator, is
		// written as given.
		String creater=dao.findById(groupId,"creater").getStr("creater");
		if(userId.equals(creater) && isAdmin==0)
		{
			return new ServiceResponse<Object>(false,"设置管理员失败：不能取消创建人的管理员身份！");
		}
		
		Db.use("xxuc").update("update group_user set isAdmin=? where groupId=? and userId=?",isAdmin,groupId,userId);
		return new ServiceResponse<Object>(true,"设置管理员成功！");
	}
	
	public static List<Group> getJoinGroupList(String userId)
	{
		// isAdmin is the caller's own flag in each group, and each group then costs one
		// getGroupUserList call.
		List<Group> groupList=dao.find("select a.*,(SELECT b.isAdmin FROM group_user b WHERE b.groupId=a.groupId AND b.userId=?) AS isAdmin from group_ a where exists(select * from group_user b where a.groupId=b.groupId and b.userId=?)", userId,userId);
		for(Group group:groupList)
		{
			List<Record> userList=getGroupUserList(group.getInt("groupId"));
			group.put("userList", userList);
		}
		return groupList;
	}
	
	public static List<Group> getJoinGroupList(String userId,int groupType)
	{
		return dao.find("SELECT a.*,(SELECT b.isAdmin FROM group_user b WHERE b.groupId=a.groupId AND b.userId=?) AS isAdmin FROM group_ a where a.groupType=? and exists(select * from group_user b where a.groupId=b.groupId and b.userId=?)", userId,groupType,userId);
	}
	
	public static Group getGroupInfo(int groupId)
	{
		// Returns null when no group has this id, and attaches no members in that case.
		Group group=dao.findById(groupId);
		
		if(group!=null)
		{
			List<Record> userList=getGroupUserList(groupId);
			group.put("userList", userList);
		}
		
		return group;
	}
	
	public static Group getGroupInfoNoUser(int groupId)
	{
		return dao.findById(groupId);
	}
	
	public static Group getGroupInfo(int groupId,String userId)
	{
		// isAdmin is null when userId has no row in this group.
		return dao.findFirst("SELECT a.*,(SELECT b.isAdmin FROM group_user b WHERE b.groupId=a.groupId AND b.userId=?) AS isAdmin FROM group_ a where a.groupId=?",userId, groupId);
	}
	
	public static ServiceResponse<Object> deleteGroup(Integer groupId, String userId)
	{
		Group group=dao.findById(groupId);
		// Recipients are read before the membership rows are deleted. The user doing the deletion
		// is excluded and gets no push.
		List<Record> groupUserList=Db.use("xxuc").find("select userId from group_user where groupId=? and userId!=?",groupId,userId);
		
		if(group==null)
			return new ServiceResponse<Object>(false,"群组不存在！");
		
		
		// Membership rows are deleted first, then the group row, then the remote group, using the
		// creator and ytxGroupId from the copy loaded above.
		Db.use("xxuc").update("delete from group_user where groupId=?", groupId);
		
		dao.deleteById(groupId);
		
		String creater=group.getStr("creater");
		String ytxGroupId=group.getStr("ytxGroupId");
		YtxUtil.getRestAPI().DeleteGroup(creater, ytxGroupId);
		
		User userInfo=User.dao.findById(userId);
		
		String title=userInfo.getStr("userName")+"解散了群组("+group.getStr("groupName")+")";
		JSONObject content=new JSONObject();
		content.put("userId", userId);
		content.put("userName", userInfo.getStr("userName"));
		content.put("userPhoto", userInfo.getStr("userPhoto"));
		// Unlike the a5 and a7 payloads, the a6 payload also carries groupId.
		content.put("groupId", groupId);
		for(Record groupUser:groupUserList)
		{
			final Message message=new Message(groupUser.getStr("userId"), "a6", title,content);
			new Runnable(){
				public void run()
				{
					try {
						GetuiUtil.PushToIosSingle(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.run();
		}
		
		return new ServiceResponse<Object>(true,"删除群组成功！");
	}

	public static ServiceResponse<Object> settingNoteName(Integer groupId, String userId, String noteName)
	{
		// The note name is stored on one membership row, so each member names the group
		// separately. No row changes if userId is not a member.
		Db.use("xxuc").update("update group_user set noteName=? where groupId=? and userId=?", noteName,groupId,userId);
		return new ServiceResponse<Object>(true,"设置成功！");
	}
	
	public static void updateBuluoName(int groupId,String buluoName)
	{
		// Updates only buluoName, by building a model that holds just the id and that column.
		new Group().set("groupId", groupId).set("buluoName", buluoName).update();
	}

}
