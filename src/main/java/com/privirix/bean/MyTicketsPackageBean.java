/*
 * Wraps one MyTicketsBean in a serializable holder; myTickets stays null until setMyTickets is
 * called.
 */
package com.privirix.bean;

import java.io.Serializable;

public class MyTicketsPackageBean implements Serializable {


    private static final long serialVersionUID = -7129006782385231066L;



    private MyTicketsBean myTickets;

    public MyTicketsBean getMyTickets() {
        return myTickets;
    }

    public void setMyTickets(MyTicketsBean myTickets) {
        this.myTickets = myTickets;
    }
}
