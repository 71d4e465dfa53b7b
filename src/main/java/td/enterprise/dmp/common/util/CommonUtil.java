/*
 * Builds bitmap rowkeys by joining map values.
 */
package td.enterprise.dmp.common.util;

import java.util.Map;

/**
 * 通用工具
 */
public class CommonUtil {

	private static final String ROWKEY_SEPARATOR = "_";

	/**
	 * 按 map 的迭代顺序用 "_" 连接各值，得到 bitmap 的 rowkey
	 */
	public static String buildBitmapRowkey(Map<String, ?> map) {
		StringBuilder rowkey = new StringBuilder();
		boolean first = true;
		// A LinkedHashMap {a=1, b=x} gives "1_x"; a HashMap has no fixed order, and a null value
		// is written as "null".
		for (Object value : map.values()) {
			if (!first) {
				rowkey.append(ROWKEY_SEPARATOR);
			}
			rowkey.append(value);
			first = false;
		}
		return rowkey.toString();
	}
}
