/*
 * Holds the title for one left-drawer entry; the no-arg constructor leaves it null.
 */
package com.brivavik.model;

public class LeftDrawerModel {


	String title;
	
	
	
	public String getTitle() {
		return title;
	}



	public void setTitle(String pTitle) {
		this.title = pTitle;
	}



	public LeftDrawerModel() {
		
	}
}
