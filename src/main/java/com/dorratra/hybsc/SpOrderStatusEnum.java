/*
 * Maps integer status keys to display labels, with one group using 100 and 10 to 70 and another
 * using 0 to 6. getName scans the constants for the key and returns its label, or null when no
 * constant matches: 30 gives 待卸货 and 99 gives null.
 */
package com.dorratra.hybsc;

public enum SpOrderStatusEnum
{
	ALL(100, "全部"),
	
	WAIT_CHOOSE(10, "待选择"),
	WAIT_LOADED(20, "待装货"),
	WAIT_DISCHARGE(30, "待卸货"),
	RETURNED(40, "已退货"),
	WAIT_CONFIRM(50, "待确认"),
	DONE(60, "已完成"),
	CANCEL(70, "已取消"),
	
	OK(0, "正常"),
	WAIT_CANCEL_CONFIRM(1, "取消待审核"),
	AGREE_CANCEL(2, "取消同意"),
	DISAGREE_CANCEL(3, "取消不同意"),
	WAIT_MODIFY_CONFIRM(4, "编辑待审核"),
	AGREE_MODIFY(5, "编辑同意"),
	DISAGREE_MODIFY(6, "编辑不同意");
	
	public final int key;
	public final String value;
	
	private SpOrderStatusEnum(int key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	public int getKey()
	{
		return key;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public static String getName(int key)
	{
		for (SpOrderStatusEnum _enum : SpOrderStatusEnum.values())
		{
			if (_enum.getKey() == key)
			{
				return _enum.value;
			}
		}
		return null;
	}
}
