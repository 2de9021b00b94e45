/*
 * Maps order status codes to display labels; getName scans the constants in declaration order and
 * returns the label of the first whose key matches, or null if none does.
 */
package com.dorratra.hybsc;

public enum OrderStatusEnum
{
	ORDERED_WAIT_CONFIRM(10, "已下单")
	, CONFIRMED_WAIT_SIGN(20, "已确认")
	, SIGNED_WAIT_PAY(30, "已签收")
	, TRADE_SUCCESS(40, "已完成")
	, INVALID(50, "已失效")
	, CANCELED(60, "已取消")
	, OTHER(0, "其它")
	;

	public final int key;

	public final String value;

	private OrderStatusEnum(int key, String val) {
		this.key = key;
		this.value = val;
	}

	public static String getName(int key) {
		for (OrderStatusEnum item : values()) {
			if (item.getKey() == key) {
				return item.getValue();
			}
		}
		return null;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
