/*
 * Holds one price entry's color, price and package settings as plain strings, with a getter and
 * setter for each and no logic linking them.
 */
package com.privirix.bean;

import java.io.Serializable;

public class PriceBean implements Serializable {


    private static final long serialVersionUID = 2727097842833328202L;
    private String color;

    public String getColor() {
        return color;
    }

    public String getPrice() {
        return price;
    }

    public String getIsPackage() {
        return isPackage;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public String getPackageNum() {
        return packageNum;
    }

    /**
     * Kept as text, so callers must parse price, packagePrice and packageNum before any
     * arithmetic; nothing here checks that isPackage agrees with the package fields.
     */
    private String price;
    private String isPackage;



    private String packagePrice;

    public void setColor(String color) {
        this.color = color;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIsPackage(String isPackage) {
        this.isPackage = isPackage;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    public void setPackageNum(String packageNum) {
        this.packageNum = packageNum;
    }

    private String packageNum;



}
