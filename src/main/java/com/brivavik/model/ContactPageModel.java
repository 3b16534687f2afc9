/*
 * Holds a contact's name, number and an image id.
 */
package com.brivavik.model;

public class ContactPageModel {
	/**
	 * The image id is an int and defaults to zero until setImageID is called. Both the name and
	 * the number are strings.
	 */
	int imageID;
	String contact_name,contact_number;

	public String getContact_name() {
		return contact_name;
	}
	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public int getImageID() {
		return imageID;
	}
	public void setImageID(int imageID) {
		this.imageID = imageID;
	}
	public String getContact_number() {
		return contact_number;
	}
	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

}
