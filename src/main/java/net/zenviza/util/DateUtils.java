package net.zenviza.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类 把格式化日期封装成统一口
 */
public class DateUtils {

	/**
	 * 获取当前日期时间
	 *
	 * @return 日期时间对象(不带时区)
	 */
	public static Date now() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * 格式化日期yyyy-MM-dd
	 *
	 * @param date 日期
	 * @return yyyy-MM-dd 格式日期时间字符串
	 */
	public static String formatDate(Date date) {
		return (date == null) ? null : formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * 格式化日期yyyy-MM-dd HH:mm:ss
	 *
	 * @param date 日期
	 * @return yyyy-MM-dd HH:mm:ss 格式日期时间字符串
	 */
	public static String formatDateTime(Date date) {
		return (date == null) ? null : formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 按照指定的时间格式化日期
	 *
	 * @param date   日期
	 * @param format 格式
	 * @return 格式化后的时间字符串
	 */
	public static String formatDate(Date date, String format) {
		// A null date or an empty pattern gives null instead of an exception.
		if (date == null || StringUtils.isEmpty(format))
			return null;
		// A new formatter is made per call because SimpleDateFormat keeps state and is not
		// thread-safe. Locale.CHINA fixes the symbols used.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(date);
	}
}
