package nick.common.util;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import nick.common.ConfigInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载
 * 
 * onDownloadDone runs once, on the thread that called downloadToSdcard (the UI thread), after
 * every file has been tried. A file whose download failed is not left behind.
 */
public abstract class IDownloadUtil {

	public abstract void onDownloadDone();

	/** Downloads still running **/
	private int _waiting = 0;

	/** files: [{"name":..,"path":url}], each saved as ConfigInfo.sd_path + name **/
	public void downloadToSdcard(JSONArray files) {
		new File(ConfigInfo.sd_path).mkdirs();
		_waiting = files.length();
		if (_waiting == 0) {
			onDownloadDone();
			return;
		}
		for (int i = 0; i < files.length(); i++) {
			try {
				JSONObject file = files.getJSONObject(i);
				final String path = file.getString("path");
				final File target = new File(ConfigInfo.sd_path + file.getString("name"));
				HttpUtil.client.get(path, new FileAsyncHttpResponseHandler(target) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, File file) {
						System.out.println("download failed---->" + path);
						target.delete();
					}

					@Override
					public void onFinish() {
						downloadFinished();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				downloadFinished();
			}
		}
	}

	private void downloadFinished() {
		_waiting--;
		if (_waiting == 0)
			onDownloadDone();
	}

}
