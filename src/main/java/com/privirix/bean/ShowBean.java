/*
 * Holds one show's listing data, such as id, title, venue, city, time, status, lowest price,
 * distance and grab-ticket flags, as a serializable bean. Every field is a String with a plain
 * getter and setter. Nothing here parses or validates values, so fields are null until set, and
 * any numeric use of lowestPrice or distance needs parsing by the caller.
 */
package com.privirix.bean;

import java.io.Serializable;

public class ShowBean implements Serializable {
    public String getNewThumb() {
        return newThumb;
    }

    public void setNewThumb(String newThumb) {
        this.newThumb = newThumb;
    }

    private String newThumb;

    public String getHasStudentTicket() {
        return hasStudentTicket;
    }

    public void setHasStudentTicket(String hasStudentTicket) {
        this.hasStudentTicket = hasStudentTicket;
    }

    private String hasStudentTicket;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    private String distance;
    /**
     * Same value as PriceBean's; versioning is per class, so the match has no effect, but changing
     * it breaks reading instances serialized before.
     */
    private static final long serialVersionUID = 2727097842833328202L;
    private String chooseSeat;

    public String getChooseSeat() {
        return chooseSeat;
    }

    public String getIsOpen() {
        return isOpen;
    }

    private String isOpen;

    public String getId() {
        return id;
    }

    /**
     * isNearby is a String flag set independently of distance; nothing here derives one from the
     * other.
     */
    public String getIsNearby() {
        return isNearby;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getStadium() {
        return stadium;
    }

    public String getCity() {
        return city;
    }

    /**
     * status is a String here but an int in OrderDetailBean, so copying between them needs
     * conversion.
     */
    public String getStatus() {
        return status;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    private String isRobTicket;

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

    private String robDesc;

    private String id;
    private String isNearby;
    /**
     * thumb and newThumb are separate fields; setting one leaves the other null.
     */
    private String thumb;
    private String title;
    private String showTime;
    private String stadium;
    private String city;
    private String status;
    private String lowestPrice;

    public void setChooseSeat(String chooseSeat) {
        this.chooseSeat = chooseSeat;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNearby(String isNearby) {
        this.isNearby = isNearby;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setStadium(String stadium) {
        this.stadium = stadium;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLowestPrice(String lowestPrice) {
        this.lowestPrice = lowestPrice;
    }
}
