/*
 * Regex checks on user text; each call compiles its pattern again. The first four return false for
 * null or "", the phone and decimal checks expect a non-null argument, and isEmpty also treats
 * "null" as empty.
 */
package nick.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtUtils {
	
	public static boolean containsLetter(String text){
		boolean result = false;
		if(text == null || "".equals(text))
			return result;
		String str = "^.*[a-zA-Z].*$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(text);
		result = m.matches();
		return result;
	}
	
	public static boolean containsNumber(String text){
		boolean result = false;
		if(text == null || "".equals(text))
			return result;
		String str = "^.*[0-9].*$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(text);
		result = m.matches();
		return result;
	}
	
	/**
	 * True only for ASCII letters and digits containing both: "ab12" passes, while "abc" and "a-1"
	 * fail.
	 */
	public static boolean containsOnlyLetterAndNumber(String text){
		boolean result = false;
		if(text == null || "".equals(text))
			return result;
		String str = "^[a-zA-Z0-9]*([a-zA-Z][0-9]|[0-9][a-zA-Z])[a-zA-Z0-9]*$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(text);
		result = m.matches();
		return result;
	}
	
	/**
	 * True for any non-empty run of ASCII letters and digits.
	 */
	public static boolean containsOnlyLetterOrNumber(String text){
		boolean result = false;
		if(text == null || "".equals(text))
			return result;
		String str = "^[a-zA-Z0-9]*([a-zA-Z]|[0-9])[a-zA-Z0-9]*$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(text);
		result = m.matches();
		return result;
	}
	
	/**
	 * Eleven digits: 1, then 3, 4, 5, 7 or 8, then nine more.
	 */
	public static boolean checkphone(String phone) {
		// 验证手机号是否合法
		String str = "^1[34578]\\d{9}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		boolean result =  m.matches();
		return result;
	}
	
	public static boolean checkNumberDecimal(String numberDecimal) {
		// Optional minus, then digits with an optional fraction; ".5" and "5." pass, but "." and
		// "+5" fail.
		String str = "^-?(\\d*\\.\\d+|\\d+\\.\\d*|\\d+)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(numberDecimal);
		boolean result =  m.matches();
		return result;
	}
	
	public static boolean checkNumberDecimalPlus(String numberDecimal) {
		boolean result = checkNumberDecimal(numberDecimal);
		// Also requires a value above zero, so "0.0" and "-1" fail.
		return result && !(Double.parseDouble(numberDecimal)<=0);
	}
	
	public static boolean isEmpty(String string){
		if(string == null || "".equals(string) || "null".equals(string))
			return true;
		else
			return false;
	}
	
}
