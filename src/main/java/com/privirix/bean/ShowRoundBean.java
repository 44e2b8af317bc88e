/*
 * Wraps the list of performance rounds for one show. Each round holds its id, start date,
 * per-purchase limit and expiry flag as plain serializable fields with getters and setters.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.util.List;

public class ShowRoundBean implements Serializable {
	
	private static final long serialVersionUID = 2727097842833328202L;
	
    private List<RoundBean> showRoundList;
    
    public List<RoundBean> getShowRoundList() {
		return showRoundList;
	}

	public void setShowRoundList(List<RoundBean> showRoundList) {
		this.showRoundList = showRoundList;
	}



	/**
	 * Because the class is static nested, a round can be created without a ShowRoundBean instance.
	 * buyNumLimit is text, and isExpire is an int whose values are not interpreted here.
	 */
	public static class RoundBean implements Serializable {
    	
    	private String showRoundId;
    	private String startDate;
    	private String buyNumLimit;
    	private int isExpire;//演出场次是否过期
    	
		public String getShowRoundId() {
			return showRoundId;
		}
		
		public String getStartDate() {
			return startDate;
		}
		public String getBuyNumLimit() {
			return buyNumLimit;
		}
		
		public int getIsExpire() {
			return isExpire;
		}

		public void setIsExpire(int isExpire) {
			this.isExpire = isExpire;
		}

		public void setBuyNumLimit(String buyNumLimit) {
			this.buyNumLimit = buyNumLimit;
		}

		public void setShowRoundId(String showRoundId) {
			this.showRoundId = showRoundId;
		}
		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}
    } 
}
