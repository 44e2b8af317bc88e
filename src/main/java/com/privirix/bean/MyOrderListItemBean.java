/*
 * One row of a user's order list: order and show ids, status, image, title, order number and time,
 * ticket count, total amount, express fee, and several flags and texts for grabbing tickets. Field
 * names such as show_id and order_no use underscores, and the getters and setters keep those
 * spellings. Every value is returned exactly as stored, with no parsing or checks.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MyOrderListItemBean implements Serializable
{

	private static final long serialVersionUID = -5988707555146261149L;
	private String id; // 订单id
	private String show_id; // 演出编号
	private String status; // 状态
	private String thumb; // 图片
	private String title; // 标题

	private String order_no; // 订单号
	private String order_time; // 创建时间
	/**
	 * Kept as text, so callers must parse it before doing any arithmetic with it.
	 */
	private String num; // 总数量
	/**
	 * amount and expressFee are held separately, and nothing here adds them together.
	 */
	private BigDecimal amount; // 总金额
	private BigDecimal expressFee; // 快递费
	
	
	/**
	 * These ticket-grabbing fields are plain strings with no parsing, so callers compare them as
	 * text.
	 */
	private String robSeatStart;
	private String isRobTicket;// 是否能选抢票
	private String robDesc; // 抢票提示
	private String ifRob;
	private String showStatus;

	public String getId()
	{
		return id;
	}

	public String getShow_id()
	{
		return show_id;
	}

	public String getStatus()
	{
		return status;
	}

	public String getThumb()
	{
		return thumb;
	}

	public String getTitle()
	{
		return title;
	}

	public String getOrder_no()
	{
		return order_no;
	}

	public String getOrder_time()
	{
		return order_time;
	}

	public String getNum()
	{
		return num;
	}

	public BigDecimal getAmount()
	{
		return amount;
	}

	public BigDecimal getExpressFee()
	{
		return expressFee;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setShow_id(String show_id)
	{
		this.show_id = show_id;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setOrder_no(String order_no)
	{
		this.order_no = order_no;
	}

	public void setOrder_time(String order_time)
	{
		this.order_time = order_time;
	}

	public void setNum(String num)
	{
		this.num = num;
	}

	public void setAmount(BigDecimal amount)
	{
		this.amount = amount;
	}

	public void setExpressFee(BigDecimal expressFee)
	{
		this.expressFee = expressFee;
	}

	public String getRobSeatStart() {
		return robSeatStart;
	}

	public void setRobSeatStart(String robSeatStart) {
		this.robSeatStart = robSeatStart;
	}

	public String getIsRobTicket() {
		return isRobTicket;
	}

	public void setIsRobTicket(String isRobTicket) {
		this.isRobTicket = isRobTicket;
	}

	public String getRobDesc() {
		return robDesc;
	}

	public void setRobDesc(String robDesc) {
		this.robDesc = robDesc;
	}

	public String getIfRob() {
		return ifRob;
	}

	public void setIfRob(String ifRob) {
		this.ifRob = ifRob;
	}

	public String getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(String showStatus) {
		this.showStatus = showStatus;
	}

}
