/*
 * Province, city and carrier of a phone number, set once by the constructor. Any of them can be
 * null when the lookup answer lacks it.
 */
package com.zalralor.pnone;

/**
 * 手机号归属地：省、市、运营商
 */
public class PhoneAddress {

	private String prov;
	private String city;
	private String type;

	public PhoneAddress(String prov, String city, String type) {
		this.prov = prov;
		this.city = city;
		this.type = type;
	}

	public String getProv() {
		return prov;
	}

	public String getCity() {
		return city;
	}

	/**
	 * 运营商
	 */
	public String getType() {
		return type;
	}
}
