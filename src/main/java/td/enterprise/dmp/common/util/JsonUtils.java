/*
 * Wraps one shared Jackson 1.x ObjectMapper for parsing JSON into a class and for converting
 * between object shapes.
 */
package td.enterprise.dmp.common.util;

import org.codehaus.jackson.map.ObjectMapper;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * JSON 转换工具
 */
public class JsonUtils {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			throw new BusinessException("JSON解析失败", e);
		}
	}

	public static <T> T objectToObject(Object object, Class<T> clazz) {
		// Not wrapped: a failed conversion passes Jackson's IllegalArgumentException straight
		// through, unlike jsonToObject.
		return mapper.convertValue(object, clazz);
	}
}
