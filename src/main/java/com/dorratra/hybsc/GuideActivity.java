/*
 * Shows a full-screen guide of four pages in a ViewPager. All pages are inflated once into
 * viewList, so MyAdapter only attaches and detaches existing views. The button on the last page
 * finishes with RESULT_OK. Pressing Back twice within two seconds finishes without setting a
 * result.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import nick.common.util.ShowUtils;

public class GuideActivity extends Activity 
{
	/**
	 * Must equal the number of layouts inflated into viewList, because getCount returns it and the
	 * adapter indexes the array with each position.
	 */
	private static final int pageNum = 4;
	private View[] viewList;
	private long exitTime = 0;//用于退出程序提示
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//set it to be full screen
		setContentView(R.layout.guide);
		
		ViewPager vp = (ViewPager) findViewById(R.id.guide_viewpager);
		viewList = new View[pageNum];
		viewList[0] = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_1, null);
		viewList[1] = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_2, null);
		viewList[2] = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_3, null);
		viewList[3] = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_4, null);
		// Only the last page carries the button that completes the guide.
		View ok = viewList[3].findViewById(R.id.guide_4_ok);
		ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(RESULT_OK);
				finish();
			}
		});
		vp.setAdapter(new MyAdapter());
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int arg0) 
			{
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
			}
		});
	}
	
	public class MyAdapter extends PagerAdapter 
	{  
	    @Override  
	    public int getCount() 
	    {  
	        return pageNum;  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) 
	    {  
	        // Each page object is the View itself, so an identity comparison is enough.
	        return arg0 == arg1;  
	    }  
	  
	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) 
	    {  
	        // Removes the pre-inflated view rather than discarding it, so it can be added again
	        // when the user swipes back.
	        container.removeView(viewList[position]);  
	    }  
	  
	    @Override  
	    public Object instantiateItem(ViewGroup container, int position) 
	    {
	    	// The same view instance is reused, which works because destroyItem always detaches it
	    	// first and a View can have only one parent.
	    	container.addView(viewList[position]);  
	        return viewList[position];  
	    }  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			//2秒内连续按两次返回键就退出应用程序
			if ((System.currentTimeMillis() - exitTime) > 2000) 
			{
				ShowUtils.showToast(GuideActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else 
			{
				finish();
			}
			// Consumes the Back event so the default handling does not finish the activity on the
			// first press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
