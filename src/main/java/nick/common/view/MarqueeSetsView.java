/*
 * Scrolls one string at a time from a JSONArray leftward across the view on a background thread,
 * moving to the next string once the current one has fully left the left edge. It then wraps to
 * the first string or, when looping is off, stops and notifies the listener. startPlay reads the
 * view's current size and starts the thread. The thread and the synchronized public methods share
 * PosX, marqueeIndex and resources under the view's monitor, while onDraw reads them on the UI
 * thread. Window visibility changes pause and resume the thread.
 */
package nick.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 滚动播放多个文字字符串
 */
public class MarqueeSetsView extends TextView {
	
	
	//通知已经滚动完
	/**
	 * 对外获取状态对外接口
	 */
	interface OnRollEndListener{
		/**
		 * Runs on the roll thread, not the UI thread, once the last string has scrolled off with
		 * looping off.
		 */
		void onRollEnd();
	}
	
	/**
	 * 弹幕线程
	 */
	class RollThread extends Thread{
		
		//暂停操作同步对象
        private Object mPauseLock = new Object();
        //是否暂停
        private boolean mPauseFlag = false;
		
		/**
		 * Each 30 ms step either moves PosX left by movePx or, once the whole string is past the
		 * left edge, resets PosX and advances; a 120px string in a 300px view needs 141 moves
		 * (300-3*141 = -123 < -120), about 4.2 s.
		 */
		@Override
		public void run() {
			// A null array makes the thread end at once, without drawing or calling the listener.
			if (resources != null) {
				boolean isFinished = false;
				while (true) {
					//如果对象为暂停，执行挂起操作
	                checkPause();
					
					try {
						// Locking the view makes each step atomic with startPlay, addPlay and
						// stopPlay, which lock the same object.
						synchronized (MarqueeSetsView.this) {
						String str = resources.getString(marqueeIndex);
						float measureText = paint.measureText(str);
						// Comparing against the negative width switches only after the string's
						// right end has left the view.
						if (PosX < -measureText) {
							marqueeIndex++;
							PosX = viewWidth;
							if (marqueeIndex >= resources.length()) {
								if (isCycle) {
									marqueeIndex = 0;
								}else {
									isFinished = true;
								}
							}
						}else {
							PosX = PosX - movePx;
						}

						// postInvalidate is needed because this runs off the UI thread.
						MarqueeSetsView.this.postInvalidate();
						if (isFinished) {
							System.out.println("BarragesView---->RollThread---->"+"线程停止---->");
							if (mOnRollEndListener != null) {
								mOnRollEndListener.onRollEnd();
							}
							// Clearing the reference lets the next startPlay start a new thread.
							rollThread = null;
							break;
						}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sleeping outside the lock lets callers change state between frames; 3px per
					// 30 ms is about 100 px/s.
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public void onPause() {
            synchronized (mPauseLock) {
                mPauseFlag = true;
            }
        }

        public void onResume() {
            synchronized (mPauseLock) {
                mPauseFlag = false;
                System.out.println("BarragesView---->RollThread---->"+"线程恢复---->");
                mPauseLock.notify();
            }
        }
        
        /**
         * Blocks until onResume notifies mPauseLock; an interrupt also ends the wait and the loop
         * goes on.
         */
        private void checkPause() {
            synchronized (mPauseLock) {
                if (mPauseFlag) {
                   try {
                	   System.out.println("BarragesView---->RollThread---->"+"线程挂起---->");
                	   mPauseLock.wait();
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }
                }

            }
        }
		
	}
	
	/**
	 * Start x for each string, captured in startPlay.
	 */
	private int viewWidth;
	/**
	 * Left x of the current string, written on the roll thread and read in onDraw.
	 */
	private volatile int PosX;
	/**
	 * Text baseline.
	 */
	private int PosY;
	private RollThread rollThread = null;
	private Paint paint = new Paint();
	private volatile JSONArray resources = null; //当前所需要播放的信息
	private volatile int marqueeIndex = 0;
	private OnRollEndListener mOnRollEndListener;
	private boolean isCycle = true;
	private static final int movePx = 3;
	private static final int correctionY = -3; //y轴的位置进行矫正
	private static final int MARGIN = 5;
	
	public MarqueeSetsView(Context context) {
		super(context);
	}

	public MarqueeSetsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCycle(boolean b) {
		isCycle = b;
	}


	/**
	 * 是否是循环播放
	 * @param trottingHorseLamp
	 * @param IsLoopPlay
	 */
	public void startPlay(JSONArray trottingHorseLamp,boolean IsLoopPlay) {
		// Sets looping before the play call, so it applies from the first string.
		isCycle = IsLoopPlay;
		startPlay(trottingHorseLamp);
	}
	
	/**
	 * 播放资源文本
	 * @param trottingHorseLamp 所需播放的信息
	 */
	public synchronized void startPlay(JSONArray trottingHorseLamp) {
		// With height 40, text size is 30 and the baseline is 40-5-3 = 32.
		resources = trottingHorseLamp;
		int width = this.getWidth();
		int height = this.getHeight();
		System.out.println("MarqueeSetsView---->width---->"+width+",height---->"+height);
		// 设置画笔颜色和文字大小
		paint.setTextSize(height-10);
		paint.setColor(Color.WHITE);
		viewWidth = width;
		PosX = width;
		PosY = height - MARGIN + correctionY;
		marqueeIndex = 0;
		// Only one thread runs; a later call just resets state, and the running thread picks up
		// the new array.
		if (rollThread == null) {
			rollThread = new RollThread();
			rollThread.start();
		}
	}
	
	/**
	 * 以单条文本替换当前播放资源
	 * @param text
	 */
	public synchronized void addPlay(String text) {
		// Replaces what plays without touching isCycle or starting a thread.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(text);
		resources = jsonArray;
		marqueeIndex = 0;
		PosX = viewWidth;
	}
	

	
	/**
	 * 停止播放
	 */
	public synchronized void stopPlay() {
		if (resources == null) {
			return;
		}
		// Jumping to the last string with PosX at Integer.MIN_VALUE makes the next step pass the
		// end and finish.
		isCycle = false;
		marqueeIndex = resources.length() - 1;
		PosX = Integer.MIN_VALUE;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only the current string, never the TextView's own text.
		if (resources != null) {
			try {
				String str = resources.getString(marqueeIndex);
				canvas.drawText(str, PosX, PosY, paint);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public void setOnRollEndListener(OnRollEndListener onRollEndListener) {
		mOnRollEndListener = onRollEndListener;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		System.out.println("MarqueeSetsView---->onWindowVisibilityChanged---->"+visibility);
		super.onWindowVisibilityChanged(visibility);
		if (rollThread != null) {
			// Only GONE pauses; VISIBLE and INVISIBLE both resume.
			if (View.GONE == visibility) {
				rollThread.onPause();
			}else {
				rollThread.onResume();
			}
		}
		
		
	}
}
