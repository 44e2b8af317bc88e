/*
 * Holds the full detail of one show as a serializable value object: venue and map coordinates,
 * pricing text, images, organiser data, transfer and seat-choice switches, paper-ticket pickup
 * data, ticket-rush state and common questions. Each getter only returns its field and each setter
 * only replaces it. The 17-argument constructor fills the basic listing fields. Every other field,
 * such as the rush, invoice, question and new-image fields, is filled through setters afterwards.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ShowDetailBean implements Serializable {
	
	/**
	 * Declared explicitly so that Java serialization does not compute a UID from the class shape,
	 * which would change whenever members are added.
	 */
	private static final long serialVersionUID = 2138800934467781333L;
	private String id;//演出id
	private String title;//演出标题
	private String thumb;//演出缩略图
	private String showTime;//演出时间
	private String stadium;//演出场馆
	private String city;//演出地点
	private String status;//演出状态
	/**
	 * The price is kept as text, so no arithmetic is done on it here, unlike expressFee, which is
	 * a BigDecimal.
	 */
	private String price;//演出价格
	private String description;//演出描述
	/**
	 * This yes/no state and the flag fields below are Strings, not booleans, and they are stored
	 * as given without any check.
	 */
	private String isCollected;//是否已收藏
	private String address;//场馆地址
	private String poster;//海报图片
	private String orgWebsite;//官网
	private String orgName;//主办方
	/**
	 * The list passed in is stored by reference, not copied, so the caller and this bean share it.
	 * The same holds for questionList and newDescriptionImages.
	 */
	private List<String> descriptionImages;//演出详情图片
	private String longitude;//经度
	private String latitude;//纬度
	
	private String isOpen;//转让功能开关
	private String chooseSeat;//是否可选座
	/**
	 * invoiceAddress and businessHours say where and when paper tickets are collected. They are
	 * set separately, and nothing ties them to hasInvoice.
	 */
	private String hasInvoice;//是否有纸质票
	private String invoiceAddress;//纸质票地址
	private String businessHours;//纸质票自取时间
	
	private String hasStudentTicket;//是否支持使用学生票
	
	/**
	 * The rush-ticket values are kept as received. startRobTicket is a String, so this class never
	 * parses or compares it as a date.
	 */
	private String isRobTicket;//是否是抢票
	private String robDesc;//抢票描述
	private String startRobTicket;//开始抢票时间
	private String canRobTicket;//是否可以抢票
	private List<AskBean> questionList;//常见问题
	private String hotline;//官方咨询电话
	/**
	 * newThumb, newPoster and newDescriptionImages are separate from thumb, poster and
	 * descriptionImages, and setting one never updates the other.
	 */
	private String newThumb;//缩略图
	private String newPoster;//海报图片
	private List<String> newDescriptionImages;//详情图片
	private String oneWord;//宣传语
	
	/**
	 * This count is kept apart from questionList, and nothing keeps it equal to
	 * questionList.size(), so whoever fills the bean must set both.
	 */
	private int countQuestion;//常见问题条数
	
	
	public int getCountQuestion() {
		return countQuestion;
	}

	public void setCountQuestion(int countQuestion) {
		this.countQuestion = countQuestion;
	}

	public List<AskBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<AskBean> questionList) {
		this.questionList = questionList;
	}

	public String getNewThumb() {
		return newThumb;
	}
	
	public void setNewThumb(String newThumb) {
		this.newThumb = newThumb;
	}


	public String getNewPoster() {
		return newPoster;
	}

	public void setNewPoster(String newPoster) {
		this.newPoster = newPoster;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public String getOneWord() {
		return oneWord;
	}

	public void setOneWord(String oneWord) {
		this.oneWord = oneWord;
	}



	/**
	 * Only the basic listing fields are filled, in the order shown. Every other field stays null,
	 * and countQuestion stays 0, until its setter is called. All parameters except
	 * descriptionImages are Strings, so swapping two of them still compiles; keep the order when
	 * calling.
	 */
	public ShowDetailBean(String id, String title, String thumb,
			String showTime, String stadium, String city, String status,
			String price, String description, String isCollected,
			String address, String poster, String orgWebsite, String orgName,
			List<String> descriptionImages, String longitude, String latitude) {
		super();
		this.id = id;
		this.title = title;
		this.thumb = thumb;
		this.showTime = showTime;
		this.stadium = stadium;
		this.city = city;
		this.status = status;
		this.price = price;
		this.description = description;
		this.isCollected = isCollected;
		this.address = address;
		this.poster = poster;
		this.orgWebsite = orgWebsite;
		this.orgName = orgName;
		this.descriptionImages = descriptionImages;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	
	public String getHasStudentTicket() {
		return hasStudentTicket;
	}
	public void setHasStudentTicket(String hasStudentTicket) {
		this.hasStudentTicket = hasStudentTicket;
	}
	
	public String getStartRobTicket() {
		return startRobTicket;
	}

	public void setStartRobTicket(String startRobTicket) {
		this.startRobTicket = startRobTicket;
	}
	
	public String getChooseSeat() {
		return chooseSeat;
	}
	
	public String getIsOpen() {
		return isOpen;
	}

	public void setChooseSeat(String chooseSeat) {
		this.chooseSeat = chooseSeat;
	}
	
	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
	
	/**
	 * Every field keeps its default (null, or 0 for countQuestion), so the caller fills the bean
	 * entirely through setters.
	 */
	public ShowDetailBean() {
		
	}
	
	public String getHasInvoice() {
		return hasInvoice;
	}

	public String getInvoiceAddress() {
		return invoiceAddress;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	/**
	 * Returns null until setExpressFee has been called.
	 */
	public BigDecimal getExpressFee() {
		return expressFee;
	}

	public void setHasInvoice(String hasInvoice) {
		this.hasInvoice = hasInvoice;
	}

	public void setInvoiceAddress(String invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public void setExpressFee(BigDecimal expressFee) {
		this.expressFee = expressFee;
	}

	private BigDecimal expressFee;
	
	
	
	public String getLongitude() {
		return longitude;
	}



	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}



	public String getLatitude() {
		return latitude;
	}



	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}



	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public String getThumb() {
		return thumb;
	}



	public void setThumb(String thumb) {
		this.thumb = thumb;
	}



	public String getShowTime() {
		return showTime;
	}



	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}



	public String getStadium() {
		return stadium;
	}



	public void setStadium(String stadium) {
		this.stadium = stadium;
	}



	public String getCity() {
		return city;
	}



	public void setCity(String city) {
		this.city = city;
	}



	public String getStatus() {
		return status;
	}



	public void setStatus(String status) {
		this.status = status;
	}



	public String getPrice() {
		return price;
	}



	public void setPrice(String price) {
		this.price = price;
	}



	public String getDescription() {
		return description;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public String getIsCollected() {
		return isCollected;
	}



	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}



	public String getAddress() {
		return address;
	}



	public void setAddress(String address) {
		this.address = address;
	}



	public String getPoster() {
		return poster;
	}



	public void setPoster(String poster) {
		this.poster = poster;
	}



	public String getOrgWebsite() {
		return orgWebsite;
	}



	public void setOrgWebsite(String orgWebsite) {
		this.orgWebsite = orgWebsite;
	}



	public String getOrgName() {
		return orgName;
	}



	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}



	public List<String> getDescriptionImages() {
		return descriptionImages;
	}



	public void setDescriptionImages(List<String> descriptionImages) {
		this.descriptionImages = descriptionImages;
	}
	
	public List<String> getNewDescriptionImages() {
		return newDescriptionImages;
	}

	public void setNewDescriptionImages(List<String> newDescriptionImages) {
		this.newDescriptionImages = newDescriptionImages;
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

	public String getCanRobTicket() {
		return canRobTicket;
	}

	public void setCanRobTicket(String canRobTicket) {
		this.canRobTicket = canRobTicket;
	}

}
