/*
 * Yes/no dialog screen: it shows an optional title and content taken from the intent extras and
 * reports the answer as RESULT_OK or RESULT_CANCELED.
 */
package nick.common.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorratra.hybsc.R;

import nick.common.util.TxtUtils;

/**
 * **********************************************************************
 * @description: 提示是否执行动作的窗体
 ***********************************************************************
 */
public class ConfirmActivity extends Activity {

	private TextView title_TextView;
	private TextView content_TextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.confirm);

		initView();
	}

	private void initView() {
		title_TextView = (TextView) findViewById(R.id.confirm_title);
		content_TextView = (TextView) findViewById(R.id.confirm_content);

		// Without extras, or with values that TxtUtils counts as empty, the texts from the layout
		// stay as they are.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}

		if (bundle.containsKey("title")) {
			String title = bundle.getString("title");
			if (!TxtUtils.isEmpty(title)) {
				title_TextView.setText(title);
			}
		}

		if (bundle.containsKey("content")) {
			String content = bundle.getString("content");
			if (!TxtUtils.isEmpty(content)) {
				content_TextView.setText(content);
			}
		}
	}

	/**
	 * The result intent carries no extras; the caller can tell the two answers apart only by the
	 * result code.
	 */
	public void ok_click(View v) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	public void cancel_click(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
