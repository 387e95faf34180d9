/*
 * Result of a service call: a success flag, a message and optional data of type T. The
 * two-argument constructor leaves data null. setingError turns an existing response into a failure
 * with a new message but keeps its data.
 */
package com.zalralor.nuocommon.util;

/**
 * 服务调用结果：是否成功、提示信息和数据。
 */
public class ServiceResponse<T> {

	private boolean success;
	private String msg;
	private T data;

	public ServiceResponse(boolean success, String msg) {
		this(success, msg, null);
	}

	public ServiceResponse(boolean success, String msg, T data) {
		this.success = success;
		this.msg = msg;
		this.data = data;
	}

	/**
	 * 置为失败，并设置失败信息
	 */
	public void setingError(String msg) {
		this.success = false;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
