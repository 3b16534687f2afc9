package com.brivavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service type as the backend lists it and as it sits in the cart. The JSON keys are read by
 * the JSON constructor and written back by makeJSON(), which the booking, coupon and cart data
 * use: service_type_id, service_type_name, description, price, time (minutes), discount (per
 * person), service_id (the dashboard category), service_category_id (the group that is booked
 * and staffed together) and num_people.
 */
public class ServiceModel implements Parcelable {

    private static final String SERVICE_TYPE_ID = "service_type_id";
    private static final String SERVICE_TYPE_NAME = "service_type_name";
    private static final String DESCRIPTION = "description";
    private static final String PRICE = "price";
    private static final String TIME = "time";
    private static final String DISCOUNT = "discount";
    private static final String SERVICE_ID = "service_id";
    private static final String SERVICE_CATEGORY_ID = "service_category_id";
    private static final String NUM_PEOPLE = "num_people";

    private String serviceName, description, price, time, discount, serviceCategoryId, serviceTypeID, serviceID;
    private String numOfPeople = "1";

    public ServiceModel(JSONObject json) {
        serviceTypeID = json.optString(SERVICE_TYPE_ID);
        serviceName = json.optString(SERVICE_TYPE_NAME);
        description = json.optString(DESCRIPTION);
        price = json.optString(PRICE, "0");
        time = json.optString(TIME, "0");
        discount = json.optString(DISCOUNT, "0");
        serviceID = json.optString(SERVICE_ID);
        serviceCategoryId = json.optString(SERVICE_CATEGORY_ID);
        numOfPeople = json.optString(NUM_PEOPLE, "1");
    }

    /**
     * A cart row; name is what the row shows (the type name, or the description for some
     * categories).
     */
    public ServiceModel(String name, String price, String time, String discount, String serviceCategoryId,
                        String serviceTypeID, String serviceID) {
        this.serviceName = name;
        this.price = price;
        this.time = time;
        this.discount = discount;
        this.serviceCategoryId = serviceCategoryId;
        this.serviceTypeID = serviceTypeID;
        this.serviceID = serviceID;
    }

    protected ServiceModel(Parcel in) {
        serviceName = in.readString();
        description = in.readString();
        price = in.readString();
        time = in.readString();
        discount = in.readString();
        serviceCategoryId = in.readString();
        serviceTypeID = in.readString();
        serviceID = in.readString();
        numOfPeople = in.readString();
    }

    public static final Creator<ServiceModel> CREATOR = new Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel in) {
            return new ServiceModel(in);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(time);
        dest.writeString(discount);
        dest.writeString(serviceCategoryId);
        dest.writeString(serviceTypeID);
        dest.writeString(serviceID);
        dest.writeString(numOfPeople);
    }

    /** The service as the booking request carries it; the JSON constructor reads it back. */
    public JSONObject makeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(SERVICE_TYPE_ID, serviceTypeID);
            json.put(SERVICE_TYPE_NAME, serviceName);
            json.put(DESCRIPTION, description);
            json.put(PRICE, price);
            json.put(TIME, time);
            json.put(DISCOUNT, discount);
            json.put(SERVICE_ID, serviceID);
            json.put(SERVICE_CATEGORY_ID, serviceCategoryId);
            json.put(NUM_PEOPLE, numOfPeople);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getServiceName() { return serviceName; }
    public String getServiceTypeName() { return serviceName; }
    public String getDescription() { return description; }
    public String getPrice() { return price; }
    public String getTime() { return time; }
    public String getDiscount() { return discount; }
    public String getServiceCategoryId() { return serviceCategoryId; }
    public String getServiceTypeID() { return serviceTypeID; }
    public String getServiceID() { return serviceID; }

    public String getNumOfPeople() { return numOfPeople; }
    public void setNumOfPeople(String numOfPeople) { this.numOfPeople = numOfPeople; }
}
