package nick.common.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import nick.common.ConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传
 * 
 * The callbacks run on the thread that called uploadFile (the UI thread).
 */
public abstract class IUploadUtil {

	/** info: the server's data, a JSON array text **/
	public abstract void onUploadDone(String info);

	/** show: the server's msg, or "" when the upload failed **/
	public abstract void onUploadErr(String show);

	/** Uploads ConfigInfo.sd_path + photoName as the multipart field "file". **/
	public void uploadFile(String photoName) {
		File file = new File(ConfigInfo.sd_path + photoName);
		RequestParams params = new RequestParams();
		try {
			// RequestParams does not look at the file itself
			if (!file.exists())
				throw new FileNotFoundException(file.getPath());
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			onUploadErr("");
			return;
		}
		HttpUtil.client.post(ConfigInfo.method_upload, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject resObj = new JSONObject(content);
							if (resObj.getInt("status") == ConfigInfo.webStatus_ok)
								onUploadDone(resObj.getJSONArray("data").toString());
							else
								onUploadErr(ShowUtils.getString(resObj, "msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							onUploadErr("");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						onUploadErr("");
					}
				});
	}

}
