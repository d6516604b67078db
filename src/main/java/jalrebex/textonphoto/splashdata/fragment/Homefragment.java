/*
 * Drives the home screen: a native ad when a network is up, a horizontal strip of up to five
 * promoted apps, and buttons that open the photo editor, the album or a further app list. The
 * strip is built from a JSON response cached in preferences. setAppInList uses that cache while it
 * is under six hours old, and otherwise starts a background request whose success stores a new
 * response and timestamp and loops back through setAppInList. The editor and album buttons first
 * ask for storage permissions on API 23 and later. The album path then shows a progress dialog
 * and, when online, an interstitial ad that must load, fail or be dismissed before the album
 * opens.
 */
package jalrebex.textonphoto.splashdata.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.appdata.activity.ImageEditActivity;
import jalrebex.textonphoto.appdata.activity.MyAlbumActivity;
import jalrebex.textonphoto.splashdata.activity.MoreActivity;
import jalrebex.textonphoto.splashdata.adapter.AppList_Adapter_main;
import jalrebex.textonphoto.splashdata.fbloader.ArcConfiguration;
import jalrebex.textonphoto.splashdata.fbloader.SimpleArcDialog;
import jalrebex.textonphoto.splashdata.fbloader.SimpleArcLoader;
import jalrebex.textonphoto.splashdata.tokendata.CallAPI;
import jalrebex.textonphoto.splashdata.tokendata.Glob;
import jalrebex.textonphoto.splashdata.tokendata.PreferencesUtils;

public class Homefragment extends Fragment implements View.OnClickListener {

    View view;
    Context context;
    ImageView imgStart, overflow, imgAlbum;
    public RecyclerView app_list;

    /**
     * Milliseconds between now and the last saved fetch time, written by setAppInList.
     */
    private long diffMills = 0;
    /**
     * Whole hours in diffMills, truncated toward zero, so 5 h 59 min counts as 5.
     */
    private int totalHours;
    private PreferencesUtils pref;
    private String gm;

    SimpleArcDialog progressDialog;

    private SharedPreferences sp;

    //More GRID
    public static ArrayList<String> mResults = new ArrayList<>();
    /**
     * Static, so every instance and the adapter share them; the three lists stay index-aligned,
     * with entry k holding the icon path, name and link of the same app.
     */
    public static ArrayList<String> listIcon = new ArrayList();
    public static ArrayList<String> listName = new ArrayList();
    public static ArrayList<String> listUrl = new ArrayList();

    int i = 0;
    /**
     * Set after a successful fetch so that an empty "data" array in the cache does not make
     * showMoreApps request the list again.
     */
    private boolean isAlreadyCall = false;
    private boolean dataAvailable = false;

    static SharedPreferences.Editor editor;


