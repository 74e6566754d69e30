/*
 * Wraps one shared Gson instance, built in the static initializer to serialize nulls and to route
 * java.util.Date, Timestamp and java.sql.Date through a single DateTypeAdapter, so dates travel as
 * epoch seconds. The fromJson and toJson helpers return null for a null input instead of passing
 * it to Gson.
 */
package net.zenviza.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象与JSON简单转化 提供常见日期类型转化的相关工具（包括{@linkplain Date},{@linkplain Timestamp},{@link java.sql.Date}）
 * <p>
 * <li>使用线程安全单例GSON类做转换</li>
 * <li>依赖{@link DateTypeAdapter}进行日期格式转换</li>
 */
public final class GsonUtils {

	private static ThreadLocal<Map<String, SimpleDateFormat>> threadLocalFormats = new ThreadLocal<Map<String, SimpleDateFormat>>() {

		@Override
		protected Map<String, SimpleDateFormat> initialValue() {
			return createFormatMap();
		}

		protected Map<String, SimpleDateFormat> createFormatMap() {
			return new HashMap<String, SimpleDateFormat>();
		}
	};

	/***
	 * 提供给所有类使用
	 */
	private static Gson gson = new Gson();

	static {
		GsonBuilder builder = new GsonBuilder();

		/**
		 * 添加Date等日期格式化处理
		 */
		builder.serializeNulls();
		// One adapter instance serves all three date types, so they share its locked formats.
		DateTypeAdapter adapter = new DateTypeAdapter();
		builder.registerTypeAdapter(Date.class, adapter);
		builder.registerTypeAdapter(Timestamp.class, adapter);
		builder.registerTypeAdapter(java.sql.Date.class, adapter);

		// Replaces the plain Gson set at the declaration; the field initializer runs first because
		// it comes earlier in the class.
		gson = builder.create();
	}

	public static <T> T fromJson(String json, Class<T> typeOfT) throws JsonSyntaxException {
		return json == null ? null : gson.fromJson(json, typeOfT);
	}

	public static <T> T fromJson(String json, Type type) {
		return json == null ? null : gson.fromJson(json, type);
	}

	/**
	 * 对象转JSON字符串
	 *
	 * @param obj 对象
	 * @return JSON字符串，对象为null时返回null
	 */
	public static String toJson(Object obj) {
		return obj == null ? null : gson.toJson(obj);
	}
}
