/*
 * Models the seat map of one performance round: a grid size, a list of rows, and per row a list of
 * seats with price, package, area, status and holder data. getSeatMap and
 * RowSeatBean.getRowSeatMap build cached HashMaps from those lists, keyed by rowX and rowY as
 * decimal strings, so a seat is found by row and then by column. Building a row's seat map is also
 * what copies the row's rowX into each seat. SeatBean.toString renders the purchase fields as a
 * JSON-style string.
 */
package com.privirix.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowRoundSeatBean implements Serializable {
	
	private static final long serialVersionUID = 2727097842833328202L;
	
	
	/**
	 * rowMax and colMax are stored as given; nothing here derives them from seatList or checks
	 * seats against them.
	 */
	private int rowMax;
	private int colMax;
	private List<RowSeatBean> seatList;
	private Map<String, RowSeatBean> seatMap;
	
	public int getRowMax() {
		return rowMax;
	}

	public int getColMax() {
		return colMax;
	}

	public List<RowSeatBean> getSeatList() {
		return seatList;
	}

	public void setRowMax(int rowMax) {
		this.rowMax = rowMax;
	}

	public void setColMax(int colMax) {
		this.colMax = colMax;
	}

	public void setSeatList(List<RowSeatBean> seatList) {
		this.seatList = seatList;
	}
	
	// 以行号为键索引各行，行数变化时重建
	public Map<String, RowSeatBean> getSeatMap() {
		// seatList must be set, because its size is read even when a cached map exists. The map is
		// rebuilt only when it is null or its size differs from the list. For example, rows 1, 2,
		// 2 give a map of 2 entries against 3 rows, so the map is rebuilt on every call and the
		// later row 2 wins. A new list of the same size keeps getting the old map.
		if (seatMap==null || seatMap.size()!=seatList.size()) {
			seatMap = new HashMap<String, ShowRoundSeatBean.RowSeatBean>();
			for(RowSeatBean rowSeatBean: seatList){
				// The key is the row number as a decimal string; for example, rowX 7 becomes "7".
				seatMap.put(rowSeatBean.getRowX()+"", rowSeatBean);
			}
		}
		return seatMap;
	}

	public static class RowSeatBean implements Serializable {
		
		private int rowX;
		private List<SeatBean> rowSeatList;
		private Map<String, SeatBean> rowSeatMap;
		
		// 以列号为键索引本行座位，并把行号写入每个座位
		public Map<String, SeatBean> getRowSeatMap() {
			// The same size-based rebuild rule applies, and rowSeatList must be set. A map given
			// through setRowSeatMap whose size matches the list is returned unchanged, so its
			// seats never get rowX written.
			if (rowSeatMap==null || rowSeatMap.size()!=rowSeatList.size()) {
				rowSeatMap = new HashMap<String, SeatBean>();
				for(SeatBean seatBean: rowSeatList){
					// This is the only assignment to a seat's rowX in this class. A seat read
					// before the first rebuild still has rowX 0.
					seatBean.rowX = rowX;
					rowSeatMap.put(seatBean.getRowY()+"", seatBean);
				}
			}
			return rowSeatMap;
		}

		public void setRowSeatMap(Map<String, SeatBean> rowSeatMap) {
			this.rowSeatMap = rowSeatMap;
		}

		public int getRowX() {
			return rowX;
		}
		
		public List<SeatBean> getRowSeatList() {
			return rowSeatList;
		}

		public void setRowX(int rowX) {
			this.rowX = rowX;
		}

		public void setRowSeatList(List<SeatBean> rowSeatList) {
			this.rowSeatList = rowSeatList;
		}

	}
	
	public static class SeatBean implements Serializable {
		
		private int seatId;
		/**
		 * rowX is public and has no setter; RowSeatBean.getRowSeatMap fills it.
		 */
		public  int rowX;
		private int rowY;
		private String personId;
		private int priceId;//票种id 
		private BigDecimal price;//票面价格 
		private String isPackage;// 是否打包售卖
		private BigDecimal packagePrice;//套票价格
		private int packageNum;// 套票包含票数
		
		private String idcard;//身份证
		private String idcardName;//姓名

		private int status;//座位当前状态
		private String color;//票种对应的颜色值
		private String areaName;//区域名称
		private int areaId;//区域id
		private String priceName;//票种名称
		
		/**
		 * This boolean is separate from the isPackage String. toString reports this boolean, not
		 * isPackage, under the "isPackage" key.
		 */
		public boolean isPackageSell;//是否按套票购买
		private String seatName;//座位名称
		
                public String getPersonId() {
			return personId;
                }
                
                public void setPersonId(String personId) {
			this.personId = personId;
                }
                
		public boolean isPackageSell() {
			return isPackageSell;
		}
		
		public void setPackageSell(boolean isPackageSell) {
			this.isPackageSell = isPackageSell;
		}

		/**
		 * The person accessors read and write the same fields as getIdcardName, setIdcardName,
		 * getIdcard and setIdcard below.
		 */
		public String getPersonName() {
			return idcardName;
		}
		
		public void setPersonName(String idcardName) {
			this.idcardName = idcardName;
		}
		
		public String getPersonIdcard() {
			return idcard;
		}
		
		public void setPersonIdcard(String idcard) {
			this.idcard = idcard;
                }
                
		public int getSeatId() {
			return seatId;
		}
		public int getRowY() {
			return rowY;
		}
		public int getStatus() {
			return status;
		}
		public String getColor() {
			return color;
		}
		public String getAreaName() {
			return areaName;
		}
		public BigDecimal getPrice() {
			return price;
		}
		public String getSeatName() {
			return seatName;
		}
		public String getIsPackage() {
			return isPackage;
		}
		public int getPriceId() {
			return priceId;
		}
		public BigDecimal getPackagePrice() {
			return packagePrice;
		}
		public int getPackageNum() {
			return packageNum;
		}
		
		public String getPriceName() {
			return priceName;
		}
		public int getAreaId() {
			return areaId;
		}
		
		public void setAreaId(int areaId) {
			this.areaId = areaId;
		}
		public void setPriceName(String priceName) {
			this.priceName = priceName;
		}
		public void setSeatId(int seatId) {
			this.seatId = seatId;
                }
                
		public void setRowY(int rowY) {
			this.rowY = rowY;
                }
                
		public void setStatus(int status) {
			this.status = status;
                }
                
		public void setColor(String color) {
			this.color = color;
                }
                
		public void setAreaName(String areaName) {
			this.areaName = areaName;
                }
                
		public void setPrice(BigDecimal price) {
			this.price = price;
		}
		public void setSeatName(String seatName) {
			this.seatName = seatName;
                }
                
		public void setIsPackage(String isPackage) {
			this.isPackage = isPackage;
                }
                
		public void setPriceId(int priceId) {
			this.priceId = priceId;
                }
                
		public void setPackagePrice(BigDecimal packagePrice) {
			this.packagePrice = packagePrice;
                }
                
		public void setPackageNum(int packageNum) {
			this.packageNum = packageNum;
                }
                
		public String getIdcardName() {
			return idcardName;
		}

		public void setIdcardName(String idcardName) {
			this.idcardName = idcardName;
                }
                
		public String getIdcard() {
			return idcard;
		}

		public void setIdcard(String idcard) {
			this.idcard = idcard;
                }
                
                @Override
                public String toString() {
			// Every value is quoted, numbers included, and joined without escaping. For example,
			// seatId 12, priceId 3, price 180.00 and isPackageSell true give
			// {"seatId":"12","priceId":"3","price":"180.00","isPackage":"1",...}. A null field
			// appears as "null".
			return "{\"seatId\":" + "\"" + seatId + "\",\"priceId\":\"" + priceId + "\",\"price\":\"" + price + "\""
							+ ",\"isPackage\":\"" + (isPackageSell?1:0) + "\",\"priceName\":\"" + priceName + "\""
						+ ",\"idcard\":\"" + idcard + "\",\"idcardName\":\"" + idcardName + "\"}";
		}
	}
}
