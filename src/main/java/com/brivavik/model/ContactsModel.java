package com.brivavik.model;

/**
 * A phone contact to invite. Fields not found on the contact stay "".
 */
public class ContactsModel {

    private String fname = "", lName = "", phoneNumber = "", photoPath = "";

    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }

    public String getlName() { return lName; }
    public void setlName(String lName) { this.lName = lName; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    /** Path of the contact's photo saved as a file. */
    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
}
