/*
 * Holds a ticket listing as a three-level serializable tree. The outer bean carries two counts and
 * a list of item beans; each item describes one show entry with its own count and a list of ticket
 * beans; each ticket bean holds one ticket's details as strings. Each member is a plain field with
 * a getter and setter. Nothing computes the counts from the lists, so callers must keep total,
 * unexpiredNum, item totals and list sizes consistent themselves. Lists are stored and returned by
 * reference, so changes made through a getter's list show up in the bean.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.util.List;

public class MyTicketsBean implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes instances serialized under the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7206556332665651527L;

    public int getUnexpiredNum() {
        return unexpiredNum;
    }

    public void setUnexpiredNum(int unexpiredNum) {
        this.unexpiredNum = unexpiredNum;
    }

    /**
     * unexpiredNum and total are ints, so they read 0 when never set, which cannot be told apart
     * from an explicit zero; no code here derives them from item.
     */
    private int unexpiredNum;
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<MyTicketsItemBean> getItem() {
        return item;
    }

    public void setItem(List<MyTicketsItemBean> item) {
        this.item = item;
    }

    /**
     * Null until setItem is called. Java serialization of this bean needs every element of the
     * list to be serializable, which both nested classes declare.
     */
    private List<MyTicketsItemBean> item;

    /**
     * One entry in item: show-level fields plus the list of tickets under it. Being a static
     * nested class, it holds no reference to an outer MyTicketsBean and can be built and
     * serialized on its own.
     */
    public static class MyTicketsItemBean implements Serializable{

        /**
         * Same value as MyTicketBean's UID; versioning is per class, so the match ties the two
         * classes together in no way.
         */
        private static final long serialVersionUID = -3013639974356939300L;
        private String order_status;

        public String getTicketType() {
            return ticketType;
        }

        public void setTicketType(String ticketType) {
            this.ticketType = ticketType;
        }

        private String ticketType;

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        private String show_round;

        public String getShow_round() {
            return show_round;
        }

        public void setShow_round(String show_round) {
            this.show_round = show_round;
        }

        /**
         * This item's own count, independent of the outer total and of tickets.size(); an item
         * with total 3 can still hold an empty or null tickets list, since nothing links them.
         */
        private int total;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        private String show_at;
        private String title;
        private String city;
        private String name;
        private String thumb;
        /**
         * Null until setTickets is called; getTickets returns the stored list itself, not a copy.
         */
        private List<MyTicketBean> tickets;

        public String getShow_at() {
            return show_at;
        }

        public void setShow_at(String show_at) {
            this.show_at = show_at;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public List<MyTicketBean> getTickets() {
            return tickets;
        }

        public void setTickets(List<MyTicketBean> tickets) {
            this.tickets = tickets;
        }

        /**
         * isRobTicket and ifRob are separate String flags that MyTicketBean also has; the two
         * levels are not kept in step, so setting one on an item leaves its tickets unchanged.
         */
        private String isRobTicket;

        public String getIsRobTicket() {
            return isRobTicket;
        }

        public void setIsRobTicket(String isRobTicket) {
            this.isRobTicket = isRobTicket;
        }
        private String ifRob;

        public String getIfRob() {
            return ifRob;
        }

        public void setIfRob(String ifRob) {
            this.ifRob = ifRob;
        }
    }

    /**
     * One ticket's details. Every field is a String, amount included, so any arithmetic on amount
     * needs the caller to parse it first.
     */
    public static class MyTicketBean implements Serializable {

        private static final long serialVersionUID = -3013639974356939300L;
        private String ticket_status;

        public String getTicket_city() {
            return ticket_city;
        }

        public void setTicket_city(String ticket_city) {
            this.ticket_city = ticket_city;
        }

        private String ticket_city;

        public String getTicket_status() {
            return ticket_status;
        }

        public void setTicket_status(String ticket_status) {
            this.ticket_status = ticket_status;
        }

        private String remark;
        private String title;
        private String show_round;
        private String name;
        private String show_price_name;
        private String amount;
        private String ticket_entrance;
        private String ticket_no;
        private String realname;
        /**
         * realname, idcard and mobile carry personal data and go along with the bean whenever it
         * is serialized.
         */
        private String idcard;
        private String ticket_color;
        private String color_code;
        private String mobile;
        private String seat;
        private String orderNo;

        public String getRemark() {
            return remark;
        }

        public String getTitle() {
            return title;
        }

        public String getShow_round() {
            return show_round;
        }

        public String getName() {
            return name;
        }

        public String getShow_price_name() {
            return show_price_name;
        }

        public String getAmount() {
            return amount;
        }

        public String getTicket_entrance() {
            return ticket_entrance;
        }

        public String getTicket_no() {
            return ticket_no;
        }

        public String getRealname() {
            return realname;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getTicket_color() {
            return ticket_color;
        }

        public String getColor_code() {
            return color_code;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSeat() {
            return seat;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShow_round(String show_round) {
            this.show_round = show_round;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShow_price_name(String show_price_name) {
            this.show_price_name = show_price_name;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setTicket_entrance(String ticket_entrance) {
            this.ticket_entrance = ticket_entrance;
        }

        public void setTicket_no(String ticket_no) {
            this.ticket_no = ticket_no;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setTicket_color(String ticket_color) {
            this.ticket_color = ticket_color;
        }

        public void setColor_code(String color_code) {
            this.color_code = color_code;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        private String isRobTicket;

        public String getIsRobTicket() {
            return isRobTicket;
        }

        public void setIsRobTicket(String isRobTicket) {
            this.isRobTicket = isRobTicket;
        }
        private String ifRob;

        public String getIfRob() {
            return ifRob;
        }

        public void setIfRob(String ifRob) {
            this.ifRob = ifRob;
        }
    }

}
