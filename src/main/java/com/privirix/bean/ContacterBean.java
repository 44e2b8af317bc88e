/*
 * One contact person (name, ID number, optional school and student card, mobile), along with the
 * seat and selected ticket count for the current order. Two contacts count as the same only when
 * their ids match.
 */
package com.privirix.bean;

import java.io.Serializable;

public class ContacterBean implements Serializable
{
	private static final long serialVersionUID = -7734100545956996023L;
	private String id;		// UUID
	private String realname; // 联系人名
	private String idcard;	 // 证件号
	/**
	 * Defaults to "0" with the no-argument constructor; the full constructor overwrites it with
	 * its argument, even null.
	 */
	private String owenerFlag = "0";  // 1.静态 标示不可删除 0非静态
	private String ticketNo;
	private String hasStudentTicket;
	private String school;	  // 学校
	private String studentCard;  // 学生证
	private String mobile;

	private String seat; // 座位信息
	/**
	 * Starts at 0 and is not set by either constructor.
	 */
	private int selectTicketNum; // 选中的数量

	public ContacterBean() {
	}

	/**
	 * Leaves ticketNo, hasStudentTicket, seat and selectTicketNum unset.
	 */
	public ContacterBean(String id, String realname, String idcard,String owenerFlag, String school, String studentCard, String mobile) {
		this.id = id;
		this.realname = realname;
		this.idcard = idcard;
		this.owenerFlag = owenerFlag;
		this.school = school;
		this.studentCard = studentCard;
		this.mobile = mobile;
	}
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public int getSelectTicketNum() {
		return selectTicketNum;
	}

	public void setSelectTicketNum(int selectTicketNum) {
		this.selectTicketNum = selectTicketNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getOwenerFlag() {
		return owenerFlag;
	}

	public void setOwenerFlag(String owenerFlag) {
		this.owenerFlag = owenerFlag;
	}
	
	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public String getHasStudentTicket() {
		return hasStudentTicket;
	}

	public void setHasStudentTicket(String hasStudentTicket) {
		this.hasStudentTicket = hasStudentTicket;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getStudentCard() {
		return studentCard;
	}

	public void setStudentCard(String studentCard) {
		this.studentCard = studentCard;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only id is compared. A bean whose id is null equals no object, so list calls such as
		// contains or indexOf never match it.
		if (o instanceof ContacterBean && getId() != null && getId().equals(((ContacterBean)o).getId())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0.
		return getId() == null ? 0 : getId().hashCode();
	}
}
