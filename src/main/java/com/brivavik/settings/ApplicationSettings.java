/*
 * Keeps the app's compile-time settings: build flags, server and Paytm URLs, remote method and
 * parameter names, Paytm merchant values, a booking ID prefix and page identifiers.
 */
package com.brivavik.settings;

public class ApplicationSettings {
    /**
     * These static final primitives and strings are compile-time constants, so Java copies their
     * values into the classes that use them; a changed value only takes effect once those classes
     * are recompiled, and code under an if on a false flag is dropped.
     */
    public static final boolean LOCAL = false;
    public static final boolean TESTING = false;
    public static final boolean APPLICATION_LOGGING = true;

    public static final String BASE_URL = "https://homesalon.example/vcube/public/";
    /**
     * APPLICATION_SERVICE_URL, PAY_U_MONEY_URL and UPDATE_LOCATION_URL share the same value but
     * are separate constants, so pointing one elsewhere leaves the others unchanged.
     */
    public static final String APPLICATION_SERVICE_URL = "https://homesalon.example/vcube/public/b2b/wsdl/rest";
    public static final String PAY_U_MONEY_URL = "https://homesalon.example/vcube/public/b2b/wsdl/rest";
    public static final String PAYTM_CHECKSUM_URL = "https://homesalon.example/api/v1/getpaytmchecksum";
    public static final String PAYTM_TRANSACTION_STATUS_URL = "https://homesalon.example/api/v1/gettransactionstatus";
    public static final String UPDATE_LOCATION_URL = "https://homesalon.example/vcube/public/b2b/wsdl/rest";
    public static final String BASE_URL_PAY = "https://homesalon.example/";
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.brivavik";
    /**
     * The value ends at "ORDER_ID=", so the order ID is appended directly to it.
     */
    public static final String PAYTM_CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";
    public static final String PAYTM_TRANSACTION_URL = "https://secure.paytm.in/oltp-web/processTransaction";

    public static final String OFFER_IMAGE_PATH = "https://homesalon.example/vcube/public/img/offers/";
    public static final String PROFILE_IMAGE_PATH = "https://homesalon.example/vcube/public/img/users/";
    // Methods...
    public static final String METHOD_GET_CONSTANT = "getConstant";
    public static final String METHOD_GET_TIME_SLOTS = "getAvailableTimeSlots";
    public static final String METHOD_GET_AVAILABLE_STAFF = "getAvailableStaffId";
    public static final String METHOD_UPDATE_USER_LOCATION = "updateUserLocation";

    /**
     * The padding lines up the values; only the quoted text matters.
     */
    public static final String PARAM_METHOD            = "method";
    public static final String PARAM_DATA              = "data";
    public static final String PARAM_API_DATA          = "apiData";
    public static final String PARAM_KEY               = "key";
    public static final String PARAM_HUB_ID            = "hub_id";

    public static final int MAX_SERVICE_TIME = 18;

    public static final String PAYTM_MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";
    public static final String PAYTM_MERCHANT_KEY = "YOUR_PAYTM_MERCHANT_KEY";
    public static final String PAYTM_INDUSTRY_TYPE_ID = "Retail109";
    public static final String PAYTM_CHANNEL_ID = "WAP";
    public static final String PAYTM_WEBSITE = "YOUR_PAYTM_WEBSITE";

    public static final String KEY_CONVIENCE_FEE = "convience_fee";


    public static final String BOOKING_ID_PREFIX = "VC00";

    /**
     * Every page value is lowercase letters and underscores, a form Firebase Analytics accepts as
     * an event name, so one can be passed to FireBaseHelper.logPage.
     */
    public static final String PAGE_CATEGORY = "category_select";
    public static final String PAGE_SERVICE = "service_select";
    public static final String PAGE_CART = "cart";
    public static final String PAGE_ADDRESS = "address_select";
    public static final String PAGE_BOOKING_DATE = "booking_date_select";
    public static final String PAGE_BOOKING_SUMMARY = "booking_summary";
    public static final String PAGE_PAYMENT_SUCCESS = "payment_success";
    public static final String PAGE_PAYMENT_FAIL = "payment_failure";
}
