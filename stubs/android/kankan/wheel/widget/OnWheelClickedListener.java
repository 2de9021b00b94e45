/*
 * Stand-in for the android-wheel library's OnWheelClickedListener (kankan.wheel.widget), which no
 * package registry serves. Not the real library: written from this app's calls (TimeDayActivity,
 * TimeHourActivity).
 */
package kankan.wheel.widget;

/** Told the index of the item a user tapped; the wheel does not move by itself on a tap. */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
