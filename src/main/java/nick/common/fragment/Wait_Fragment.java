/*
 * Shows a wait overlay with a frame animation. When the user taps the background, it tells the
 * host activity through OnWaitListener, unless setCanCancel(false) was called. onCreate schedules
 * the animation start 100 ms later on mHandler; by then onCreateView is expected to have looked up
 * waitImageView. The content area shares the click listener, but its id matches no case, so taps
 * on it are swallowed instead of reaching the base.
 */
package nick.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratra.hybsc.R;

public class Wait_Fragment extends Fragment {
	
	/**
	 * This is read at tap time, so a change while the overlay is shown applies to the next tap.
	 */
	private boolean _canCancel = true;
	public void setCanCancel(boolean b) {
		_canCancel = b;
	}
	
	RelativeLayout base_RelativeLayout,
			content_RelativeLayout;
	ImageView waitImageView;
	TextView waitTextView;

	public Wait_Fragment() {}

	public interface OnWaitListener {
		void onWaitDone(Wait_Fragment frag);
	}

	/**
	 * Only the base id triggers onWaitDone. Content clicks match no case and do nothing.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity a = getActivity();
			switch (v.getId()) {
			case R.id.wait_fragment_base:
				if (_canCancel && (a instanceof OnWaitListener)) {
					((OnWaitListener) a).onWaitDone(Wait_Fragment.this);
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wait_fragment, container, false);
		
		base_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.wait_fragment_base);
		base_RelativeLayout.setOnClickListener(myOnClickListener);
		content_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.wait_fragment_content);
		// A clickable content view consumes its own taps, so they do not reach the base beneath it
		// and cannot dismiss the overlay.
		content_RelativeLayout.setOnClickListener(myOnClickListener);
		waitImageView = (ImageView)view.findViewById(R.id.wait_fragment_img);
		waitTextView = (TextView)view.findViewById(R.id.wait_fragment_text);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Delaying by 100 ms lets onCreateView run first, since start_anim uses waitImageView.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start_anim();
			}
		}, 100);
	}

	/**
	 * Field initializers run at construction, so the handler exists before onCreate posts to it.
	 * It is bound to the constructing thread's looper.
	 */
	private final Handler mHandler = new Handler();
	
	private void start_anim()
	{
		// R.anim.wait must be an animation-list drawable, or the cast on the next line throws
		// ClassCastException.
		waitImageView.setImageResource(R.anim.wait);
		AnimationDrawable anim = (AnimationDrawable) waitImageView.getDrawable();
		anim.start();
	}
}
