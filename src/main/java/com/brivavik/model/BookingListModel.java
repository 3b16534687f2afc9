/*
 * Holds one booking's details as strings, plus an int image id, so that a booking can travel
 * between Android components as a Parcelable. The getters and setters only read and write fields.
 * The constructor that takes a Parcel and writeToParcel must handle the fields in exactly the same
 * order, and CREATOR is the entry point the platform uses to rebuild instances. Money, dates and
 * ids are kept as text and are never parsed here.
 */
package com.brivavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingListModel implements Parcelable{




    /**
     * The platform looks up this static field to rebuild instances; createFromParcel hands off to
     * the Parcel constructor, and newArray sizes arrays for typed array reads.
     */
    public static final Parcelable.Creator<BookingListModel> CREATOR = new Parcelable.Creator<BookingListModel>() {
        @Override
        public BookingListModel createFromParcel(Parcel source) {
            return new BookingListModel(source);
        }

        @Override
        public BookingListModel[] newArray(int size) {
            return new BookingListModel[size];
        }
    };

    /**
     * The only non-string field, written with writeInt as the first value in the parcel.
     */
    private int imageId;
    private String bookingID;
    private String bookedTime;
    private String bookedDate;
    private String price;
    private String facilityName;


    private String hub_id;
    private String area_id;
    private String user_address_id;
    private String amount;
    private String discount;
    private String totalamount;
    private String firstbookingdiscount;
    private String totalservicetime;
    private String therapist;
    private String date;
    private String time;
    private String approved;
    private String date_created;
    private String date_modified;
    private String status;

    /**
     * These capitalized fields are read and written in the parcel after status, in the order they
     * are declared.
     */
    private String BookingStatusId;
    private String BookingStatus;
    private String ServiceTypeIDs;
    private String ServiceTypeNames;
    private String ServiceTypePersons;
    private String StaffIds;

    /**
     * StaffNames is declared further down, and it is the last value written to and read from the
     * parcel.
     */
    public String getStaffNames() {
        return StaffNames;
    }

    public void setStaffNames(String staffNames) {
        StaffNames = staffNames;
    }

    private String StaffNames;


    public String getHub_id() {
        return hub_id;
    }

    public void setHub_id(String hub_id) {
        this.hub_id = hub_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getUser_address_id() {
        return user_address_id;
    }

    public void setUser_address_id(String user_address_id) {
        this.user_address_id = user_address_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public String getFirstbookingdiscount() {
        return firstbookingdiscount;
    }

    public void setFirstbookingdiscount(String firstbookingdiscount) {
        this.firstbookingdiscount = firstbookingdiscount;
    }

    public String getTotalservicetime() {
        return totalservicetime;
    }

    public void setTotalservicetime(String totalservicetime) {
        this.totalservicetime = totalservicetime;
    }

    public String getTherapist() {
        return therapist;
    }

    public void setTherapist(String therapist) {
        this.therapist = therapist;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBookingStatusId() {
        return BookingStatusId;
    }

    public void setBookingStatusId(String bookingStatusId) {
        BookingStatusId = bookingStatusId;
    }

    public String getBookingStatus() {
        return BookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        BookingStatus = bookingStatus;
    }

    public String getServiceTypeIDs() {
        return ServiceTypeIDs;
    }

    public void setServiceTypeIDs(String serviceTypeIDs) {
        ServiceTypeIDs = serviceTypeIDs;
    }

    public String getServiceTypeNames() {
        return ServiceTypeNames;
    }

    public void setServiceTypeNames(String serviceTypeNames) {
        ServiceTypeNames = serviceTypeNames;
    }

    public String getStaffIds() {
        return StaffIds;
    }

    public void setStaffIds(String staffIds) {
        StaffIds = staffIds;
    }



    /**
     * Leaves every field null, and imageId at zero, until the setters are called.
     */
    public BookingListModel() {
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getBookedTime() {
        return bookedTime;
    }

    public void setBookedTime(String bookedTime) {
        this.bookedTime = bookedTime;
    }

    public String getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(String bookedDate) {
        this.bookedDate = bookedDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String Price) {
        this.price = Price;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    /**
     * Reads must follow writeToParcel one for one, because a Parcel holds values by position and
     * not by name. After imageId and bookingID, the order is hub_id, area_id, price, bookedTime,
     * bookedDate and facilityName, which is not the order the fields are declared in. If one line
     * moves, every later value shifts: moving price after bookedTime would put the booked time
     * into price and the price into bookedTime.
     */
    protected BookingListModel(Parcel in) {
        this.imageId = in.readInt();
        this.bookingID = in.readString();


        this.hub_id = in.readString();
        this.area_id = in.readString();
        // Price sits third among the strings, right after area_id; writeToParcel puts it at the
        // same position.
        this.price = in.readString();
        this.bookedTime = in.readString();
        this.bookedDate = in.readString();
        this.facilityName = in.readString();
        this.user_address_id = in.readString();
        this.amount = in.readString();
        this.discount = in.readString();
        this.totalamount = in.readString();
        this.firstbookingdiscount = in.readString();
        this.totalservicetime = in.readString();
        this.therapist = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.approved = in.readString();
        this.date_created = in.readString();
        this.date_modified = in.readString();
        this.status = in.readString();
        this.BookingStatusId = in.readString();
        this.BookingStatus = in.readString();
        this.ServiceTypeIDs = in.readString();
        this.ServiceTypeNames = in.readString();
        this.ServiceTypePersons = in.readString();
        this.StaffIds = in.readString();
        this.StaffNames = in.readString();
    }

    /**
     * Returns zero because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence here fixes the layout that the Parcel constructor reads. Any field added
     * must be written and read at the same position in both methods, or every later field is
     * misread. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageId);
        dest.writeString(this.bookingID);


        dest.writeString(this.hub_id);
        dest.writeString(this.area_id);
        dest.writeString(this.price);
        dest.writeString(this.bookedTime);
        dest.writeString(this.bookedDate);
        dest.writeString(this.facilityName);
        dest.writeString(this.user_address_id);
        dest.writeString(this.amount);
        dest.writeString(this.discount);
        dest.writeString(this.totalamount);
        dest.writeString(this.firstbookingdiscount);
        dest.writeString(this.totalservicetime);
        dest.writeString(this.therapist);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.approved);
        dest.writeString(this.date_created);
        dest.writeString(this.date_modified);
        dest.writeString(this.status);
        dest.writeString(this.BookingStatusId);
        dest.writeString(this.BookingStatus);
        dest.writeString(this.ServiceTypeIDs);
        dest.writeString(this.ServiceTypeNames);
        dest.writeString(this.ServiceTypePersons);
        dest.writeString(this.StaffIds);
        // The last value written; the Parcel constructor reads it last as well.
        dest.writeString(this.StaffNames);
    }

    /**
     * Declared after the parcel methods but still written and read as the third-to-last string,
     * just before StaffIds.
     */
    public String getServiceTypePersons() {
        return ServiceTypePersons;
    }

    public void setServiceTypePersons(String serviceTypePersons) {
        ServiceTypePersons = serviceTypePersons;
    }
}
