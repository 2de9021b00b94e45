package com.dorratra.hybsc;

import java.util.regex.Pattern;

import android.text.TextUtils;

/**
 * Checks for the push service's alias and tags.
 */
public class ExampleUtil {

	/** 字母、数字、下划线、汉字及 @!#$&*+=.| **/
	private static final Pattern TAG_ALIAS_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_@!#$&*+=.|]+$");

	/**
	 * 推送的别名、标签是否合规：非空，且只含上面这些字符
	 */
	public static boolean isValidTagAndAlias(String s) {
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		return TAG_ALIAS_PATTERN.matcher(s).matches();
	}
}
