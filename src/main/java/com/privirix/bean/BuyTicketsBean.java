/*
 * Serializable data for a show's purchase page. A BuyTicketsBean holds the show and a list of
 * StartDateBean sessions, and each session holds PriceBean tiers. PriceBean is ordered by
 * getComparePrice, which uses the package price when isPackage is "1" and the single price
 * otherwise, so sorting a tier list ranks tiers by the price that applies to them. Values arrive
 * only through setters and the PriceBean constructor, and nothing here checks them.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BuyTicketsBean implements Serializable
{

	/**
	 * Keep this value when adding fields so that instances serialized earlier still load.
	 */
	private static final long serialVersionUID = -2018501212937177664L;

	private String id;
	private String title;
	private String thumb;// 图片URL
	private String stadium;
	/**
	 * Stays 0 unless setBuyNumLimit is called.
	 */
	private int buyNumLimit;
	private String address;
	private String expressType;// 快递类型
	private List<StartDateBean> startDateList;
	private String ticketTypes;
	private String newThumb;
	/**
	 * moreIdcards and idcardTickets start at 1 and keep that value unless their setters are
	 * called.
	 */
	private int moreIdcards = 1;
	private int idcardTickets = 1;
	
	
	public String getExpressType() {
		return expressType;
	}

	public void setExpressType(String expressType) {
		this.expressType = expressType;
	}

	public String getTicketTypes() {
		return ticketTypes;
	}

	public void setTicketTypes(String ticketTypes) {
		this.ticketTypes = ticketTypes;
	}

	public String getNewThumb() {
		return newThumb;
	}

	public void setNewThumb(String newThumb) {
		this.newThumb = newThumb;
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getThumb()
	{
		return thumb;
	}

	public String getStadium()
	{
		return stadium;
	}

	public int getBuyNumLimit()
	{
		return buyNumLimit;
	}

	public String getAddress()
	{
		return address;
	}

	public List<StartDateBean> getStartDateList()
	{
		return startDateList;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public void setStadium(String stadium)
	{
		this.stadium = stadium;
	}

	public void setBuyNumLimit(int buyNumLimit)
	{
		this.buyNumLimit = buyNumLimit;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setStartDateList(List<StartDateBean> startDateList)
	{
		this.startDateList = startDateList;
	}

	public int getMoreIdcards() {
		return moreIdcards;
	}

	public void setMoreIdcards(int moreIdcards) {
		this.moreIdcards = moreIdcards;
	}

	public int getIdcardTickets() {
		return idcardTickets;
	}

	public void setIdcardTickets(int idcardTickets) {
		this.idcardTickets = idcardTickets;
	}

	public static class StartDateBean implements Serializable
	{
		private static final long serialVersionUID = -6370158916635352699L;
		private String id; // 期编号
		private String startDate;
		private String isExpire; // 是否过期
		/**
		 * Tier list read by getPricelist and replaced by setPricelist; it can be null if never
		 * set.
		 */
		private List<PriceBean> pricelist;
		List<PriceBean> priceBeans;

		public String getId()
		{
			return id;
		}

		public String getStartDate()
		{
			return startDate;
		}
		
		public String getIsExpire() {
			return isExpire;
		}

		public List<PriceBean> getPricelist()
		{
			return pricelist;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setStartDate(String startDate)
		{
			this.startDate = startDate;
		}

		public void setIsExpire(String isExpire) {
			this.isExpire = isExpire;
		}

		public void setPricelist(List<PriceBean> pricelist)
		{
			this.pricelist = pricelist;
		}
	}

	/**
	 * Tier ordering compares getComparePrice only, so two tiers with different ids but equal
	 * effective prices compare as 0.
	 */
	public static class PriceBean implements Serializable, Comparable<PriceBean>
	{
		private static final long serialVersionUID = -6224049097057351741L;
		private String id; // 价格编号
		private BigDecimal price;
		private String name; // 票类型名称
		private int num; // 单买票余票数
		private String isPackage;// 是否有套票，1表示有、0表示没有
		private BigDecimal packagePrice;
		/**
		 * packagePrice and packageNum go with isPackage, and getComparePrice reads packagePrice
		 * only when isPackage is "1".
		 */
		private int packageNum;
		private String isStudent;

		public PriceBean()
		{
		}

		/**
		 * Sets every field except isStudent, which stays null.
		 */
		public PriceBean(String id, BigDecimal price, String name, int num, String isPackage, BigDecimal packagePrice, int packageNum)
		{
			super();
			this.id = id;
			this.price = price;
			this.name = name;
			this.num = num;
			this.isPackage = isPackage;
			this.packagePrice = packagePrice;
			this.packageNum = packageNum;
		}

		public String getId()
		{
			return id;
		}

		public BigDecimal getPrice()
		{
			return price;
		}

		public String getName()
		{
			return name;
		}

		public int getNum()
		{
			return num;
		}

		public String getIsPackage()
		{
			return isPackage;
		}

		public BigDecimal getPackagePrice()
		{
			return packagePrice;
		}

		public int getPackageNum()
		{
			return packageNum;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setPrice(BigDecimal price)
		{
			this.price = price;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public void setNum(int num)
		{
			this.num = num;
		}

		public void setIsPackage(String isPackage)
		{
			this.isPackage = isPackage;
		}

		public void setPackagePrice(BigDecimal packagePrice)
		{
			this.packagePrice = packagePrice;
		}

		public void setPackageNum(int packageNum)
		{
			this.packageNum = packageNum;
		}
		
		public String getIsStudent() {
			return isStudent;
		}

		public void setIsStudent(String isStudent) {
			this.isStudent = isStudent;
		}

		/**
		 * The literal is compared against isPackage, so a null isPackage picks price. Example:
		 * price 380 and packagePrice 680 return 680 when isPackage is "1", and 380 when it is "0"
		 * or null.
		 */
		public BigDecimal getComparePrice() {
			return "1".equals(isPackage) ? packagePrice : price;
		}
		
		
		/**
		 * Orders tiers in ascending order. BigDecimal.compareTo ignores scale, so 100.0 and 100
		 * tie. Both compare prices must be non-null.
		 */
		@Override
		public int compareTo(PriceBean another)
		{
			return getComparePrice().compareTo(another.getComparePrice());
		}
	}

}
