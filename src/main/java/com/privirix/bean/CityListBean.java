/*
 * City data for a picker: hot cities plus groups keyed by initial letter, which
 * getShowCityGroupList flattens into display groups and labels each city with its group.
 */
package com.privirix.bean;

import java.util.ArrayList;
import java.util.List;

public class CityListBean {

	private List<City> hotCityList; // 热门城市
	private List<CityGroup> initialList;

	
	public List<City> getHotCityList() {
		return hotCityList;
	}

	public void setHotCityList(List<City> hotCityList) {
		this.hotCityList = hotCityList;
	}

	public List<CityGroup> getInitialList() {
		return initialList;
	}

	public void setInitialList(List<CityGroup> initialList) {
		this.initialList = initialList;
	}

	/**
	 * Builds picker groups in this order: auto-locate (one City, id -2), hot cities with the
	 * nationwide entry (id -3) in front, in a copy that leaves hotCityList as it is, then the
	 * initial-letter groups. hotCityList and initialList must be non-null.
	 */
	public List<CityGroup> getShowCityGroupList() {
		List<CityGroup> groupList = new ArrayList<CityGroup>();
		List<City> cityTemp = new ArrayList<City>();
		cityTemp.add(new City(-2, "Auto"));
		groupList.add(new CityGroup("自动定位", cityTemp));
		
		// Only the list is copied, not the City objects, so the group-name loop below also changes
		// cities held in hotCityList.
		List<City> hotTemp = new ArrayList<City>(getHotCityList());
		hotTemp.add(0, new City(-3, "全国"));
		groupList.add(new CityGroup("热门城市", hotTemp));
		// 添加所有城市分组
		groupList.addAll(getInitialList());
		
		// Each city takes its group's label, so the auto-locate entry gets "自动定位" and hot cities
		// get "热门城市". This loop changes the City objects in initialList too.
		for (CityGroup cityGroup : groupList) {
			for (City city : cityGroup.getCityList()) {
				city.setGroupName(cityGroup.getInital());
			}
		}
		return groupList;
	}
	
	/**
	 * 城市分组（如 A组，B组）
	 */
	public class CityGroup {
		/**
		 * 级别所在的字母
		 */
		private String inital;
		private List<City> cityList;
		public CityGroup() {

		}
		public CityGroup(String inital, List<City> cityList) {
			super();
			this.inital = inital;
			this.cityList = cityList;
		}
		public String getInital() {
			return inital;
		}
		public void setInital(String inital) {
			this.inital = inital;
		}
		public List<City> getCityList() {
			return cityList;
		}
		public void setCityList(List<City> cityList) {
			this.cityList = cityList;
		}
		/**
		 * Puts a header City first, built with City(String) so its id is -1 and its name is the
		 * group's initial. Example: group "B" with two cities yields three items. cityList must be
		 * non-null.
		 */
		public List<City> getShowCityList() {
			List<City> tempList = new ArrayList<City>();
			tempList.add(new City(inital));
			tempList.addAll(cityList);
			return tempList;
		}
		
	}
	
	/**
	 * City and CityGroup are inner, not static, classes, so creating one outside this class needs
	 * a CityListBean instance.
	 */
	public class City {
		private int id;	// 城市id（-1表示级别所在的字母，-2号为自动定位）
		private String name;
		private String groupName;
		public City() {

		}
		
		public City(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		public City(String name) {
			super();
			this.id = -1;
			this.name = name;
		}
		
		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		
	}
}
