/*
 * Holds plain settings for one menu button, read by each MenuRow of SwipeMenuListView. Unset
 * fields stay 0 or null: size 0 keeps the TextView's default text size, and colour 0 is
 * transparent text. Width 0 adds nothing to the menu, so a menu made only of such items cannot be
 * swiped open.
 */
package nick.common.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮
 */
public class SwipeMenuItem {

	private String title;
	private Drawable background;
	private int titleColor;
	private int titleSize;
	private int width;

	public SwipeMenuItem(Context context) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	Drawable getBackground() {
		return background;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getTitleColor() {
		return titleColor;
	}

	/**
	 * @param titleSize 单位sp
	 */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	int getTitleSize() {
		return titleSize;
	}

	/**
	 * @param width 单位px
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	int getWidth() {
		return width;
	}
}
