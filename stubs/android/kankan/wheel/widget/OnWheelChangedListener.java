/*
 * Stand-in for the android-wheel library's OnWheelChangedListener (kankan.wheel.widget), which no
 * package registry serves. Not the real library: written from this app's calls (TimeDayActivity,
 * TimeHourActivity).
 */
package kankan.wheel.widget;

/** Told each time the current item of a wheel changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
