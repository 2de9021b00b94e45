/*
 * Stand-in for the android-wheel library's WheelViewAdapter (kankan.wheel.widget.adapters), which no
 * package registry serves. Not the real library: written from this app's calls (Time*Adapter).
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** The items a WheelView shows. */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
