/*
 * A page number and a page size, set only by the constructor; neither value is range-checked here.
 */
package com.zalralor.nuocommon.util.page;

/**
 * 分页参数：页码与每页条数
 */
public class SimplePage {

	private int pageNo;
	private int pageSize;

	public SimplePage(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}
}
