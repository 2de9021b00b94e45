package nick.common.view.swipemenulistview;

/**
 * ListView侧滑删除动作创建者
 */
public interface SwipeMenuCreator {

	/**
	 * 填充多个按钮
	 * @param view
	 */
    void create(SwipeMenu view);
}
