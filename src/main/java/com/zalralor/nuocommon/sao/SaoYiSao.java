package com.zalralor.nuocommon.sao;

/**
 * 扫一扫：生成 app 扫码读取的内容
 */
public class SaoYiSao {

	/**
	 * 车辆打卡二维码的内容
	 * @param vehicleId 车辆id
	 */
	public static String vehicleDakaQRCode(int vehicleId) {
		return "vehicleDaka:" + vehicleId;
	}
}
