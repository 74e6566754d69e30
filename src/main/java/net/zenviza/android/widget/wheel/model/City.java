/*
 * Holds a city name and its districts, the middle level of the province, city and district data.
 */
package net.zenviza.android.widget.wheel.model;

import java.util.List;

/**
 * 市
 */
public class City {

	private String name;

	private List<District> districtList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<District> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<District> districtList) {
		this.districtList = districtList;
	}
}
