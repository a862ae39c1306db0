/*
 * Static helpers for input checks, reply checks and display formatting: null-tolerant emptiness
 * and equality tests, whole-string regex checks for mobile, landline and email, reading the "code"
 * field of a JSON reply, and rendering amounts, timestamps and "HH:mm" times as strings.
 */
package com.galvirel.kuanterauto.utils;

import com.alibaba.fastjson.JSON;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean stringIsEqual(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isPhoneNum(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	/**
	 * 固定电话：区号(可带-) + 7到8位号码
	 */
	public static boolean isFixPhone(String str) {
		// matches() needs the whole string to fit, so "0755-1234567", "07551234567" and "12345678"
		// pass; the area part, when present, starts with 0 and has 3 or 4 digits.
		return str != null && str.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 接口返回code为200时表示成功；json无法解析时抛出异常
	 */
	public static boolean isSuccess(String json) {
		// A reply with no "code" field reads as 0 and so counts as failure.
		return JSON.parseObject(json).getIntValue("code") == ResponseCodeConstants.success;
	}

	/**
	 * 金额保留两位小数，如10 -> "10.00"
	 */
	public static String formatFloat2Str(float value) {
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	public static String formatLong2ValidDateStr(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String formatLong2DateStr(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 营业时间取"HH:mm"，如"08:00:00" -> "08:00"
	 */
	public static String formatBusinessTime(String time) {
		return time.length() > 5 ? time.substring(0, 5) : time;
	}

	/**
	 * 当前时间是否在营业时间内（"HH:mm"）
	 */
	public static boolean isBusinessTime(String startTime, String endTime) {
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Plain string comparison orders zero-padded "HH:mm" values correctly, so with "08:00" to
		// "22:00" a time of "09:30" is inside; both bounds are inclusive.
		return now.compareTo(startTime) >= 0 && now.compareTo(endTime) <= 0;
	}
}
