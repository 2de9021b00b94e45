package nick.common.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import nick.common.ConfigInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	/** "" when the object is null, or the key is missing or null **/
	public static String getString(JSONObject resObj, String key) {
		return ShowUtils.getString(resObj, key);
	}

	/** versionCode of the installed app **/
	@SuppressWarnings("deprecation")
	public static int getAppVersion(Context context) {
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/** versionName of the installed app **/
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** A new array without the item at index (JSONArray.remove needs API 19) **/
	public static JSONArray removeJSONArrayItem(JSONArray array, int index) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index)
				result.put(array.opt(i));
		}
		return result;
	}

	/** Saves the bitmap as a JPEG to ConfigInfo.sd_path + name **/
	public static void saveBitmapToSdcard(Bitmap bitmap, String name) {
		new File(ConfigInfo.sd_path).mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(ConfigInfo.sd_path + name);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Copies the content of the Uri (a gallery pick) to ConfigInfo.sd_path + name before returning **/
	public static void saveUriToSdcard(Context context, Uri uri, String name) {
		new File(ConfigInfo.sd_path).mkdirs();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(ConfigInfo.sd_path + name);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
