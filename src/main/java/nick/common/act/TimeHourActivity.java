/*
 * Lets the user pick a date and an hour on four linked wheels and returns year, month, day and
 * hour extras. With no usable time extra it starts one hour after the current time; a time extra
 * must be in yyyy-MM-dd HH:mm:ss form. Year and month changes run flushView, which rebuilds the
 * day wheel for the new month length and keeps the day valid. Day and hour changes only update
 * their own field. Each change ends with flushShow redrawing the summary text.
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

public class TimeHourActivity extends Activity {
	/** 获取输入保存 **/
	private TextView time_TextView;

	/** 时间滚动轴 **/
	private WheelView yearWheelView;
	private WheelView monthWheelView;
	private WheelView dayWheelView;
	private WheelView hourWheelView;

	private int year;
	private int month;
	private int day;
	private int hour;
	/**
	 * Day last picked on the day wheel; flushView keeps it across month changes so a day clipped
	 * by a short month can return.
	 */
	private int oldDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示系统的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.hourtime);

		initView();

	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		// 获取组合控件
		time_TextView = (TextView) findViewById(R.id.hourtime_show);

		/** 初始化年月日 **/
		Calendar calendar = Calendar.getInstance();
		// The lenient Calendar carries the overflow, so at 23:30 on 31 December the default
		// becomes 00:30 on 1 January of the next year, moving every wheel.
		calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY) + 1);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey("time")) {
				String time_string = bd.getString("time");
				// An empty time keeps the one-hour-ahead default, and a string that fails
				// yyyy-MM-dd HH:mm:ss parsing is printed and also keeps it. A parsed value
				// replaces the extra hour entirely.
				if (!"".equals(time_string)) {
					System.out.println("time_string---->" + time_string);
					try {
						Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(time_string);
						calendar.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		year = calendar.get(Calendar.YEAR);// 获取目前的年份
		// Zero-based month, 0 for January, used as the month wheel index and returned as-is.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		oldDay = day;
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 每月天数

		// 初始化年分滚动框
		yearWheelView = (WheelView) findViewById(R.id.hourtime_year);
		yearWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		yearWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		yearWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		TimeYearAdapter yearAdapter = new TimeYearAdapter(TimeHourActivity.this);
		yearWheelView.setViewAdapter(yearAdapter);
		// Index i on the year wheel stands for 2000 + i.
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
		monthWheelView = (WheelView) findViewById(R.id.hourtime_month);
		monthWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		monthWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		monthWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		monthWheelView
				.setViewAdapter(new TimeMonthAdapter(TimeHourActivity.this));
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
		dayWheelView = (WheelView) findViewById(R.id.hourtime_day);
		dayWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		dayWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		dayWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		TimeDayAdapter dayAdapter = new TimeDayAdapter(TimeHourActivity.this,
				maxDays);
		dayWheelView.setViewAdapter(dayAdapter);
		dayWheelView.setCurrentItem(day - 1);

		dayWheelView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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

		// 初始化小时滚动框
		hourWheelView = (WheelView) findViewById(R.id.hourtime_hour);
		hourWheelView.setWheelBackground(R.color.nick_content);// 滚动框背景
		hourWheelView.setWheelForeground(R.color.gray_33);// 滚动框四周背景
		hourWheelView.setShadowColor(0, 0, 0);// 滚动框边缘透明度
		TimeHourAdapter hourAdapter = new TimeHourAdapter(TimeHourActivity.this);
		hourWheelView.setViewAdapter(hourAdapter);
		// StartHour is 0, so the hour wheel index equals HOUR_OF_DAY, 0 to 23.
		hourWheelView.setCurrentItem(hour + TimeHourAdapter.StartHour);

		hourWheelView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Hour changes only redraw the text; they never touch the day range.
				hour = newValue + TimeHourAdapter.StartHour;
				flushShow();
			}
		});
		hourWheelView.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				hour = itemIndex + TimeHourAdapter.StartHour;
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
		// Example: with day 30 chosen directly, switching to February 2024 (29 days) sets day to
		// 29. Switching to April then sees 29 < 30 and puts back 30, while an oldDay of 31 would
		// give 30 there.
		if (day > maxDays) {
			day = maxDays;
		} else if (day < oldDay) {
			day = oldDay > maxDays ? maxDays : oldDay;
		}
		// Resetting the day wheel below can fire its changing listener and overwrite oldDay with
		// the clamped day, so the value is kept and put back afterwards.
		int tempOldDay = oldDay;

		// 初始化天滚动框
		TimeDayAdapter dayAdapter = new TimeDayAdapter(TimeHourActivity.this,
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
		// Shows the four fields; month is passed zero-based.
		time_TextView.setText(ShowUtils.timeShow(year, month, day, hour));
	}

	/** 确定：返回所选年月日时 **/
	public void ok_click(View view) {
		/** 保存当前年月日 **/
		Intent intent = new Intent();
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		// hour is 0 to 23 and month is zero-based, exactly as the wheels hold them.
		intent.putExtra("hour", hour);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/** 取消选择 **/
	public void cancel_click(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
