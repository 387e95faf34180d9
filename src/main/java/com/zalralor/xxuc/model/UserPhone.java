/*
 * Manages the other phone numbers bound to a user in user_phone. Each saved number gets its
 * province, city and carrier from a lookup API, and when the lookup fails a text message is sent.
 * updateUserPhone replaces the whole set, reusing the location data of numbers that were already
 * stored.
 */
package com.zalralor.xxuc.model;

import com.zalralor.nuocommon.util.ServiceResponse;
import com.zalralor.nuocommon.util.SmsServiceUtil;
import com.zalralor.pnone.PhoneAddress;
import com.zalralor.pnone.PhoneAddressApi;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * UserPhone 模型 用户绑定的其他手机号
 */
@SuppressWarnings("serial")
public class UserPhone extends Model<UserPhone> {
	public static final UserPhone dao = new UserPhone();

	/**
	 * 获取某个用户的相关所有手机号
	 * @param userId
	 * @return
	 */
	public static List<UserPhone> getList(String userId) {
		return dao.find("select * from user_phone where userId=?", userId);
	}
	
	/**
	 * 保存一条手机号
	 * @param userId
	 * @param phone
	 * @return
	 */
	public static ServiceResponse<UserPhone> saveUserPhone(String userId, String phone) {
		// The duplicate check is per user, so the same number may be bound to different users.
		long count = Db.use("xxuc").queryLong("select count(*) from user_phone where userId=? and phone=?", userId, phone);
		if (count > 0) {
			return new ServiceResponse<>(false, "号码已经存在。");
		}
		UserPhone userPhone = new UserPhone().set("userId", userId).set("phone", phone);

		PhoneAddress phoneAddress = PhoneAddressApi.baiduPhoneAddress(phone);
		if (phoneAddress != null && !StringUtils.isBlank(phoneAddress.getCity())) {
			userPhone.set("province", phoneAddress.getProv()).set("city", phoneAddress.getCity())
					.set("company", phoneAddress.getType());
		} else {
			SmsServiceUtil.sendSms("百度归属地解析失败：" + phone, "10000000000");
		}

		userPhone.save();
		return new ServiceResponse<>(true, "保存成功。", userPhone);
	}
	
	/**
	 * 删除一条手机号
	 * @param userId
	 * @param phone
	 * @return
	 */
	public static ServiceResponse<Object> deleteUserPhone(String userId, String phone) {
		// Reports success even when no row matched.
		Db.use("xxuc").update("delete from user_phone where userId=? and phone=?", userId, phone);
		return new ServiceResponse<Object>(true, "删除成功。");
	}
	
	/**
	 * 编辑所有手机号
	 * @param phoneArr
	 * @param userId
	 * @return
	 */
	public static ServiceResponse<List<UserPhone>> updateUserPhone(String[] phoneArr, String userId) {
		// Existing rows are read before the delete below, so their location data can be copied
		// onto re-added numbers.
		List<UserPhone> phoneList = getList(userId);
		Map<String,UserPhone> phoneMap = new HashMap<>(phoneList.size());
		for(UserPhone u:phoneList){
			phoneMap.put(u.getStr("phone"), u);
		}
		
		// Every row for the user is deleted first, so a null or empty array leaves the user with
		// no extra phones and returns an empty list.
		Db.use("xxuc").update("delete from user_phone where userId=?", userId);// 先把所有已经存在的删掉
		List<UserPhone> returnData = new ArrayList<>(phoneArr == null ? 0 : phoneArr.length);
		if (phoneArr != null && phoneArr.length > 0) {
			for (String phone : phoneArr) {
				// Blank entries are skipped. Duplicates in the array are not merged, and each copy
				// is saved as its own row.
				if (StringUtils.isNotBlank(phone)) {
					UserPhone userPhone = new UserPhone().set("userId", userId).set("phone", phone);
					//以前存在的手机号也不做归属地请求
					UserPhone oldPhone = phoneMap.get(phone);
					if(oldPhone!=null){
						userPhone.set("province", oldPhone.getStr("province")).set("city", oldPhone.getStr("city"))
						.set("company", oldPhone.getStr("company"));
					}else{
						PhoneAddress phoneAddress = PhoneAddressApi.baiduPhoneAddress(phone);
						if (phoneAddress != null && !StringUtils.isBlank(phoneAddress.getCity())) {
							userPhone.set("province", phoneAddress.getProv()).set("city", phoneAddress.getCity())
									.set("company", phoneAddress.getType());
						} else {
							SmsServiceUtil.sendSms("百度归属地解析失败：" + phone, "10000000000");
						}
					}
					
					userPhone.save();
					returnData.add(userPhone);
				}
			}
		}
		return new ServiceResponse<List<UserPhone>>(true, "保存成功。", returnData);
	}
}
