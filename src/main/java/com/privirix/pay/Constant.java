/*
 * Holds the payment server address as a fixed constant.
 */
package com.privirix.pay;

public class Constant {
    /**
     * 服务器地址
     */
	public final static String server_url = "https://msp.alipay.com/x.htm";

	
}
