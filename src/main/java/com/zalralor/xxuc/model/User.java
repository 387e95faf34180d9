/*
 * Stores user accounts for the "xxuc" database and holds the static operations on them.
 * Registration checks that phone, QQ and WeChat are unused, takes a number from account_pool, adds
 * the phone's location from a lookup API and saves the row. Most edits build a fresh User holding
 * only userId plus the changed columns and call update(), so only those columns are written. Login
 * and info attach the user_phone rows as "otherPhones", and login and token refresh also write to
 * user_token.
 */
package com.zalralor.xxuc.model;

import com.zalralor.nuocommon.util.JsonUtil;
import com.zalralor.nuocommon.util.PasswordUtil;
import com.zalralor.nuocommon.util.QiniuUtil;
import com.zalralor.nuocommon.util.ServiceResponse;
import com.zalralor.nuocommon.util.SmsServiceUtil;
import com.zalralor.nuocommon.util.page.SimplePage;
import com.zalralor.pnone.PhoneAddress;
import com.zalralor.pnone.PhoneAddressApi;
import com.zalralor.rongcloud.RongCloudUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * User 模型  用户资料表
 */
@SuppressWarnings("serial")
public class User extends Model<User> {
	
	private static Logger logger = Logger.getLogger(User.class);

	/**
	 * Shared instance used only to run queries; it never holds a row.
	 */
	public static final User dao = new User();

	/**
	 * 注册功能：
	 * 1.检查手机号
	 * 2.检查QQ号
	 * 3.检查微信号
	 * 4.生成糯米编号
	 * 5.保存用户基本信息
	 * @param user
	 * @return
	 */
	public static ServiceResponse<Object> register(User user){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "注册成功！");
		
		/**
		 * 1.检查手机号
		 * 2.检查QQ号
		 * 3.检查微信号
		 */
		long count = Db.use("xxuc").queryLong("select count(*) from user where phone=?", user.getStr("phone"));
		if(count>0){
			s.setingError("手机号已注册！");
			return s;
		}
		if(StrKit.notBlank(user.getStr("qq"))){
			count = Db.use("xxuc").queryLong("select count(*) from user where qq=?", user.getStr("qq"));
			if(count>0){
				s.setingError("qq已绑定其他帐号！");
				return s;
			}
		}
		if(StrKit.notBlank(user.getStr("weixin"))){
			count = Db.use("xxuc").queryLong("select count(*) from user where weixin=?", user.getStr("weixin"));
			if(count>0){
				s.setingError("微信已绑定其他帐号！");
				return s;
			}
		}
		
		/*
		 * 生成糯米编号
		 */
		Integer no = genNuoNO();
		if(no==null){
			s.setingError("糯米编号已用完！");
			return s;
		}
		user.set("nuoNO", no);
		
		/*
		 * 获取注册手机的归属地省，市等信息
		 */
		PhoneAddress phoneAddress = PhoneAddressApi.baiduPhoneAddress(user.getStr("phone"));
		if(phoneAddress!=null&&!StringUtils.isBlank(phoneAddress.getCity())){
			user.set("phoneProvince", phoneAddress.getProv()).set("phoneCity", phoneAddress.getCity()).set("phoneCompany", phoneAddress.getType());
		}else{
			SmsServiceUtil.sendSms("百度归属地解析失败："+user.getStr("phone"), "10000000000");
		}
		
