/*
 * Formats dates, relative times and decimal numbers as display strings, checks a few input formats
 * and shows toasts on the main thread. The numeric date helpers build on timeShow(year, month,
 * day) and numberShow, taking a zero-based month as Calendar returns it. showErr reads the
 * "status" of a server JSON reply and turns it into a toast, and status 504 also starts
 * MainActivity. The two SimpleDateFormat fields are static and shared by all callers.
 */
package nick.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.dorratra.hybsc.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowUtils {

	private static SimpleDateFormat descFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	private static SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The month is zero-based, as from Calendar.MONTH, and gets 1 added; month 0 with day 5 ends
	 * in "-01-05".
	 */
	public static String timeShow(int year, int month, int day) {
		String timeStr = year + "-" + numberShow(month + 1, 2) + "-"
				+ numberShow(day, 2);
		return timeStr;
	}

	/**
	 * Same zero-based month; the hour is padded and ":00:00" is always appended.
	 */
	public static String timeShow(int year, int month, int day, int hour) {
		String timeStr = year + "-" + numberShow(month + 1, 2) + "-"
				+ numberShow(day, 2) + " " + numberShow(hour, 2) + ":00:00";
		return timeStr;
	}
	
	public static String timeShow(Date date){
		return descFormat.format(date);
	}

	/**
	 * Labels by elapsed milliseconds: a future time gives "刚刚", under a minute gives whole
	 * seconds, under an hour whole minutes, and under a day whole hours (90 minutes gives "1小时前").
	 * Anything older shows the date in the default time zone.
	 */
	public static String timeShow(long time) {
		String timeShow = "";
		Calendar calendar = Calendar.getInstance();
		long current_time = calendar.getTimeInMillis();
		long interval = current_time - time;
		if (interval < 0)
			timeShow = "刚刚";
		else if (interval < 60 * 1000)
			timeShow = (interval / 1000) + "秒前";
		else if (interval < 60 * 60 * 1000)
			timeShow = (interval / (60 * 1000)) + "分钟前";
		else if (interval < 24 * 60 * 60 * 1000) {
			timeShow = (interval / (60 * 60 * 1000)) + "小时前";
		} else {
			calendar.setTimeInMillis((long) time);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			timeShow = timeShow(year, month, day);
		}
		return timeShow;
	}
	
	/*
	 * 一天以内显示相对时间，否则显示 年-月-日 时:分:秒
	 */
	public static String timeShow2(long time){
		String timeShow = "";
		Calendar calendar = Calendar.getInstance();
		long current_time = calendar.getTimeInMillis();
		long interval = current_time - time;
		if (interval < 0)
			timeShow = "刚刚";
		else if (interval < 60 * 1000)
			timeShow = (interval / 1000) + "秒前";
		else if (interval < 60 * 60 * 1000)
			timeShow = (interval / (60 * 1000)) + "分钟前";
		else if (interval < 24 * 60 * 60 * 1000) {
			timeShow = (interval / (60 * 60 * 1000)) + "小时前";
		} else {
			calendar.setTimeInMillis((long) time);
			Date myDate = calendar.getTime();
			// Past one day this prints the full time with seconds, whereas timeShow(long) prints
			// only the date.
			timeShow = myFormat.format(myDate);
		}
		return timeShow;
	}
	
	/**
	 * Absolute time with seconds, with no relative labels.
	 */
	public static String timeShow3(long time) {
		String timeShow = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((long) time);
		Date myDate = calendar.getTime();
		timeShow = myFormat.format(myDate);
		return timeShow;
	}
	
	public static String timeShow4(long time) {
		String timeShow = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((long) time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		timeShow = timeShow(year, month, day);
		return timeShow;
	}
	
	/**
	 * Like timeShow4 but adds the hour, with minutes and seconds shown as zero.
	 */
	public static String timeShow5(long time) {
		String timeShow = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((long) time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		timeShow = timeShow(year, month, day, hour);
		return timeShow;
	}

	/**
	 * Strips trailing zeros, then a trailing dot, one character per recursive call: "12.500"
	 * becomes "12.50" and then "12.5", and "3.00" ends as "3". A string without a dot is returned
	 * as is, so "100" keeps its zeros.
	 */
	public static String doubleShow(String doubleString) {
		String result = "";
		if (doubleString == null || "".equals(doubleString))
			return result;
		if (doubleString.contains(".")) {
			if (doubleString.endsWith("0") || doubleString.endsWith(".")) {
				doubleString = doubleString.substring(0,
						doubleString.length() - 1);
				result = doubleShow(doubleString);
			} else
				result = doubleString;
		} else
			result = doubleString;
		return result;
	}

	/**
	 * Rounds half away from zero on the absolute value in integer form. For example, 1.25 with len
	 * 1 gives 12.5 + 0.5 = 13, so "1.3", and -1.25 gives "-1.3". For 0.05 with len 2, "5" is
	 * padded to "005" and gives "0.05". A result that rounds to zero drops the sign: -0.004 with
	 * len 2 gives "0.00".
	 */
	public static String doubleShow(double data, int len) {
		if (len < 0)
			len = 0;
		long pow = (long) Math.pow(10, len);
		long temp_int = (long) (pow * Math.abs(data) + 0.5);
		String temp = Long.toString(temp_int);
		if (len != 0) {
			// keep at least one digit before the decimal point
			while (temp.length() <= len)
				temp = "0" + temp;
			int leng = temp.length();
			temp = temp.substring(0, leng - len) + "." + temp.substring(leng - len);
		}
		return (data < 0 && temp_int != 0 ? "-" : "") + temp;
	}

	/**
	 * Same rounding after Double.parseDouble, which throws NumberFormatException on text that is
	 * not a number.
	 */
	public static String doubleShow(String dataStr, int len) {
		if (len < 0)
			len = 0;
		double data = Double.parseDouble(dataStr);
		long pow = (long) Math.pow(10, len);
		long temp_int = (long) (pow * Math.abs(data) + 0.5);
		String temp = Long.toString(temp_int);
		if (len != 0) {
			// keep at least one digit before the decimal point
			while (temp.length() <= len)
				temp = "0" + temp;
			int leng = temp.length();
			temp = temp.substring(0, leng - len) + "." + temp.substring(leng - len);
		}
		return (data < 0 && temp_int != 0 ? "-" : "") + temp;
	}

	/**
	 * Rounds, then strips trailing zeros: 2.5 with len 2 gives "2.50" and then "2.5".
	 */
	public static String doubleShowMax(double data, int len) {
		String doubleStringShow = doubleShow(data, len);
		return doubleShow(doubleStringShow);
	}

	/**
	 * Expects 18 characters: a nonzero digit, five digits, a four-digit year starting 1-9, a month
	 * 01-12, a day field, three digits, and then a digit or X/x.
	 */
	public static boolean checkIdCard(String ids) {
		String isIDCard3 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|" + "(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$";
		Pattern p3 = Pattern.compile(isIDCard3);
		Matcher m3 = p3.matcher(ids);
		return m3.matches();
	}

	/**
	 * Keeps characters 0-8 and 15-17 and masks the six in between; input under 18 characters makes
	 * substring throw.
	 */
	public static String IdCardShow(String ids) {
		String info = ids.substring(0, 9) + "******" + ids.substring(15, 18);
		return info;
	}

	/**
	 * Returns "" when the object is null, the key is absent or its value is JSON null.
	 */
	public static String getString(JSONObject resObj, String key) {
		String msg = "";
		if (resObj != null)
			try {
				if (resObj.has(key)) {
					if (!resObj.isNull(key))
						msg = resObj.getString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return msg;
	}

	/**
	 * Puts each character on its own line: "abc" becomes "a\nb\nc". Each character adds exactly
	 * two, so cutting at leng * 2 - 1 drops only the last newline.
	 */
	public static String verticalText(String text) {
		String result = "";
		if (text == null)
			return result;
		int leng = text.length();
		if (leng <= 0)
			return result;
		for (int i = 0; i < leng; i++) {
			result += (text.charAt(i) + "\n");
		}
		result = result.substring(0, leng * 2 - 1);
		return result;
	}

	/**
	 * Left-pads with zeros to len; longer numbers are not shortened.
	 */
	public static String numberShow(long num, int len) {
		String result = Long.toString(num);
		while (result.length() < len) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Only the length is checked: exactly 8 characters.
	 */
	public static boolean checkPlateNumber(String plateNumber) {
		if (plateNumber != null && plateNumber.length() == 8)
			return true;
		else
			return false;
	}

	public static boolean checkName(String name) {
		boolean result = false;
		if (name == null)
			return result;
		int len = name.length();
		if (len >= 2 && len <= 4)
			result = true;
		return result;
	}

	public static void showToast(final Context context, final String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Posting to the main looper lets this be called from any thread; the toast is centred with
	 * its default offsets halved.
	 */
	public static void showToast(final Context context, final String text,
			final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast t = Toast.makeText(context, text, duration);
				t.setGravity(Gravity.CENTER,
						(t.getXOffset()) / 2, (t.getYOffset()) / 2);
				t.show();
			}
		});
	}

	/**
	 * 500 shows "msg". 504 shows it and starts MainActivity in a new task with opType 2. 501 joins
	 * every value of "data" with newlines. 555 and other codes show fixed texts. A missing or
	 * mistyped field shows the raw reply instead.
	 */
	public static void showErr(Context context, JSONObject resObj) {
		try {
			int status = resObj.getInt("status");
			if (status == 500) {
				String msg = resObj.getString("msg");
				showToast(context, msg);
			} else if (status == 504) {
				String msg = resObj.getString("msg");
				showToast(context, msg);
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("opType", 2);
				context.startActivity(intent);
			} else if (status == 501) {
				String msg = null;
				JSONObject data = resObj.getJSONObject("data");
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = data.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (msg == null)
						msg = data.getString(key);
					else
						msg += ("\n" + data.getString(key));
				}
				showToast(context, msg);
			} else if (status == 555) {
				showToast(context, "服务器内部错误！");
			} else {
				showToast(context, "未知的错误！");
			}
		} catch (JSONException e) {
			showToast(context, resObj.toString());
			e.printStackTrace();
		}
	}

}
