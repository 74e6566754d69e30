/*
 * Gson adapter that converts JSON values to Date and back, with seconds since the epoch as the
 * wire format. deserialize hands off to parseDate. parseDate accepts a JSON null, a number or
 * numeric string of seconds, or a date string tried first as yyyy-MM-dd HH:mm:ss and then in a
 * Date.toString style read in GMT. serialize writes whole seconds. The two SimpleDateFormat fields
 * belong to the instance and are shared by every thread using it, so parsing is locked.
 */
package net.zenviza.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@linkplain java.util.Date} 类型转换适配器
 * <p>
 * <p>
 * 运行将非标准格式日期解析成 {@linkplain java.util.Date} 对象,包括
 * <ul>
 * <li>JSON中的秒数解析成 {@linkplain java.util.Date} 对象</li>
 * <li>JSON字符串中(形如2014-05-08 10:11:22)等 其他常见格式日期时间解析成 {@linkplain java.util.Date}
 * 日期时间对象</li>
 * </ul>
 */
public class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

	private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

	// {@code SimpleDateFormat} is not thread-safe,
	// so access is synchronized 这里不是线程安全类，所以要用同步来处理
	private SimpleDateFormat gmtDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);

	/**
	 * Parses in the device's default time zone, unlike gmtDateFormat.
	 */
	private SimpleDateFormat dateTimeFormat;

	/**
	 * @param json    json值
	 * @param typeOfT 类型
	 * @param context json解析上下文
	 * @return 反序列化后的对象
	 * @throws JsonParseException 反序列化遇到异常，抛运行时异常
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return parseDate(json, typeOfT, context);
	}

	public DateTypeAdapter() {
		super();
		// 设置GMT时区
		gmtDateFormat.setTimeZone(gmtTimeZone);
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Date date = null;
		if (json.isJsonNull()) {
			date = null;
		} else if (json.isJsonPrimitive()) {
			JsonPrimitive primitive = (JsonPrimitive) json;
			if (primitive.isString()) {
				String dateS = primitive.getAsString();
				if (StringUtils.isNumeric(dateS)) {
					long dateLong = Long.parseLong(primitive.getAsString());
					// Numeric strings count seconds: "1500" becomes 1500000 milliseconds.
					date = new Date(dateLong * 1000);
				} else {
					try {
						// This one lock on gmtDateFormat also guards dateTimeFormat, since both
						// are used inside it.
						synchronized (gmtDateFormat) {
							try {
								date = dateTimeFormat.parse(dateS);
							} catch (ParseException e) {
								// A ParseException here reaches the outer catch and becomes a
								// JsonParseException.
								date = gmtDateFormat.parse(dateS);
							}

						}
					} catch (ParseException e) {
						throw new JsonParseException("Not a date string");
					}
				}
			} else {
				// Non-string primitives are also read as seconds, so 2 gives 2000 milliseconds.
				long dateLong = primitive.getAsLong();
				date = new Date(dateLong * 1000);
			}
		} else {
			throw new JsonParseException("it' not json primitive");
		}
		return date;
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Milliseconds are truncated by integer division, so 1999 ms serializes as 1.
		return src != null ? new JsonPrimitive(src.getTime() / 1000) : new JsonPrimitive("null").getAsJsonNull();
	}
}