		user.save();
		return s;
	}
	
	/**
	 * 1.使用管理池中的数据。
	 * 2.使用完毕把数据标记为已使用。
	 * @return
	 */
	private static synchronized Integer genNuoNO(){
		// queryInt returns null when no row has openState=1 and useState=0, which register reports
		// as numbers run out. The method is synchronized on the class, so within one JVM two
		// callers cannot read the same free number before it is marked used.
		Integer no = Db.use("xxuc").queryInt("select no from account_pool where openState=? and useState=?",1,0);
		Db.use("xxuc").update("update account_pool set useState=? where no=?", 1,no);
		return no;
	}
	/**
	 * 验证登陆。1.糯米编号  2.手机号码  3.email
	 * @param account
	 * @param password
	 * @return
	 */
	public static ServiceResponse<User> loginCheck(String account,String password,String getuiClientId){
		ServiceResponse<User> s = new ServiceResponse<>(true, "验证成功！");
		// The account string is matched against nuoNO, phone and email at once, and only the first
		// row found is checked against the password.
		List<User> userList = dao.find("select * from user where nuoNO=? or phone=? or email=?", account,account,account);
		if(userList.size()==0){
			s.setingError("用户不存在！");
			return s;
		}
		User user = userList.get(0);
		boolean isValidated = PasswordUtil.verify(password, user.getStr("password"));
		if(!isValidated){
			s.setingError("密码错误！");
			return s;
		}
		// Runs only after the password matches, so a failed login never changes user_token.
		String userId = user.get("userId").toString();
		List<Record> otherPhones = Db.use("xxuc").find("select * from user_phone where userId=?",userId);
		// put attaches a value that is not a table column, so the extra list is returned to the
		// caller but is not written back by save or update.
		user.put("otherPhones", JsonUtil.recordArrayToMapList(otherPhones));
		
		// A blank client id leaves the stored one unchanged.
		if(StringUtils.isNotBlank(getuiClientId)){
			Db.use("xxuc").update("update user_token set getuiClientId=? where userId=?", getuiClientId,userId);
		}
		s.setData(user);
		return s;
	}
	
	/**
	 * 绑定QQ
	 * @param userId
	 * @param qq
	 * @return
	 */
	public static ServiceResponse<Object> bindQq(String userId,String qq){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "绑定成功！");
		// The "userId !=" condition lets a user bind the QQ they already have without it counting
		// as taken by another account.
		long count = Db.use("xxuc").queryLong("select count(*) from user where qq=? and userId !=?", qq,userId);
		if(count>0){
			s.setingError("qq已绑定其他帐号！");
			return s;
		}
		// No check that the userId exists; update() on a missing row writes nothing and the method
		// still reports success.
		User user = new User().set("userId", userId).set("qq", qq);
		user.update();
		return s;
	}
	
	/**
	 * 绑定微信
	 * @param userId
	 * @param weixin
	 * @return
	 */
	public static ServiceResponse<Object> bindWeixin(String userId,String weixin){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "绑定成功！");
		long count = Db.use("xxuc").queryLong("select count(*) from user where weixin=? and userId !=?", weixin,userId);
		if(count>0){
			s.setingError("微信号已绑定其他帐号！");
			return s;
		}
		User user = new User().set("userId", userId).set("weixin", weixin);
		user.update();
		return s;
	}
	
	/**
	 * 分页查询
	 * @param user
	 * @param page
	 * @return
	 */
	public static Page<User> pageQUery(User user,SimplePage page){
		// "where 1=1" lets each optional filter be added as " and ...". With both fields blank,
		// every user is paged.
		StringBuffer sql = new StringBuffer("from user where 1=1 ");
		List<Object> params = new ArrayList<>();
		if(user.get("userId")!=null&&StrKit.notBlank(user.getStr("userId"))){
			sql.append(" and userId=?");
			params.add(user.get("userId"));
		}
		
		if(user.get("userName")!=null&&StrKit.notBlank(user.getStr("userName"))){
			sql.append(" and userName=?");
			params.add(user.get("userName"));
		}
		return dao.paginate(page.getPageNo(), page.getPageSize(), "select *", sql.toString(), params.toArray());
	}
	
	/**
	 * 修改密码
	 * @param userId
	 * @param password
	 * @return
	 */
	public static ServiceResponse<Object> updatePassword(String userId,String oldPassword,String password){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "修改成功！");
		// findById looks up by userId, the key that the partial update() calls rely on.
		User user = dao.findById(userId);
		if(user == null){
			s.setingError("帐号不存在！");
			return s;
		}
		boolean isValidated = PasswordUtil.verify(oldPassword, user.getStr("password"));
		if(!isValidated){
			s.setingError("原始密码不正确！");
			return s;
		}
		// Only the new hash is set, so update() leaves every other column of the row as it is.
		user = new User().set("userId", userId).set("password", PasswordUtil.encrypt(password));
		user.update();
		return s;
	}
	
	/**
	 * 忘记密码
	 * @param phone
	 * @param password
	 * @return
	 */
	public static ServiceResponse<Object> updatePassword(String phone,String password){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "修改成功！");
		// Password reset by phone: no old password is asked for, so the caller must have checked
		// the phone's owner first.
		User user = dao.findFirst("select * from user where phone=?", phone);
		if(user == null){
			s.setingError("帐号不存在！");
			return s;
		}
		user = new User().set("userId", user.get("userId")).set("password", PasswordUtil.encrypt(password));
		user.update();
		return s;
	}
	
	/**
	 * 验证手机号码是否已存在
	 * @param phone
	 * @return
	 */
	public static long checkPhone(String phone){
		// Returns a count, not a boolean; callers treat a value above zero as taken.
		return Db.use("xxuc").queryLong("select count(*) from user where phone=?", phone);
	}
	
	/**
	 * 验证邮箱是否已存在
	 * @param email
	 * @return
	 */
	public static long checkEmail(String email){
		return Db.use("xxuc").queryLong("select count(*) from user where email=?", email);
	}
	
	/**
	 * 设置用户名
	 * @param userId
	 * @param userName
	 * @return
	 */
	public static ServiceResponse<Object> updateUserName(String userId,String userName){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "修改成功！");
		User user = dao.findById(userId);
		if(user == null){
			s.setingError("帐号不存在！");
			return s;
		}
		user = new User().set("userId", userId).set("userName", userName);
		user.update();
		return s;
	}
	
	/**
	 * 设置邮箱
	 * @param userId
	 * @param email
	 * @return
	 */
	public static ServiceResponse<Object> updateEmail(String userId,String email){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "修改成功！");
		User user = dao.findById(userId);
		if(user == null){
			s.setingError("帐号不存在！");
			return s;
		}
		user = new User().set("userId", userId).set("email", email);
		user.update();
		return s;
	}
	
	/**
	 * 设置用户头像
	 * @param userId
	 * @param userPhoto
	 * @return
	 */
	public static ServiceResponse<Object> updateUserPhoto(String userId,String userPhoto){
		ServiceResponse<Object> s = new ServiceResponse<>(true, "修改成功！");
		User user = dao.findById(userId);
		if(user == null){
			s.setingError("帐号不存在！");
			return s;
		}
		// A null photo becomes "", so a user with no photo who sends "" sees no change and no
		// delete.
		String oldUserPhoto = user.get("userPhoto")==null?"":user.getStr("userPhoto");
		if(!userPhoto.equals(oldUserPhoto)){
			user = new User().set("userId", userId).set("userPhoto", userPhoto);
			user.update();
			//如果有老头像，删除
			if(StringUtils.isNotBlank(oldUserPhoto)){
				QiniuUtil.deleteFile(oldUserPhoto);
			}
		}
		return s;
	}
	
	/**
	 * 设置个性签名
	 * @param userDesc
	 * @return
	 */
	public static ServiceResponse<Object> updateUserDesc(String userId,String userDesc){
		// No existence check here, unlike updateUserName; a missing userId still returns success.
		User user = new User().set("userId", userId).set("userDesc", userDesc);
		user.update();
		return new ServiceResponse<>(true, "修改成功！");
	}
	
	/**
	 * 根据userId ,phone获取用户信息
	 * @param userId
	 * @return
	 */
	
	public static User info(String userId){
		// The same value is tried as userId and as phone, so callers may pass either one.
		User user = dao.findFirst("select * from user where userId=? or phone=?", userId,userId);
		if(user==null){
			return null;
		}
		List<Record> otherPhones = Db.use("xxuc").find("select * from user_phone where userId=?",user.get("userId").toString());
		user.put("otherPhones", JsonUtil.recordArrayToMapList(otherPhones));
		return user;
	}
	
	/**
	 * 设置状态文字
	 * @param userId
	 * @param stateText
	 * @return
	 */
	public static ServiceResponse<Object> updateUserStateText(String userId,String stateText){
		User user = new User().set("userId", userId).set("stateText", stateText);
		user.update();
		return new ServiceResponse<>(true, "修改成功！");
	}
	
	/**
	 * 设置性别
	 * @param userId
	 * @param sex
	 * @return
	 */
	public static ServiceResponse<Object> updateUserSex(String userId,String sex){
		User user = new User().set("userId", userId).set("sex", sex);
		user.update();
		return new ServiceResponse<>(true, "修改成功！");
	}
	
	/**
	 * 个推验证用户
	 * @param userId
	 * @param getuiClientId
	 */
	public static boolean getuiClientIdCheck(String userId,String getuiClientId){
		long count = Db.use("xxuc").queryLong("select count(*) from user_token where userId=? and getuiClientId=?",userId, getuiClientId);
		return count>0;
	}
	
	/**
	 * 根据userId获取userMapList
	 */
	public static Map<String, User> getUserMapList(List<String> userIds){
		Map<String, User> userMapList = new HashMap<>();
		if(userIds == null || userIds.size()== 0){
			return userMapList;
		}
		// One "?," per id, with the last comma cut off: three ids give "?,?,?", and the ids are
		// bound as parameters, not pasted into the SQL.
		String userIdStr = "";
		for (String userId : userIds) {
			userIdStr +="?,";
		}
		userIdStr = userIdStr.substring(0,userIdStr.length()-1);
		// CONCAT(userId,'') returns userId as a string, so getStr can read it and the map keys are
		// strings like the ids passed in. Ids with no row are simply missing from the map.
		List<User> userList = dao.find("select CONCAT(userId,'') as userId,nuoNO,phone,userName,userPhoto,sex from user where userId in("+userIdStr+")", userIds.toArray());
		for (User user : userList) {
			userMapList.put(user.getStr("userId"), user);
		}
		return userMapList;
	}
	
	/**
	 * 通过 糯米编号或者手机号查询
	 * @param key
	 * @return
	 */
	public static User queryUserByNuoNO_phone(String key){
		return dao.findFirst("select userId,nuoNO,phone,userName,userPhoto,sex from user where nuoNO=? or phone =?",key,key);
	}
	
	/**
	 * 通过糯米编号查询
	 * @param no
	 * @return
	 */
	public static User queryUserByNuoNO(String no){
		return dao.findFirst("select userId,nuoNO,phone,userName,userPhoto,sex from user where nuoNO=?",no);
	}
	
	/**
	 * 通过手机号查询
	 * @param phone
	 * @return
	 */
	public static User queryUserByPhone(String phone){
		return dao.findFirst("select userId,nuoNO,phone,userName,userPhoto,sex from user where phone=?",phone);
	}
	
	/**
	 * 重新获取融云token
	 * @param userId
	 * @return
	 */
	@Deprecated
	public static String reGetRongCloudToken(String userId){
		// Reads only userName and userPhoto, passes them to RongCloud for a new token, stores that
		// token in user_token and returns it.
		User user = dao.findById(userId,"userName,userPhoto");
		String token = RongCloudUtil.getToken(userId, user.getStr("userName"), user.getStr("userPhoto"));
		Db.use("xxuc").update("update user_token set rongToken=? where userId=?", token,userId);
		return token;
	}
}
