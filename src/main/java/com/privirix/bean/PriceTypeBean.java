/*
 * Counts how many tickets of one price type are chosen. num starts at 1, and the seat constructor
 * copies priceId and priceName from the given seat once, so later changes to that seat are not
 * reflected.
 */
package com.privirix.bean;

public class PriceTypeBean {
    /**
     * A null seatBean throws NullPointerException on the first getter call.
     */
    public PriceTypeBean(ShowRoundSeatBean.SeatBean seatBean) {
        this.seatBean = seatBean;
        this.priceId = seatBean.getPriceId();
        this.priceName = seatBean.getPriceName();
    }
    public PriceTypeBean() {
    }
    /**
     * 数量
     */
    private int num = 1;

    /**
     * 价格类型Id
     */
    private int priceId;
    /**
     * 价格类型名称
     */
    private String priceName;

    private ShowRoundSeatBean.SeatBean seatBean;

    public void addNum() { num++; }
    public void addNum(int num) { this.num += num; }
    public void subNum() { num--; }
    /**
     * num has no bounds: from 1, addNum(2) gives 3 and two subNum() calls then give 1; further
     * calls go to 0 and below.
     */
    public void subNum(int num) { this.num -= num; }

    public int getNum() {
        return num;
    }
    public void setNum(int num) {
        this.num = num;
    }
    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public ShowRoundSeatBean.SeatBean getSeatBean() {
        return seatBean;
    }

    public void setSeatBean(ShowRoundSeatBean.SeatBean seatBean) {
        this.seatBean = seatBean;
    }
}
