// Stand-in for the Baidu navigation SDK's string helper, which the app calls in several places.
package com.baidu.navisdk.util.common;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
