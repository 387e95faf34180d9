/*
 * Turns a list of JFinal records into a list of column maps, with one map per record in the same
 * order.
 */
package com.zalralor.nuocommon.util;

import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	/**
	 * 把每条记录的列转成一个 Map
	 */
	public static List<Map<String, Object>> recordArrayToMapList(List<Record> records) {
		// A null list throws here, and an empty list gives an empty result.
		List<Map<String, Object>> list = new ArrayList<>(records.size());
		for (Record record : records) {
			list.add(record.getColumns());
		}
		return list;
	}
}
