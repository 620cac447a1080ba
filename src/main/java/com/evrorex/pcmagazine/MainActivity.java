/*
 * Runs the storefront screen for one magazine, from first load through reading, downloading and
 * buying issues. onCreate sets up billing and reads the local user and currency, then starts an
 * asynchronous chain: checkMag → fetchDB → getBanners → checkForUpdateAndSetUi → the metadata and
 * issue fetches → setViewPager. setViewPager builds the tabs, dismisses the wait dialog and wires
 * the click handlers. The tab fragments are created once and kept in fields, so download
 * broadcasts, purchase results and configuration changes can be forwarded to whichever of them
 * exist. A purchase goes through the Play billing helper, or through a web payment screen when the
 * helper is absent. Either way it ends by re-reading the entitlement lists that startDownload
 * checks before any download begins.
 */
package com.evrorex.pcmagazine;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.artifex.mupdf.MuPDFActivity;
import com.dci.evrorex.amazon.DynamoDB;
import com.dci.evrorex.amazon.Kinesis;
import com.dci.evrorex.apis.ApiServices;
import com.dci.evrorex.apis.EvrorexService;
import com.dci.evrorex.jncrypt.Security;
import com.example.fragment.ArticleListFragment;
import com.flurry.android.FlurryAgent;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;
import com.newstand.db.DbHelper;
import com.newstand.model.Banners;
import com.newstand.model.DownloadingList;
import com.newstand.model.Forex;
import com.newstand.model.GetMagazineSeiSample;
import com.newstand.model.GetSubscriptionDates;
import com.newstand.model.IsIssuePurchased;
import com.newstand.model.IssueVersion;
import com.newstand.model.Issues;
import com.newstand.model.MagazineMetaData;
import com.newstand.model.Magazines;
import com.newstand.model.PurchasedMagazine;
import com.newstand.model.SubscribedMagazines;
import com.newstand.model.User;
import com.newstand.model.UserDetails;
import com.newstand.model.getMagazineData;
import com.newstand.tasks.ClaimFreeTrial;
import com.newstand.tasks.ISubscribePriceClick;
import com.newstand.utils.Constants;
import com.newstand.utils.FlurryKey;
import com.newstand.utils.FlurryLogEvent;
import com.newstand.utils.MLog;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.Utility;
import com.newstand.utils.Values;
import com.newstand.view.AdjustSizeScroll;
import com.newstand.view.BannerViewNew;
import com.newstand.view.CustomFillToast;
import com.newstand.view.MHorizontalScroll;
import com.newstand.view.EvrorexTextViewFlamaSemicondensedBasic;
import com.newstand.view.EvrorexTextViewFlamaSemicondensedLight;
import com.newstand.view.SingleLayeredIssueTabView;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends FragmentActivity implements BannerViewNew.OnItemBannerClickListener, ISubscribePriceClick, IssueDetails.IShowSubscribePopUp {
    /**
     * Product id of the billing flow launched most recently. onPriceClick and inappSingleIssue set
     * it just before calling launchPurchaseFlow. Because it is static, it is shared by every
     * instance of this activity and outlives any one of them.
     */
    public static String ITEM_SKU = "";
    /**
     * Preference key for the payment channel. The web-payment branches store "Brain Tree" under
     * it, and the 130/130 branch of onActivityResult reads it back to send with
     * insertSubscription.
     */
    public static final String PAYMENT_MODE = "PAYMENT_MODE";
    /**
     * Preference key whose stored value the 130/130 result branch sends as the receipt argument of
     * insertSubscription.
     */
    public static final String PAYPAL_PURCHASE_RESPONSE="PAYPAL_PURCHASE_RESPONSE";
    public static String PURCHASE_ISSUEID = "";
    private static String PURCHASE_ISSUEPRICE = "";
	/**
	 * Magazine id passed to ClaimFreeTrial. Every other query, path and extra in this class writes
	 * the same value as a string literal, so changing this constant alone does not retarget those
	 * calls.
	 */
	public static final String magazine_id= "1642";

    /**
     * Billing helper. Only googleInApp creates it, and disposeBillingHelper sets it back to null.
     * onPriceClick treats null as "no Play billing" and sends the user to the web payment screen
     * instead.
     */
    IabHelper mHelper;
    Dialog dialog;
    final Context context = this;
    private int screenOrientation;
    private String screenType;
    private CustomFillToast internetToast;
    private DbHelper db;
    private UserDetails userDetails;
    private DisplayMetrics displayMetrics;

    int width;
    int height;
    MHorizontalScroll mHScrollView;

    private SingleLayeredIssueTabView issueTabView;
    private HorizontalScrollView mHorizontalSingleLayerScrollView;

    private ViewPager mPager;
    private ViewPagerAdapter pagerAdapter;

    private LinearLayout mImg_Settings;
    private LinearLayout mImg_Live, failureLayout;
    private ProgressDialog mDialog;
    private EvrorexTextViewFlamaSemicondensedBasic mPowerByTextView;
    private EvrorexTextViewFlamaSemicondensedBasic mEvrorexTextView;
    private String androidID = "";
    private Kinesis kinesis;

    private String dateTime;
    private String uid;
    private String gender;
    private String age;
    private String country;
    private String device;
    private Utility.SharedPreferenceUtility sharePref;
    private String os;

    /**
     * Filled from the database by fetchDB and by the metadata callback. Index 0 supplies the name,
     * feed id and feature flags that the tabs and the reader intents use.
     */
    private ArrayList<getMagazineData> magMetaData = null;    // Contains All Magazine details
    private ArrayList<Issues> issues = new ArrayList<Issues>();
    /**
     * Special issues stay null until fetchDB or getMagSpecialIssue fills them, so every reader
     * checks for null as well as for size.
     */
    private ArrayList<Issues> specialIssue = null;
    private ArrayList<Magazines> dynamoDbData = null;
    /**
     * downloadingArrayList and downloadingEditionId are always rebuilt together from
     * db.getDownloadingList, so index i names the same download in both. deleteDownload relies on
     * that pairing to find a download's URL.
     */
    private ArrayList<DownloadingList> downloadingArrayList = new ArrayList<DownloadingList>();
    private ArrayList<String> downloadingEditionId = new ArrayList<String>();

    /**
     * The tab fragments are created lazily by ViewPagerAdapter and kept here so that broadcasts
     * and results can reach them. Any of them may still be null, so every forward is guarded.
     */
    public IssueDetails issueDetails = null;
    public SpecialIssueView specialIssueView = null;
    public PurchaseView purchaseView = null;
    private OtherMagazines otherMagazines = null;
    private BookmarksFragment bookmarksFragment = null;
    private OnMyDeviceFragment onMyDeviceFragment = null;
    private DynamoDB ddb = null;

    /**
     * Formats the date stored with each on-device row in startDownloadService, using a day,
     * abbreviated month and four-digit year pattern.
     */
    private SimpleDateFormat readSDF;
    private String readDateTime = "";
    private int screenWidth = 0;

    private Dialog mIssueDescriptionDialog = null;
    private EvrorexTextViewFlamaSemicondensedLight mMag = null;
    private AdjustSizeScroll mMagDescriptionScrollView = null;
    private LinearLayout mDummyBtnLayout = null;
    private Values valuesObj;

    private IntentFilter filter = null;
    private Dialog paymentDialog;
    Dialog dialogSub;
    private MyReceiver mReceiver = null;
    private ArrayList<Forex> forex = new ArrayList<Forex>();

    private boolean paymentDialogClicked = true;
    /**
     * Duration code of the pending purchase. inappSingleIssue sets "0" to mark a single-issue
     * purchase, and onPriceClick sets "2", "4", "5" or "6" from the chosen duration label.
     * checkGoogleInAppPurchase picks its server call from this value, so it must be set before the
     * billing result comes back.
     */
    private String subscriprionDuration = "0";

    private ProgressDialog mProgressDialog;
    private String currencyCodes;
    private String currencySymbol;
    private String forexPrice;
    private String forexDcr;
    private String EDITION_PRICE = "";
    private String edition_name = "";
    private String mSubscriptionType = "";
    public String editionPrice;
    private String mPriceinUSD;
    public String mPriceUSD = "";
    public String subscrPrice = "";
    protected List<Banners> mBannerList = new ArrayList<Banners>();
    /**
     * identifier and subPriceList are filled in the same order from the identifier and price
     * resources, so the product at index i carries the price at index i. paymentDialog depends on
     * that alignment when it maps a price to a product.
     */
    private String[] identifierArray;
    private ArrayList<String> identifier = new ArrayList<String>();
    private String[] priceArray;
    private ArrayList<String> subPriceList = new ArrayList<String>();

    /**
     * currCode and currSign are paired by position in the same way; createDB looks up a code's
     * index in currCode and takes the symbol at that index from currSign.
     */
    private String[] currCodeArray;
    private ArrayList<String> currCode = new ArrayList<String>();

    private String[] currSignArray;
    private ArrayList<String> currSign = new ArrayList<String>();
    /**
     * Holds the numeric prices in ascending order. Sorting this separate array leaves subPriceList
     * in resource order, which the index pairing with identifier needs.
     */
    private double arrDouble[];
    /**
     * Set by checkIssueVersion when the server's issue version is higher than the stored one. The
     * next successful getMagIssue page consumes it and clears the issue table once before
     * inserting.
     */
    private boolean hasToDeleteIssueTable = false;
    private boolean isLollipop = false;
    /**
     * Set when the user deletes an edition that is still downloading. When the service's cancel
     * broadcast (type 4) arrives, the receiver clears the flag and runs deleteFilesLocal for that
     * edition.
     */
    private boolean hasToExecuteDeleteTask = false;
    /**
     * Publisher counterpart of hasToDeleteIssueTable, consumed by getPublisherIssues. Nothing in
     * this class sets it to true.
     */
    private boolean hasToDeleteIssueTableForPublisher = false;
    private String FLURRY_API_KEY = FlurryKey.getFlurryKey();
    /**
     * purchasedIssue, subscribedArrayList and freeIssueList are the entitlement lists that
     * startDownload checks. getPurchaseList refills the first two on a background thread;
     * prepareFreeIssueList adds to the third.
     */
    private ArrayList<String> purchasedIssue = new ArrayList<String>();
    private ArrayList<String> subscribedArrayList = new ArrayList<String>();
    private ArrayList<String> freeIssueList = new ArrayList<String>();
    /**
     * Edition ids kept in the same order as issues and specialIssue, filled by getEditionIds.
     * onActivityResult maps an id back to its Issues object through indexOf on these lists.
     */
    private ArrayList<String> mIssueList = new ArrayList<String>();
    private ArrayList<String> mSpecialIssueList = new ArrayList<String>();
    private ArrayList<GetSubscriptionDates> subscriptionDates = new ArrayList<GetSubscriptionDates>();

    //*****    InAppBilling    ****//
    private final int GOOGLE_REQUEST_CODE = 10001;
    /**
     * Has the same value as Activity.RESULT_OK, so the billing branch of onActivityResult runs
     * only for a completed purchase screen.
     */
    private final int GOOGLE_RESULT_CODE = -1;
    /**
     * Edition id of a pending single-issue purchase. inappSingleIssue stores it so that
     * checkGoogleInAppPurchase can report it to the server after the billing screen returns.
     */
    private String singleIssuePurcahseEditionId = "0";
    /**
     * True from flurryPurchaseStarted until a success or a cancellation is logged.
     * flurryPurchaseCancelled reports only while it is true, so each started purchase produces at
     * most one failure event.
     */
    private boolean isTransactionFinished;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which the next steps call;
        // requesting it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        new FlurryLogEvent(this).flurryMain(getResources().getString(R.string.app_name));
        FlurryAgent.onEndSession(this);

        // Screen type "1" gets the phone layout locked to portrait. Any other type gets the tablet
        // layout and follows rotation, and onConfigurationChanged forwards those rotations to the
        // fragments.
        screenType = getString(R.string.screen_type);
        if (screenType.equals("1")) {
            setContentView(R.layout.activity_main_mobile);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setContentView(R.layout.activity_main);
        }

        // SDK versions above 20, that is 21 and later, set the flag that is later passed to
        // IssueDetails and SpecialIssueView.
        if (Build.VERSION.SDK_INT > 20)
            isLollipop = true;

        readSDF = new SimpleDateFormat("dd-MMM-yyyy");
        // The receiver is created here but registered only in onResume and removed in onPause. Its
        // filter admits just the action string that handleIntent checks, so download updates sent
        // while the screen is paused are not delivered here.
        mReceiver = new MyReceiver();
        filter = new IntentFilter();
        filter.addAction("com.dci.evrorex");

        mPager = (ViewPager) findViewById(R.id.viewPager);
        issueTabView = (SingleLayeredIssueTabView) findViewById(R.id.issue_tab_view);

        mHorizontalSingleLayerScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        mHorizontalSingleLayerScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHorizontalSingleLayerScrollView.setFadingEdgeLength(0);

        mImg_Settings = (LinearLayout) findViewById(R.id.img_Settings);
        failureLayout = (LinearLayout) findViewById(R.id.main_failure_layout);
        mImg_Live = (LinearLayout) findViewById(R.id.img_Live);

        mPowerByTextView = (EvrorexTextViewFlamaSemicondensedBasic) findViewById(R.id.powered_by);
        mEvrorexTextView = (EvrorexTextViewFlamaSemicondensedBasic) findViewById(R.id.evrorex_inc);

        // Shared wait dialog used by showDialog and dismissDialog. It cannot be closed by touching
        // outside, so it stays up until setViewPager or a failure path dismisses it.
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        // A second dialog, reserved for purchase verification. It is dismissed in the
        // onPostExecute of GetPurchasedMagazines and GetSubscribedMagazines, or in the failure
        // branches of checkGoogleInAppPurchase.
        mProgressDialog = new ProgressDialog(this);
        // The device's ANDROID_ID is sent as the udid argument by autoLogin and
        // soapParseDownloadStarted.
        androidID = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The description dialog is built once here and reused by displayDescription, which looks
        // up its views lazily on the first call.
        mIssueDescriptionDialog = new Dialog(this);
        mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIssueDescriptionDialog.setCanceledOnTouchOutside(true);
        mIssueDescriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mIssueDescriptionDialog.setContentView(R.layout.issue_description);

        internetToast = new CustomFillToast(MainActivity.this, getResources().getColor(R.color.toast_internet), R.drawable.caution, 4000);

        valuesObj = Values.getInstance();
        sharePref = Utility.SharedPreferenceUtility.getInstance(this);
        kinesis = new Kinesis(context);
        // Shows the wait dialog before the asynchronous load chain starts; setViewPager, or an
        // offline or failure path, dismisses it.
        showDialog();
        // Billing is set up only when FlurryKey.getStore() returns "Google" and the Play services
        // check passes. Otherwise mHelper stays null and payments go through the web screen.
        if(FlurryKey.getStore().equals("Google") && Utility.checkPlayServices(this))
            googleInApp();

        // createDB has to run first: checkMag's background work and fetchDB both read db and
        // userDetails, and createDB assigns them.
        createDB();
        checkMag();
        // writeKinesis reads userDetails and screenType, so it comes after createDB and the layout
        // choice.
        writeKinesis();
    }

    @SuppressLint("NewApi")
    private void onClick() {
        // setViewPager calls this method, so these listeners exist only once the tabs are built.
        // That is also why the Live handler can read magMetaData.get(0), which setViewPager has
        // already read.
        mImg_Settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				// On API 16 and later the settings screen opens with a scale-up animation starting
				// from the tapped view; older versions open it plainly, with the same request code
				// 111.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Bundle bndlanimation =
							ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight())
									.toBundle();

					Intent i=new Intent(MainActivity.this, SettingsScreenNew.class);
					startActivityForResult(i, 111, bndlanimation);
				} else {
					Intent i=new Intent(MainActivity.this, SettingsScreenNew.class);
					startActivityForResult(i, 111);
				}
            }
        });
        mPowerByTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the app with the fixed package name if it is installed, or its store
                // listing if not; the return value is ignored here.
                isPackageInstalled(MainActivity.this);
            }
        });
        mEvrorexTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isPackageInstalled(MainActivity.this);
            }
        });
        issueTabView.setOnTabClickListener(new SingleLayeredIssueTabView.OnTabClickListener() {

            public void onTabClicked(int mainTab) {
                int scrollXOffset = 0;
                mPager.setCurrentItem(mainTab);
                if (mainTab > 0) {
                    // Tabs 4 to 6 scroll the strip to its right end, and tab 1 scrolls back to the
                    // start. Tabs 2 and 3 scroll by the width of that tab's own view, found by
                    // walking the tab view's HorizontalScrollView down to its LinearLayout;
                    // tapping tab 2 scrolls by the width of the third tab view. onPageSelected
                    // repeats this rule, so the two must change together.
                    if (mainTab == 4 || mainTab == 5 || mainTab == 6) {
                        mHorizontalSingleLayerScrollView.smoothScrollTo(mHorizontalSingleLayerScrollView.getWidth(), 0);
                    } else if (mainTab == 1) {
                        scrollXOffset = 0;
                        mHorizontalSingleLayerScrollView.smoothScrollTo(scrollXOffset, 0);
                    } else {
                        scrollXOffset = ((LinearLayout) ((HorizontalScrollView) ((SingleLayeredIssueTabView) mHorizontalSingleLayerScrollView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(mainTab).getWidth();
                        mHorizontalSingleLayerScrollView.smoothScrollTo(scrollXOffset, 0);
                    }
                } else
                    mHorizontalSingleLayerScrollView.smoothScrollTo(0, 0);
            }

        });

        mImg_Live.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, LiveActivity.class);
                // The feed id comes from the first metadata row, the same value that controls
                // whether the Live icon is visible in setViewPager.
                i.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle bndlanimation =
                            ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight())
                                    .toBundle();

                    startActivity(i, bndlanimation);
                } else
                    startActivity(i);

                // Each analytics event is wrapped in its own session start and end, the same
                // pattern used throughout this class.
                FlurryAgent.onStartSession(MainActivity.this, FLURRY_API_KEY);
                new FlurryLogEvent(MainActivity.this).flurryLiveTapped();
                FlurryAgent.onEndSession(MainActivity.this);
            }
        });
    }

    private void getGcmToken() {
        // Starts the push-token registration service only when Play services are available.
        // checkMag calls this after the local data has loaded.
        if (Utility.checkPlayServices(MainActivity.this)) {
            Intent intent = new Intent(MainActivity.this, GcmTokenRegistrationService.class);
            startService(intent);
        }
    }

    private void createDB() {
        db = new DbHelper(this);
        // The helper is opened here and used for the activity's whole life. A null user id is
        // replaced with "0", which the guest checks elsewhere compare against.
        db.open();
        userDetails = db.getUserDetails();
        if (userDetails.getUserID() == null)
            userDetails.setUserID("0");

        identifierArray = getResources().getStringArray(R.array.identifier);
        priceArray = getResources().getStringArray(R.array.price);

        currCodeArray = getResources().getStringArray(R.array.currencycode);
        currSignArray = getResources().getStringArray(R.array.currencysign);

        // Each resource entry may hold several comma-separated values, and all of them are
        // flattened in order. For example, the entries "a,b" and "c" give [a, b, c]. The same rule
        // is applied to all four arrays, so their positions stay aligned only if the resources are
        // written in matching order.
        for (String entry : identifierArray) {
            for (String value : entry.split(",")) {
                identifier.add(value);
            }
        }

        for (String entry : priceArray) {
            for (String value : entry.split(",")) {
                subPriceList.add(value);
            }
        }

        for (String entry : currCodeArray) {
            for (String value : entry.split(",")) {
                currCode.add(value);
            }
        }

        for (String entry : currSignArray) {
            for (String value : entry.split(",")) {
                currSign.add(value);
            }
        }

        // Every flattened price must parse as a double; one non-numeric entry throws
        // NumberFormatException here and aborts onCreate.
        arrDouble = new double[subPriceList.size()];
        for (int i = 0; i < subPriceList.size(); i++) {
            arrDouble[i] = Double.parseDouble(subPriceList.get(i));
        }
        Arrays.sort(arrDouble);


        // Exchange data is read for the user's country code. With no rows, or if reading a row
        // fails, the screen falls back to USD with rate and dcr both "1", so converted prices
        // equal USD prices.
        forex = db.getForex(userDetails.getCountry_Code());
        if (forex.size() == 0) {
            currencyCodes = "USD";
            forexPrice = "1";
            forexDcr = "1";
            MLog.v("forexDcr", "####" + forexDcr);
        } else {
            try {
                if (forex.size() > 0) {
                    currencyCodes = forex.get(0).getCurrencyCode();
                    forexPrice = forex.get(0).getRate();
                    forexDcr = forex.get(0).getDcr();
                    MLog.v("forexDcr", "####" + forexDcr);
                }
            } catch (Exception e) {
                currencyCodes = "USD";
                forexPrice = "1";
                forexDcr = "1";
                MLog.v("forexDcr", "####" + forexDcr);
            }
        }
        // A currency code missing from the currencycode resource also falls back to USD. "USD"
        // must be present in that resource, or the index stays -1 and currSign.get throws.
        int index = currCode.indexOf(currencyCodes);
        if (index < 0) {
            currencyCodes = "USD";
            forexPrice = "1";
            forexDcr = "1";
            index = currCode.indexOf(currencyCodes);
        }
        currencySymbol = currSign.get(index);
    }

    private void fetchDB() {
        // Loads everything cached from earlier runs. Publishers skip the issue and download reads
        // because getPublisherIssues loads their issues later.
        dynamoDbData = db.getDynamoDbData("1642");
        magMetaData = db.getMagMeta("1642");

        if (!userDetails.getIsPublisher().equals("1")) {
            issues = db.getMagazineIssue("1642" ,"1", "0", "");
            specialIssue = db.getMagazineIssue("1642" ,"1", "1", "");
            downloadingArrayList = db.getDownloadingList();
            // Both lists are ordered by the Issues comparison. checkIssueVersion reads element 0,
            // and getMagIssue uses the last element as its paging cursor.
            if (issues != null && issues.size() > 0)
                Collections.sort(issues);
            if (specialIssue != null && specialIssue.size() > 0)
                Collections.sort(specialIssue);
            // downloadingEditionId is appended to without being cleared first. This is safe only
            // because fetchDB runs once per activity, from checkMag.
            for (int i = 0; i < downloadingArrayList.size(); i++) {
                downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
            }
        }

    }

    private void checkMag() {
        // Runs the network fetch on the thread pool; onPostExecute then continues the load chain
        // on the main thread.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
            }

            protected Void doInBackground(Void... params) {
                // The null check means the magazine record is fetched at most once per activity
                // instance. ddb is created even when offline, and GetPurchasedMagazines and
                // GetSubscribedMagazines later call it.
                if (ddb == null) {
                    ddb = new DynamoDB(MainActivity.this);
                    if (Utility.isOnline(MainActivity.this)) {
                        ArrayList<Magazines> mList = ddb.getMagazines("1642");
                        db.insertMagazineData("1642" , mList);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Load local data, then fetch banners and register for push
                fetchDB();
                // getBanners calls checkForUpdateAndSetUi from both its success and its failure
                // callback, so the UI load goes on even when banners cannot be fetched.
                getBanners();
                getGcmToken();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void checkForUpdateAndSetUi() {
        // Empty local metadata always leads to a metadata fetch. Publishers skip the version
        // checks and load their own issue list.
        if (magMetaData != null && magMetaData.size() > 0) {
            if (userDetails.getIsPublisher().equals("1")) {
                getPublisherIssues(userDetails.getUserID());
            } else {
                boolean hasToLoadMeta = false;
                // Versions are compared as floats: a server value of "2.1" against a local "2.0"
                // triggers a metadata refetch, while equal values go on to checkIssueVersion. A
                // blank or non-numeric version throws NumberFormatException here.
                float dcrVersion = Float.parseFloat(dynamoDbData.get(0).getMmv().trim());
                float metaVersion = Float.parseFloat(magMetaData.get(0).getMag_Meta_Version_No_LDB());
                // A stored value of "0" means the installed version was never recorded, and it
                // forces a metadata load. The success callback in getMagazineMetaData writes the
                // current versionCode, so the next launch skips this step unless the versions
                // differ.
                String installedVersion = sharePref.getString("installedVersion", "0");
                if (installedVersion.equals("0"))
                    hasToLoadMeta = true;

                if (dcrVersion > metaVersion || hasToLoadMeta) {
                    getMagazineMetaData();
                } else
                {
                    checkIssueVersion();
                }
            }
        } else {
            getMagazineMetaData();
        }
    }

    private void checkIssueVersion() {
        if (issues != null && issues.size() > 0) {
            // The server's issue version (Miv) is compared as a float with the version stored by
            // getMagIssue. The server's An_lid is compared as a long with the published value of
            // the first local issue after sorting.
            float dcrVersion = Float.parseFloat(dynamoDbData.get(0).getMiv());
            float metaVersion = Float.parseFloat(db.getIssueVersion("1642" ));
            Long dcrRecord = Long.parseLong(dynamoDbData.get(0).getAn_lid());
            Long localRecord = Long.parseLong(issues.get(0).getEditionPublished());
            // A larger server An_lid means the server has editions that are not stored locally.
            // The list is cleared and reloaded from the first page, and the issue table is also
            // wiped if the issue version rose.
            if (dcrRecord.compareTo(localRecord) > 0) {
                issues.clear();
                if (dcrVersion > metaVersion) {
                    hasToDeleteIssueTable = true;
                }
                getMagIssue("");
            } else {
                // When no new edition id is reported, a higher issue version alone still forces a
                // full reload. Otherwise the cached issues stand, and only the special issues are
                // fetched, if they are enabled and none are stored.
                if (dcrVersion > metaVersion) {
                    issues.clear();
                    hasToDeleteIssueTable = true;
                    getMagIssue("");
                } else if (magMetaData.get(0).getIsSpecialIssueAvailable().equals("1")) {
                    if (specialIssue != null && specialIssue.size() > 0) {
                        setViewPager();
                    } else {
                        getMagSpecialIssue();
                    }
                } else {
                    setViewPager();
                }
            }
        } else
            getMagIssue("");
    }

    private ArrayList<String> getTabs(ArrayList<getMagazineData> magMetaData) {
        // Builds the tab labels in a fixed order, with the optional tabs inserted only when their
        // metadata flag is "1". For example, special issues on, articles off and other magazines
        // on give [issues, special issues, on my device, other magazines, bookmarks].
        // ViewPagerAdapter later picks each fragment by matching these labels.
        ArrayList<String> tabs = new ArrayList<String>();
        tabs.add(getResources().getString(R.string.issues));
        if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1")) {
            tabs.add(getResources().getString(R.string.special_issues));
        }
        if (magMetaData.get(0).getIsArticleAvailable().equalsIgnoreCase("1")) {
            tabs.add(getResources().getString(R.string.article_fragment));
        }
        tabs.add(getResources().getString(R.string.on_my_device));
        if (magMetaData.get(0).getIsOtherMag().equalsIgnoreCase("1")) {
            tabs.add(getResources().getString(R.string.other_magazines));
        }
        tabs.add(getResources().getString(R.string.tab_bookmarks));
        return tabs;
    }

    private void setViewPager() {
        // These three lists must be ready before the fragments are created, because the fragments
        // and startDownload read them.
        getEditionIds();    // To Prepare List of edition Ids
        getPurchaseList();  // To Prepare List of "Purchased, Subscribed" Issues
        prepareFreeIssueList(); // Prepare List of Free Issues
        ArrayList<String> tabs = getTabs(magMetaData);
        // The Live icon is shown only when the first metadata row has a non-empty news feed id.
        if (!magMetaData.get(0).getNewsFeedId().equals("")) {
            mImg_Live.setVisibility(View.VISIBLE);
        } else {
            mImg_Live.setVisibility(View.GONE);
        }

        issueTabView.setTabs(tabs, false, Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "Hind-Semibold.ttf"), Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "Hind-Regular.ttf"));
        // A new adapter is built over the label list, so the number of pages equals the number of
        // tabs.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabs);
        mPager.setAdapter(pagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int scrollXOffset = 0;
                // Keeps the tab strip in step with swipes: the selected tab is highlighted, and
                // the strip scrolls by the same rule as onTabClicked.
                issueTabView.highlightTab(position);
                if (position > 0) {
                    if (position == 4 || position == 5 || position == 6) {
                        mHorizontalSingleLayerScrollView.smoothScrollTo(mHorizontalSingleLayerScrollView.getWidth(), 0);
                    } else if (position == 1) {
                        scrollXOffset = 0;
                        mHorizontalSingleLayerScrollView.smoothScrollTo(scrollXOffset, 0);
                    } else {
                        scrollXOffset = ((LinearLayout) ((HorizontalScrollView) ((SingleLayeredIssueTabView) mHorizontalSingleLayerScrollView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(position).getWidth();
                        mHorizontalSingleLayerScrollView.smoothScrollTo(scrollXOffset, 0);
                    }
                } else
                    mHorizontalSingleLayerScrollView.smoothScrollTo(0, 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // The wait dialog shown in onCreate is dismissed only here on the success path; the click
        // listeners are attached afterwards.
        dismissDialog();
        onClick();
    }

    private void getEditionIds() {
        // Ids are appended in the same order as issues and specialIssue, so indexOf on these lists
        // gives the position of the matching Issues object.
        for (int i = 0; i < issues.size(); i++) {
            mIssueList.add(issues.get(i).getEditionId());
        }
        if (specialIssue != null && specialIssue.size() > 0) {
            for (int i = 0; i < specialIssue.size(); i++) {
                mSpecialIssueList.add(specialIssue.get(i).getEditionId());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change to every tab fragment that has been created, except otherMagazines.
        super.onConfigurationChanged(newConfig);
        if (specialIssueView != null)
            specialIssueView.configChange(newConfig);
        if (purchaseView != null)
            purchaseView.configChange(newConfig);
        if (onMyDeviceFragment != null)
            onMyDeviceFragment.configChange(newConfig);
        if (bookmarksFragment != null)
            bookmarksFragment.configChange(newConfig);
        if(issueDetails != null)
            issueDetails.configChange(newConfig);
    }

    @Override
    public void onBackPressed() {
        // finish after super ends this activity even when the back press was first handled by
        // something else, such as the fragment back stack.
        super.onBackPressed();
        finish();
    }

    public void checkForLoadMore() {
        // Delegates to the issues fragment, which must already exist when this is called.
        issueDetails.checkForLoadMore();
    }

    private void prepareFreeIssueList() {
        // Runs on the thread pool, so freeIssueList may still be filling while the tabs first
        // draw. A price counts as free if it contains "free" or "Free", so "FREE" does not match.
        // The contains check keeps each edition id listed once.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < issues.size(); i++) {
                    if (issues.get(i).getEditionPrice().contains("free") || issues.get(i).getEditionPrice().contains("Free")) {
                        if (!freeIssueList.contains(issues.get(i).getEditionId()))
                            freeIssueList.add(issues.get(i).getEditionId());
                    }
                }
                if (specialIssue != null && specialIssue.size() > 0) {
                    for (int j = 0; j < specialIssue.size(); j++) {
                        if (specialIssue.get(j).getEditionPrice().contains("free") || specialIssue.get(j).getEditionPrice().contains("Free")) {
                            if (!freeIssueList.contains(specialIssue.get(j).getEditionId()))
                                freeIssueList.add(specialIssue.get(j).getEditionId());
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //*****     Getting Magazine Meta details from Server   *****//
    private void getMagazineMetaData() {
        if (Utility.isOnline(this)) {
            ApiServices ap = EvrorexService.getCloudFrontServices(this);
            // Requests the metadata list for this magazine and the android platform from the
            // CloudFront service.
            ap.getMagazineMetaData("1642" , "android", new retrofit.Callback<List<MagazineMetaData>>() {

                @Override
                public void success(List<MagazineMetaData> magazineMetaDataList, Response response) {
                    // The response is written to the database and then read back, so magMetaData
                    // always holds the stored rows rather than the raw response.
                    magMetaData.clear();
					db.insertMagazineMetaData("1642", magazineMetaDataList);
                    magMetaData = db.getMagMeta("1642");
                    try {
                        // Recording the current versionCode stops checkForUpdateAndSetUi from
                        // forcing this fetch on later launches.
                        String currentVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                        sharePref.putString("installedVersion", currentVersion);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Issue loading continues after fresh metadata: the cached issues go through
                    // the version check, and if none are cached the first page is fetched.
                    if (issues != null && issues.size() > 0) {
                        checkIssueVersion();
                    } else {
                        getMagIssue("");
                    }
                }

                @Override
                public void failure(RetrofitError e) {
                    e.printStackTrace();
                    // On failure the screen falls back to cached data. The pager is shown if both
                    // metadata and issues exist, and the failure layout only if there is no
                    // metadata.
                    if (magMetaData != null && magMetaData.size() > 0) {
                        if (issues != null && issues.size() > 0)
                            setViewPager();
                    } else
                        displayFailureMessage();
                }
            });
        } else {
            // Offline, the wait dialog is dismissed first, and then the same cached-data fallback
            // as the failure callback is applied.
            dismissDialog();
            if (magMetaData != null && magMetaData.size() > 0) {
                if (issues != null && issues.size() > 0)
                    setViewPager();
            } else
                displayFailureMessage();
        }
    }

    private void displayFailureMessage() {
        // Hides the tab strip and the pager and shows the failure layout in their place.
        mHorizontalSingleLayerScrollView.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads issues page by page. Each page's oldest edition date is passed as firstIssueDate for
     * the next request. This repeats until the oldest edition loaded equals the server's first
     * edition (getAn_fid), or a page adds nothing older.
     */
    private void getMagIssue(final String firstIssueDate) {

        ApiServices ap = EvrorexService.getCloudFrontServices(this);
        // The Mcv value from the stored magazine record is sent with every page request.
        ap.getIssues("1642", firstIssueDate, "",dynamoDbData.get(0).getMcv(), "android",
                new retrofit.Callback<IssueVersion>() {

                    @Override
                    public void failure(RetrofitError e) {
                        // If the request fails, the pager is shown only when both metadata and
                        // issues are cached.
                        e.printStackTrace();
                        if (magMetaData != null && magMetaData.size() > 0) {
                            if (issues != null && issues.size() > 0) {
                                setViewPager();
                            }
                        }
                    }

                    @Override
                    public void success(IssueVersion issueVersion, Response response) {
                        // The in-memory list is cleared before the table is reread, so after each
                        // page it mirrors the full stored table rather than just that page.
                        issues.clear();
                        // The flag is cleared before the delete, so only the first page of a
                        // reload wipes the table. Later pages of the same loop add to the rows
                        // already inserted.
                        if (hasToDeleteIssueTable) {
                            hasToDeleteIssueTable = false;
                            db.delete_IssueTable_Updation();
                        }

                        // Stores the issue version that checkIssueVersion compares against the
                        // server's Miv on the next launch.
                        db.insertissueVersion("1642" , issueVersion.getMag_iss_ver());
                        db.insertIssueDetails("1642" ,"1", "0", issueVersion.getEdt_details());
                        issues = db.getMagazineIssue("1642" ,"1", "0", "");
                        Collections.sort(issues);
                        // The loop ends when the server's first-edition timestamp is reached, or
                        // when a page brought nothing older than the cursor (that edition is gone).
                        if (issues.get(issues.size() - 1)
                                .getEditionPublished()
                                .equals(dynamoDbData.get(0).getAn_fid())
                                || issues.get(issues.size() - 1).getEditionPublished().equals(firstIssueDate)) {
                            if (magMetaData.get(0).getIsSpecialIssueAvailable()
                                    .equalsIgnoreCase("1")) {
                                if (specialIssue == null
                                        || specialIssue.size() == 0) {
                                    getMagSpecialIssue();
                                } else
                                    setViewPager();
                            } else
                                setViewPager();
                        } else {
                            // Recurses with the oldest loaded edition as the cursor. For example,
                            // if the last sorted issue is published at T and T is not An_fid, the
                            // next call passes T. If that page adds nothing older, the last
                            // element is still T and the loop stops.
                            getMagIssue(issues.get(issues.size() - 1)
                                    .getEditionPublished());
                        }
                    }
                });
    }

    private void getMagSpecialIssue() {
        ApiServices ap = EvrorexService.getCloudFrontServices(this);
        // Special issues are fetched in a single request with an empty cursor, with no paging.
        ap.getSpecialIssues("1642", "", "", dynamoDbData.get(0).getMcv(), "android", new retrofit.Callback<IssueVersion>() {

            @Override
            public void failure(RetrofitError e) {
                // Failure falls back to the pager only when metadata and regular issues are
                // cached.
                if (magMetaData != null && magMetaData.size() > 0)
                    if (issues != null && issues.size() > 0)
                        setViewPager();
            }

            public void success(IssueVersion issueVersion, Response response) {
                // Special issues are stored with the argument "1" where regular issues use "0",
                // and are read back with the same pair of arguments.
                db.insertIssueDetails("1642" ,"1", "1", issueVersion.getEdt_details());
                specialIssue = db.getMagazineIssue("1642" ,"1", "1", "");
                setViewPager();
            }
        });
    }

    private void getBanners() {
        // Non-publishers who are online fetch banners with "0" through the CloudFront service.
        // Publishers, and anyone offline, use the normal service with "1". Every callback
        // continues to checkForUpdateAndSetUi.
        if (!userDetails.getIsPublisher().equals("1") && Utility.isOnline(this)) {
            ApiServices ap = EvrorexService.getCloudFrontServices(this);
            ap.getBanners("1642" , "0", "android", new retrofit.Callback<List<Banners>>() {
                @Override
                public void success(List<Banners> bannerList, Response response) {
                    // The fetched list replaces mBannerList and is also written to the database.
                    mBannerList = bannerList;
                    db.insert_Banners(bannerList , "1642");
                    checkForUpdateAndSetUi();
                }

                @Override
                public void failure(RetrofitError e) {
                    e.printStackTrace();
                    checkForUpdateAndSetUi();
                }
            });
        } else {
            ApiServices ap = EvrorexService.getNormalServices(this);
            ap.getBanners("1642" , "1", "android", new retrofit.Callback<List<Banners>>() {
                @Override
                public void success(List<Banners> bannerList, Response response) {
                    mBannerList = bannerList;
                    db.insert_Banners(bannerList , "1642");
                    checkForUpdateAndSetUi();
                }

                @Override
                public void failure(RetrofitError e) {
                    e.printStackTrace();
                    checkForUpdateAndSetUi();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Creates a guest account when a purchase starts with no user id, then retries the purchase.
     * The retried onPriceClick finds the new id and launches the billing flow.
     */
    private void autoLogin(final String identifier, final String subDuration, final String usdPrice){
        String udid = androidID;
        String token = sharePref.getString(Constants.registrationId, "");
        String language = "en";
        String country_code = userDetails.getCountry_Code();
        String dev = "android";
        String app_version = Utility.getAppVersion(this)+"";
        String mid = "1642";

        ApiServices ap = EvrorexService.getNormalServices(this);
        ap.guestLogin(udid, token, language, country_code, dev, app_version, mid, new retrofit.Callback<User>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                dismissDialog();
            }

            @Override
            public void success(User user, Response response) {
                String uid = user.getUserId();
                String uuid = user.getUuid();

                // Both ids are passed through Security.getD before they are validated and stored.
                uid = Security.getD(uid,"");
                uuid = Security.getD(uuid,"");

                // An empty id or any of "0", "-1", "-2", "-3" is rejected, and nothing is stored.
                if (uid == null || uid.isEmpty() || uid.equals("0") || uid.equals("-1") || uid.equals("-2") || uid.equals("-3")) {
                    Toast.makeText(MainActivity.this, "Oops something went wrong.", Toast.LENGTH_LONG).show();
                    dismissDialog();
                    return;
                }
                Log.v("Evrorex","New userid: "+uid);

                sharePref.putString("uid",uid);
                sharePref.putString("uuid",uuid);
                sharePref.putString("email","");
                // isNewUser "1" marks an account created during checkout. If billing is then
                // cancelled, onActivityResult clears this account again; after a completed
                // subscription, the success dialog prompts for registration.
                sharePref.putString(Constants.isNewUser, "1");
                ContentValues initialValues = new ContentValues();
                initialValues.put("user_id", uid);
                initialValues.put("uuid", uuid);
                db.insert_UserDetails(initialValues);
                userDetails = db.getUserDetails();
                // The retry runs only after userDetails has been reloaded, so onPriceClick sees
                // the new id and does not call autoLogin again.
                onPriceClick(identifier,subDuration,usdPrice);
                dismissDialog();
            }
        });
    }

    @Override
    public void onPriceClick(String identifier , String subDuration, String usdPrice) {
        boolean isPaymentStarted = true;
        issueDetails.dismissDialog();
        dismissDialog();
        // Maps the duration label to a duration code by comparing it with string resources. A
        // label that matches none of them leaves the previous code in place.
        if (subDuration.equalsIgnoreCase(getResources().getString(R.string.one_year))) {
            subscriprionDuration = "6";

        } else if (subDuration.equalsIgnoreCase(getResources().getString(R.string.six_months))) {
            subscriprionDuration = "5";

        } else if (subDuration.equalsIgnoreCase(getResources().getString(R.string.three_months))) {
            subscriprionDuration = "4";

        } else if (subDuration.equalsIgnoreCase(getResources().getString(R.string.one_month))) {
            subscriprionDuration = "2";

        }
        // A billing helper means the Play flow; without one the user goes to the web payment
        // screen.
        if(mHelper != null){
            // A guest (null, empty or "0" id) first gets an account through autoLogin. The
            // purchase is not counted as started here because autoLogin calls onPriceClick again.
            if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))
            {
                showDialog();
                autoLogin(identifier,subDuration,usdPrice);
                isPaymentStarted = false;
            }
            else{
                ITEM_SKU = identifier;
                try {
                    // Launches a subscription purchase with the user id as developer payload. If
                    // the launch throws, flagEndAsync clears the helper's in-progress state and
                    // the launch is tried once more; a second failure shows a toast and counts as
                    // not started.
                    mHelper.launchPurchaseFlow(this , identifier, GOOGLE_REQUEST_CODE, "subs",
                            mPurchaseFinishedListener, userDetails.getUserID());
                } catch (Exception e) {
                    e.printStackTrace();
                    mHelper.flagEndAsync();
                    try {
                        mHelper.launchPurchaseFlow(this , identifier, GOOGLE_REQUEST_CODE, "subs",
                                mPurchaseFinishedListener, userDetails.getUserID());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        mHelper.flagEndAsync();
                        Toast.makeText(MainActivity.this, "Please try again after sometime", Toast.LENGTH_LONG)
                                .show();
                        isPaymentStarted = false;
                    }
                }
            }

        }
        else {
            // The web path needs a real user id; without one the user is sent to log in and no
            // purchase is counted as started.
            if (!userDetails.getUserID().equals("") && userDetails.getUserID() != null && !userDetails.getUserID().equals("0")) {
                sharePref.putString(PAYMENT_MODE, "Brain Tree");
                mPriceinUSD = usdPrice;
                EDITION_PRICE = "$ " + usdPrice;
                edition_name = "1642";
                // The USD price is multiplied by forexDcr and rounded to two decimals. For
                // example, 4.99 with dcr 1 stays 4.99, and a product of 3.456 becomes round(345.6)
                // / 100 = 3.46. The extra still carries the "USD " prefix.
                float value = Float.parseFloat(usdPrice) * Float.parseFloat(forexDcr);

                String convertedPrice = String.valueOf((Math.round(value * 100.0) / 100.0));
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("userId", userDetails.getUserID());
                intent.putExtra("magId", "1642");
                intent.putExtra("issueId", "");
                intent.putExtra("subscDuration", "" + subscriprionDuration);
                intent.putExtra("editionPrice", "USD " + convertedPrice);
                intent.putExtra("subscription", "1");
                intent.putExtra("itemId", "1");
                intent.putExtra("isNewstand", "1");
                intent.putExtra("priceIdentifier", "");
                intent.putExtra("countryCode", "");

                // Request code 120 is answered by the 120/101 branch of onActivityResult.
                startActivityForResult(intent, 120);
            } else {
                isPaymentStarted = false;
                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(i);
            }
        }
        // Only a flow that actually launched is logged as started, which also arms
        // isTransactionFinished for the cancel log.
        if(isPaymentStarted)
            flurryPurchaseStarted();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When Play services are available, the billing helper sees every result first and
        // swallows the ones it handles. The branches below still run afterwards in every case.
        if (Utility.checkPlayServices(MainActivity.this)) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

        // Result from the reader opened with request code 250. An edition that was read but not
        // fully downloaded has its download restarted at the reported percentage.
        if (requestCode == 250 && resultCode == 150 && data != null) {
            boolean isPreview = data.getBooleanExtra("isPreview", true);
            if (!isPreview) {
                if (!userDetails.getIsPublisher().equals("1")) {
                    String editionId = data.getStringExtra("editionId");
                    int downloadPercentage = 0;
                    try {
                        // A missing or non-numeric "download" extra leaves the percentage at 0, so
                        // the download is restarted from the beginning.
                        downloadPercentage = Integer.parseInt(data.getStringExtra("download"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (onMyDeviceFragment != null)
                        onMyDeviceFragment.notifyGrid();
                    if (issueDetails != null)
                        issueDetails.updateProgress(editionId, downloadPercentage,true);
                    if (purchaseView != null)
                        purchaseView.updateProgress(editionId, downloadPercentage,true);
                    if (specialIssueView != null)
                        specialIssueView.updateProgress(editionId, downloadPercentage,true);

                    if (downloadPercentage != 100) {
                        // The edition id is looked up first among regular issues, then among
                        // special issues. Its position in the id list selects the matching Issues
                        // object because both lists were built in the same order.
                        if (mIssueList.contains(editionId)) {
                            int position = mIssueList.indexOf(editionId);
                            Issues issue = issues.get(position);
                            issue.setDownnloadPercentage(downloadPercentage + "");
                            startDownload(issue, true, false);
                        } else if (mSpecialIssueList.contains(editionId)) {
                            int position = mSpecialIssueList.indexOf(editionId);
                            Issues issue = specialIssue.get(position);
                            issue.setDownnloadPercentage(downloadPercentage + "");
                            startDownload(issue, true, false);
                        }
                    }
                }
            }
        } else if (requestCode == 120 && resultCode == 101) {
            // Result of the web payment screen. Its "subscription" extra is "0" for a single issue
            // and "1" for a subscription; each case starts its own refresh task and logs its own
            // event.
            Bundle subscriptionBundle = data.getExtras();
            String subscription = subscriptionBundle.getString("subscription");
            if (subscription.equals("0")) {
                // Single issue purchased
                try {
                    if (Utility.isOnline(this)) {
                        mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.show();

                        new GetPurchasedMagazines().execute();
                    } else
                        internetToast.show(getResources().getString(R.string.please_check_your_internet));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                new FlurryLogEvent(this).flurrySingleIssuePurchase();
                FlurryAgent.onEndSession(this);

                // paymentType logs using EDITION_PRICE, edition_name and mPriceinUSD, which were
                // stored when the payment screen was opened.
                paymentType();
            } else if (subscription.equals("1")) {
                // Subscribed
                try {
                    if (Utility.isOnline(this)) {
                        mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.show();

                        new GetSubscribedMagazines().execute();
                        paymentType();
                    } else
                        internetToast.show(getResources().getString(R.string.please_check_your_internet));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                new FlurryLogEvent(this).flurrySubscription();
                FlurryAgent.onEndSession(this);
            }
        } else if (requestCode == 140 && resultCode == 140) {
            // Result 140/140 carries an edition id. That purchase is recorded with insertPurchase,
            // and a response flag of "1" refreshes the purchased list.
            String id = data.getExtras().getString("editionId");

            if (Utility.isOnline(this)) {
                try {
                    mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.show();

                    ApiServices ap = EvrorexService.getNormalServices(MainActivity.this);
                    ap.insertPurchase(id , userDetails.getUserID(), "Play Store", "live", new retrofit.Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {

                            if (result != null) {
                                try {
                                    String respoenseData = IOUtils.toString(result.getBody().in());
                                    JSONObject object = new JSONObject(respoenseData);
                                    String flag = object.getString("flag");
                                    if (flag.equalsIgnoreCase("1")) {
                                        new GetPurchasedMagazines().execute();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Flurry call
                FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                new FlurryLogEvent(this).flurrySingleIssuePurchase();
                FlurryAgent.onEndSession(this);
            } else
                internetToast.show(getResources().getString(R.string.please_check_your_internet));
        } else if (requestCode == 130 && resultCode == 130) {
            if (Utility.isOnline(this)) {
                try {
                    mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.show();

                    // Result 130/130 records a subscription using the last duration code,
                    // mPriceUSD and the stored payment mode and receipt, then refreshes the
                    // subscribed list if the response flag is "1".
                    final String sub_id = "" + subscriprionDuration;
                    String price = mPriceUSD;
                    final String paymentMode = sharePref.getString(PAYMENT_MODE);
                    final String mPurchaseReciept = sharePref.getString(PAYPAL_PURCHASE_RESPONSE);

                    ApiServices ap = EvrorexService.getNormalServices(MainActivity.this);
                    ap.insertSubscription("1642" , sub_id , price, paymentMode, mPurchaseReciept, userDetails.getUserID(), "Play Store", "live", new retrofit.Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                            if (result != null) {
                                try {
                                    String respoenseData = IOUtils.toString(result.getBody().in());
                                    JSONObject object = new JSONObject(respoenseData);
                                    String flag = object.getString("flag");
                                    if (flag.equalsIgnoreCase("1")) {
                                        new GetSubscribedMagazines().execute();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError e) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Flurry call
                FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                new FlurryLogEvent(this).flurrySubscription();
                FlurryAgent.onEndSession(this);
            } else
                internetToast.show(getResources().getString(R.string.please_check_your_internet));
        } else if (requestCode == GOOGLE_REQUEST_CODE && resultCode == GOOGLE_RESULT_CODE) {
            // A completed Play billing screen goes to server verification.
            checkGoogleInAppPurchase(data);
        } else if(resultCode == 104)
        {
            if (bookmarksFragment != null)
                bookmarksFragment.drawBookmarks();
        }
        else if(requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_CANCELED)
        {
            // If the user cancels billing and the account was auto-created for this checkout, the
            // stored ids and email are blanked and isNewUser is reset, so that guest account is no
            // longer used.
            if (sharePref.getString(Constants.isNewUser,"0").equals("1")){
                Utility.SharedPreferenceUtility.getInstance(context).putString("uid", "");
                Utility.SharedPreferenceUtility.getInstance(context).putString("uuid","");
                Utility.SharedPreferenceUtility.getInstance(context).putString("email", "");
                Utility.SharedPreferenceUtility.getInstance(context).putString("isNewUser", "0");
                ContentValues initialValues = new ContentValues();
                initialValues.put("user_id", "");
                initialValues.put("uuid", "");
                db.insert_UserDetails(initialValues);
                userDetails = db.getUserDetails();
            }
            flurryPurchaseCancelled("UserCancelled");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(mReceiver);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Detects a login or logout made on another screen by comparing the stored user id with
        // the one in memory; nothing changes if they match.
        if (db.getUserDetails().getUserID() != null && !userDetails.getUserID().equals(db.getUserDetails().getUserID())) {
            userDetails = db.getUserDetails();
            // An empty id is treated as logged out: the fragments are told, and all purchase and
            // subscription entitlements are dropped.
            if (userDetails.getUserID().equals("")) {
                if (issueDetails != null)
                    issueDetails.onLogout(userDetails);
                purchasedIssue.clear();
                subscribedArrayList.clear();
                subscriptionDates.clear();
            } else {
                // After a login, a non-publisher's fragments refresh and the entitlement lists are
                // rebuilt for the new user.
                if (!userDetails.getIsPublisher().equals("1")) {
                    if (issueDetails != null)
                        issueDetails.refreshUiForpurchase();
                    getPurchaseList();
                }
            }
            if (purchaseView != null)
                purchaseView.updatePurchase();
            if (bookmarksFragment != null)
                bookmarksFragment.checkLogin();
            if (specialIssueView != null)
                specialIssueView.notifyGridForUpdate();
        }
    }

    private void checkGoogleInAppPurchase(Intent data) {
        // The purchase data returned by billing is logged, then sent to the server as the receipt.
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

        String purchaseType;
        if(subscriprionDuration.equalsIgnoreCase("0"))
            purchaseType = "SingleIssue";
        else
            purchaseType = "Subscription";
        flurryPaymentLog(purchaseType, purchaseData, "GoogleInApp");

        // The referral source is read from the "referral" preferences, with empty as the default.
        SharedPreferences sharedPreferences = getSharedPreferences("referral", Context.MODE_PRIVATE);
        String source=sharedPreferences.getString(Constants.referrer,"");

        String deviceType="tab";
        String screenType = getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            deviceType="mobile";
        }

        String manufactureer =android.os.Build.MANUFACTURER;
        String model =android.os.Build.MODEL;

        // Device model is sent as manufacturer and model joined by "@@".
        String deviceModel=manufactureer+"@@"+model;

        if (Utility.isOnline(this)) {
            mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();

            // FlurryKey.DEBUG switches the mode sent to the server from "live" to "test".
            String mode = "live";
            if (FlurryKey.DEBUG)
                mode = "test";

            ApiServices ap = EvrorexService.getNormalServices(this);
            // A duration code of "0", set by inappSingleIssue, selects the single-issue call with
            // the stored edition id; any other code selects the subscription call.
            if(subscriprionDuration.equalsIgnoreCase("0")){
                ap.insertSingleIssuePurchase(singleIssuePurcahseEditionId, userDetails.getUserID(), "GoogleNS", mode, purchaseData,
                        source,deviceType,deviceModel, new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response paymentSuccess, Response response) {
                                if (paymentSuccess != null) {
                                    try {
                                        String respoenseData = IOUtils.toString(paymentSuccess.getBody().in());

                                        JSONObject object = new JSONObject(respoenseData);
                                        String flag = object.getString("flag");
                                        // Only a response flag of "1" counts as a success and
                                        // refreshes entitlements, and the refresh task dismisses
                                        // the progress dialog.
                                        if (flag.equalsIgnoreCase("1")) {
                                            flurryPurchaseSuccess();
                                            new GetPurchasedMagazines().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            flurryPurchaseCancelled("ServerFailure");
                                        }
                                    } catch (Exception e) {
                                        flurryPurchaseCancelled("InternetFailure");
                                        e.printStackTrace();
                                        if (mProgressDialog != null && mProgressDialog.isShowing())
                                            mProgressDialog.dismiss();
                                        internetToast.show("Something went wrong");
                                    }
                                } else {
                                    if (mProgressDialog != null && mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                    internetToast.show("Something went wrong");
                                }
                            }

                            @Override
                            public void failure(RetrofitError e) {
                                e.printStackTrace();
                                flurryPurchaseCancelled("InternetFailure");
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                internetToast.show("Something went wrong");
                            }
                        });

            }
            else
            {
                ap.insertSubscriptionDev("1642", subscriprionDuration, "GoogleNS", purchaseData, userDetails.getUserID(),
                        "Play Store", mode,source,deviceType,deviceModel, new retrofit.Callback<Response>() {
                            // Same handling for subscriptions: a flag of "1" starts
                            // GetSubscribedMagazines, which may also show the success dialog for a
                            // new user.
                            @Override
                            public void success(Response paymentSuccess, Response response) {
                                if (paymentSuccess != null) {
                                    try {
                                        String respoenseData = IOUtils.toString(paymentSuccess.getBody().in());

                                        JSONObject object = new JSONObject(respoenseData);
                                        String flag = object.getString("flag");
                                        if (flag.equalsIgnoreCase("1")) {
                                            flurryPurchaseSuccess();
                                            new GetSubscribedMagazines().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                                mProgressDialog.dismiss();
                                            flurryPurchaseCancelled("ServerFailure");
                                            internetToast.show("Something went wrong");

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        flurryPurchaseCancelled("InternetFailure");
                                        if (mProgressDialog != null && mProgressDialog.isShowing())
                                            mProgressDialog.dismiss();
                                        internetToast.show("Something went wrong");
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError e) {
                                e.printStackTrace();
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                flurryPurchaseCancelled("InternetFailure");
                                internetToast.show(getResources().getString(R.string.please_check_your_internet));

                            }
                        });
            }
        } else {
            internetToast.show(getResources().getString(R.string.please_check_your_internet));
            flurryPurchaseCancelled("InternetFailure");
        }
    }

    public void getPurchaseList() {
        // The lists are cleared at once but refilled on a background thread, so callers on the
        // main thread can briefly see them empty. Guests end with all three lists empty.
        purchasedIssue.clear();
        subscribedArrayList.clear();
        subscriptionDates.clear();
        if (!userDetails.getUserID().equals("") && userDetails.getUserID() != null && !userDetails.getUserID().equals("0")) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // purchasedIssue and subscriptionDates are replaced by new lists from the
                    // database, keyed by the user's uuid rather than the user id.
                    purchasedIssue = db.getPurchasedIssue(userDetails.getUuID(),"1642" );
                    subscriptionDates = db.getSubscriptionDates(userDetails.getUuID(),"1642" );
                    if (subscriptionDates.size() > 0) {
                        subscribedArrayList.clear();
                        // Checks every issue against every subscription window.
                        for (int z = 0; z < subscriptionDates.size(); z++) {
                            for (int i = 0; i < issues.size(); i++) {
                                try {

                                    Long editionDate = Long
                                            .parseLong(issues.get(i)
                                                    .getEditionPublished());
                                    int sd_Status = editionDate
                                            .compareTo(subscriptionDates
                                                    .get(z).getStartDate());
                                    int ed_Status = editionDate
                                            .compareTo(subscriptionDates
                                                    .get(z).getEndDate());

                                    // Long.compareTo returns -1, 0 or 1, so this test is strictly
                                    // between the two dates. With a window from 100 to 200, an
                                    // edition published at 150 is counted, while one at 100 or 200
                                    // is not.
                                    if (sd_Status == 1 && ed_Status == -1)
                                        subscribedArrayList.add(issues.get(i)
                                                .getEditionId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void showDialog() {
        // Does nothing if the dialog is already showing. Errors, such as showing it while the
        // window is gone, are caught and printed.
        try {
            if (mDialog != null) {
                if (!mDialog.isShowing()) {
                    mDialog.setMessage(getString(R.string.please_wait));
                    mDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayDescription(String magazinetitle, String magDescription, String issueTitle, String issueDescription, int screenHeight) {
        // The dialog's views are looked up on the first call and kept. The scroll height is capped
        // at 75% of the given screen height, so 1600 gives 1200, and that cap stays fixed after
        // the first call.
        if (mMagDescriptionScrollView == null) {
            mMagDescriptionScrollView = (AdjustSizeScroll) mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
            mMagDescriptionScrollView.setVerticalScrollBarEnabled(false);
            mMagDescriptionScrollView.setHorizontalScrollBarEnabled(false);
            mMagDescriptionScrollView.setMaxHeight((int) (screenHeight * 0.75));
        }

        if (mMag == null)
            mMag = (EvrorexTextViewFlamaSemicondensedLight) mIssueDescriptionDialog.findViewById(R.id.mag_description_value);

        mMagDescriptionScrollView.scrollTo(0,0);

        // Builds HTML with the magazine title in bold. The issue section is added only when the
        // issue description is non-empty.
        String toDisplay = "<b>" + magazinetitle + "</b> <br /> <br />";
        toDisplay += magDescription;
        if (!issueDescription.equalsIgnoreCase("")) {
            toDisplay += "<br /> <br /> <b>" + issueTitle + "</b> <br /> <br />" + issueDescription;
        }

        mMag.setText(Html.fromHtml(toDisplay));

        if (mDummyBtnLayout == null) {
            mDummyBtnLayout = (LinearLayout) mIssueDescriptionDialog.findViewById(R.id.dummyBtnLayout);
            mDummyBtnLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIssueDescriptionDialog.dismiss();
                }
            });
        }

        mIssueDescriptionDialog.show();
    }

    @SuppressLint("NewApi")
    public void gotoReaderScreen(String issueId, View v) {
        boolean isFree = false;
        if (freeIssueList.contains(issueId))
            isFree = true;
        // A free issue needs a logged-in user. Issues that are not free open directly, since
        // access is decided elsewhere.
        if (isFree && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {

            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            // A download still running for this edition is cancelled before the reader opens.
            if (downloadingEditionId.contains(issueId))
                deleteDownload(issueId);

            Intent readerintent = new Intent(MainActivity.this, MuPDFActivity.class);
            readerintent.putExtra("magazineName", magMetaData.get(0).getMag_Name());
            readerintent.putExtra("magazineId", "1642");
            readerintent.putExtra("editionId", issueId);
            readerintent.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
            readerintent.setAction("android.intent.action.VIEW");
            // CLEAR_TOP brings an existing reader instance to the front rather than stacking
            // another one; its result returns under request code 250.
            readerintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bundle bndlanimation =
                        ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight())
                                .toBundle();

                startActivityForResult(readerintent, 250, bndlanimation);
            }
            else
                startActivityForResult(readerintent, 250);
        }
    }

    public void gotoReaderScreen(String issueId, boolean isFree) {
        // Same flow as the previous overload, but the caller decides whether the issue is free and
        // no open animation is used.
        if (isFree && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            if (downloadingEditionId.contains(issueId))
                deleteDownload(issueId);

            Intent readerintent = new Intent(MainActivity.this, MuPDFActivity.class);
            readerintent.putExtra("magazineName", magMetaData.get(0).getMag_Name());
            readerintent.putExtra("magazineId", "1642");
            readerintent.putExtra("editionId", issueId);
            readerintent.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
            readerintent.setAction("android.intent.action.VIEW");
            readerintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(readerintent, 250);
        }
    }

    public void gotoReaderScreen(String issueId, boolean isFree, String pgNo) {
        if (isFree && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            if (downloadingEditionId.contains(issueId))
                deleteDownload(issueId);

            Intent readerintent = new Intent(MainActivity.this, MuPDFActivity.class);
            readerintent.putExtra("magazineName", magMetaData.get(0).getMag_Name());
            readerintent.putExtra("magazineId", "1642");
            readerintent.putExtra("editionId", issueId);
            readerintent.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
            // Opens the reader at a bookmarked page, passed as the "page" extra together with the
            // "user_selected" marker.
            readerintent.putExtra("user_selected", "bookmark");
            readerintent.putExtra("page", pgNo);
            readerintent.setAction("android.intent.action.VIEW");
            readerintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(readerintent, 250);
            overridePendingTransition(R.anim.push_left_in, R.anim.abc_slide_out_bottom);
        }
    }

    protected void startDownload(final Issues issue, final boolean insertDb, final boolean fromSpecial) {
        // Guests are sent to log in before any download is attempted.
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0")) {
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
        } else {

            if (Utility.isOnline(MainActivity.this)) {

                // An edition already at "100" is left alone with no message.
                if (!issue.getDownloadPercentage().equals("100")) {

                    if (purchasedIssue.contains(issue.getEditionId()) || subscribedArrayList.contains(issue.getEditionId()) || freeIssueList.contains(issue.getEditionId())) {
                        String downloadType = "-1";

                        // Picks the download type in priority order: purchased "4", then
                        // subscribed "3", then free "5". An edition with no entitlement gets the
                        // buy message instead.
                        if (purchasedIssue.contains(issue.getEditionId()))
                            downloadType = "4";
                        else if (subscribedArrayList.contains(issue.getEditionId()))
                            downloadType = "3";
                        else if (freeIssueList.contains(issue.getEditionId()))
                            downloadType = "5";

                        // A download that has not started is always verified with the server
                        // first; soapParseDownloadStarted starts the service if access is granted.
                        if (issue.getDownloadPercentage().equals("0")) {
                            showDialog();
                            soapParseDownloadStarted(userDetails.getUserID(), issue.getEditionId(),
                                    androidID, downloadType, "", issue.getFormats().get(0).getIs_sei(), insertDb, issue, fromSpecial);

                        } else {
                            // A partly downloaded sei edition is verified again only when its
                            // stored file data is missing; otherwise the service is started
                            // directly.
                            if (issue.getFormats().get(0).getIs_sei().equalsIgnoreCase("1")) {
                                if (!db.checkIfseiExist(issue.getEditionId())
                                        || db.getMagazineSeiNew("1642" ,
                                        issue.getEditionId()) == null
                                        || db.getMagazineSeiNew("1642" ,
                                        issue.getEditionId()).size() == 0) {
                                    showDialog();
                                    soapParseDownloadStarted(userDetails.getUserID(), issue.getEditionId(),
                                            androidID, downloadType, "", issue.getFormats().get(0).getIs_sei(), insertDb, issue, fromSpecial);
                                } else {
                                    startDownloadService(issue, insertDb, fromSpecial);
                                }

                            } else {
                                startDownloadService(issue, insertDb, fromSpecial);
                            }
                        }

                    } else {
                        internetToast.show(getResources().getString(R.string.buy_to_read_full_page));
                    }
                }
            } else {
                internetToast.show(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }

    private void startDownloadService(Issues issue, boolean insertDb, boolean fromSpecial) {
        String bucketname = "";
        String pdfPath = issue.getFormats().get(0).getPath();
        String editionId = issue.getEditionId();
        Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
        downloadIntent.setAction("com.dci.evrorex.IDownloadService");
        downloadIntent.putExtra("type", 6);		//	Service started
        String securedUrl;
        // The download URL starts as the result of Security.getD on the stored path and the
        // edition id.
        securedUrl = Security.getD(pdfPath, editionId);
        // For sei formats a file path is appended, taken from db.getMagazineSei or, failing that,
        // from getMagazineSeiNew passed through Security.getE. If neither source has a row, the
        // method returns and no download starts.
        if (issue.getFormats().get(0).getIs_sei().equalsIgnoreCase("1")) {
            if (db.checkIfseiExist(editionId)) {
                ArrayList<GetMagazineSeiSample> getSei = db.getMagazineSei(editionId);
                String seiFilePath = getSei.get(0).getFp();
                securedUrl += "/"+ seiFilePath;
            }
            else if (db.getMagazineSeiNew("1642" , editionId).size() > 0) {
                ArrayList<GetMagazineSeiSample> getMagazineSeiSampleArrayList = db.getMagazineSeiNew("1642" , editionId);
                String fp = getMagazineSeiSampleArrayList.get(0).getFp();

                String seiFilePath = Security.getE(fp, editionId, valuesObj.jGetKeyA());

                securedUrl += "/"+ seiFilePath;
            }
            else
                return;
        }

        String mDownloadedFormat;

        // When the Issthree flag is not "1", the URL is rebuilt through the seven-argument URI
        // constructor, which quotes illegal characters; for example, "a b.pdf" becomes
        // "a%20b.pdf". If it cannot be parsed, it is sent unchanged. When the flag is "1", a
        // bucket name is produced instead.
        if (!issue.getFormats().get(0).getIssthree().equalsIgnoreCase("1")) {
            try {
                URL url = new URL(securedUrl);
                securedUrl = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                        url.getPath(), url.getQuery(), url.getRef()).toURL().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDownloadedFormat = "";
        } else{
            mDownloadedFormat = "";
            bucketname = Security.getD(issue.getFormats().get(0).getBucketname(), editionId);
        }

        try {
            downloadIntent.putExtra("url", securedUrl);
            // The receiver splits this comma-joined value and takes element 0 as the edition id,
            // so the edition id must stay first and must not contain a comma.
            downloadIntent.putExtra("zero_pdf_position", editionId + ","
                    + "1642"
                    + "," + "1"
                    + "," + issue.getFormats().get(0)
                    .getFormat_type());
            downloadIntent.putExtra("is_special_issue", false);
            downloadIntent.putExtra("bulk_download", true);
            downloadIntent.putExtra(
                    "edition_title",
                    magMetaData.get(0).getMag_Name()
                            + "_"
                            + issue.getEditionName());
            // Files go under ROOT_DIRECTORY/Evrorex/1642/1642/editionId. deleteFilesLocal builds
            // the same path.
            downloadIntent
                    .putExtra( "fileRoot", EvrorexApp.ROOT_DIRECTORY
                            + "/Evrorex/"
                            + "1642" + "/" + "1642" + "/"
                            + editionId);
            downloadIntent.putExtra("pageCount",
                    issue.getFormats().get(0).getNumber_pages());
            downloadIntent.putExtra("bucket_name", bucketname);

            startService(downloadIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // insertDb adds the edition to the on-device table with today's date and the current time
        // in milliseconds. Only special-issue downloads refresh the on-device grid here.
        if (insertDb) {
            readDateTime = readSDF.format(new Date());
            db.insertOnMyDev("1642" , issue.getEditionId(), "1",
                    readDateTime, issue.getEditionName(),
                    magMetaData.get(0).getMag_Name(), issue
                            .getFormats().get(0).getFormat_type(),
                    "" + System.currentTimeMillis(), mDownloadedFormat, "1");

            if (fromSpecial)
                if (onMyDeviceFragment != null)
                    onMyDeviceFragment.notifyGrid();
        }
    }

    public void deleteDownload(String editionId) {
        // The URL comes from the paired downloadingArrayList entry. A download with an empty URL
        // gets no cancel request.
        if (downloadingEditionId.contains(editionId)) {
            int tempPosition = downloadingEditionId.indexOf(editionId);
            DownloadingList downloadingList = downloadingArrayList.get(tempPosition);
            String url = downloadingList.getUrl();
            if (!url.equals("")) {
                Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
                downloadIntent.setAction("com.dci.evrorex.IDownloadService");
                // Type 4 asks the service to cancel; the service's type-4 broadcast then reaches
                // the receiver, which updates the fragments and may finish a pending delete.
                downloadIntent.putExtra("type", 4);
                downloadIntent.putExtra("url", url);
                downloadIntent.putExtra("bulk_download", true);
                startService(downloadIntent);
            }
        }
    }

    private void soapParseDownloadStarted(final String user_id,
                                          final String issue_id, final String udid,
                                          final String ifpurchased, final String library_id, final String isSei, final boolean insertDb,
                                          final Issues issue, final boolean fromSpecial) {

        ApiServices ap = EvrorexService.getNormalServices(this);
        // The stored push token is sent with the entitlement check.
        String token = sharePref.getString(Constants.registrationId, "");

        ap.getIsUserPurchased("1", user_id, "1642", issue_id, library_id, "0", udid, "android", "android", ifpurchased, token, new retrofit.Callback<List<IsIssuePurchased>>() {
            @Override
            public void failure(RetrofitError e) {

                dismissDialog();
                internetToast.show(getResources().getString(R.string.please_check_your_internet));
            }

            @Override
            public void success(List<IsIssuePurchased> purchase, Response response) {

                // Only element 0 of the response is read. "0" or "-1" means no access and shows
                // the buy message; "1" starts the download.
                if (purchase.get(0).getResult().equals("0") || purchase.get(0).getResult().equals("-1")) {
                    dismissDialog();
                    internetToast.show(getResources().getString(R.string.buy_to_read_full_page));
                } else if (purchase.get(0).getResult().equals("1")) {

                    if (isSei.equals("1")) {
                        // For sei editions the returned fp and pw are stored first, so the
                        // getMagazineSeiNew branch of startDownloadService finds them.
                        db.insertMagazineSei("1642", issue_id, purchase.get(0).getFp(), purchase.get(0).getPw());
                    }

                    startDownloadService(issue, insertDb, fromSpecial);

                    dismissDialog();

                }
            }
        });
    }

    public void deleteFiles(final String editionId, final boolean fromOnMyDevice) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Warning!!");
        builder1.setMessage(R.string.confirmarchive);
        builder1.setCancelable(true);
        builder1.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An edition still downloading is cancelled first, and its files are
                        // deleted when the cancel broadcast arrives. Anything else is deleted at
                        // once.
                        if (downloadingEditionId.contains(editionId)) {
                            showDialog();
                            hasToExecuteDeleteTask = true;
                            deleteDownload(editionId);
                        } else {
                            deleteFilesLocal(editionId, fromOnMyDevice);
                        }
                    }
                });

        builder1.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        AlertDialog alert11 = builder1.create();

        alert11.show();
    }

    private void deleteFilesLocal(final String editionId, final boolean fromOnMyDevice) {
        // This path matches the fileRoot extra in startDownloadService.
        final File f = new File(EvrorexApp.ROOT_DIRECTORY
                + "/Evrorex/" + "1642" + "/" + "1642"
                + "/" + editionId);
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                super.onPreExecute();
                showDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                confirmdelete(f);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                dismissDialog();
                // Only deletions started from the on-device tab remove the database row, reset the
                // issue percentage and notify the fragments.
                if (fromOnMyDevice) {
                    db.removeOnMyDevRow(editionId);
                    db.updateIsuuePercentage("1642", editionId, "1", "0", "0");
                    if (purchaseView != null)
                        purchaseView.fileDeletedNotification(editionId);
                    if (issueDetails != null)
                        issueDetails.fileDeletedNotification(editionId);
                    if (specialIssueView != null)
                        specialIssueView.fileDeletedNotification(editionId);
                    if (onMyDeviceFragment != null)
                        onMyDeviceFragment.notifyGrid();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void confirmdelete(File f) {
        // The folder is renamed with the current time in milliseconds appended, so the original
        // path is free at once while the renamed copy is removed.
        File to = new File(f.getAbsolutePath()
                + System.currentTimeMillis());
        f.renameTo(to);
        deleteFolder(to);

    }

    private void deleteFolder(File fil) {
        // Deletes depth-first, files before their folder. If listFiles returns null, the method
        // returns without deleting the folder itself.
        if (fil.exists()) {
            File[] files = fil.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteFolder(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        fil.delete();
    }

    private void inappSingleIssue(String identifierstr, String editionId) {
        boolean isPurchaseStarted = true;
        // The duration code "0" and the stored edition id make checkGoogleInAppPurchase report
        // this as a single-issue purchase.
        subscriprionDuration = "0";
        singleIssuePurcahseEditionId = editionId;
        ITEM_SKU = identifierstr;
        try {
            // The developer payload joins the user id and edition id with "###". A failed launch
            // is retried once after flagEndAsync; a second failure shows a toast and the purchase
            // is not counted as started.
            mHelper.launchPurchaseFlow(this, identifierstr, GOOGLE_REQUEST_CODE, "",
                    mPurchaseFinishedListener, userDetails.getUserID() + "###" + editionId);
        } catch (Exception e) {
            e.printStackTrace();
            mHelper.flagEndAsync();
            try {
                mHelper.launchPurchaseFlow(this, identifierstr, GOOGLE_REQUEST_CODE, "",
                        mPurchaseFinishedListener, userDetails.getUserID() + "###" + editionId);
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(MainActivity.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT)
                        .show();
                mHelper.flagEndAsync();
                isPurchaseStarted = false;
            }
        }
        if(isPurchaseStarted)
            flurryPurchaseStarted();
    }

    public void paymentDialog(String USDPrice, String subscription, int issueID, String issueTitle, String issuePrice, String tierPrice, String subDuration, String subPriceRident, String goldType) {
        if (Utility.checkPlayServices(MainActivity.this)) {
            boolean isIdentifierMatched = false;
            // Maps a USD price to a product id. An exact string match on the price list wins
            // first. Otherwise the price is placed in the first range between neighbouring prices
            // and rounded up to the higher product, and anything beyond the last range takes the
            // last product. With prices [0.99, 1.99, 2.99], 1.49 maps to the product at index 1.
            for (int i = 0; i < subPriceList.size(); i++) {
                String arrayUSd = subPriceList.get(i);
                if (USDPrice.equalsIgnoreCase(arrayUSd)) {
                    inappSingleIssue(identifier.get(i), issueID + "");
                    isIdentifierMatched = true;
                    break;
                }
            }
            if (!isIdentifierMatched) {
                for (int i = 0; i < subPriceList.size() - 1; i++) {
                    float purcahseItem = Float.parseFloat(USDPrice);
                    float ithItem = Float.parseFloat(subPriceList.get(i));
                    float nextItem = Float
                            .parseFloat(subPriceList.get(i + 1));

                    if (purcahseItem <= nextItem && purcahseItem >= ithItem) {
                        inappSingleIssue(identifier.get(i + 1), issueID + "");
                        isIdentifierMatched = true;
                        break;
                    }
                }
                if (!isIdentifierMatched) {
                    inappSingleIssue(identifier.get(identifier.size() - 1), issueID + "");
                }
                setSharedPreferenceString("MD_SI");
            }

        } else {
            // Without Play services, the payment goes through the web screen with request code 120
            // and subscription "0".
            sharePref.putString(PAYMENT_MODE, "Brain Tree");
            mPriceinUSD = USDPrice;
            mSubscriptionType = subscription;
            EDITION_PRICE = issuePrice;
            edition_name = issueTitle;
            // Expects a currency prefix, then a space, then the number; "$ 2.99" gives "2.99". The
            // converted value is rounded to two decimals as in onPriceClick.
            String price = issuePrice.split(" ")[1].trim();

            float value = Float.parseFloat(price) * Float.parseFloat(forexDcr);

            String convertedPrice = String.valueOf((Math.round(value * 100.0) / 100.0));
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("userId", userDetails.getUserID());
            intent.putExtra("magId", "1642");
            intent.putExtra("issueId", issueID + "");
            intent.putExtra("subscDuration", "");
            intent.putExtra("editionPrice", "USD " + convertedPrice);
            intent.putExtra("subscription", "0");
            intent.putExtra("itemId", "1");
            intent.putExtra("isNewstand", "1");
            intent.putExtra("priceIdentifier", "");
            intent.putExtra("countryCode", "");

            startActivityForResult(intent, 120);
        }
    }

    private void googleInApp() {
        // The billing public key is read from a string resource. The setup result is not acted on,
        // so mHelper stays non-null even if setup fails.
        String base64EncodedPublicKey = getResources().getString(R.string.edit_text_name);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(final IabResult result) {
                if (!result.isSuccess()) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The billing helper is disposed and set to null before the activity is torn down.
        disposeBillingHelper();
        super.onDestroy();
    }

    private void disposeBillingHelper() {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                flurryPurchaseCancelled(result.getMessage());
            }

            mHelper.consumeAsync(purchase, null);
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Consumes an owned purchase of the first product id from the inventory, if one exists.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                // Handle failure
            } else {
                String itemSku  = identifier.get(0);
                Purchase gasPurchase = inventory.getPurchase(itemSku);
                if(gasPurchase != null) {
                    mHelper.consumeAsync(inventory.getPurchase(itemSku), null);
                }
            }
        }
    };

    public static boolean isPackageInstalled(Context context) {
        // Launches the app with the fixed package name when it is installed. Otherwise the lookup
        // throws NameNotFoundException and a store page is opened with ACTION_VIEW. The return
        // value tells which of the two happened.
        PackageManager pm = context.getPackageManager();
        String pkg = "com.dci.evrorex";
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            pm.getLaunchIntentForPackage(pkg);
            context.startActivity(pm.getLaunchIntentForPackage(pkg).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            String url = "https://play.google.com/store/apps/details?id=com.dci.evrorex&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5kY2kubWFnenRlciJd";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return false;
        }
    }

    private void getPublisherIssues(String publisher_Id) {
        ApiServices ap = EvrorexService.getNormalServices(this);
        ap.getPubIssues("1642" , publisher_Id, new retrofit.Callback<IssueVersion>() {

            @Override
            public void failure(RetrofitError e) {
                e.printStackTrace();
                issues = db.getPubMagazineIssue("1642" , "1", "0", "");
                if (issues != null && issues.size() > 0) {
                    setViewPager();
                }
            }

            @Override
            public void success(IssueVersion issueVersion, Response response) {
                issues.clear();
                // Publisher issues are stored and read through their own table calls, sorted, and
                // followed by special issues when the metadata enables them.
                if (hasToDeleteIssueTableForPublisher) {
                    hasToDeleteIssueTableForPublisher = false;
                    db.deletePublisherIssueForUpdation("1642");
                }
                db.insertPublishersIssues("1642" , "1", "0", issueVersion.getEdt_details());
                issues = db.getPubMagazineIssue("1642" , "1", "0", "");
                Collections.sort(issues);
                if (magMetaData.get(0).getIsSpecialIssueAvailable()
                        .equals("1")) {
                    getMagSpecialIssue();
                } else {
                    setViewPager();
                }
            }
        });
    }

    /*----------  To Display Issue Tabs   ----------*/
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter keeps its own copy of the labels, so later changes to the caller's list do
         * not change the page count.
         */
        ArrayList<String> tabsList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> tabs) {
            super(fm);
            tabsList.addAll(tabs);

        }

        @Override
        public Fragment getItem(int position) {
            // Picks each page's fragment by matching its label against the string resources; a
            // label that matches none gives null. FragmentPagerAdapter calls this only for pages
            // it does not already hold.
            return tabsList.get(position).equalsIgnoreCase(getResources().getString(R.string.issues)) ? getIssueFragment() : tabsList.get(position).equalsIgnoreCase(getResources().getString(R.string.special_issues)) ? getSpecialIssueFragment() : tabsList
                    .get(position).equalsIgnoreCase(getResources().getString(R.string.on_my_device)) ? getOnMyDeviceFragment() : tabsList.get(position).equalsIgnoreCase(getResources().getString(R.string.other_magazines)) ? getOtherMagazineFragment() : tabsList.get(position)
                    .equalsIgnoreCase(getResources().getString(R.string.tab_bookmarks)) ? getBookMarkFragment() : tabsList.get(position).equalsIgnoreCase(getResources().getString(R.string.article_fragment)) ? getArticlesFragment() : null;
        }

        private Fragment getIssueFragment() {
            // Each fragment getter creates its fragment on first use and stores it in the
            // activity's field, so callbacks can reach it and later calls return the same
            // instance.
            if (issueDetails == null)
                issueDetails = new IssueDetails("1642" , MainActivity.this, db, magMetaData, screenType, issues, downloadingEditionId, currencySymbol, currencyCodes, forexPrice, forexDcr,isLollipop , mHelper);
            return issueDetails;
        }

        private Fragment getSpecialIssueFragment() {
            if (specialIssueView == null)
                specialIssueView = new SpecialIssueView(MainActivity.this, db, specialIssue, "1642" , downloadingEditionId, currencySymbol, forexPrice,isLollipop);
            return specialIssueView;
        }

        private Fragment getOtherMagazineFragment() {
            if (otherMagazines == null)
                otherMagazines = new OtherMagazines(MainActivity.this, "1642" , db, screenType, magMetaData.get(0).getMag_Name());
            return otherMagazines;
        }

        private Fragment getBookMarkFragment() {
            if (bookmarksFragment == null)
                bookmarksFragment = new BookmarksFragment(MainActivity.this, "1642" , db, screenType);

            return bookmarksFragment;
        }

        private Fragment getOnMyDeviceFragment() {
            if (onMyDeviceFragment == null)
                onMyDeviceFragment = new OnMyDeviceFragment(MainActivity.this, db, screenType, downloadingEditionId, issues, specialIssue);
            return onMyDeviceFragment;
        }

        private Fragment getArticlesFragment() {
            // Unlike the other tabs, the articles fragment is built anew on each call and is not
            // kept in a field.
            return ArticleListFragment.initArticleListFragment("1642");
        }

        @Override
        public int getCount() {
            return tabsList.size();
        }
    }

    private class GetPurchasedMagazines extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<PurchasedMagazine> purchasedMagazinesList = ddb.getPurchasedMagazines(userDetails.getUuID()+"", "0");
                MLog.v("purchasedMagazinesList", purchasedMagazinesList.size() + "");
                db.insert_Purchase_Magazines(purchasedMagazinesList);

                ContentValues initialValues = new ContentValues();
                // The refresh time is recorded in seconds, so 12345678 ms is stored as "12345".
                initialValues.put("pur_lst_ad_dt", (System.currentTimeMillis() / 1000L) + "");
                db.insert_UserDetails(initialValues);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Dismisses the verification dialog, then refreshes the fragments and rebuilds the
            // entitlement lists from the new rows.
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            } catch (Exception e) {
            }

            if(issueDetails != null)
                issueDetails.refreshUiForpurchase();
            if (specialIssueView != null)
                specialIssueView.notifyGridForUpdate();
            if (purchaseView != null)
                purchaseView.updatePurchase();
            getPurchaseList();
        }
    }

    private class GetSubscribedMagazines extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<SubscribedMagazines> subscribedMagazinesList = ddb
                        .getSubscribedMagazines(userDetails.getUuID() + "", "0");
                MLog.v("subscribedMagazinesList", subscribedMagazinesList.size() + "");
                db.insert_Subscribed_Magazines(subscribedMagazinesList);
                ContentValues initialValues = new ContentValues();
                initialValues.put("sub_lst_ad_dt", (System.currentTimeMillis() / 1000L) + "");
                db.insert_UserDetails(initialValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            } catch (Exception e) {
            }

            if (issueDetails != null)
                issueDetails.refreshUiForpurchase();
            if (purchaseView != null)
                purchaseView.updatePurchase();

            getPurchaseList();

            // Users whose account was created during checkout get the prompt to finish
            // registering.
            if (sharePref.getString(Constants.isNewUser).equals("1"))
                showSuccessDialog();

        }
    }

    public void showSuccessDialog() {
        Point mScreenSize = Utility.getScreenSize(this);
        String mScreenType = getResources().getString(R.string.screen_type);
        // In orientation 1, the dialog width is 85% of the screen for type "2", 60% for type "3"
        // and 97% otherwise; any other orientation uses 60%. For example, 1080 px at 85% gives
        // 918.
        int width;
        if (Utility.getOrientation(this) == 1) {
            if (mScreenType.equals("2"))
                width = mScreenSize.x * 85 / 100;
            else if (mScreenType.equals("3"))
                width = mScreenSize.x * 60 / 100;
            else
                width = mScreenSize.x * 97 / 100;

        } else {
            width = mScreenSize.x * 60 / 100;
        }

        final Dialog goldDialog = new Dialog(MainActivity.this);
        goldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goldDialog.setContentView(R.layout.auto_login);
        goldDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        goldDialog.setCancelable(true);
        goldDialog.setCanceledOnTouchOutside(true);
        goldDialog.show();

        goldDialog.findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goldDialog.dismiss();
            }
        });

        LinearLayout successLayout = (LinearLayout) goldDialog.findViewById(R.id.successLayout);
        ScrollView scrollContainer = (ScrollView) goldDialog.findViewById(R.id.scrollContainer);

        ImageView label1 = (ImageView) goldDialog.findViewById(R.id.label1);
        AppCompatTextView label2 = (AppCompatTextView) goldDialog.findViewById(R.id.label2);
        AppCompatTextView label3 = (AppCompatTextView) goldDialog.findViewById(R.id.label3);
        Button btnRegister = (Button) goldDialog.findViewById(R.id.btnRegister);

        label1.setImageResource(R.drawable.thumbs_up_2x);
        label2.setText(getResources().getString(R.string.almost_done));
        label3.setText(getResources().getString(R.string.almost_done_complete));
        // The success panel is shown and the scroll content hidden; the register button closes the
        // dialog and opens the login screen.
        successLayout.setVisibility(View.VISIBLE);
        scrollContainer.setVisibility(View.GONE);
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goldDialog != null && goldDialog.isShowing())
                    goldDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("fromIssueActivity", "IssueScreen");
                startActivity(intent);
            }
        });
    }

    /*------------ Class to handle files download   -----------*/
    private class MyReceiver extends DownloadReceiver {

        public void onReceive(Context context, Intent intent) {
            // The base class handles the broadcast first; handleIntent then forwards it to the
            // fragments.
            super.onReceive(context, intent);
            handleIntent(intent);
        }

        protected void handleIntent(Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // getAction must be non-null here. The filter only lets "com.dci.evrorex" through.
                if (action.equals("com.dci.evrorex")) {
                    // A missing type gives -1, which matches no case, so the broadcast is ignored.
                    int type = intent.getIntExtra("type", -1);
                    String editionId = "";
                    try {
                        // The edition id is the first comma field; "123,1642,1,X" gives "123". A
                        // missing or empty extra leaves it empty, and the broadcast is ignored.
                        String tempStr = intent.getStringExtra("zero_pdf_position");
                        if (!tempStr.equalsIgnoreCase(""))
                            editionId = tempStr.split(",")[0];
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!editionId.equals("")) {
                        switch (type) {
                            case 0:
                                try {
                                    // Type 0 carries a progress value that must parse as an int; a
                                    // bad value is caught and no fragment is updated.
                                    int downloadingPercentage = Integer.parseInt(intent.getStringExtra("process_progress"));
                                    if (onMyDeviceFragment != null)
                                        onMyDeviceFragment.updateProgress(editionId, downloadingPercentage);
                                    if (issueDetails != null)
                                        issueDetails.updateProgress(editionId, downloadingPercentage,false);
                                    if (purchaseView != null)
                                        purchaseView.updateProgress(editionId, downloadingPercentage,false);
                                    if (specialIssueView != null)
                                        specialIssueView.updateProgress(editionId, downloadingPercentage,false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 1:
                                // Types 1, 4 and 6 first rebuild both download lists from the
                                // database, so every fragment receives the current set.
                                downloadingArrayList.clear();
                                downloadingEditionId.clear();
                                downloadingArrayList = db.getDownloadingList();
                                for (int i = 0; i < downloadingArrayList.size(); i++) {
                                    downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
                                }
                                if (onMyDeviceFragment != null)
                                    onMyDeviceFragment.completeDownload(editionId, downloadingEditionId);
                                if (issueDetails != null)
                                    issueDetails.completeDownload(editionId, downloadingEditionId);
                                if (purchaseView != null)
                                    purchaseView.completeDownload(editionId, downloadingEditionId);
                                if (specialIssueView != null)
                                    specialIssueView.completeDownload(editionId, downloadingEditionId);
                                break;

                            case 4:
                                downloadingEditionId.clear();
                                downloadingArrayList.clear();
                                downloadingArrayList = db.getDownloadingList();
                                for (int i = 0; i < downloadingArrayList.size(); i++) {
                                    downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
                                }
                                if (onMyDeviceFragment != null)
                                    onMyDeviceFragment.deleteDownload(editionId, downloadingEditionId, intent.getStringExtra("process_progress"));
                                if (issueDetails != null)
                                    issueDetails.deleteDownload(editionId, downloadingEditionId, intent.getStringExtra("process_progress"));
                                if (purchaseView != null)
                                    purchaseView.deleteDownload(editionId, downloadingEditionId, intent.getStringExtra("process_progress"));
                                if (specialIssueView != null)
                                    specialIssueView.deleteDownload(editionId, downloadingEditionId, intent.getStringExtra("process_progress"));
                                // Completes a deletion requested during the download, treated as
                                // if it came from the on-device tab.
                                if (hasToExecuteDeleteTask) {
                                    hasToExecuteDeleteTask = false;
                                    deleteFilesLocal(editionId, true);
                                }
                                break;

                            case 6:
                                downloadingEditionId.clear();
                                downloadingArrayList.clear();
                                downloadingArrayList = db.getDownloadingList();
                                for (int i = 0; i < downloadingArrayList.size(); i++) {
                                    downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
                                }
                                if (issueDetails != null)
                                    issueDetails.addDownload(editionId, downloadingEditionId);
                                if (onMyDeviceFragment != null)
                                    onMyDeviceFragment.addDownload(editionId, downloadingEditionId);
                                if (purchaseView != null)
                                    purchaseView.addDownload(editionId, downloadingEditionId);
                                if (specialIssueView != null)
                                    specialIssueView.addDownload(editionId, downloadingEditionId);

                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSingleTapListener(int pos) {
        // Banner taps are handled by the issues fragment.
        issueDetails.onBannerTapped(pos);
    }

    @Override
    public void showSubscribePopUp(String offerText) {
        // The offer text argument is not used; showSubscribePopup builds its own.
        showSubscribePopup();
    }


    @Override
    public void onStripTapped() {
        // Each tap records its own purchase_type tag, which the analytics calls read later.
        setSharedPreferenceString("MD_STRIP");
    }

    @Override
    public void onSubscribeTapped() {
        setSharedPreferenceString("MD_SUBSCRIBE");

    }

    private void showSubscribePopup() {
        String offerText = "Get <b> 1 month FREE access </b> to ";
        String magazineName = getResources().getString(R.string.app_name);
        // " Magazine!" is appended unless the app name already ends in "magazine" or "Magazine".
        // For example, "Foo" becomes "... to Foo Magazine!" while "Foo Magazine" becomes "... to
        // Foo Magazine!".
        if (!magazineName.endsWith("magazine") && !magazineName.endsWith("Magazine")) {
            offerText += magazineName + " Magazine!";
        } else {
            offerText += magazineName + "!";
        }
        final Dialog subscibeDialog = new Dialog(this);
        subscibeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscibeDialog.setContentView(R.layout.subscribe_popup_layout);
        TextView subscribeTextView = (TextView) subscibeDialog.findViewById(R.id.subscribe_popup_textView);
        subscribeTextView.setText(Html.fromHtml(offerText));
        Button claimButton = (Button) subscibeDialog.findViewById(R.id.subscribe_popup_claim_button);
        Button notNowButton = (Button) subscibeDialog.findViewById(R.id.subscribe_popup_not_now);

        claimButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                subscibeDialog.dismiss();
                showDialog();
                setSharedPreferenceString("MD_POPUP");
                // The claim button records the popup tag, shows the wait dialog and starts the
                // free-trial claim.
                new ClaimFreeTrial(MainActivity.this , magazine_id);
            }
        });

        notNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                subscibeDialog.dismiss();
            }
        });

        subscibeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        subscibeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        subscibeDialog.getWindow().setAttributes(getDialogLayoutParams(subscibeDialog));

        subscibeDialog.show();
    }

    private WindowManager.LayoutParams getDialogLayoutParams(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen type "1" takes 75% of the width and 65% of the height, so 720×1280 gives 540×832.
        // Type "2" uses a fixed 500×600 and anything else 800×950, always centred.
        if(getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
            lp.width = (int) (size.x * 0.75);
            lp.height = (int) (size.y * 0.65);
        }
        else if(getResources().getString(R.string.screen_type).equalsIgnoreCase("2")){
            lp.width = 500;
            lp.height = 600;
        }
        else{
            lp.width = 800;
            lp.height = 950;
        }
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    private void flurryPaymentLog(String purchaseType, String purchaseData, String paymentMode) {

        // Payment events are logged with the common analytics key rather than the per-app one.
        String FLURRY_API_KEY = FlurryKey.getCommonFlurryKey();
        FlurryAgent.onStartSession(this, FLURRY_API_KEY);
        new FlurryLogEvent(this).flurryPaymentGoogleInapp(getResources().getString(R.string.app_name), "MainActivity", purchaseType, purchaseData, paymentMode);
        FlurryAgent.onEndSession(this);

    }

    private void setSharedPreferenceString(String purchaseType) {
        // Stores the entry-point tag. The three purchase log methods read it, and they skip
        // logging when it is empty.
        Utility.SharedPreferenceUtility.getInstance(this).putString("purchase_type", purchaseType);
    }

    private void paymentType() {
        // Logs two events with the price, name and USD amount stored when the web payment screen
        // was opened.
        String mag_name = magMetaData.get(0).getMag_Name();

        FlurryAgent.onStartSession(context, FLURRY_API_KEY);
        new FlurryLogEvent(context).flurryPaymentSuccessfull(EDITION_PRICE, edition_name, mag_name, mPriceinUSD);
        FlurryAgent.onEndSession(context);

        FlurryAgent.onStartSession(context, FLURRY_API_KEY);
        new FlurryLogEvent(context).flurryPaymentBrainTree(EDITION_PRICE, edition_name, mag_name, mPriceinUSD);
        FlurryAgent.onEndSession(context);
    }

    private void flurryPurchaseStarted(){
        // Marks a purchase as in progress so that a later cancellation is reported once.
        isTransactionFinished = true;
        String purchaseType = Utility.SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if(purchaseType != null && !purchaseType.isEmpty()) {
            try {
                String FLURRY_API_KEY = FlurryKey.getCommonFlurryKey();
                FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                new FlurryLogEvent(this).flurryPurchasingItem(getResources().getString(R.string.app_name), purchaseType);
                FlurryAgent.onEndSession(this);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void flurryPurchaseSuccess(){
        // Clears the in-progress mark, so a failure reported after this success is not logged.
        isTransactionFinished = false;
        String purchaseType = Utility.SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if(purchaseType != null && !purchaseType.isEmpty()) {
            try {
                String FLURRY_API_KEY = FlurryKey.getCommonFlurryKey();
                FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                new FlurryLogEvent(this).flurryPurchasingSuccessfull(getResources().getString(R.string.app_name), purchaseType);
                FlurryAgent.onEndSession(this);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void flurryPurchaseCancelled(String errorMessage){
        // Logs only when a started purchase has not already been closed, and clears the mark so a
        // repeated failure is not counted twice.
        if(isTransactionFinished) {
            isTransactionFinished = false;
            String purchaseType = Utility.SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
            if (purchaseType != null && !purchaseType.isEmpty()) {
                try {
                    String FLURRY_API_KEY = FlurryKey.getCommonFlurryKey();
                    FlurryAgent.onStartSession(this, FLURRY_API_KEY);
                    new FlurryLogEvent(this).flurryPurchasingfailed(getResources().getString(R.string.app_name), purchaseType, errorMessage);
                    FlurryAgent.onEndSession(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeKinesis() {
        /*
         * Writing Kinesis Stream data
		 */
        uid = userDetails.getUserID();

        // A missing user id is written as "0", and gender and age are always "0".
        if (uid == null || uid.isEmpty())
            uid = "0";

        gender = "0";
        age = "0";
        country = userDetails.getCountry_Code();
        if (screenType.equals("1")) {
            device = "Mobile";
        } else {
            device = "Tablet";
        }
        os = "Android";
        // The time is sent in seconds, computed as milliseconds divided by 1000.
        dateTime = (System.currentTimeMillis() / 1000L) + "";

        try {
            // The id must parse as an int; otherwise the exception skips the stream write.
            Integer.parseInt("1642");

            // Magzine stream
            kinesis.putMagazine("1642", uid, device, os, dateTime, country,
                    gender, age);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
