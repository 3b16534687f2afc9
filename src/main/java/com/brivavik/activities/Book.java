/*
 * Runs the booking screen where the user picks a date, a time slot and an address before moving on
 * to the next booking step. onCreate reads the chosen services and edit-mode extras, builds a
 * calendar limited to the next 120 days, and starts getStartEndTimeAsyncTask, which fetches
 * opening hours and then calls populateTimeSlots for the shown date. Slot requests go through
 * ApiManager, and their answers come back through positiveResponse, which filters the slots and
 * draws them in rows of three; tapping a slot sets selectedTime and selectedTimeId. The footer
 * button sends a staff re-check using fDate and selectedTimeId from those earlier steps, and only
 * a successful answer leads to initiateBookingProcess. Address screens return through
 * onActivityResult into selectedAddressID, selectedAddressAreaID and the address field.
 */
package com.brivavik.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sanjeev.caldroid.CaldroidFragment;
import com.sanjeev.caldroid.CaldroidListener;
import com.brivavik.R;
import com.brivavik.adapter.BookAddressListAdapter;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.ServiceModel;
import com.brivavik.model.TimeSlotModel;
import com.brivavik.model.TimeSlotsResponse;
import com.brivavik.model.UserAddressModel;
import com.brivavik.model.staff.StaffAvailabilityReponse;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.viewHelpers.TimeSlotHelper;
import com.brivavik.webservices.ApiManager;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ServerResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Book extends FragmentActivity implements View.OnClickListener, TimeSlotHelper.SlotBlockHelperCallbackInterface, ServerResponseListener {
    /**
     * Tag passed with every ApiManager request; positiveResponse compares the returned tag against
     * this constant by reference.
     */
    private static final String BOOK_PAGE = "book_page";
    private String TAG = "Book";
    private ArrayList<ServiceModel> mServiceModel;
    private TextView mChangeAddressTextView;
    private EditText mAddressEditText;
    private Calendar mCalendar;
    private CaldroidFragment mCalDroid;
    private Date mDate;
    private Date mTodayDate;
    private TextView mHeaderText;
    private Button mMenuButton;
    private ImageView mHeaderImage;
    private SeekBar mSeekBar;
    private ListView mAddressListView;
    private TextView mAddNewAddress;
    private long mCurrentTimeInMillis;
    private long mMaxDateValue;
    private Date mMaxDate;
    private String mDateString;
    private String mMaxDateString;
    private SimpleDateFormat mTimeFormat;
    private SimpleDateFormat mMaxDateFormat;
    private SimpleDateFormat slotDateFormat;
    private BookAddressListAdapter mAddressListAdapter;
    private ArrayList<UserAddressModel> mUserAddresses;
    private RestWebServices mRestWebservices;
    /**
     * Default opening and closing times in HH:mm:ss, kept until the async task replaces them with
     * the server's values; checkEndTimeCondition splits mEndTime on colons.
     */
    private String mStartTime = "09:00:00";
    private String mEndTime = "21:00:00";
    /**
     * Required service duration from the intent, read as index 0 hours and index 1 minutes by
     * checkEndTimeCondition.
     */
    private int[] maxRequireTime;
    /**
     * Slot id of the last tapped slot, sent as timeId in the staff re-check; null until a slot is
     * tapped.
     */
    private String selectedTimeId;
    private TextView noTimeSlotFoundTextView;
    private boolean edit_booking = false;
    private String booking_id = "";
    private String mEditBookingDate;
    private String mEditBookingTime;

    /**
     * Set by check7PMCondition and read and then cleared by check9AMCondition, so one 7 PM check
     * applies to one 9 AM check.
     */
    private boolean cannot_book_until_9 = false;
    private FireBaseHelper firebaseHelper;
    private ApiManager apiManager;
    private ProgressDialog progressDialog;

    /**
     * One helper per row of up to three slots; row n covers timeSlotModels indices 3n to 3n+2.
     */
    private ArrayList<TimeSlotHelper> timeSlotHelpers;
    private ArrayList<TimeSlotModel> timeSlotModels = new ArrayList<>();
    /**
     * 24-hour HH:mm:ss time of the chosen slot; empty means no slot is chosen yet, which
     * initiateBookingProcess rejects.
     */
    private String selectedTime = "";
    private Calendar startTime;
    private String bookingID = "";
    /**
     * Both stay "-1" until an address screen returns values through onActivityResult.
     */
    private String selectedAddressID = "-1";
    private String selectedAddressAreaID = "-1";
    private boolean convience_fee;
    private SharedPref pref;
    /**
     * yyyy-MM-dd form of the last date whose slots were requested; the footer's staff re-check
     * sends this same date.
     */
    private String fDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_book);

        pref = new SharedPref(VcApplicationContext.getInstance());
        firebaseHelper = new FireBaseHelper(this);
        firebaseHelper.logPage("booking_date_select");
        // Edit-mode extras: when editing, the booking id and old date and time arrive with the
        // services.
        edit_booking = getIntent().getBooleanExtra("edit_booking", false);
        booking_id = getIntent().getStringExtra("booking_id");
        convience_fee = getIntent().getBooleanExtra("convience_fee", false);
        maxRequireTime = getIntent().getIntArrayExtra("max_required_time");
        mEditBookingDate = getIntent().getStringExtra("edit_booking_date");
        mEditBookingTime = getIntent().getStringExtra("edit_booking_time");

        setHeader();
        setFooter();
        progressDialog = new ProgressDialog(this);
        mTimeFormat = new SimpleDateFormat("HH:mm");
        mUserAddresses = new ArrayList<UserAddressModel>();
        mAddressListView = (ListView)findViewById(R.id.bookAddressListView);
        mChangeAddressTextView = (TextView)findViewById(R.id.bookChangeAddressTextView);
        mChangeAddressTextView.setOnClickListener(this);
        mAddNewAddress = (TextView)findViewById(R.id.addnewaddress);
        mAddNewAddress.setOnClickListener(this);
        mAddressListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The footer click reads element 0 of this list without a size check, so it must hold at
        // least one service by then.
        mServiceModel = getIntent().getParcelableArrayListExtra("services_list");
        mRestWebservices = new RestWebServices(VcApplicationContext.getInstance());
        mCalDroid = new CaldroidFragment();
        mAddressEditText = (EditText)findViewById(R.id.bookAddressEditText);

        noTimeSlotFoundTextView = (TextView) findViewById(R.id.no_time_slot_found);
        noTimeSlotFoundTextView.setVisibility(View.INVISIBLE);
        mCalendar = Calendar.getInstance();
        mDate = mCalendar.getTime();
        // Pattern is day, short month name, then a hyphen before the year; the edit date extra
        // must use the same pattern to parse.
        slotDateFormat = new SimpleDateFormat("dd MMM-yyyy");
        mDateString = slotDateFormat.format(mDate);
        mCurrentTimeInMillis = System.currentTimeMillis();
        // The L suffix keeps the product in long: 120 * 86,400,000 = 10,368,000,000 ms, which
        // would overflow an int.
        mMaxDateValue = mCurrentTimeInMillis + (120L * 24 * 60 * 60 * 1000); // 120 days added to current date
        mMaxDateFormat = new SimpleDateFormat("dd MMM-yyyy");
        mMaxDate = new Date(mMaxDateValue);
        mMaxDateString = mMaxDateFormat.format(new Date(mMaxDateValue));

        Date editBookingDate = null;
        // If the extra is missing or fails to parse, editBookingDate stays null and the calendar
        // starts on today.
        if(mEditBookingDate != null){
            try {
                editBookingDate = slotDateFormat.parse(mEditBookingDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Must run after mDate and mMaxDate are set, since the calendar uses them as its minimum
        // and maximum dates.
        setCalendar(editBookingDate);

        // When offline only a toast is shown, so no opening hours or slots are loaded until the
        // screen is reopened.
        if(AppStatus.isOnline(VcApplicationContext.getInstance())){
            new getStartEndTimeAsyncTask().execute(null,null,null);

        }else{
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Parses both HH:mm:ss strings onto the same base day and returns whole minutes from start to
     * end; e.g. 09:00:00 to 21:00:00 gives 720. Division happens in long before widening, so
     * seconds are dropped, an earlier end gives a negative value, and a parse failure leaves 0.
     */
    private float calculateTimeDifference(String startTime , String EndTime){

        Date time1 = null;
        Date time2 = null;
        float diff = 0;
        try {
            time1 = new SimpleDateFormat("HH:mm:ss").parse(startTime);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(time1);
            time2 = new SimpleDateFormat("HH:mm:ss").parse(EndTime);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(time2);
            Date x1 = cal1.getTime();
            Date x2 = cal2.getTime();
            diff = (x2.getTime() - x1.getTime()) / (60 *1000) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }


    /**
     * The whole footer layout is registered as the click target, and onClick treats it the same as
     * the footer button.
     */
    private void setFooter(){
        TextView FooterButton = (TextView)findViewById(R.id.footerButton);
        FooterButton.setVisibility(View.VISIBLE);
        FooterButton.setText("Next");
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.common_footer_layout);
        footerLayout.setOnClickListener(this);
    }

    /**
     * Both the header container and the arrow button are wired to onClick, which finishes the
     * activity for either.
     */
    private void setHeader(){
        mMenuButton = (Button)findViewById(R.id.headerMenu);
        mMenuButton.setBackgroundResource(R.drawable.arrow_left);
        LinearLayout headerFirstButton = (LinearLayout)findViewById(R.id.headerFirstButton);
        headerFirstButton.setOnClickListener(this);
        mMenuButton.setOnClickListener(this);
        mHeaderText = (TextView)findViewById(R.id.headerText);
        mHeaderImage = (ImageView)findViewById(R.id.headerImage);
        mHeaderImage.setVisibility(View.GONE);
        mHeaderText.setText("Book");
    }

    private void setCalendar(final Date editBookingDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM-yyyy");

        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the +1 gives the 1 to 12 month the fragment argument
        // expects.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        args.putBoolean("enableClickOnDisabledDates", false);
        args.putInt("themeResource", R.style.CaldroidDefault);

        mCalDroid.setArguments(args);
        // Today is the earliest date and today plus 120 days the latest; with
        // enableClickOnDisabledDates false, dates outside that range cannot be chosen.
        mCalDroid.setMinDate(mDate);
        mCalDroid.setMaxDate(mMaxDate);
        setCustomResourceForDates();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.replace(R.id.bookCalenderFragment, mCalDroid);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Stores Date.toString text; initiateBookingProcess formats mDate itself rather
                // than using this string.
                mDateString = date.toString();
                if(mCalDroid != null){
                    // The old mDate cell must be reset before mDate is reassigned below, otherwise
                    // the previous highlight would stay on screen.
                    mCalDroid.setBackgroundResourceForDate(R.drawable.cell_bg,mDate);
                    mCalDroid.setTextColorForDate(R.color.cell_text_color, mDate);
                    mCalDroid.setBackgroundResourceForDate(R.color.vanity_cube, date);
                    mCalDroid.refreshView();

                    mDate = date;
                    // Each tap reloads slots from the server for the new date, which also updates
                    // fDate.
                    populateTimeSlots(mDate);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {
                if(mCalDroid.getLeftArrowButton() != null){
                }
            }

        };
        mCalDroid.setCaldroidListener(listener);

        // In edit mode the booking's date is highlighted and becomes mDate, so the first slot load
        // after the opening hours arrive targets that date.
        if(editBookingDate != null){
            mDateString = editBookingDate.toString();
            if(mCalDroid != null){
                mCalDroid.setBackgroundResourceForDate(R.color.vanity_cube,editBookingDate);
                mCalDroid.refreshView();

                mDate = editBookingDate;
            }
        }
    }

    private void setCustomResourceForDates() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses an HH:mm:ss time, adds the minutes and returns HH:mm; e.g. "20:30:00" plus 45 gives
     * "21:15", and "23:30:00" plus 45 wraps to "00:15".
     */
    @SuppressLint("SimpleDateFormat")
    private String addMinutesToTime(String time , int minutes){

        Date time1 = null;
        try {
            time1 = new SimpleDateFormat("HH:mm:ss").parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date newDate = new Date(time1.getTime() + (1000L * 60 * minutes));

        return mTimeFormat.format(newDate);
    }

    /**
     * True only if bookTime (HH:mm) is strictly later than now plus 30 minutes, both parsed onto
     * the same base day; e.g. at 14:10 the cutoff is 14:40, so "14:40" fails and "14:41" passes.
     */
    private boolean isTimeValid(String bookTime){
        boolean isValid = false;
        Date now = new Date();
        now.setTime(now.getTime() + 1000L * 60 * 30);
        String nowTime = mTimeFormat.format(now);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date inTime = null;
        Date outTime = null;

        try{

            inTime = sdf.parse(bookTime);
            outTime = sdf.parse(nowTime);

        }

        catch (ParseException e){
            e.printStackTrace();
        }

        if (inTime.compareTo(outTime) > 0){
            isValid = true;
        }

        return isValid;
    }

    /**
     * Formatting and reparsing now with slotDateFormat drops the time of day, giving today's
     * midnight; a bookDate strictly after that is valid, so midnight of today itself is not.
     */
    private boolean isDateValid(Date bookDate){
        Log.i(TAG,"Booking Date is " + bookDate.toString());
        boolean isValid = false;
        Date now = new Date();
        String nowTime = slotDateFormat.format(now);
        Log.i(TAG,"Current Date is " + nowTime);

        Date outTime = null;

        try{

            outTime = slotDateFormat.parse(nowTime);

        }

        catch (ParseException e){
            e.printStackTrace();
        }

        if (bookDate.compareTo(outTime) > 0){
            isValid = true;
        }

        return isValid;
    }

    private boolean isBookingToday(Date bookDate){
        Log.i(TAG,"Booking Date is " + bookDate.toString());
        boolean isValid = false;
        Date now = new Date();
        String nowTime = slotDateFormat.format(now);
        Log.i(TAG,"Current Date is " + nowTime);

        Date inTime = null;
        Date outTime = null;

        try{

            outTime = mTimeFormat.parse(nowTime);

        }

        catch (ParseException e){
            e.printStackTrace();
        }

        if (inTime.compareTo(outTime) == 0){
            isValid = true;
        }

        return isValid;
    }

    /**
     * Turns selectedTime into minutes since midnight, adds the required duration and compares hour
     * then minute to mEndTime. For example 19:30 plus {2,0} gives 1290 + 120 = 1410, which is
     * 23:30, past 21:00, so a toast is shown and false returned; 19:00 plus 2 hours ends exactly
     * at 21:00 and passes.
     */
    private boolean checkEndTimeCondition(){

        boolean endsInTime = false;

        String[] bookTime = selectedTime.split(":");
        String[] endTime = mEndTime.split(":");

        int booktimeHour = Integer.parseInt(bookTime[0]);
        int booktimeMinutes = Integer.parseInt(bookTime[1]);
        int bookMinutes = booktimeHour*60 + booktimeMinutes;

        int requiredTimeMinutes = maxRequireTime[0] * 60 + maxRequireTime[1];

        int[] serviceEndTIme = {0,0};

        serviceEndTIme[1] = (bookMinutes + requiredTimeMinutes) % 60;
        serviceEndTIme[0] = (bookMinutes + requiredTimeMinutes)/60;


        // compare the service end time with the closing time

        int endtimeHour = Integer.parseInt(endTime[0]);
        int endtimeMinutes = Integer.parseInt(endTime[1]);

        if (serviceEndTIme[0] > endtimeHour){
            Toast.makeText(this, "Our service today ends at " + mEndTime + ", Please split the booking in two days.", Toast.LENGTH_LONG).show();
        }
        else if (serviceEndTIme[0] == endtimeHour){
            if (serviceEndTIme[1] > endtimeMinutes){
                Toast.makeText(this, "Our service today ends at " + mEndTime + ", Please split the booking in two days.", Toast.LENGTH_LONG).show();
            }
            else{
                endsInTime = true;
            }
        }
        else{
            endsInTime = true;
        }

        return endsInTime;
    }

    /**
     * Sets the flag only when the current clock time is after 19:00: 19:00 itself does not set it,
     * 19:01 does. It also resets mCalendar to now and slotDateFormat to the day pattern.
     */
    private void check7PMCondition(){

        cannot_book_until_9 = false;

        mCalendar = Calendar.getInstance();
        Date lDate = mCalendar.getTime();
        slotDateFormat = new SimpleDateFormat("dd MMM-yyyy");
        String lDateString = slotDateFormat.format(lDate);
        String lBookDateString = slotDateFormat.format(mDate);

        // Check the current time against the 7pm cutoff

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(lDate);

        String[] bookTime = time.split(":");
        String[] endTime = {"19","00"};  // cutoff at 7pm

        int booktimeHour = Integer.parseInt(bookTime[0]);
        int booktimeMinutes = Integer.parseInt(bookTime[1]);

        int endtimeHour = Integer.parseInt(endTime[0]);
        int endtimeMinutes = Integer.parseInt(endTime[1]);

        if (booktimeHour > endtimeHour){
            cannot_book_until_9 = true;
        }
        else if (booktimeHour == endtimeHour){
            if (booktimeMinutes > endtimeMinutes){
                cannot_book_until_9 = true;
            }
        }

    }

    /**
     * When the flag is set and the chosen date matches tomorrow as a day-pattern string, any slot
     * with an hour below 11 is refused; 10:59 is refused and 11:00 allowed. slotDateFormat is
     * reassigned because initiateBookingProcess leaves it with a different pattern.
     */
    private boolean check9AMCondition(){

        boolean cannotbook = false;

        if (cannot_book_until_9){

            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 1);
            Date lDate = mCalendar.getTime();
            slotDateFormat = new SimpleDateFormat("dd MMM-yyyy");
            String lDateString = slotDateFormat.format(lDate);
            String lBookDateString = slotDateFormat.format(mDate);

            // Only a booking for the next day is restricted
            if (lDateString.equalsIgnoreCase(lBookDateString)){

                String[] bookTime = selectedTime.split(":");
                String[] endTime = {"11","00"};    // no bookings before 11 am

                int booktimeHour = Integer.parseInt(bookTime[0]);
                int booktimeMinutes = Integer.parseInt(bookTime[1]);

                int endtimeHour = Integer.parseInt(endTime[0]);
                int endtimeMinutes = Integer.parseInt(endTime[1]);

                if (booktimeHour < endtimeHour){
                    cannotbook = true;
                }
            }

        }

        // Cleared on every call, so a later check needs a fresh check7PMCondition first.
        cannot_book_until_9 = false;
        return cannotbook;
    }

    /**
     * For a booking dated today, the earliest allowed start is the current time plus 90 minutes.
     * At 14:20 that is 860 + 90 = 950 minutes, or 15:50, so a 15:45 slot is refused and 15:50
     * accepted. After 22:30 the limit passes hour 23, so every slot today is refused.
     */
    private boolean checkpastCondition(){

        boolean cannotbook = false;

        mCalendar = Calendar.getInstance();
        Date lDate = mCalendar.getTime();
        slotDateFormat = new SimpleDateFormat("dd MMM-yyyy");
        String lDateString = slotDateFormat.format(lDate);
        String lBookDateString = slotDateFormat.format(mDate);

        // Only a booking for today needs the lead-time check
        if (lDateString.equalsIgnoreCase(lBookDateString)){

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String lCurrentTimeString = sdf.format(lDate);

            String[] bookTime = selectedTime.split(":");
            String[] endTime = lCurrentTimeString.split(":");

            int booktimeHour = Integer.parseInt(bookTime[0]);
            int booktimeMinutes = Integer.parseInt(bookTime[1]);

            int endtimeHour = Integer.parseInt(endTime[0]);
            int endtimeMinutes = Integer.parseInt(endTime[1]);

            int currentMinutes = endtimeHour * 60 + endtimeMinutes + 90;    // Adding an offset of 1 and half hours after current time

            int[] serviceStartTIme = {0,0};

            serviceStartTIme[1] = currentMinutes % 60;
            serviceStartTIme[0] = currentMinutes / 60;

            if (booktimeHour < serviceStartTIme[0]){
                cannotbook = true;
            }
            else if (booktimeHour == serviceStartTIme[0]){

                if (booktimeMinutes < serviceStartTIme[1]){
                    cannotbook = true;
                }

            }

        }
        return cannotbook;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.headerFirstButton:
            case R.id.headerMenu:
                finish();
                break;

            // Request codes 2 and 1 tell onActivityResult which address screen answered; both ask
            // for the address to be returned.
            case R.id.bookChangeAddressTextView:
                Intent changeaddress = new Intent(this, MultipleAddressActivity.class);
                changeaddress.putExtra("return_address", true);
                startActivityForResult(changeaddress , 2);
                break;

            case R.id.addnewaddress:
                Intent addnewAddress = new Intent(this, AddressAddDeleteActivity.class);
                addnewAddress.putExtra("return_address", true);
                startActivityForResult(addnewAddress, 1);
                break;
            case R.id.footerButton:
            case R.id.common_footer_layout:
                // Re-check staff availability for the chosen slot before booking
                Long tsLong = System.currentTimeMillis();
                String txnId = tsLong.toString();
                pref.putTxnId(txnId);
                // Uses fDate and selectedTimeId from earlier steps; the answer arrives in
                // positiveResponse, which decides whether to continue.
                getAvailableStaff(mServiceModel.get(0).getServiceCategoryId(),fDate,pref.getAreaId(),getTotalServiceTime(),selectedTimeId,txnId);
                break;
        }
    }

    /**
     * Passes the services, date, time, address and edit state to the next screen under request
     * code 3, whose result can ask onActivityResult to refresh the slots.
     */
    private void initiateBookingProcess(){
        if(selectedTime.isEmpty()){
            Toast.makeText(this, "Please select a timeslot", Toast.LENGTH_SHORT).show();
        } else {
            Intent payment = new Intent(this, MultipleAddressActivity.class);
            payment.putExtra("services_list", mServiceModel);
            String lDateString = mDateString;
            // The pattern ends with a space, so the date extra is day-month-year digits followed
            // by a trailing space; this also leaves slotDateFormat with this pattern afterwards.
            slotDateFormat = new SimpleDateFormat("dd-MM-yyyy ");
            lDateString = slotDateFormat.format(mDate);
            payment.putExtra("date", lDateString);
            payment.putExtra("time", selectedTime);
            payment.putExtra("address", selectedAddressID);
            // Only an empty area id is replaced with "1"; the "-1" default passes through
            // unchanged.
            if(selectedAddressAreaID.length() == 0){
                selectedAddressAreaID = "1";
            }
            payment.putExtra("address_area", selectedAddressAreaID);
            payment.putExtra("addressText", mAddressEditText.getText().toString());
            payment.putExtra("edit_booking", edit_booking);
            payment.putExtra("booking_id", booking_id);
            payment.putExtra("convience_fee", convience_fee);
            payment.putExtra("return_address", true);
            startActivityForResult(payment, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 copy each address field only when present. Code 1 returns early and skips
        // the refresh check, codes 2 and 3 continue to it, and unknown codes return.
        switch(requestCode){
            case 1:
                if (resultCode == RESULT_OK) {
                    if(data.getStringExtra("address_id")!=null){
                        selectedAddressID = data.getStringExtra("address_id");
                    }
                    if(data.getStringExtra("address")!=null){
                        mAddressEditText.setText((data.getStringExtra("address")));
                    }
                    if(data.getStringExtra("address_area_id")!=null){
                        selectedAddressAreaID = data.getStringExtra("address_area_id");
                    }
                }
                return;
            case 2:
                if (resultCode == RESULT_OK) {
                    if(data.getStringExtra("address_id")!=null){
                        selectedAddressID = data.getStringExtra("address_id");
                    }
                    if(data.getStringExtra("address")!=null){
                        mAddressEditText.setText((data.getStringExtra("address")));
                    }
                    if(data.getStringExtra("address_area_id")!=null){
                        selectedAddressAreaID = data.getStringExtra("address_area_id");
                    }
                }
                break;
            case 3:
                break;
            default:
                return;

        }

        // On RESULT_OK, data is read without a null check, so returning screens must supply an
        // intent; "yes" in refresh_slots reloads slots for the current mDate.
        if(resultCode == RESULT_OK){

            String refresh = data.getStringExtra("refresh_slots");
            if("yes".equals(refresh)){
                populateTimeSlots(mDate);
            }
        }

    }

    private void populateTimeSlots(Date cDate){
        //get time slot from api;  cDate is the date for which time slots are to be found.
        fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
        if(mServiceModel.size()>0){
            getAvailableTimeSlots(mServiceModel.get(0).getServiceCategoryId(),fDate,pref.getAreaId(), getTotalServiceTime());
        }

    }

    /**
     * Shows the dialog, posts the JSON payload as a "data" form field with the method name, and
     * has the answer parsed into TimeSlotsResponse and delivered to positiveResponse; either
     * response callback hides the dialog.
     */
    private void getAvailableTimeSlots(String skillId , String bookingDate , String areaID, String serviceTime){
        progressDialog.setMessage("Getting time slots");
        progressDialog.show();
        JSONObject data = null;

        try {
            data = new JSONObject();
            data.put("skillId", skillId);
            data.put("bookingDate", bookingDate);
            data.put("areaId", areaID);
            data.put("serviceTime", serviceTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new manager is made for each request, replacing the field, with this activity as both
        // context and listener.
        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(TimeSlotsResponse.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "getAvailableTimeSlots");
        params.put("data", data.toString());
        apiManager.getStringPostResponse(BOOK_PAGE, "https://booking.example/api/public/b2b/wsdl/rest", params);
    }
    /**
     * Same endpoint and flow as the slot request, with timeId and txnId added and the answer
     * parsed into StaffAvailabilityReponse.
     */
    private void getAvailableStaff(String skillId , String bookingDate , String areaID, String serviceTime, String timeId, String txnId){
        progressDialog.setMessage("Re-checking availability");
        progressDialog.show();
        JSONObject data = null;

        try {
            data = new JSONObject();
            data.put("skillId", skillId);
            data.put("bookingDate", bookingDate);
            data.put("areaId", areaID);
            data.put("serviceTime", serviceTime);
            // With org.json, putting a null value removes the key, so with no slot chosen the
            // payload has no timeId at all.
            data.put("timeId", timeId);
            data.put("txnId", txnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(StaffAvailabilityReponse.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "getAvailableStaffId");
        params.put("data", data.toString());
        apiManager.getStringPostResponse(BOOK_PAGE, "https://booking.example/api/public/b2b/wsdl/rest", params);
    }
    @Override
    public void positiveResponse(String TAG, String response) {
        progressDialog.hide();
    }

    @Override
    public void positiveResponse(String TAG, Object responseObj) {
        progressDialog.hide();
        // One tag covers both requests, so the response class decides which branch runs.
        if(TAG==BOOK_PAGE) {
            if(responseObj instanceof TimeSlotsResponse){
                TimeSlotsResponse timeSlotsResponse = (TimeSlotsResponse) responseObj;
                // Only a success value of 1 replaces the list; any other answer leaves the
                // previous slots on screen.
                if(timeSlotsResponse.getResponsedata().getSuccess()==1) {
                    ArrayList<TimeSlotModel> timeSlots = timeSlotsResponse.getResponsedata().getResult();
                    timeSlotModels.clear();
                    // Only slots whose status is true are kept; if none remain, the empty-result
                    // label is shown and the rows are rebuilt empty.
                    for(TimeSlotModel model : timeSlots)
                        if(model.isStatus())
                    timeSlotModels.add(model);
                    noTimeSlotFoundTextView.setVisibility(timeSlotModels.size()!=0?View.INVISIBLE:View.VISIBLE);
                    generateTimeSlots();
                }
            } else if(responseObj instanceof StaffAvailabilityReponse){
                StaffAvailabilityReponse staffAvailabilityReponse = (StaffAvailabilityReponse) responseObj;
                // A refused re-check (no staff free for the chosen slot) shows the backend's reason
                // and stays here; without a chosen slot, initiateBookingProcess asks for one.
                if(staffAvailabilityReponse.getResponsedata().getSuccess()!=1){
                    if(selectedTime.isEmpty()){
                        initiateBookingProcess();
                    }else{
                        Toast.makeText(this, staffAvailabilityReponse.getResponsedata().getMsg(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // The staff's time and id are saved with the current time in seconds, e.g. 12,345
                // ms becomes 12, before moving on to the next step.
                pref.putTimer(staffAvailabilityReponse.getResponsedata().getResult().getStaffTime());
                pref.putStaffId(staffAvailabilityReponse.getResponsedata().getResult().getStaffId());
                Long tsLong = System.currentTimeMillis();
                Long timeStamp = tsLong/1000;
                pref.putTimeStamp(timeStamp.toString());
                initiateBookingProcess();
            }
        }
    }

    @Override
    public void negativeResponse(String TAG, String errorResponse) {
        // Failures only hide the dialog; no message is shown to the user.
        progressDialog.hide();
    }

    /**
     * Rebuilds the rows from timeSlotModels, handing each helper the full list and its row index.
     * The loop runs for i = 0, 3, ... up to and including the size, so it makes size/3 + 1 helpers
     * with integer division; 7 slots give rows 0 to 2, and an empty list still gives one row.
     */
    private void generateTimeSlots() {
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        timeLayout.removeAllViews();
        timeSlotHelpers = new ArrayList<>();
        int block = 0;
        for(int i = 0; i <= timeSlotModels.size(); i=i+3){
            TimeSlotHelper timeSlotHelper = new TimeSlotHelper(this,this);
            View slot =  timeSlotHelper.updateSlot(timeSlotModels, block);
            timeLayout.addView(slot);
            block++;
            timeSlotHelpers.add(timeSlotHelper);
        }
    }

    @Override
    public void slotClicked(TimeSlotModel bookingSlot) {
        selectedTimeId = bookingSlot.getSlotId();
        selectedTime = getConverted24HourFormatTime(bookingSlot.getSlotName());
        // Each row's up to three slots are marked selected only when they equal the tapped slot.
        // The index checks cover a partial last row; with 7 slots, row 2 toggles only index 6.
        for(int i = 0, block = 0; i<timeSlotModels.size()&& block < timeSlotHelpers.size();i=i+3) {
            timeSlotHelpers.get(block).toggleSlot(timeSlotHelpers.get(block).getSlot1(), timeSlotModels, block*3, timeSlotModels.get(block*3).equals(bookingSlot));
            if(block*3+1 < timeSlotModels.size())
                timeSlotHelpers.get(block).toggleSlot(timeSlotHelpers.get(block).getSlot2(),timeSlotModels, block*3+1, timeSlotModels.get(block*3+1).equals(bookingSlot));
            if(block*3+2 < timeSlotModels.size())
                timeSlotHelpers.get(block).toggleSlot(timeSlotHelpers.get(block).getSlot3(),timeSlotModels, block*3+2, timeSlotModels.get(block*3+2).equals(bookingSlot));
            block++;
        }
    }


    /**
     * Converts a 12-hour slot label to 24-hour HH:mm:ss, e.g. "02:30 PM" to "14:30:00". Locale.US
     * makes AM and PM parse whatever the device language.
     */
    private String getConverted24HourFormatTime(String slotName){
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        Date date = null;
        try {
            date = parseFormat.parse(slotName);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return displayFormat.format(date);
    }

    /**
     * Sums duration times head count over all services and returns it as a string; e.g. 45 minutes
     * for 2 people plus 30 for 1 gives "120". A service whose time fails to parse adds 0.
     */
    public String getTotalServiceTime(){
        int totalTime = 0, numPeople = 0;
        for(ServiceModel serviceModel : mServiceModel){
            int time = 0;
            try {
                time = Integer.parseInt(serviceModel.getTime());
                numPeople = Integer.parseInt(serviceModel.getNumOfPeople());
            } catch (Exception e){
                e.printStackTrace();
            }
            totalTime += time * numPeople;
        }
        return String.valueOf(totalTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks when the page became visible; onPause always follows onResume, so startTime is set
        // before it is read there.
        startTime = Calendar.getInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Calendar endTime = Calendar.getInstance();
        // Logs how long the page stayed in front, from the last onResume to this pause.
        new FireBaseHelper(this).logPageRuntime(startTime, endTime, "booking_date_select");
    }

    /**
     * Loads opening and closing times off the UI thread and then loads the shown date's slots. It
     * uses its own progress dialog, separate from the activity's field.
     */
    class getStartEndTimeAsyncTask extends AsyncTask<Void, Void, Boolean>{

        String[] startEndTime = {"",""};
        private ProgressDialog progressDialog = new ProgressDialog(Book.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Start and End Time");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... url) {
            boolean gotTime = false;
            // Runs on the background thread and writes mStartTime and mEndTime there; the hours
            // are accepted unless both values are "0".
            startEndTime = mRestWebservices.getStartEndTime();
            if(!startEndTime[0].equalsIgnoreCase("0")||!startEndTime[1].equalsIgnoreCase("0")){
                mStartTime = startEndTime[0];
                mEndTime = startEndTime[1];
                gotTime = true;
            }
            return gotTime;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            try{
                // Dismissed and nulled so a second call cannot touch the closed dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Slots are loaded for the date the calendar shows: today, or the date of the
                // booking being edited.
                if(result){
                    populateTimeSlots(mDate);
                }
                else{
                    Toast.makeText(Book.this, "We are closed, Cannot take any booking at this time.",Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                // Any failure while loading slots or showing the toast is only logged, leaving the
                // screen without slots.
                Log.e(TAG, "<<Exception on getStartEndTime>>"+ e.getMessage());
            }
        }
    }
}
