/*
 * Holds an area name; getName and setName read and write the field area.
 */
package com.brivavik.model;

public class SearchAreaModel {
	String area;
	
	

	public String getName() {
		return area;
	}

	public void setName(String area) {
		this.area = area;
	}
}