    /**
     * The dialog is created in onCreate, so this must run after it; online, the dialog stays up
     * until the interstitial loads or fails, and offline it is closed after a one-second delay.
     */
    public void ShowProgressDialog() {
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{
                Color.parseColor("#2B898A"),
                Color.parseColor("#F49232"),
                Color.parseColor("#373D4A")

        });
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Please wait...");
        progressDialog.setConfiguration(configuration);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        progressDialog.show();
        if (isOnline()) {
            LoadFBAds();
        } else {
            // Open the album after 1000ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed before the album starts so it is not left over this
                    // screen.
                    HideProgressDialog();
                    Call_Creation();
                }
            }, 1000);
        }
    }

    public void HideProgressDialog() {
        progressDialog.dismiss();
    }

    //FB Interstitial Ads
    private InterstitialAd interstitialAdFB;

    public void LoadFBAds() {
        // The placement id comes from a string resource; loading is asynchronous and every outcome
        // arrives through the listener below.
        interstitialAdFB = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_intertial_1));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("TAG", "Interstitial ad displayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("TAG", "Interstitial ad dismissed.");

                // On the success path the album opens only here, after the user closes the ad; the
                // dialog was already hidden in onAdLoaded.
                Call_Creation();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                // A failed load still leads to the album, so the button works without an ad.
                HideProgressDialog();

                Call_Creation();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                HideProgressDialog();
                // The ad is shown as soon as it loads, so it appears in place of the dialog.
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        });

        interstitialAdFB.loadAd();
    }

    /**
     * getActiveNetworkInfo returns null with no network; a network that is still connecting also
     * counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init dialog
        progressDialog = new SimpleArcDialog(getActivity());
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Homefragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_homefragment, container, false);
        // Taken from the parent container; inflateAd and the adapter reuse this context later.
        context = container.getContext();


        mResults.clear();
        pref = PreferencesUtils.getInstance(context);

        LinearLayout adsize = view.findViewById(R.id.adsize);

        // The ad area is only shown when a network is available, since offline no ad can load into
        // it.
        if (isOnline()) {
            adsize.setVisibility(View.VISIBLE);
        } else {
            adsize.setVisibility(View.GONE);
        }

        Glob.exitdata = -1;

        // bind must run before setAppInList, because showMoreApps can set an adapter on app_list,
        // which bind looks up.
        loadFbNativeAd();
        bind();
        setAppInList();
        return view;
    }


    private void bind() {
        imgStart = view.findViewById(R.id.imgStart);
        imgStart.setOnClickListener(this);

        imgAlbum = view.findViewById(R.id.imgAlbum);
        imgAlbum.setOnClickListener(this);
        app_list = view.findViewById(R.id.grid_More_Apps);
        // One row laid out horizontally, so the apps scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);
        app_list.setLayoutManager(gridLayoutManager);

        overflow = view.findViewById(R.id.overflow);
        overflow.setOnClickListener(this);
    }

    LinearLayout nativeAdContainer;
    LinearLayout banner_layout;
    private com.facebook.ads.NativeAd nativeAd;

    private void loadFbNativeAd() {
        nativeAdContainer = view.findViewById(R.id.native_ad_container);

        banner_layout = view.findViewById(R.id.banner_layout);
        // Online, the banner keeps its space but is hidden while the native container is shown;
        // offline, the banner shows and the container takes no space.
        if (isOnline()) {
            banner_layout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new com.facebook.ads.NativeAd(context, getResources().getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");

                    // Inflate Native Ad into Container
                    inflateAd(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("TAG", "Native ad impression logged!");
                }
            });

            nativeAd.loadAd();

        } else {
            banner_layout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }


    }

    private void inflateAd(NativeAd nativeAd) {

        // Add the Ad view into the ad container.
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Index 0 puts the AdChoices icon first in its container.
        adChoicesContainer.addView(adChoicesView, 0);


        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are registered as clickable, alongside the
        // media and icon views.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

    }


    private void setAppInList() {
        Calendar d = Calendar.getInstance();
        // This pattern must match the one in setTimeForApp, or parsing the saved time fails.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String presentTime = formatter.format(d.getTime());
        String datetime = pref.getPrefString("time_of_get_app_splash");
        try {
            Date date1 = formatter.parse(presentTime);
            // If the saved time is missing or unreadable, the catch below sets totalHours to 0, so
            // the cached list is used.
            Date date2 = formatter.parse(datetime);
            diffMills = date1.getTime() - date2.getTime();
            // Example: a fetch saved 7 h 20 min ago gives 26,400,000 ms / 3,600,000 = 7 hours, so
            // the list is refetched when online.
            totalHours = (int) (diffMills / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }

        // A cache 0 to 5 hours old is reused. A negative age, as when the device clock moved back
        // more than an hour, falls to the fetch branch.
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else {
            if (isOnline()) {
                callApiForApplist();
            } else {
                showMoreApps();
            }
        }
    }

    /***
     * Method to show the cached app list, fetching it when missing
     */
    private void showMoreApps() {
        String response = pref.getPrefString("splash1_json");
        if (!TextUtils.isEmpty(response)) {
            try {
                // Parsing json object response
                // response will be a json object
                JSONObject jsonMain = new JSONObject(response);
                // optString yields an empty string for a missing key, so the links in Glob are
                // only replaced by non-empty values.
                if (jsonMain.optString("ac_link") != null && !TextUtils.isEmpty(jsonMain.optString("ac_link"))) {
                    Glob.Acc_link = jsonMain.optString("ac_link");
                }

                if (jsonMain.optString("privacy_link") != null && !TextUtils.isEmpty(jsonMain.optString("privacy_link"))) {
                    Glob.Privacy_link = jsonMain.optString("privacy_link");
                }

                // A missing "data" key throws here and is caught below, leaving the lists and
                // adapter as they were.
                JSONArray array = jsonMain.getJSONArray("data");
                Log.e("---array", "" + array.toString());
                if (array.length() != 0) {
                    dataAvailable = true;
                    // The shared lists are cleared before refilling so repeated calls do not pile
                    // up duplicates.
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    // At most the first five apps are shown, even if the response lists more.
                    for (int i = 0; i < 5 && i < array.length(); i++) {
                        JSONObject jsonData = array.getJSONObject(i);
                        String app_name = jsonData.getString("application_name");
                        String app_url = jsonData.getString("application_link");
                        String app_icon = jsonData.getString("icon");
                        // Each icon value is a file name joined to a fixed image path.
                        listIcon.add("http://apphost.example/media/images/" + app_icon);
                        listName.add(app_name);
                        listUrl.add(app_url);

                    }
                    final AppList_Adapter_main adapterApp = new AppList_Adapter_main(context, listUrl, listIcon, listName);
                    // The adapter is posted to the UI thread because this method can be reached
                    // from the API callback, which starts on a worker thread; by then the user may
                    // have left, and the fragment has no activity.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                app_list.setAdapter(adapterApp);
                            }
                        });
                    }
                } else {
                    // With an empty array, a fetch is only started if none has succeeded yet on
                    // this instance.
                    if (!isAlreadyCall)
                        callApiForApplist();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // With nothing cached, a fetch is started whether or not the device is online.
            callApiForApplist();
        }

    }

    /***
     * Method for Call API for get app list
     */
    private void callApiForApplist() {
        // The request runs on a new thread so the network call stays off the main thread.
        Thread a = new Thread(new Runnable() {
            public void run() {
                final String url = "splash_3/" + Glob.AppID;
                // The request path is the endpoint plus this app's id from Glob; an empty first
                // argument is passed through as is.
                CallAPI.callGet("", url, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String response) {
                        isAlreadyCall = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // The raw response is cached first, then timestamped. setAppInList then
                        // sees an age of 0 hours and renders it through showMoreApps.
                        pref.setPrefString("splash1_json", response);
                        setTimeForApp();
                        setAppInList();
                    }

                    @Override
                    public void onFailure(int code, String response) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        });
        a.start();
    }

    /**
     * Saves the current time, to the second, as the last fetch time read back by setAppInList.
     */
    void setTimeForApp() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        pref.setPrefString("time_of_get_app_splash", formattedDate);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgStart:
                pos = 1;
                // From API 23 storage access is requested at runtime, so the editor opens only
                // from the permission callback; older versions grant it at install.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Mpermission("1");
                } else {
                    next_intent();
                }
                break;


            case R.id.imgAlbum:
                pos = 2;
                // Same check as the editor; action "2" makes the callback open the album through
                // the dialog and ad flow.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Mpermission("2");
                } else {
                    ShowProgressDialog();
                }
                break;

            case R.id.overflow:
                // Opens the full list of more apps; this button needs no permission.
                startActivity(new Intent(context, MoreActivity.class));
                break;
        }
    }


    int pos;

    private void Call_Creation() {
        // Shared end point of the album flow: the offline delay, the ad's dismiss and its load
        // error all lead here.
        startActivity(new Intent(getActivity(), MyAlbumActivity.class));
    }

    /**
     * The action string picks what runs once both storage permissions are granted: "1" opens the
     * editor, "2" starts the album flow.
     */
    public void Mpermission(final String action) {

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // If either permission is denied, nothing happens and the user stays on
                        // this screen.
                        if (report.areAllPermissionsGranted()) {
                            if (action.equals("1")) {
                                next_intent();
                            } else if (action.equals("2")) {
                                ShowProgressDialog();
                            }

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system permission dialog appear again
                        // instead of showing a separate rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    public void next_intent() {
        // Unlike the album, the editor opens straight away with no dialog or interstitial ad.
        startActivity(new Intent(context, ImageEditActivity.class));
    }

}
