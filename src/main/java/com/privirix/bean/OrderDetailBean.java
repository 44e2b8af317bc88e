/*
 * Carries the details of one order as a serializable bean: show identity and schedule, price
 * totals, buyer and seat lists, delivery and invoice data, an agent code with its discount, and
 * the grab-ticket fields. Each field has a getter and a setter and no method computes or validates
 * anything. The money fields amount, ticketsAmount, totalPrice, expressFee and discountPrice
 * therefore hold whatever the caller sets and are never checked against each other. Object fields
 * stay null and int fields stay 0 until set.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderDetailBean implements Serializable {


    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3029541501013923472L;
    private String isGrouped;
    /**
     * ticketType is an int here but a String on MyTicketsBean.MyTicketsItemBean, so values moving
     * between the two need conversion; unset it reads 0.
     */
    private int ticketType;

    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public String getIsGrouped() {
        return isGrouped;
    }

    public void setIsGrouped(String isGrouped) {
        this.isGrouped = isGrouped;
    }

    private String isRobTicket;

    public String getIsRobTicket() {
        return isRobTicket;
    }

    public void setIsRobTicket(String isRobTicket) {
        this.isRobTicket = isRobTicket;
    }

    /**
     * The accessor pair isGrabOrder/setGrabOrder defines a JavaBeans property named grabOrder,
     * while the field itself is named isGrabOrder, so property-based and field-based mappers see
     * different names for the same value.
     */
    public boolean isGrabOrder() {
        return isGrabOrder;
    }

    public void setGrabOrder(boolean grabOrder) {
        isGrabOrder = grabOrder;
    }

    private boolean isGrabOrder;

    /**
     * The BigDecimal money fields should be compared with compareTo, because equals also compares
     * scale: new BigDecimal("1.0").equals(new BigDecimal("1.00")) is false while compareTo returns
     * 0.
     */
    private BigDecimal ticketsAmount;


    public String getNewThumb() {
        return newThumb;
    }

    public void setNewThumb(String newThumb) {
        this.newThumb = newThumb;
    }

    /**
     * newThumb is independent of thumb; each has its own setter and neither falls back to the
     * other.
     */
    private String newThumb;

    public List<String> getShow_price_name() {
        return show_price_name;
    }

    public void setShow_price_name(List<String> show_price_name) {
        this.show_price_name = show_price_name;
    }

    /**
     * A list of price names, unlike the single String show_price_name on
     * MyTicketsBean.MyTicketBean; null until set.
     */
    private List<String> show_price_name;

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * serverTime, overTime, orderTime and countdown are kept as raw Strings; nothing here parses
     * or compares them, so their format is whatever the setter received.
     */
    private String serverTime;

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public void setLogisticsNo(String logisticsNo) {
        this.logisticsNo = logisticsNo;
    }

    private String logisticsCompany;  //物流公司
    private String logisticsNo;  //物流单号

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    private String overTime;
    private String showStatus;

    public String getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(String showStatus) {
        this.showStatus = showStatus;
    }


    public String getNoticeMobile() {
        return noticeMobile;
    }

    public void setNoticeMobile(String noticeMobile) {
        this.noticeMobile = noticeMobile;
    }

    /**
     * noticeMobile is separate from consigneeMobile; nothing copies one into the other.
     */
    private String noticeMobile;


    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getCodeDiscount() {
        return codeDiscount;
    }

    public void setCodeDiscount(String codeDiscount) {
        this.codeDiscount = codeDiscount;
    }

    public String getCodeDiscountAmount() {
        return codeDiscountAmount;
    }

    public void setCodeDiscountAmount(String codeDiscountAmount) {
        this.codeDiscountAmount = codeDiscountAmount;
    }

    private String agentCode; //经纪人码

    /**
     * codeDiscount and codeDiscountAmount are Strings while the other money fields are BigDecimal,
     * so combining them needs parsing first.
     */
    private String codeDiscount; //码核折率

    private String codeDiscountAmount; //码核减免金额


    public String getId() {
        return id;
    }

    public int getIdcardTickets() {
        return idcardTickets;
    }

    public void setIdcardTickets(int idcardTickets) {
        this.idcardTickets = idcardTickets;
    }

    private String id;
    /**
     * status is an int that reads 0 when never set, the same as an explicit 0; ShowBean keeps its
     * status as a String, so copying between them needs conversion.
     */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Field and accessors keep the spelling statidum, unlike ShowBean's stadium; renaming either
     * side changes the property name that bean-based code sees.
     */
    public String getStatidum() {
        return statidum;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getStartDateId() {
        return startDateId;
    }

    public String getShow_round() {
        return show_round;
    }

    public String getOrder_no() {
        return order_no;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public List<ContacterBean> getBuyPersonList() {
        return buyPersonList;
    }

    public List<ShowRoundSeatBean.SeatBean> getCartList() {
        return cartList;
    }

    private String thumb;


    private String title;
    private String statidum;
    private String showTime;
    private String startDateId;
    private String show_round;
    private String order_no;
    private BigDecimal amount;
    /**
     * buyPersonList and cartList are stored and returned by reference; Java serialization of the
     * order needs their element types to be serializable as well.
     */
    private List<ContacterBean> buyPersonList;
    private List<ShowRoundSeatBean.SeatBean> cartList;

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    /**
     * The annotation is on the field only; getInvoiceAddress and setInvoiceAddress are not
     * deprecated, so their callers get no deprecation warning.
     */
    @Deprecated
    private String invoiceAddress;

    public String getBusinessHours() {
        return businessHours;
    }

    public BigDecimal getExpressFee() {
        return expressFee;
    }

    public BigDecimal getTicketsAmount() {
        return ticketsAmount;
    }

    public void setTicketsAmount(BigDecimal ticketsAmount) {
        this.ticketsAmount = ticketsAmount;
    }

    private String businessHours;
    /**
     * count is an int that reads 0 when never set; nothing checks it against the sizes of cartList
     * or buyPersonList.
     */
    private int count;
    private String chooseSeat;
    private String isOpen;
    private String hasInvoice;
    private String consignee;

    public String getExpressType() {
        return expressType;
    }

    private String expressType;

    public String getChooseSeatType() {
        return chooseSeatType;
    }

    private String chooseSeatType;
    private BigDecimal totalPrice;
    private BigDecimal expressFee;
    private String consigneeAddress;
    private String invoiceCompany;
    private BigDecimal discountPrice;
    /**
     * invoiceType is numeric while hasInvoice is a String flag; the two are set separately and not
     * checked against each other.
     */
    private int invoiceType;

    public int getCount() {
        return count;
    }

    public String getChooseSeat() {
        return chooseSeat;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getHasInvoice() {
        return hasInvoice;
    }

    public String getConsignee() {
        return consignee;
    }


    public BigDecimal getTotalPrice() {

        return totalPrice;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getInvoiceCompany() {
        return invoiceCompany;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public String getIdcard() {
        return idcard;
    }

    /**
     * idcardTickets defaults to 0 and is not derived from idcard or buyPersonList.
     */
    private int idcardTickets;

    public String getConsigneeMobile() {
        return consigneeMobile;
    }

    public String getShow_id() {
        return show_id;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getRealname() {
        return realname;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    private String idcard;
    private String consigneeMobile;
    private String show_id;
    private String orderTime;
    private String realname;
    private String paymentMethod;



    public BuyTicketsBean.PriceBean getPriceBean() {
        return priceBean;
    }

    public void setPriceBean(BuyTicketsBean.PriceBean priceBean) {
        this.priceBean = priceBean;
    }

    /**
     * Typed as the nested BuyTicketsBean.PriceBean, not the top-level com.privirix.bean.PriceBean,
     * so instances of the two are not interchangeable.
     */
    private BuyTicketsBean.PriceBean priceBean;

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    public void setChooseSeatType(String chooseSeatType) {
        this.chooseSeatType = chooseSeatType;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public void setInvoiceCompany(String invoiceCompany) {
        this.invoiceCompany = invoiceCompany;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setConsigneeMobile(String consigneeMobile) {
        this.consigneeMobile = consigneeMobile;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setChooseSeat(String chooseSeat) {
        this.chooseSeat = chooseSeat;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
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

    public void setCount(int count) {
        this.count = count;
    }

    public void setCartList(List<ShowRoundSeatBean.SeatBean> cartList) {
        this.cartList = cartList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatidum(String statidum) {
        this.statidum = statidum;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setStartDateId(String startDateId) {
        this.startDateId = startDateId;
    }

    public void setShow_round(String show_round) {
        this.show_round = show_round;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBuyPersonList(List<ContacterBean> buyPersonList) {
        this.buyPersonList = buyPersonList;
    }

    public String getRobDesc() {
        return robDesc;
    }

    public void setRobDesc(String robDesc) {
        this.robDesc = robDesc;
    }

    private String robDesc;

    /**
     * ifRob, isRobTicket, robDesc, countdown and number are free-form Strings set independently;
     * the boolean isGrabOrder is not derived from any of them.
     */
    private String ifRob;

    public String getIfRob() {
        return ifRob;
    }

    public void setIfRob(String ifRob) {
        this.ifRob = ifRob;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    private String countdown;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    private String number;
    /**
     * robSeatStart and robSeatEnd are Strings, so any ordering check between them needs parsing by
     * the caller.
     */
    private String robSeatStart;

    public String getRobSeatStart() {
        return robSeatStart;
    }

    public void setRobSeatStart(String robSeatStart) {
        this.robSeatStart = robSeatStart;
    }

    public String getRobSeatEnd() {
        return robSeatEnd;
    }

    public void setRobSeatEnd(String robSeatEnd) {
        this.robSeatEnd = robSeatEnd;
    }

    private String robSeatEnd;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String city;

}
