/*
 * Runs the last step of a booking: it totals the cart passed in the intent and lays server
 * discounts onto the shown total, then either a coupon or a loyalty-point redemption, plus an
 * optional convenience fee. It then creates or edits the booking and takes payment by cash, card
 * checkout, a wallet web page or the Paytm SDK. Server work runs either in inner AsyncTasks over
 * RestWebServices or through ApiManager, whose replies come back to positiveResponse or
 * negativeResponse keyed by a tag string. totalDiscount and the amount and total texts are shared
 * state that each discount step rewrites, so later steps parse numbers that earlier steps
 * formatted. A countdown started in onResume gates booking, and each successful route ends in
 * BookingConfirmationActivity.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.model.ServiceModel;
import com.brivavik.model.loyalty.AbvailablePointsResponse;
import com.brivavik.model.loyalty.BlockLoyaltyPoints;
import com.brivavik.model.loyalty.ReedemableLoyaltyPointsResponse;
import com.brivavik.model.loyalty.ReleaseLoyaltyPointsResponse;
import com.brivavik.model.loyalty.ResendOtpLoyalty;
import com.brivavik.model.loyalty.SubmitOtpLoyalty;
import com.brivavik.model.paytm.PaytmChecksumResponse;
import com.brivavik.model.paytm.PaytmTransactionStatusResponse;
import com.brivavik.payment.PaymentModel;
import com.brivavik.utilities.ConfirmDialogHelper;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.ApiManager;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ServerResponseListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the header, footer, coupon and payment toggles, and ApiManager is
 * built with this as both context and listener, so its replies come back here.
 */
public class BookingSummaryDetailActivity extends Activity implements View.OnClickListener, ServerResponseListener {
    private String TAG = "BookingSummaryDetailActivity";
    private RestWebServices mRestWebservices;
    private VcDatabaseQuery mDBQuery;
    /**
     * Cart lines from the intent. Each gives a price, a people count, a per-person discount and
     * category, service and type ids. Totals, coupon checks, loyalty requests and the booking call
     * all read this list.
     */
    private ArrayList<ServiceModel> mServiceModel;
    private String bookingDate;
    private String bookingTime;
    private String bookingAddressID;
    private EditText noteEditText;
    private SharedPref pref;
    private LinearLayout discountLayout;
    private LinearLayout convienceFeeLayout;
    private TextView discountText;
    private TextView convienceFeeText;
    private TextView amountText;
    /**
     * Amounts are kept as decimal strings because they go to addBooking or editBooking as they
     * are, and the totals parse them with Integer.valueOf. The "0" start keeps that parsing valid
     * until getDiscountsAsyncTask fills them in.
     */
    private String firstBookingDiscount = "0";
    private String referralDiscount = "0";
    /**
     * "0" in both coupon fields means no coupon. A successful coupon check sets them and removing
     * the coupon resets them.
     */
    private String coupon_id = "0";
    private String coupon_amount = "0";
    public Context context;
    /**
     * Booking id from the intent, used when editing. It can be null for a new booking, and
     * AddBookingAsyncTask picks its failure wording by that null test.
     */
    private String booking_id = "";
    private FireBaseHelper firebaseHelper;
    private static final String BOOKING_SUMMARY_DETAIL_PAGE = "booking_summary_detail_page";
    private String noteText = "";
    private String address_area_id = "";
    /**
     * 0 means cash and 1 means online. It starts at online, the cash and online toggles set it,
     * and the footer, the loyalty warning dialog and AddBookingAsyncTask read it.
     */
    private int payselect = 1;
    /**
     * Starts as the summed per-service discount from onCreate, then getDiscountsAsyncTask,
     * addCouponDiscount and calculateAmountWithReferral each rewrite it. The loyalty step only
     * adds to the shown text, so this value survives a redemption that is undone.
     */
    private int totalDiscount = 0;
    private Calendar startTime;
    private UserModel userInfo;
    /**
     * Id the server returns when the booking is created. It is used for payment order ids, the
     * confirmation screen and both confirmBooking overloads.
     */
    private String bookingId = "";
    private boolean edit_booking = false;
    private boolean convience_fee;
    private TextView FooterButton;
    private AlertDialog dialog;
    /**
     * Stays false until the first timer tick that finds time left, and goes false again once the
     * slot expires. The footer and the online method chooser both check it.
     */
    private boolean isBookingAllowed;
    private TextView totalText;
    private AlertDialog.Builder builder;
    private RelativeLayout cuoponRelView;
    private ProgressDialog progressDialog;
    private TextView couponApplyTextView, resendOTPButton;
    private EditText couponEditText, loyaltyPointsEditText, otpLoyaltyEditText;
    private LinearLayout loyaltyOtpLen, loyaltyPointLen, redeemLen;
    private CheckBox useLoyaltyCb;
    private TextView loyaltyTextUse, editPoints, redeemButton;
    private TextView submitOtpButton;
    /**
     * One map is carried through all three Paytm steps and reshaped between them, so it must be
     * built by startPaytmTransaction before the checksum reply arrives.
     */
    private HashMap<String, String> paramMap;
    private String paytmUserMobile;
    private String paytmUserEmail;
    private String paytmTxnStatusResponse;
    private String paytmCallbackURL;
    private String paytmWebsite;
    private String paytmChannelID;
    private String paytmIndustryTypeID;
    private String paytmMerchantKey;
    private String paytmMerchantID;
    private String paytmTransactionURL;
    private ApiManager apiManager;
    private LinearLayout lCash;
    private LinearLayout lOnline;
    private ImageView mcashimage;
    private ImageView monlineimage;
    private TextView tCash;
    private TextView tOnline;
    private TextView roundedTimerTextView;
    private LinearLayout roundedTimerLayout;
    /**
     * Both are in seconds: the slot window starts at timeStamp and lasts timer seconds.
     */
    private Long timeStamp;
    private int timer;
    Handler handler = new Handler();
    /**
     * Gap between countdown ticks, and the delay before the first one.
     */
    int delay = 1000; //milliseconds
    private String paytmChecksumHash;
    private String paytmTxnID;
    /**
     * Bill number returned when points are blocked. The OTP resend, the release, the OTP
     * confirmation and the loyalty variant of addBooking all send it back.
     */
    private String loyaltyTransactionCode = null;
    /**
     * Formatted total text saved just before a loyalty discount replaces it, so editing the points
     * can put it back.
     */
    private String totalBeforeLoyalty;

    /**
     * Each tag routes an ApiManager reply in positiveResponse. The server method itself goes
     * separately as the "method" param in each request.
     */
    private static final String GET_ABVAILABLE_LOYALTY_POINTS = "easyRewardzGetAvailablePointsAction";
    private static final String BLOCK_LOYALTY_POINTS = "easyRewardzCheckRedemptionPointsAction";
    private static final String RESEND_LOYALTY_POINTS = "easyRewardzResendOtpAction";
    private static final String SUBMIT_LOYALTY_POINTS = "easyRewardzResendOtpAction";
    private static final String RELEASE_LOYALTY_POINTS = "easyRewardzReleaseRedemptionPointsAction";
    private static final String GET_ABVAILABLE_REEDEMEBALE_LOYALTY_POINTS = "getEasyRewardzPointsDetails";


    /**
     * Set from the redeemable-points reply. The cap that is actually enforced is maxLoyaltyPoints.
     */
    private Integer redeemableLoyaltyPoints = 0;
    /**
     * 1 only after an OTP confirmation succeeds and the loyalty discount is shown. It chooses
     * which addBooking variant runs and whether the unredeemed-points warning appears.
     */
    private Integer isOtpConfirmed = 0;
    private Runnable runnable;
    /**
     * Upper bound for the points entry, taken from the redeemable-points reply. While it is zero
     * or below, blockLoyaltyPoints refuses every amount.
     */
    private Integer maxLoyaltyPoints = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each create so a new screen never starts as though an OTP had been confirmed.
        isOtpConfirmed = 0;
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hiding title

        setContentView(R.layout.activity_booking_summary_detail);

        firebaseHelper = new FireBaseHelper(this);
        firebaseHelper.logPage("booking_summary");

        // Preferences and web services are built on the application context, not this activity.
        pref = new SharedPref(VcApplicationContext.getInstance());
        mRestWebservices = new RestWebServices(VcApplicationContext.getInstance());
        mDBQuery = new VcDatabaseQuery();

        setHeader();
        setFooter();
        // The service list must be non-null here, because the totals loop reads its size straight
        // away.
        mServiceModel = getIntent().getParcelableArrayListExtra("services_list");
        bookingDate = getIntent().getStringExtra("date");
        bookingTime = getIntent().getStringExtra("time");
        bookingAddressID = getIntent().getStringExtra("address");
        address_area_id = getIntent().getStringExtra("address_area");
        edit_booking = getIntent().getBooleanExtra("edit_booking", false);
        booking_id = getIntent().getStringExtra("booking_id");
        // When true, the fee string from preferences is shown and added after discounts in every
        // total computation.
        convience_fee = getIntent().getBooleanExtra("convience_fee", false);

