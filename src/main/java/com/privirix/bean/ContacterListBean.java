/*
 * Serializable wrapper for a member's saved contacts and invoice details: memberContactList holds
 * ContacterBean entries and invoiceMessage holds the invoice title and the consignee's name,
 * mobile and address.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.util.List;

public class ContacterListBean implements Serializable
{
	private static final long serialVersionUID = 5140872643341686683L;
	private List<ContacterBean> memberContactList;
	private Invoice invoiceMessage; // 发票信息
	
	public Invoice getInvoiceMessage() {
		return invoiceMessage;
	}

	public void setInvoiceMessage(Invoice invoiceMessage) {
		this.invoiceMessage = invoiceMessage;
	}

	public List<ContacterBean> getMemberContactList()
	{
		return memberContactList;
	}

	public void setMemberContactList(List<ContacterBean> memberContactList)
	{
		this.memberContactList = memberContactList;
	}
	
	/**
	 * A static nested class, so it can be created without a ContacterListBean. It has only the
	 * implicit constructor, and every field stays null until its setter runs.
	 */
	public static class Invoice implements Serializable {
		private String invoiceCompany; // 发票抬头
		private String consignee;	// 收货人
		private String consigneeMobile; // 收货人电话
		private String consigneeAddress; // 收货人地址

		public String getInvoiceCompany() {
			return invoiceCompany;
		}

		public String getConsignee() {
			return consignee;
		}

		public String getConsigneeMobile() {
			return consigneeMobile;
		}

		public String getConsigneeAddress() {
			return consigneeAddress;
		}

		public void setInvoiceCompany(String invoiceCompany) {
			this.invoiceCompany = invoiceCompany;
		}

		public void setConsignee(String consignee) {
			this.consignee = consignee;
		}

		public void setConsigneeMobile(String consigneeMobile) {
			this.consigneeMobile = consigneeMobile;
		}

		public void setConsigneeAddress(String consigneeAddress) {
			this.consigneeAddress = consigneeAddress;
		}
	}
}
