/*
 * Read-only order result holding the number, id and order time as strings; it has no setters.
 */
package com.privirix.bean;

public class AddOrderResultBean {
	private String orderNo; // 订单号
	private String orderId; // 订单id
	private String orderTime; // 下单时间

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}
}
