/*
 * Lets the user pick a calendar date on three linked wheels and returns it as year, month and day
 * extras. The start date is today unless a time extra in yyyy-MM-dd form is passed. Changing the
 * year or month calls flushView, which rebuilds the day wheel for that month's length and keeps
 * the day in range. Changing the day updates oldDay, the day the user last chose, so a day clipped
 * by a short month can come back. Every change ends in flushShow, which redraws the text line.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;

import nick.common.util.ShowUtils;

public class TimeDayActivity extends Activity {
	/** 获取输入保存 **/
	private TextView time_TextView;

	/** 时间滚动轴 **/
	private WheelView yearWheelView;
	private WheelView monthWheelView;
	private WheelView dayWheelView;

	private int year;
	private int month;
	private int day;
	/**
	 * Last day picked on the day wheel itself; flushView clamps day to the month but restores this
	 * value afterwards.
	 */
	private int oldDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示系统的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.time);

		initView();

	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		// 获取组合控件
		time_TextView = (TextView) findViewById(R.id.time_show);

		/** 初始化年月日 **/
		Calendar calendar = Calendar.getInstance();
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey("time")) {
				String time_string = bd.getString("time");
				// An empty time keeps today's date; a string not in yyyy-MM-dd form is printed and
				// also leaves today.
				if (!"".equals(time_string)) {
					System.out.println("time_string---->" + time_string);
					try {
						Date date = new SimpleDateFormat("yyyy-MM-dd")
								.parse(time_string);
						calendar.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		year = calendar.get(Calendar.YEAR);// 获取目前的年份
		// Calendar months are zero-based, so month is 0 for January; the month wheel index and the
		// returned month extra use the same zero-based value.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		oldDay = day;
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 每月天数

		// 初始化年分滚动框
		yearWheelView = (WheelView) findViewById(R.id.time_year);
		yearWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		yearWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		yearWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		TimeYearAdapter yearAdapter = new TimeYearAdapter(TimeDayActivity.this);
		yearWheelView.setViewAdapter(yearAdapter);
		// Year wheel index i stands for year 2000 + i, the same offset both year listeners undo.
		yearWheelView.setCurrentItem(year - 2000);

		yearWheelView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				year = newValue + 2000;
				flushView();
			}
		});
		yearWheelView.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				year = itemIndex + 2000;
				wheel.setCurrentItem(itemIndex);
			}
		});

		// 初始化月滚动框
		monthWheelView = (WheelView) findViewById(R.id.time_month);
		monthWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		monthWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		monthWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		monthWheelView.setViewAdapter(new TimeMonthAdapter(
				TimeDayActivity.this));
		monthWheelView.setCurrentItem(month + 0);

		monthWheelView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				month = newValue + 0;
				flushView();
			}
		});
		monthWheelView.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				month = itemIndex + 0;
				wheel.setCurrentItem(itemIndex);
			}
		});

		// 初始化天滚动框
		dayWheelView = (WheelView) findViewById(R.id.time_day);
		dayWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		dayWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		dayWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		TimeDayAdapter dayAdapter = new TimeDayAdapter(TimeDayActivity.this,
				maxDays);
		dayWheelView.setViewAdapter(dayAdapter);
		dayWheelView.setCurrentItem(day - 1);

		dayWheelView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 0 is day 1, matching the adapter's labels.
				day = newValue + TimeDayAdapter.StartDay;
				/** 更新一下误差天数 **/
				oldDay = day;
				flushShow();
			}
		});
		dayWheelView.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				day = itemIndex + TimeDayAdapter.StartDay;
				wheel.setCurrentItem(itemIndex);
			}
		});

		/** 刷新数据 **/
		flushShow();
	}

	/**
	 * 刷新当前天数界面
	 */
	private void flushView() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 每月天数
		// Example: with day and oldDay both 31, moving to February 2023 (28 days) sets day to 28.
		// Moving on to March finds 28 < 31 and restores 31. Had the user then chosen 15 on the day
		// wheel, oldDay would become 15 and no restore would happen.
		if (day > maxDays) {
			day = maxDays;
		} else if (day < oldDay) {
			day = oldDay > maxDays ? maxDays : oldDay;
		}
		// Resetting the day wheel below can trigger its changing listener, which would set oldDay
		// to the clamped day. Saving and restoring it keeps the user's own choice for the next
		// month change.
		int tempOldDay = oldDay;

		// 初始化天滚动框
		TimeDayAdapter dayAdapter = new TimeDayAdapter(TimeDayActivity.this,
				maxDays);
		dayWheelView.setViewAdapter(dayAdapter);
		dayWheelView.setCurrentItem(day - 1);

		/** 刷新一下数据 **/
		flushShow();

		/** 更新一下误差天数 **/
		oldDay = tempOldDay;
	}

	/**
	 * 刷新当前时间显示
	 */
	private void flushShow() {
		time_TextView.setText(ShowUtils.timeShow(year, month, day));
	}

	/** 确定：返回所选年月日 **/
	public void ok_click(View view) {
		/** 保存当前年月日 **/
		Intent intent = new Intent();
		// month goes out zero-based (0 = January), as Calendar gives it.
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/** 取消选择 **/
	public void cancel_click(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