        noteEditText = (EditText) findViewById(R.id.bookingSummaryNote);
        discountLayout = (LinearLayout) findViewById(R.id.firstBookingDiscountLayout);
        convienceFeeLayout = (LinearLayout) findViewById(R.id.convienceFeeLayout);
        lCash = (LinearLayout) findViewById(R.id.cashlayout);
        lOnline = (LinearLayout) findViewById(R.id.onlineLayout);

        discountText = (TextView) findViewById(R.id.bookingSummaryDetailfirstDiscount);
        convienceFeeText = (TextView) findViewById(R.id.bookingSummaryDetailConvienceFee);
        totalText = (TextView) findViewById(R.id.bookingSummaryDetailTotal);
        amountText = (TextView) findViewById(R.id.amount);
        loyaltyTextUse = (TextView) findViewById(R.id.loyaltyTextUse);
        editPoints = (TextView) findViewById(R.id.editPoints);
        submitOtpButton = (TextView) findViewById(R.id.submitOtpButton);
        resendOTPButton = (TextView) findViewById(R.id.resendOTPButton);
        loyaltyOtpLen = (LinearLayout) findViewById(R.id.loyaltyOtpLen);
        loyaltyPointLen = (LinearLayout) findViewById(R.id.loyaltyPointLen);
        redeemLen = (LinearLayout) findViewById(R.id.redeemLen);
        redeemButton = (TextView) findViewById(R.id.redeemButton);
        // One shared dialog serves all ApiManager calls. The request methods show it, and
        // positiveResponse or negativeResponse dismisses it.
        progressDialog = new ProgressDialog(this);
        cuoponRelView = (RelativeLayout) findViewById(R.id.cuoponRelView);
        couponApplyTextView = (TextView) findViewById(R.id.couponApplyTextView);

        couponEditText = (EditText) findViewById(R.id.couponEditText);

        loyaltyPointsEditText = (EditText) findViewById(R.id.loyaltyPointsEditText);

        otpLoyaltyEditText = (EditText) findViewById(R.id.otpLoyaltyEditText);

        useLoyaltyCb = (CheckBox) findViewById(R.id.useLoyaltyCb);

        // Ticking the box locks the coupon entry, so a coupon cannot be applied while loyalty
        // points are in play. Then the redeemable-points lookup runs.
        useLoyaltyCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (useLoyaltyCb.isChecked()) {
                    couponEditText.setEnabled(false);
                    couponEditText.setBackgroundColor(Color.TRANSPARENT);
                    couponApplyTextView.setClickable(false);
                    couponApplyTextView.setEnabled(false);
                    couponApplyTextView.setCursorVisible(false);
                    couponApplyTextView.setBackgroundColor(getColor(R.color.grey));
                    // The reply fills the points field, or unticks the box again when nothing is
                    // redeemable.
                    getAvailableReedemeblePoints(userInfo.getID());
                } else {
                    // Points blocked for an OTP (edit points is showing) are released as edit does.
                    if (editPoints.getVisibility() == View.VISIBLE) {
                        editPoints.performClick();
                    }
                    loyaltyPointLen.setVisibility(View.GONE);
                    redeemLen.setVisibility(View.GONE);
                    loyaltyOtpLen.setVisibility(View.GONE);
                    couponEditText.setEnabled(true);
                    couponEditText.setBackgroundColor(Color.WHITE);
                    couponApplyTextView.setClickable(true);
                    couponApplyTextView.setEnabled(true);
                    couponApplyTextView.setCursorVisible(true);
                    couponApplyTextView.setBackground(getDrawable(R.drawable.vc_color_list));

                }
            }
        });

        // Undoes a block. It unlocks the points entry, asks the server to release the held points
        // by loyaltyTransactionCode, hides the OTP row and re-arms the OTP controls for the next
        // attempt.
        editPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPoints.setVisibility(View.GONE);
                loyaltyPointsEditText.setEnabled(true);
                loyaltyPointsEditText.setBackgroundColor(Color.WHITE);
                redeemButton.setEnabled(true);
                redeemButton.setClickable(true);
                releaseLoyaltyPoints(userInfo.getID());
                loyaltyOtpLen.setVisibility(View.GONE);
                redeemButton.setBackground(getDrawable(R.drawable.vc_color_list));

                submitOtpButton.setEnabled(true);
                submitOtpButton.setBackground(getDrawable(R.drawable.vc_color_list));

                resendOTPButton.setEnabled(true);
                resendOTPButton.setBackground(getDrawable(R.drawable.vc_color_list));

                otpLoyaltyEditText.setEnabled(true);
                otpLoyaltyEditText.setBackgroundColor(Color.WHITE);
                otpLoyaltyEditText.setText("");

                // The released points no longer pay for any of the booking.
                if (isOtpConfirmed == 1) {
                    // totalDiscount never took in the loyalty amount, so formatting it again drops
                    // the loyalty part of the shown discount.
                    discountText.setText(new DecimalFormat("#,###,###").format(totalDiscount));
                    totalText.setText(totalBeforeLoyalty);
                }
                // Reset after the restore check, so the next booking is sent without loyalty
                // fields.
                isOtpConfirmed = 0;
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checks for empty text. blockLoyaltyPoints parses the entry and compares it
                // to the cap.
                if (loyaltyPointsEditText.getText() != null && !loyaltyPointsEditText.getText().toString().equalsIgnoreCase("")) {
                    blockLoyaltyPoints(userInfo.getID());
                } else {
                    Toast.makeText(BookingSummaryDetailActivity.this, "Please Enter number of loyalty points, you want to redeem", Toast.LENGTH_SHORT).show();
                }
            }
        });

        submitOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otpLoyaltyEditText.getText() != null && !otpLoyaltyEditText.getText().toString().equals("")) {
                    // The OTP controls are disabled before the request so it cannot be sent twice
                    // while pending. A failed reply leaves them disabled until edit points
                    // re-enables them.
                    submitOtpButton.setEnabled(false);
                    submitOtpButton.setBackgroundColor(getColor(R.color.grey));

                    resendOTPButton.setEnabled(false);
                    resendOTPButton.setBackgroundColor(getColor(R.color.grey));

                    otpLoyaltyEditText.setEnabled(false);
                    otpLoyaltyEditText.setBackgroundColor(Color.TRANSPARENT);

                    submitLoyaltyOTP(userInfo.getID());
                } else {
                    Toast.makeText(BookingSummaryDetailActivity.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resends the OTP for the same blocked transaction code, leaving the points entry
                // locked.
                resendOtpLoyalty(userInfo.getID());
            }
        });


        mcashimage = (ImageView) findViewById(R.id.cashimage);
        monlineimage = (ImageView) findViewById(R.id.onlineImage);
        // Both options start in the unhighlighted look, even though payselect starts at online.
        mcashimage.setBackgroundResource(R.drawable.cashvanity);
        monlineimage.setBackgroundResource(R.drawable.cardvanity);

        tCash = (TextView) findViewById(R.id.cashtext);
        tOnline = (TextView) findViewById(R.id.onlineText);
        tCash.setOnClickListener(this);
        tOnline.setOnClickListener(this);
        lCash.setOnClickListener(this);
        lOnline.setOnClickListener(this);


        // The stored user's ID is sent with every loyalty request, and the name, number and email
        // go to the payment providers.
        userInfo = mDBQuery.retreiveUser();
        String serviceString = "";
        int amount = 0;
        int currentIndividualRate, currentIndividualDiscount, currentNumOfPeople;
        // For example, services at 500 for 2 people with a 50 discount, and 300 for 1 with no
        // discount, give an amount of 1300 and a totalDiscount of 100.
        for (int i = 0; i < mServiceModel.size(); i++) {
            serviceString = serviceString.concat(mServiceModel.get(i).getServiceName() + "\n");
            currentIndividualRate = Integer.valueOf(mServiceModel.get(i).getPrice());
            currentNumOfPeople = Integer.valueOf(mServiceModel.get(i).getNumOfPeople());
            amount = amount + (currentIndividualRate * currentNumOfPeople);

            totalDiscount = totalDiscount + (Integer.valueOf(mServiceModel.get(i).getDiscount()) * Integer.valueOf(mServiceModel.get(i).getNumOfPeople()));

        }

        // The amount is stored unformatted here because getDiscountsAsyncTask parses it without
        // stripping commas. That task formats it only as its last step.
        amountText.setText(String.valueOf(amount));

        findViewById(R.id.couponApplyTextView).setOnClickListener(this);

        // When offline the discounts are never fetched, so the total text is not filled in by this
        // screen.
        if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
            new getDiscountsAsyncTask().execute(null, null, null);
        } else {
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
        }
        // The points lookup runs whatever the connectivity, and its reply shows or hides the
        // loyalty checkbox.
        getAvailablePoints(userInfo.getID());
    }

    /**
     * Drives the slot countdown from the stored start and length. Each run reposts itself every
     * delay ms until the window closes, then shows the expiry dialog and blocks booking.
     */
    private void setupTimer() {
        try {
            // Any parse failure, including a missing preference, gives a fresh 120-second window
            // starting now.
            timeStamp = Long.parseLong(pref.getTimeStamp());
            timer = Integer.parseInt(pref.getTimer());
        } catch (Exception e) {
            timeStamp = System.currentTimeMillis() / 1000;
            timer = 120;
        }

        runnable = new Runnable() {

            @Override
            public void run() {
                Long currentTimeStamp = System.currentTimeMillis() / 1000;
                // The views are looked up again on each tick, and the layout is made visible on
                // the first one.
                roundedTimerLayout = (LinearLayout) findViewById(R.id.rounded_timer_layout);
                roundedTimerTextView = (TextView) findViewById(R.id.roundedTimerTextView);
                roundedTimerLayout.setVisibility(View.VISIBLE);
                // For example, a timeStamp of 1000, a timer of 120 and a current time of 1045
                // leave 75 seconds, which show as "01:15".
                int timeRemaining = (int) ((timeStamp + timer) - currentTimeStamp);
                int minutes = timeRemaining / 60;
                int seconds = timeRemaining % 60;
                if (timeRemaining >= 0) {
                    // Pads single digits with a leading zero. 0 seconds left still counts as open,
                    // since only a negative remainder expires the slot.
                    roundedTimerTextView.setText((minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds));
                    // Each tick sets the footer to "Book", replacing the pay label setFooter gave
                    // it.
                    FooterButton.setText("Book");
                    handler.postDelayed(this, delay);
                    isBookingAllowed = true;
                } else {
                    // After expiry the task is removed instead of reposted, so the dialog appears
                    // once per expiry.
                    chooseTimerDialog();
                    isBookingAllowed = false;
                    handler.removeCallbacks(runnable);
                }
            }
        };
        // The first tick comes one delay after resume, and isBookingAllowed stays false until
        // then.
        handler.postDelayed(runnable, delay);

    }

    /**
     * Only the footer layout gets a listener here. The footerButton case in onClick is shared with
     * it.
     */
    private void setFooter() {
        FooterButton = (TextView) findViewById(R.id.footerButton);
        FooterButton.setVisibility(View.VISIBLE);
        FooterButton.setText(getString(R.string.pay_text));
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.common_footer_layout);
        footerLayout.setOnClickListener(this);

    }

    private void setHeader() {
        // Turns the header menu button into a back arrow, and onClick closes the screen for it.
        Button mMenuButton = (Button) findViewById(R.id.headerMenu);
        mMenuButton.setBackgroundResource(R.drawable.arrow_left);
        mMenuButton.setOnClickListener(this);
        // headerFirstButton is routed into onClick, where no case matches it, so it falls to
        // default.
        findViewById(R.id.headerFirstButton).setOnClickListener(this);
        TextView mHeaderText = (TextView) findViewById(R.id.headerText);
        ImageView mHeaderImage = (ImageView) findViewById(R.id.headerImage);
        mHeaderImage.setVisibility(View.GONE);
        mHeaderText.setText(getString(R.string.booking_summary_text));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerMenu:
                finish();
                break;
            case R.id.common_footer_layout:
            case R.id.footerButton:

                // Once the slot has expired, any footer tap shows the expiry dialog and books
                // nothing.
                if(!isBookingAllowed){
                    chooseTimerDialog();
                }else{

                    // The note is read at tap time into noteText, which AddBookingAsyncTask sends.
                    noteText = noteEditText.getText().toString();
                    switch (payselect) {

                        // cash
                        case 0:
                            if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                                // If the loyalty box is ticked but no OTP has been confirmed, the
                                // user is asked before booking without the points.
                                if(useLoyaltyCb.isChecked() && isOtpConfirmed==0){
                                    createAlertDialog();
                                }else{
                                    // "0" marks a cash booking. This uses the two-argument
                                    // constructor, which leaves mode null.
                                    new AddBookingAsyncTask(mServiceModel, "0").execute(null, null, null);
                                }

                            } else {
                                Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        // online
                        case 1:
                            // The online path checks connectivity only after a method is chosen in
                            // the chooser.
                            if(useLoyaltyCb.isChecked() && isOtpConfirmed==0){
                                createAlertDialog();
                            }else{
                                onlinePayDialog();
                            }
                            break;
                    }
                }
                break;

            case R.id.couponApplyTextView:
                // Any earlier coupon error is hidden before a new check or a removal.
                findViewById(R.id.couponErrorTextView).setVisibility(View.GONE);
                checkCoupon();
                break;
            case R.id.cashtext:
            case R.id.cashlayout:
                lCash.setBackgroundColor(ContextCompat.getColor(this, R.color.vanity_cube));
                tCash.setTextColor(ContextCompat.getColor(this, R.color.white));
                mcashimage.setBackgroundResource(R.drawable.cashwhite);
                lOnline.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tOnline.setTextColor(ContextCompat.getColor(this, R.color.vanity_cube));
                monlineimage.setBackgroundResource(R.drawable.cardvanity);
                // Choosing cash relabels the footer. Choosing online leaves the label as it is
                // until the next timer tick.
                FooterButton.setText(getString(R.string.book_text));
                payselect = 0;
                break;
            case R.id.onlineText:
            case R.id.onlineLayout:
                lOnline.setBackgroundColor(ContextCompat.getColor(this, R.color.vanity_cube));
                tOnline.setTextColor(ContextCompat.getColor(this, R.color.white));
                monlineimage.setBackgroundResource(R.drawable.cardwhite);
                lCash.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tCash.setTextColor(ContextCompat.getColor(this, R.color.vanity_cube));
                mcashimage.setBackgroundResource(R.drawable.cashvanity);
                payselect = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Shown when loyalty points were chosen but not confirmed by OTP. Continue books without them,
     * since isOtpConfirmed is still 0, and Redeem Points just closes the dialog so the redemption
     * can be finished. The dialog cannot be dismissed any other way.
     */
    public void createAlertDialog(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String msg = "You haven't successfully redeemed your VLCC Reward Club points yet. Do you want to continue anyway?";
        builder1.setMessage(msg);
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Chooses the same route the footer would have taken for the current
                        // payselect.
                        if (payselect == 0) {
                            new AddBookingAsyncTask(mServiceModel, "0").execute(null, null, null);
                        } else if (payselect == 1) {
                            onlinePayDialog();
                        }
                    }
                });

        builder1.setNegativeButton(
                "Redeem Points",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder1.create();
        dialog.show();


    }

    /**
     * Single-choice chooser for online payment. It is kept in the dialog field because the card,
     * wallet and Paytm result handlers dismiss it later.
     */
    public void onlinePayDialog() {


        builder = new AlertDialog.Builder(this);
        // The index picked maps to the mode string given to AddBookingAsyncTask: 0 to "Card", 1 to
        // the wallet mode and 2 to "Paytm".
        final String[] clients = {"Credit/Debit Card", "Mobikwik Wallet", "Paytm"};
        // With -1 nothing is preselected, and a tap acts at once without a confirm button.
        builder.setSingleChoiceItems(clients, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The slot is checked again because the chooser can stay open past expiry.
                if(!isBookingAllowed){
                    dialog.dismiss();
                    Toast.makeText(BookingSummaryDetailActivity.this, "Please select the time slot again to continue.", Toast.LENGTH_SHORT).show();
                }else{
                    switch (which) {
                        case 0:
                            if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                                new AddBookingAsyncTask(mServiceModel, "1", "Card").execute(null, null, null);
                            } else {
                                Toast.makeText(BookingSummaryDetailActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 1:
                            if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                                new AddBookingAsyncTask(mServiceModel, "1", "Mobikwik").execute(null, null, null);
                            } else {
                                Toast.makeText(BookingSummaryDetailActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 2:
                            if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                                new AddBookingAsyncTask(mServiceModel, "1", "Paytm").execute(null, null, null);
                            } else {
                                Toast.makeText(BookingSummaryDetailActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        builder.setTitle("Choose a payment method");
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the wallet payment page that AddBookingAsyncTask launches.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent bookIntent = new Intent(this, BookingConfirmationActivity.class);
                // On success the booking id comes back in the result intent and replaces
                // booking_id before the confirmation screen opens.
                booking_id = data.getStringExtra("booking_id");
                pref.clearCartData();
                bookIntent.putExtra("booking_id", booking_id);
                startActivity(bookIntent);
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                // A cancelled wallet payment is reported as failed: "-1" as the payment id, with
                // failure code "0", against the bookingId field.
                confirmBooking("-1", "Payment cancelled", "0");
                dialog.dismiss();
            }
        }


    }

    /**
     * The apply or remove button's text is its state. "apply" in any case starts a server check,
     * and any other text removes the applied coupon.
     */
    private void checkCoupon() {
        String couponType = ((TextView) findViewById(R.id.couponApplyTextView)).getText().toString();
        String couponText = ((EditText) findViewById(R.id.couponEditText)).getText().toString();
        // Commas are stripped from the amount because getDiscountsAsyncTask may already have
        // formatted it. A new booking sends "0" as its booking id.
        if (couponType.equalsIgnoreCase("apply")) {
            if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                if (edit_booking)
                    new checkCouponsAsyncTask(couponText, amountText.getText().toString().replace(",", ""), booking_id).execute(null, null, null);
                else
                    new checkCouponsAsyncTask(couponText, amountText.getText().toString().replace(",", ""), "0").execute(null, null, null);
            } else {
                Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
            }
        } else {
            // The coupon fields are reset before calculateAmountWithReferral, whose subtraction of
            // coupon_amount then takes away nothing.
            coupon_id = "0";
            coupon_amount = "0";
            findViewById(R.id.couponDiscountLayout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.couponApplyTextView)).setText(getString(R.string.apply_text));
            findViewById(R.id.couponApplyTextView).setEnabled(true);
            findViewById(R.id.couponEditText).setEnabled(true);
            calculateAmountWithReferral();
        }
    }

    /**
     * Rebuilds the discount after a coupon is removed. It adds the first-booking and referral
     * discounts back on top of what addCouponDiscount left and caps the result at the service
     * amount. For example, with a per-service discount of 100, both other discounts 0 and an
     * amount of 1300, the discount is 100 and the total 1200 before any fee.
     */
    private void calculateAmountWithReferral() {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        totalDiscount = totalDiscount + Integer.valueOf(firstBookingDiscount) + Integer.valueOf(referralDiscount) - Integer.valueOf(coupon_amount);


        int serviceAmount = Integer.valueOf(amountText.getText().toString().replace(",", ""));
        // Capping the discount at the amount keeps the total from going below zero before the fee
        // is added.
        if (totalDiscount >= serviceAmount) {
            totalDiscount = serviceAmount;
        }

        int total = (serviceAmount - totalDiscount);


        if (convience_fee) {
            convienceFeeLayout.setVisibility(View.VISIBLE);
            convienceFeeText.setText(pref.getConvienceFee());
            total += Integer.valueOf(pref.getConvienceFee());
        } else {
            convienceFeeLayout.setVisibility(View.GONE);

        }
        // The discount row is always shown here, even when the discount is zero.
        discountLayout.setVisibility(View.VISIBLE);
        discountText.setText(formatter.format(totalDiscount));
        totalText.setText(formatter.format(total));
    }



    /**
     * Applies a coupon amount the server accepted. totalDiscount first drops the first-booking and
     * referral parts, and the coupon is capped so the pre-fee total cannot go negative.
     */
    private void addCouponDiscount(String couponAmount) {


        DecimalFormat formatter = new DecimalFormat("#,###,###");
        int serviceAmount = Integer.valueOf(amountText.getText().toString().replace(",", ""));
        totalDiscount = totalDiscount - (Integer.valueOf(firstBookingDiscount) + Integer.valueOf(referralDiscount));
        int total;
        int couponDiscount;
        couponDiscount = Integer.valueOf(couponAmount);
        // For example, with an amount of 1300 and a discount of 100, a coupon of 150 gives a total
        // of 1050. A coupon of 1250 reaches the amount, so it is cut to 1200 and the total becomes
        // 0.
        if (totalDiscount + couponDiscount >= serviceAmount) {
            couponDiscount = serviceAmount - totalDiscount;
            total = 0;
        } else {
            total = (serviceAmount - totalDiscount) - couponDiscount;
        }

        // The general discount row shows only when something besides the coupon is left.
        if (totalDiscount > 0) {
            discountLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        if (convience_fee) {
            convienceFeeLayout.setVisibility(View.VISIBLE);
            convienceFeeText.setText(pref.getConvienceFee());
            total += Integer.valueOf(pref.getConvienceFee());
        } else {
            convienceFeeLayout.setVisibility(View.GONE);

        }

        ((TextView) findViewById(R.id.bookingSummaryDetailcouponDiscount)).setText(formatter.format(couponDiscount));
        discountText.setText(formatter.format(totalDiscount));
        totalText.setText(formatter.format(total));
        // The amount is re-set in formatted form, so later readers must strip commas.
        amountText.setText(formatter.format(serviceAmount));
    }



    /**
     * Shows a confirmed loyalty redemption. The server's amount after loyalty becomes the total as
     * it is, without recomputing it, and the shown discount is the loyalty amount plus
     * totalDiscount. For example, a discount of 100, a loyalty amount of 250 and a server total of
     * 950 show a discount of 350 and a total of 950.
     */
    private void addLoyaltyDiscount(String loyaltyDiscount, String amountAfterLoyaltyDiscount) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        int serviceAmount = Integer.valueOf(amountText.getText().toString().replace(",", ""));
        Integer discount = Integer.parseInt(loyaltyDiscount);
        Integer totalDisc = discount + totalDiscount;
        discountText.setText(formatter.format(totalDisc));
        Integer total = Integer.parseInt(amountAfterLoyaltyDiscount);
        // The previous total text must be saved before it is overwritten, since edit points
        // restores it from totalBeforeLoyalty.
        totalBeforeLoyalty = totalText.getText().toString();
        totalText.setText(formatter.format(total));
        amountText.setText(formatter.format(serviceAmount));
        // From here on AddBookingAsyncTask sends the loyalty variant of addBooking.
        isOtpConfirmed=1;
    }


    /**
     * First of the three Paytm steps. It fills paramMap with the order details and asks the
     * backend for a checksum. The reply goes to positiveResponse under
     * BOOKING_SUMMARY_DETAIL_PAGE, and positiveResponse calls completePayTmTransaction.
     */
    public void startPaytmTransaction(String bookingId, String customerId, String userEmail, String userNumber, int total) {
        paytmMerchantID             = "YOUR_PAYTM_MERCHANT_ID";
        paytmMerchantKey            = "YOUR_PAYTM_MERCHANT_KEY";
        paytmIndustryTypeID         = "Retail109";
        paytmChannelID              = "WAP";
        paytmWebsite                = "YOUR_PAYTM_WEBSITE";
        paytmTransactionURL         = "https://secure.paytm.in/oltp-web/processTransaction";
        // The callback URL carries the booking id as ORDER_ID, matching the ORDER_ID param.
        paytmCallbackURL            = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + bookingId;

        paytmUserEmail              = userEmail;
        paytmUserMobile             = userNumber;

        // The amount is a whole-rupee integer taken from the shown total. For example, 1049
        // becomes "1049".
        String transactionAmount = String.valueOf(total);

        if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
            paramMap = new HashMap<String, String>();
            paramMap.put("MID",paytmMerchantID);
            paramMap.put("ORDER_ID", bookingId);
            paramMap.put("CUST_ID", customerId);
            paramMap.put("INDUSTRY_TYPE_ID", paytmIndustryTypeID);
            paramMap.put("CHANNEL_ID", paytmChannelID);
            paramMap.put("TXN_AMOUNT", transactionAmount);
            paramMap.put("WEBSITE", paytmWebsite);
            paramMap.put("CALLBACK_URL" ,paytmCallbackURL);
            paramMap.put("TEST_MODE", "true");
            paramMap.put("PAYTM_MERCHANT_KEY", paytmMerchantKey);

            apiManager = new ApiManager(this, this);
            apiManager.doJsonParsing(true);
            apiManager.setClassTypeForJson(PaytmChecksumResponse.class);
            apiManager.getStringPostResponse(BOOKING_SUMMARY_DETAIL_PAGE, "https://booking.example/api/v1/getpaytmchecksum", paramMap);

        } else {
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step, run once the checksum arrives. TEST_MODE is taken out of the map and the
     * checksum added before the order is built, then the production gateway opens its payment
     * screen.
     */
    private void completePayTmTransaction(String paytmChecksumHash) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        paramMap.remove("TEST_MODE");
        paramMap.put("CHECKSUMHASH" ,paytmChecksumHash);
        PaytmOrder Order = new PaytmOrder(paramMap);
        Service.initialize(Order, null);
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Toast.makeText(getBaseContext(), "Payment Transaction Failed " , Toast.LENGTH_LONG).show();
            }
            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Log.d("LOG", "Payment Transaction : " + inResponse);
                // After a success the map is cut down to MID, ORDER_ID and PAYTM_MERCHANT_KEY,
                // TEST_MODE is put back, and the status check follows. The booking is confirmed
                // only when that check succeeds.
                if (inResponse.getString("STATUS").equals("TXN_SUCCESS")) {
                    paramMap.remove("CUST_ID");
                    paramMap.remove("INDUSTRY_TYPE_ID");
                    paramMap.remove("CHANNEL_ID");
                    paramMap.remove("TXN_AMOUNT");
                    paramMap.remove("WEBSITE");
                    paramMap.remove("CALLBACK_URL");
                    paramMap.remove("CHECKSUMHASH");
                    paramMap.put("TEST_MODE", "true");
                    getPaytmTransactionStatus(paramMap);
                } else {
                    Toast.makeText(getBaseContext(), "Payment Transaction Failed, Please Try Again" , Toast.LENGTH_LONG).show();
                    // Any other status is reported as a failed payment, carrying the gateway's
                    // message and code.
                    confirmBooking("-1", inResponse.getString("RESPMSG"), inResponse.getString("RESPCODE"));
                }
            }
            @Override
            public void networkNotAvailable() {
                // These remaining callbacks only toast or log. The booking is not confirmed or
                // marked failed, so the screen stays open.
                Toast.makeText(getBaseContext(), "Payment Transaction Failed " , Toast.LENGTH_LONG).show();
            }
            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
            }
            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
            }
            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(getBaseContext(), "Payment Transaction Failed " , Toast.LENGTH_LONG).show();
            }
            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(getBaseContext(), "Payment Transaction Failed " , Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Third step. It posts the reduced map for a status check. positiveResponse handles the reply
     * as a PaytmTransactionStatusResponse and confirms the booking with its TXNID.
     */
    private void getPaytmTransactionStatus(HashMap<String, String> paramMap) {
        if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
            apiManager = new ApiManager(this, this);
            apiManager.doJsonParsing(true);
            apiManager.setClassTypeForJson(PaytmTransactionStatusResponse.class);
            apiManager.getStringPostResponse(BOOKING_SUMMARY_DETAIL_PAGE, "https://booking.example/api/v1/gettransactionstatus", paramMap);
        } else {
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true if the text parses as a JSON object or as a JSON array. For example, "[1]"
     * fails as an object but passes as an array, while "abc" fails both.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // not an object, it may still be a valid array
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks transaction status through RestWebServices instead of ApiManager. A result of "1"
     * carries the status JSON in its second slot. The task's own progress dialog hides the
     * activity's one.
     */
    class PaytmTransactionStatusAsyncTask extends AsyncTask<Void, Void, String[]> {
        ProgressDialog progressDialog;
        private Map<String, String> paramMap;

        public PaytmTransactionStatusAsyncTask(Map<String, String> paramMap) {
            this.paramMap = paramMap;
            progressDialog = new ProgressDialog(BookingSummaryDetailActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Verifying Transaction");
            progressDialog.show();
        }


        @Override
        protected String[] doInBackground(Void... url) {
            return mRestWebservices.getPaytmTransactionStatus(paramMap);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On success the cart is cleared and the chooser closed before the TXNID is read.
                // A bad JSON or a missing TXNID lands in the catch and is only logged.
                if (result[0].equalsIgnoreCase("1")) {
                    paytmTxnStatusResponse = result[1];
                    pref.clearCartData();
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(paytmTxnStatusResponse);
                    paytmTxnID = jsonObject.getString("TXNID");
                    confirmBooking(bookingId, paytmTxnID, "", "");
                } else {
                    Toast.makeText(BookingSummaryDetailActivity.this, "An error occurred while verifying transaction, please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "<<Exception on BookingSummaryDetailActivity>>" + e.getMessage());
            }

        }
    }


    /**
     * Sends the coupon code, the comma-free bill amount, the booking id ("0" for a new booking)
     * and the services for server validation.
     */
    class checkCouponsAsyncTask extends AsyncTask<Void, Void, Bundle> {
        ProgressDialog progressDialog;
        String coupon;
        String billAmount;
        String booking_id;

        public checkCouponsAsyncTask(String coupon, String billAmount, String booking_id) {
            this.coupon = coupon;
            this.billAmount = billAmount;
            this.booking_id = booking_id;
            progressDialog = new ProgressDialog(BookingSummaryDetailActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Verifying Coupon");
            progressDialog.show();
        }

        @Override
        protected Bundle doInBackground(Void... url) {
            return mRestWebservices.checkCoupon(coupon, billAmount, booking_id, mServiceModel);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (result != null) {
                    // Only a "success" flag of true applies the coupon. A null bundle changes
                    // nothing on screen.
                    if (result.getBoolean("success", false)) {
                        findViewById(R.id.couponDiscountLayout).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.bookingSummaryDetailcouponDiscount)).setText(result.getString("coupon_amount", "0"));
                        ((TextView) findViewById(R.id.couponApplyTextView)).setText(R.string.remove_text);

                        findViewById(R.id.couponEditText).setEnabled(false);

                        // addCouponDiscount works from its argument alone, so the coupon fields
                        // can be stored after it.
                        addCouponDiscount(result.getString("coupon_amount", "0"));

                        coupon_id = result.getString("coupon_id", "0");
                        coupon_amount = result.getString("coupon_amount", "0");
                    } else {
                        ((TextView) findViewById(R.id.couponErrorTextView)).setText(result.getString("error", "Something went wrong2"));
                        findViewById(R.id.couponErrorTextView).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "<<Exception Checking Coupon>>" + e.getMessage());
            }
        }
    }

    /**
     * Creates a new booking or edits the given one. pay is "0" for cash and "1" for online. mode
     * is set only by the three-argument constructor that the online chooser uses.
     */
    class AddBookingAsyncTask extends AsyncTask<Void, Void, String[]> {
        ProgressDialog progressDialog;

        ArrayList<ServiceModel> serviceList;
        String pay;
        String mode;

        public AddBookingAsyncTask(ArrayList<ServiceModel> pServiceList, String pay) {
            serviceList = pServiceList;
            this.pay = pay;
            progressDialog = new ProgressDialog(BookingSummaryDetailActivity.this);
        }

        public AddBookingAsyncTask(ArrayList<ServiceModel> pServiceList, String pay, String mode) {
            serviceList = pServiceList;
            this.pay = pay;
            this.mode = mode;
            progressDialog = new ProgressDialog(BookingSummaryDetailActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Booking");
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(Void... url) {
            // Stays as a failure if an edit has no booking id or a new booking has no services.
            String[] successResultArray = new String[]{"0", "Unknown reasons!"};
            if (edit_booking) {
                if (booking_id != null) {
                    // An edit sends neither the convenience-fee flag nor any loyalty fields.
                    successResultArray = mRestWebservices.editBooking(booking_id, bookingAddressID, address_area_id, bookingDate,
                            bookingTime, firstBookingDiscount,
                            referralDiscount, noteText, "1", serviceList, pay,
                            coupon_id, coupon_amount);
                }
            } else {
                if(serviceList.size()>0){
                    // Which addBooking variant runs depends on isOtpConfirmed. The confirmed one
                    // adds "1", the blocked transaction code and the OTP text from the entry
                    // field. The other sends three empty strings.
                    if (isOtpConfirmed==0){
                        successResultArray = mRestWebservices.addBooking(bookingAddressID, address_area_id, bookingDate,
                                bookingTime,
                                firstBookingDiscount, convience_fee, referralDiscount, noteText, "1", serviceList,
                                pay, coupon_id, coupon_amount, serviceList.get(0).getServiceCategoryId(),
                                pref.getTxnId(), pref.getStaffId(), "", "", "");
                    } else if(isOtpConfirmed==1){
                        successResultArray = mRestWebservices.addBooking(bookingAddressID, address_area_id, bookingDate,
                                bookingTime,
                                firstBookingDiscount, convience_fee, referralDiscount, noteText, "1", serviceList,
                                pay, coupon_id, coupon_amount, serviceList.get(0).getServiceCategoryId(),
                                pref.getTxnId(), pref.getStaffId(), "1", loyaltyTransactionCode, otpLoyaltyEditText.getText().toString());
                    }
                }
            }
            return successResultArray;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // "1" in the first slot means success, and the second slot then holds the new
                // booking id. On failure it holds the reason.
                if (result[0].equalsIgnoreCase("1")) {

                    bookingId = result[1];

                    // The amount charged is whatever total the discount steps last displayed, with
                    // its commas stripped.
                    int total = Integer.valueOf(totalText.getText().toString().replace(",", ""));
                    String userName = userInfo.getName();
                    String userNumber = userInfo.getNumber();
                    String userEmail = userInfo.getEmail();
                    String userId = userInfo.getID();
                    // A cash booking or a zero total skips payment and goes straight to
                    // confirmation. This check also runs before the switch, so a cash booking's
                    // null mode never reaches it.
                    if ((payselect == 0) || (total == 0)) {
                        callConfirmationActivity(booking_id);
                    } else {
                        switch(mode){
                            case "Card":
                                startPaymentModelForCard(bookingId, total, userName, userNumber, userEmail);
                                break;

                            case "Mobikwik":
                                // The wallet page is opened for request code 1, which
                                // onActivityResult matches.
                                String url = "https://booking.example//order/details/pay?bookingId=" + bookingId + "&selectedWallet=mobikwik";
                                Intent  onlinePayIntent = new Intent(BookingSummaryDetailActivity.this, OnlinePaymentActivity.class);
                                onlinePayIntent.putExtra("url", url);
                                onlinePayIntent.putExtra("booking_id", bookingId);
                                startActivityForResult(onlinePayIntent, 1);
                                break;

                            case "Paytm":
                                startPaytmTransaction(bookingId, userId, userEmail, userNumber, total);
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    String lReason = result[1];
                    // A non-null booking_id chooses the edit wording, even for a new booking whose
                    // intent carried that extra.
                    if (booking_id != null) {
                        Toast.makeText(BookingSummaryDetailActivity.this, "Edit booking failed, because : " + lReason, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BookingSummaryDetailActivity.this, "Booking failed, because : " + lReason, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "<<Exception on BookingSummaryDetailActivity>>" + e.getMessage());
            }
        }

        /**
         * Clears the cart and opens the confirmation screen with the outer bookingId. The edit
         * flag is added only when the argument is non-null.
         */
        protected void callConfirmationActivity(String booking_id) {
            Intent bookIntent = new Intent(BookingSummaryDetailActivity.this, BookingConfirmationActivity.class);
            if (booking_id != null) bookIntent.putExtra("edit_booking", true);
            pref.clearCartData();
            bookIntent.putExtra("booking_id", bookingId);
            startActivity(bookIntent);
            finish();
        }
    }

    /**
     * Fetches the first-booking and referral discounts, or the stored ones when editing. It adds
     * them to totalDiscount and draws the first full total.
     */
    class getDiscountsAsyncTask extends AsyncTask<Void, Void, String[]> {
        ProgressDialog progressDialog = new ProgressDialog(BookingSummaryDetailActivity.this);

        public getDiscountsAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Fetching Discounts");
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(Void... url) {
            String[] result;
            if (edit_booking) {
                result = mRestWebservices.getUserDiscountEdit(booking_id);
            } else {
                result = mRestWebservices.getUserDiscountDetails();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A null result throws here and is only logged by the catch, leaving the total
                // unset.
                if (result.length != 0) {
                    firstBookingDiscount = result[0];
                    referralDiscount = result[1];

                    // Negative discounts from the server are treated as none.
                    if (Integer.valueOf(firstBookingDiscount) < 0)
                        firstBookingDiscount = "0";
                    if (Integer.valueOf(referralDiscount) < 0)
                        referralDiscount = "0";

                    DecimalFormat formatter = new DecimalFormat("#,###,###");

                    // For example, with a per-service discount of 100, a first-booking discount of
                    // 200, a referral discount of 0 and an amount of 1300, the discount is 300.
                    // The total is 1000, or 1049 with a fee of "49".
                    totalDiscount = totalDiscount + (Integer.valueOf(firstBookingDiscount) + Integer.valueOf(referralDiscount));
                    // The amount text is parsed raw here, which relies on it still being
                    // unformatted from onCreate. It is formatted only at the end of this method.
                    if (totalDiscount >= Integer.valueOf(amountText.getText().toString())) {
                        totalDiscount = Integer.valueOf(amountText.getText().toString());
                    }
                    int total = (Integer.valueOf(amountText.getText().toString()) - totalDiscount);

                    // With no discount the row keeps the visibility it has in the layout.
                    if (totalDiscount > 0) {
                        discountLayout.setVisibility(View.VISIBLE);
                        discountText.setText(formatter.format(totalDiscount));
                    }

                    if (convience_fee) {
                        convienceFeeLayout.setVisibility(View.VISIBLE);
                        convienceFeeText.setText(pref.getConvienceFee());
                        total += Integer.valueOf(pref.getConvienceFee());
                    } else {
                        convienceFeeLayout.setVisibility(View.GONE);

                    }
                    totalText.setText(formatter.format(total));
                    String lAmountString = formatter.format(Integer.valueOf(amountText.getText().toString()));
                    amountText.setText(lAmountString);
                } else {
                    Toast.makeText(BookingSummaryDetailActivity.this, "We have no discounts right now!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "<<Exception on Fetching Discounts>>" + e.getMessage());
            }
        }
    }

    /**
     * Raw-string replies are handled only for the available-points tag. Every reply, handled or
     * not, dismisses the shared progress dialog.
     */
    @Override
    public void positiveResponse(String TAG, String response) {

        // == compares references, so it matches only when the tag handed back is the same constant
        // object passed with the request.
        if(TAG == GET_ABVAILABLE_LOYALTY_POINTS){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("ReturnMessage").equalsIgnoreCase("Success.")) {
                    useLoyaltyCb.setVisibility(View.VISIBLE);
                    String popints = jsonObject.getString("AvailablePoints");
                    useLoyaltyCb.setText("Use your " + popints + " EasyRewardz loyalty points");
                } else {
                    useLoyaltyCb.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Object replies are told apart by tag and by runtime type. Both Paytm steps share one tag and
     * differ only in the response class.
     */
    @Override
    public void positiveResponse(String TAG, Object responseObj) {
        if ((TAG == BOOKING_SUMMARY_DETAIL_PAGE) && (responseObj instanceof PaytmChecksumResponse)) {
            PaytmChecksumResponse paytmChecksumResponse = (PaytmChecksumResponse) responseObj;
            // A success flag of 1 moves on to the gateway. Anything else stops with a toast, and
            // paramMap keeps its TEST_MODE entry.
            if(paytmChecksumResponse.getResponsedata().isSuccess() == 1) {
                completePayTmTransaction(paytmChecksumResponse.getResponsedata().getChecksum());
            } else {
                Toast.makeText(this, "Error: Checksum generation failed, Please try again", Toast.LENGTH_SHORT).show();
            }
        } else if ((TAG == BOOKING_SUMMARY_DETAIL_PAGE) && (responseObj instanceof PaytmTransactionStatusResponse)) {
            PaytmTransactionStatusResponse paytmTransactionStatusResponse = (PaytmTransactionStatusResponse) responseObj;
            // Success clears the cart, closes the chooser and confirms the booking with the
            // gateway's TXNID.
            if(paytmTransactionStatusResponse.getResponsedata().isSuccess() == 1) {
                pref.clearCartData();
                dialog.dismiss();
                paytmTxnID = paytmTransactionStatusResponse.getResponsedata().getResponse().getTXNID();
                confirmBooking(bookingId, paytmTxnID, "", "");
            } else {
                Toast.makeText(this, "Error: Transaction verification failed, Please try again", Toast.LENGTH_SHORT).show();
            }
        } else if ((TAG == GET_ABVAILABLE_REEDEMEBALE_LOYALTY_POINTS) && (responseObj instanceof ReedemableLoyaltyPointsResponse)) {
            ReedemableLoyaltyPointsResponse reedemableLoyaltyPointsResponse = (ReedemableLoyaltyPointsResponse) responseObj;

            if(reedemableLoyaltyPointsResponse.getResponsedata().isSuccess() == 1) {
                this.redeemableLoyaltyPoints = reedemableLoyaltyPointsResponse.getResponsedata().getResult().getPointsRedeemable();
                // When nothing is redeemable, everything that ticking the box did is undone,
                // including unticking it and unlocking the coupon entry.
                if (redeemableLoyaltyPoints<=0){
                    Toast.makeText(this, "Your redeemable points 0", Toast.LENGTH_SHORT).show();
                    loyaltyPointLen.setVisibility(View.GONE);
                    redeemLen.setVisibility(View.GONE);
                    loyaltyOtpLen.setVisibility(View.GONE);
                    useLoyaltyCb.setChecked(false);

                    couponEditText.setFocusable(true);
                    couponEditText.setEnabled(true);
                    couponEditText.setCursorVisible(true);
                    couponEditText.setBackgroundColor(Color.WHITE);
                    couponApplyTextView.setClickable(true);
                    couponApplyTextView.setEnabled(true);
                    couponApplyTextView.setCursorVisible(true);
                    couponApplyTextView.setBackground(getDrawable(R.drawable.vc_color_list));
                } else {
                    // The entry is prefilled with the maximum redeemable points, and the same
                    // value becomes the cap blockLoyaltyPoints enforces.
                    loyaltyPointsEditText.setText("" + reedemableLoyaltyPointsResponse.getResponsedata().getResult().getPointsRedeemable());
                    loyaltyTextUse.setText("of " + reedemableLoyaltyPointsResponse.getResponsedata().getResult().getAvailablePoints() + " redeemable points of this booking");
                    loyaltyPointLen.setVisibility(View.VISIBLE);
                    redeemLen.setVisibility(View.VISIBLE);
                    maxLoyaltyPoints = reedemableLoyaltyPointsResponse.getResponsedata().getResult().getPointsRedeemable();
                }
            }

        } else if ((TAG == GET_ABVAILABLE_LOYALTY_POINTS) && (responseObj instanceof AbvailablePointsResponse)) {
            AbvailablePointsResponse abvailablePointsResponse = (AbvailablePointsResponse) responseObj;

            if(abvailablePointsResponse.getReturnMessage().equalsIgnoreCase("Success.")) {
                useLoyaltyCb.setVisibility(View.VISIBLE);
                useLoyaltyCb.setText("Use your "+abvailablePointsResponse.getAvailablePoints()+ " VLCC Reward Club points");
            } else {
                useLoyaltyCb.setVisibility(View.GONE);
            }

        } else if ((TAG == BLOCK_LOYALTY_POINTS) && (responseObj instanceof BlockLoyaltyPoints)) {
            BlockLoyaltyPoints blockLoyaltyPoints = (BlockLoyaltyPoints) responseObj;
            // A successful block stores the bill number as the transaction code, locks the points
            // entry, shows edit and the OTP row, and greys out redeem.
            if(blockLoyaltyPoints.getReturnMessage().equalsIgnoreCase("Success.")) {
                loyaltyOtpLen.setVisibility(View.VISIBLE);
                loyaltyTransactionCode = blockLoyaltyPoints.getBillNo();
                loyaltyPointsEditText.setEnabled(false);
                loyaltyPointsEditText.setBackgroundColor(Color.TRANSPARENT);
                editPoints.setVisibility(View.VISIBLE);
                redeemButton.setEnabled(false);
                redeemButton.setBackgroundColor(getColor(R.color.grey));
                redeemButton.setClickable(false);
                Toast.makeText(this, "Otp sent successfully to registered mobile number", Toast.LENGTH_SHORT).show();
            } else {
                // A failed block puts the entry back in its editable state so another amount can
                // be tried.
                loyaltyOtpLen.setVisibility(View.GONE);
                loyaltyPointsEditText.setEnabled(true);
                loyaltyPointsEditText.setBackgroundColor(Color.WHITE);
                editPoints.setVisibility(View.GONE);
                redeemButton.setEnabled(true);
                redeemButton.setClickable(true);
                redeemButton.setBackground(getDrawable(R.drawable.vc_color_list));
                Toast.makeText(this, "Something went wrong! Please try later", Toast.LENGTH_SHORT).show();
            }

        }  else if ((TAG == RELEASE_LOYALTY_POINTS) && (responseObj instanceof ReleaseLoyaltyPointsResponse)) {
            ReleaseLoyaltyPointsResponse releaseLoyaltyPointsResponse = (ReleaseLoyaltyPointsResponse) responseObj;
            // After a release the loyalty checkbox is shown again.
            if(releaseLoyaltyPointsResponse.getReturnMessage().equalsIgnoreCase("Success.")) {
                useLoyaltyCb.setVisibility(View.VISIBLE);
            }
        } else if ((TAG == RESEND_LOYALTY_POINTS) && (responseObj instanceof ResendOtpLoyalty)) {
            ResendOtpLoyalty resendOtpLoyalty = (ResendOtpLoyalty) responseObj;
            if(resendOtpLoyalty.getReturnMessage().equalsIgnoreCase("Success.")) {
                Toast.makeText(this, "OTP sent successfully.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Something went wrong! Please try later", Toast.LENGTH_SHORT).show();
            }
        } else if ((TAG == RESEND_LOYALTY_POINTS) && (responseObj instanceof SubmitOtpLoyalty)) {
            // OTP confirmation is sent under the same tag as resend; told apart by the response type
            SubmitOtpLoyalty submitOtpLoyalty = (SubmitOtpLoyalty) responseObj;
            if(submitOtpLoyalty.getReturnMessage().equalsIgnoreCase("Success.")) {
                Toast.makeText(this, "EasyRewardz points Redeemed  successfully.", Toast.LENGTH_SHORT).show();
                // The discount and the post-loyalty amount come as strings and are parsed in
                // addLoyaltyDiscount.
                addLoyaltyDiscount(submitOtpLoyalty.getLoyaltyDiscount(), submitOtpLoyalty.getBillAmountAfterLoyalty());
            } else {
                // A rejected OTP leaves the booking in its no-loyalty state. The OTP controls stay
                // disabled until edit points re-enables them.
                isOtpConfirmed = 0;
                Toast.makeText(this, "Something went wrong! Please try later", Toast.LENGTH_SHORT).show();
            }
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Failures are printed and the dialog dismissed. Any controls the request disabled stay as
     * they were.
     */
    @Override
    public void negativeResponse(String TAG, String errorResponse) {
        System.out.print(errorResponse);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The card order id is a fixed prefix followed by the booking id, and the amount is the shown
     * total.
     */
    public void startPaymentModelForCard(String bookingId, int total, String userName, String userNumber, String userEmail) {
        PaymentModel paymentModel = new PaymentModel("BEAUTYHOME00" + bookingId, String.valueOf(total), userName, userNumber, userEmail, "BeautyHome Services");
        startPayment(paymentModel);
    }

    /**
     * Opens the Checkout card form with the key, the display options and the customer prefill. Any
     * error in building the options or opening the form is shown as a toast.
     */
    public void startPayment(PaymentModel paymentModel) {

        final Checkout co = new Checkout();
        co.setPublicKey("YOUR_RAZORPAY_KEY_ID");

        try {
            JSONObject options = new JSONObject("{" +
                    "name: 'BeautyHome'," +
                    "description: 'Cart'," +
                    "image: ''," +
                    "currency: 'INR'}");

            // Checkout takes the amount in the currency's smallest unit, so rupees are multiplied
            // by 100. For example, 1049 becomes "104900".
            options.put("amount", String.valueOf(Integer.parseInt(paymentModel.getAmount()) * 100));

            // This replaces the fixed display name from the base options with the customer's first
            // name.
            options.put("name", paymentModel.getFirstname());
            options.put("prefill", new JSONObject()
                    .put("email", paymentModel.getEmail())
                    .put("contact", paymentModel.getPhone())
            );
            options.put("theme", new JSONObject("{color: '#FA8072'}"));

            co.open(this, options);

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Confirms the booking by the bookingId field, with the card payment id and empty failure
     * fields.
     */
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            Log.d("Payment Success: " , razorpayPaymentID);
            confirmBooking(razorpayPaymentID, "", "");
        } catch (Exception e) {
            Log.e("com.merchant", e.getMessage(), e);
        }
    }

    /**
     * "-1" marks the payment as failed for ConfirmBookingAsyncTask. The integer error code is sent
     * as text, and the chooser is closed.
     */
    public void onPaymentError(int code, String response) {
        try {
            Log.d("Payment Failed: " , response);
            confirmBooking("-1", response, String.valueOf(code));
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("com.merchant", e.getMessage(), e);
        }
    }

    /**
     * Reads the bookingId field, for the card callbacks and the cancelled wallet payment.
     */
    private void confirmBooking(String paymentId, String failureResponse, String failureCode) {

        new ConfirmBookingAsyncTask(bookingId, paymentId, failureResponse, failureCode).execute();
    }

    /**
     * Takes the booking id explicitly, as the Paytm paths do.
     */
    private void confirmBooking(String bookingId, String paymentId, String failureResponse, String failureCode) {

        new ConfirmBookingAsyncTask(bookingId, paymentId, failureResponse, failureCode).execute();
    }

    /**
     * Reports a payment outcome to the server, then always opens the confirmation screen, whatever
     * the server replied.
     */
    private class ConfirmBookingAsyncTask extends AsyncTask<Void, Void, String[]> {
        ProgressDialog progressDialog = new ProgressDialog(BookingSummaryDetailActivity.this);
        String bookingId;
        String paymentId;
        String failureResponse;
        String failureCode;

        ConfirmBookingAsyncTask(String bookingId, String paymentId, String failureResponse, String failureCode) {
            this.bookingId = bookingId;
            this.paymentId = paymentId;
            this.failureResponse = failureResponse;
            this.failureCode = failureCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Updating Status");
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(Void... url) {

            String[] successResultArray = new String[]{"0", "Unknown reasons!"};
            // With no booking id the server is not called, and the default failure result is
            // passed on.
            if (bookingId != null) {
                // A payment id of "-1" sends status "0", and any other id sends "1". The mode is
                // always "online".
                successResultArray = mRestWebservices.confirmBooking("online",
                        paymentId, paymentId.equalsIgnoreCase("-1") ? "0" : "1", bookingId, failureResponse, failureCode);
            }
            return successResultArray;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The cart is cleared only for a paid booking. A failed one is logged as a
                // payment_failure page view instead.
                if (!paymentId.equals("-1")) {
                    pref.clearCartData();
                } else {
                    firebaseHelper.logPage("payment_failure");
                }
                Intent bookIntent = new Intent(BookingSummaryDetailActivity.this, BookingConfirmationActivity.class);
                // The extra uses the activity's bookingId, not this task's own field.
                bookIntent.putExtra("booking_id", BookingSummaryDetailActivity.this.bookingId);
                bookIntent.putExtra("payment_id", paymentId);
                startActivity(bookIntent);
                finish();
            } catch (Exception e) {
                Log.e(TAG, "<<Exception on BookingSummaryDetailActivity>>" + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startTime is set here, so it is always set before onPause logs the runtime.
        startTime = Calendar.getInstance();
        // Each resume reads the slot window from preferences again and restarts the ticks.
        setupTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Calendar endTime = Calendar.getInstance();
        new FireBaseHelper(this).logPageRuntime(startTime, endTime, "booking_summary");
        // Stopping the ticks here keeps the expiry dialog from firing while the screen is in the
        // background.
        handler.removeCallbacks(runnable);
    }

    /**
     * The dialog cannot be cancelled. Its button returns RESULT_OK with select_time_slot set to
     * "yes" to the launching activity and closes this screen.
     */
    protected void chooseTimerDialog() {
        ConfirmDialogHelper.with(this).confirmNoCancel("Time Slot Expired", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent selectTimer = new Intent();
                selectTimer.putExtra("select_time_slot", "yes");
                setResult(RESULT_OK, selectTimer);
                finish();
            }
        }, "Please select the time slot again to continue.");
    }

    /**
     * Frees the points held by the current loyaltyTransactionCode. A success reply shows the
     * loyalty checkbox again.
     */
    private void releaseLoyaltyPoints(String userId) {
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(ReleaseLoyaltyPointsResponse.class);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "easyRewardzReleaseRedemptionPointsAction");
        String data = releaseLoyaltyRequestParam(userId, loyaltyTransactionCode);
        params.put("apiData",data);
        apiManager.getStringPostResponse(RELEASE_LOYALTY_POINTS, "https://booking.example/svc/public/b2b/wsdl/rest", params);
    }

    private void getAvailablePoints(String userId) {
        progressDialog.setMessage("Getting Loyalty Points...");
        progressDialog.show();

        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(AbvailablePointsResponse.class);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getEasyRewardzAvailablePointsAction");
        // apiData is a one-element JSON array built by joining strings around the user id.
        String data = "[\""+userId+"\"]";
        params.put("apiData",data);
        apiManager.getStringPostResponse(GET_ABVAILABLE_LOYALTY_POINTS, "https://booking.example/svc/public/b2b/wsdl/rest", params);
    }


    /**
     * Asks how many points the current cart can redeem. The request lists every service, as built
     * by getLoyalityPointsJsonRequest.
     */
    private void getAvailableReedemeblePoints(String userId) {
        progressDialog.setMessage("Getting Loyalty Points...");
        progressDialog.show();

        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(ReedemableLoyaltyPointsResponse.class);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getEasyRewardzPointsDetails");
        String data = getLoyalityPointsJsonRequest(userId);
        params.put("apiData",data);
        apiManager.getStringPostResponse(GET_ABVAILABLE_REEDEMEBALE_LOYALTY_POINTS, "https://booking.example/svc/public/b2b/wsdl/rest", params);
    }


    private void blockLoyaltyPoints(String userId) {
        Integer redeemPoints = Integer.parseInt(loyaltyPointsEditText.getText().toString());
        // For example, with a cap of 300, an entry of 400 is refused and an entry of 250 is sent.
        // A cap of zero or below refuses every amount.
        if (maxLoyaltyPoints <=0 || maxLoyaltyPoints < redeemPoints){
            Toast.makeText(this, "You can Redeem maximum of " + maxLoyaltyPoints + " loyalty points", Toast.LENGTH_SHORT).show();
        }else{
            progressDialog.setMessage("Processing...");
            progressDialog.show();

            apiManager = new ApiManager(this, this);
            apiManager.doJsonParsing(true);
            apiManager.setClassTypeForJson(BlockLoyaltyPoints.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "easyRewardzCheckRedemptionPointsAction");
            String data = createBlockLoyaltyPointsRequestParams(userId);
            params.put("apiData",data);
            apiManager.getStringPostResponse(BLOCK_LOYALTY_POINTS, "https://booking.example/svc/public/b2b/wsdl/rest", params);
        }
    }

    /**
     * Resends the OTP for the blocked transaction. It is sent under the RESEND tag and parsed as
     * ResendOtpLoyalty.
     */
    private void resendOtpLoyalty(String userId) {
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(ResendOtpLoyalty.class);
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("method", "easyRewardzResendOtpAction");
        String data = resendLoyaltyRequestParam(loyaltyTransactionCode);
        params.put("apiData",data);
        apiManager.getStringPostResponse(RESEND_LOYALTY_POINTS, "https://booking.example/svc/public/b2b/wsdl/rest", params);
    }

    /**
     * Builds {"loyaltyTransactionCode": code}. A put failure is only printed, and the object is
     * returned as far as it got.
     */
    private String resendLoyaltyRequestParam(String loyaltyTransactionCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loyaltyTransactionCode",loyaltyTransactionCode);
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }

        return jsonObject.toString();

    }

    /**
     * Builds an object holding the user id and the transaction code for the release call.
     */
    private String releaseLoyaltyRequestParam(String userId, String loyaltyTransactionCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("loyaltyTransactionCode",loyaltyTransactionCode);
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }

        return jsonObject.toString();

    }


    /**
     * Confirms the OTP under the resend tag, but with SubmitOtpLoyalty as the parse type.
     * positiveResponse tells the two apart by that type.
     */
    private void submitLoyaltyOTP(String userId) {
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(SubmitOtpLoyalty.class);
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("method", "easyRewardzConfirmOtpAction");
        String data = submitOtpLoyaltyRequestParams(userId);
        params.put("apiData",data);
        apiManager.getStringPostResponse(RESEND_LOYALTY_POINTS, "https://booking.example/svc/public/b2b/wsdl/rest", params);

    }

    /**
     * The OTP is read from the entry field at send time, next to the transaction code saved from
     * the block step.
     */
    private String submitOtpLoyaltyRequestParams(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loyaltyTransactionCode",loyaltyTransactionCode);
            jsonObject.put("userId",userId);
            jsonObject.put("smsCode",otpLoyaltyEditText.getText().toString());
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Builds the block request: the user, the points entered, the shown total without commas (so
     * any applied coupon is already in it) and one category group listing every service. The first
     * service's category labels the whole group. An empty list throws at get(0), and the
     * still-empty object "{}" is returned.
     */
    private String createBlockLoyaltyPointsRequestParams(String userId) {
        JSONArray mainArray = new JSONArray();
        JSONObject mainJsonObject = new JSONObject();

        try {
            JSONObject jObjectMainArray = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (ServiceModel serviceModel : mServiceModel) {
                JSONObject jObj = new JSONObject();
                jObj.put("categoryId", serviceModel.getServiceCategoryId());
                jObj.put("serviceId", serviceModel.getServiceID());
                jObj.put("serviceTypeId", serviceModel.getServiceTypeID());
                jObj.put("quantity", serviceModel.getNumOfPeople());
                jsonArray.put(jObj);

            }
            jObjectMainArray.put("services", jsonArray);
            jObjectMainArray.put("categoryId", mServiceModel.get(0).getServiceCategoryId());
            mainArray.put(jObjectMainArray);
            mainJsonObject.put("userId", userId);
            mainJsonObject.put("loyaltyPoints", loyaltyPointsEditText.getText().toString());
            mainJsonObject.put("totalAmount", totalText.getText().toString().replaceAll(",", ""));
            mainJsonObject.put("bookingServices", mainArray);
            // The coupon, referral and first-booking fields are always sent as empty strings.
            mainJsonObject.put("couponAmount", "");
            mainJsonObject.put("referralDiscount", "");
            mainJsonObject.put("firstBookingDiscount", "");


        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
        return mainJsonObject.toString();
    }



    /**
     * Same shape as the block request, but without the points or the total. It goes to the
     * redeemable-points lookup.
     */
    private String getLoyalityPointsJsonRequest(String userId) {
        JSONArray mainArray = new JSONArray();
        JSONObject mainJsonObject = new JSONObject();
        try {
            JSONObject jObjectMainArray = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (ServiceModel serviceModel : mServiceModel) {
                JSONObject jObj = new JSONObject();
                jObj.put("categoryId", serviceModel.getServiceCategoryId());
                jObj.put("serviceId", serviceModel.getServiceID());
                jObj.put("serviceTypeId", serviceModel.getServiceTypeID());
                jObj.put("quantity", serviceModel.getNumOfPeople());
                jsonArray.put(jObj);
            }
            jObjectMainArray.put("services", jsonArray);
            jObjectMainArray.put("categoryId", mServiceModel.get(0).getServiceCategoryId());
            mainArray.put(jObjectMainArray);

            mainJsonObject.put("userId", userId);
            mainJsonObject.put("bookingServices", mainArray);
            mainJsonObject.put("couponAmount", "");
            mainJsonObject.put("referralDiscount", "");
            mainJsonObject.put("firstBookingDiscount", "");


        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
        return mainJsonObject.toString();
    }

    /**
     * Groups the services by category id. For example, ids "A", "B", "A" give A with the first and
     * third services and B with the second. The match ignores case, so a service whose id differs
     * only in case lands under more than one key. The HashMap keeps no key order.
     */
    private Map<String, List<ServiceModel>> createServiceByCategory() {
        Map<String, List<ServiceModel>> mapOfService = new HashMap<String, List<ServiceModel>>();
        Set<String> serviceCategorySet = new HashSet<String>();
        for (ServiceModel serviceModel : mServiceModel) {
            serviceCategorySet.add(serviceModel.getServiceCategoryId());
        }
        for (String s : serviceCategorySet) {
            List<ServiceModel> aList = new ArrayList<ServiceModel>();
            for (ServiceModel serviceModel : mServiceModel) {
                if(serviceModel.getServiceCategoryId().equalsIgnoreCase(s)) {
                   aList.add(serviceModel);
                }
            }
            mapOfService.put(s, aList);
        }
        return mapOfService;
    }



}
