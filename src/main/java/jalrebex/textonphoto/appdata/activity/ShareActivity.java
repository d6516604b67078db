/*
 * Shows the image finished in ImageEditActivity and where it was saved, and lets the user preview
 * it full screen, open the album, or send the saved file to one of three fixed apps or to any app
 * through a chooser. onCreate reads the static bitmap ImageEditActivity.finalbtimap and the saved
 * path Glob._url, and keeps the path in finalurl, from which every share branch of onClick builds
 * its stream URI. Two seconds after creation, rateus reads a counter from preferences and may
 * schedule showRateDialog, whose controls either open the store through gotoStore or reset the
 * counter. Home, Back and the album button each leave by starting another activity and finishing
 * this one. On Android 6.0 and later the album button first asks for storage permissions.
 */
package jalrebex.textonphoto.appdata.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.List;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.splashdata.activity.MainActivity;
import jalrebex.textonphoto.splashdata.tokendata.Glob;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Saved file path, copied from Glob._url only when an edited bitmap exists; it stays null
     * otherwise, and onClick then ignores share taps.
     */
    String finalurl;
    Intent intentshare;
    private ImageView ivFacebook, ivInsta, ivWhatsapp, icAlbum, shareImage, ivMore, ivHome;
    private TextView txtLocation, txtSave;
    /**
     * Content URI of the saved file, rebuilt on each tap of a targeted share button.
     */
    Uri photoURI;
    public static final String TAG = "ShareActivity";
    /**
     * Counts the device as online when the active network is connected or connecting;
     * getActiveNetworkInfo returns null when no network is active, and that counts as offline.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * The banner is made visible and a request is loaded only when online; offline, the AdView
     * keeps the visibility set in the layout and no request is made.
     */
    private void showBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        if (isOnline()) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        showBannerAd();
        ivHome = findViewById(R.id.icHome);
        icAlbum = findViewById(R.id.icAlbum);
        shareImage = findViewById(R.id.main_share_image);
        txtSave = findViewById(R.id.txt_save);
        txtLocation = findViewById(R.id.txt_location);
        ivMore = findViewById(R.id.ivMore);
        ivFacebook = findViewById(R.id.ivFacebook);
        ivInsta = findViewById(R.id.ivInsta);
        ivWhatsapp = findViewById(R.id.ivWhatsapp);
        ivHome.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivInsta.setOnClickListener(this);
        ivWhatsapp.setOnClickListener(this);
        intentshare = getIntent();
        // The bitmap is a static field owned by ImageEditActivity, and the saved path is read only
        // when that bitmap is present.
        if (ImageEditActivity.finalbtimap != null) {
            shareImage.setImageBitmap(ImageEditActivity.finalbtimap);
            finalurl = Glob._url;

        }

        txtSave.setText(null);
        txtSave.setText("Image Has Been Saved.");
        txtLocation.setText("Location :" + finalurl);
        ivHome.setVisibility(View.VISIBLE);
        // This listener replaces the one set to this activity above, so Home is handled here and
        // not in onClick; CLEAR_TOP removes any activities above an existing MainActivity before
        // this screen finishes.
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        icAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 (API 23) storage permissions are granted at run time, so on
                // those versions the album opens only from Mpermission's callback; older versions
                // hold them from install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Mpermission();
                } else {
                    Glob.backshare = true;
                    Intent intent = new Intent(ShareActivity.this, MyAlbumActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is a translucent dialog sized to the display's pixel width and
                // height and closed by touching outside; its image is set only while the edited
                // bitmap is still present.
                final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_Translucent);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.activity_full_screen_view1);
                dialog.getWindow().setLayout(displaymetrics.widthPixels, displaymetrics.heightPixels);
                dialog.setCanceledOnTouchOutside(true);

                if (ImageEditActivity.finalbtimap != null) {
                    ImageView imageView = dialog.findViewById(R.id.iv_image);
                    imageView.setImageBitmap(ImageEditActivity.finalbtimap);
                }
                dialog.show();
            }
        });
        // Runs the rating check 2000 ms later, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rateus();
            }
        }, 2000);
    }

    /**
     * Static, so the last value read is shared by every instance of this activity; each rateus
     * call reloads it from preferences.
     */
    static int dialogCount;
    // Shows the rating dialog when the counter is 1; the counter cycles 1..5 while "isRated" is set.
    private void rateus() {
        // Example with isRated true: a stored 1 schedules the dialog and stores 2, and a stored 5
        // schedules nothing and stores 1 (5 + 1 = 6 wraps to 1), so the dialog is scheduled on
        // every fifth visit.
        dialogCount = Glob.getPref(this, "dialog_count");
        Log.d(TAG, "onCreate: pref" + dialogCount);
        // isFinishing is checked again after the 100 ms delay because the user may leave in
        // between, and showing a dialog for a finishing activity can throw.
        if (dialogCount == 1 && !isFinishing()) {
            Log.d(TAG, "onCreate: pref");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        showRateDialog();
                }
            }, 100);
        }

        // The increment comes after the check above, so the dialog is decided on the value read,
        // before it is advanced.
        if (Glob.getBoolPref(this, "isRated")) {
            dialogCount = dialogCount + 1;
            if (dialogCount == 6) {
                dialogCount = 1;
            }
            Glob.setPref(this, "dialog_count", dialogCount);
        }
    }

    @Override
    public void onClick(View view) {
        // With no edited image (as after a process restore) there is no saved file to share.
        if (finalurl == null) {
            return;
        }
        // Each targeted branch sets a package so that only that app receives the intent; if it is
        // not installed, startActivity throws ActivityNotFoundException, which is caught to show a
        // toast.
        switch (view.getId()) {
            case R.id.ivFacebook:
                // The provider URI is built before the version check even on older devices.
                photoURI = FileProvider.getUriForFile(ShareActivity.this, "jalrebex.textonphoto.provider", new File(finalurl));
                Intent intentF = new Intent(android.content.Intent.ACTION_SEND);
                intentF.setType("image/*");
                intentF.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.App_link);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentF.putExtra(Intent.EXTRA_STREAM, photoURI);
                } else {
                    intentF.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(finalurl)));
                }

                try {
                    intentF.setPackage("com.facebook.katana");
                    startActivity(intentF);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivInsta:
                // Same steps as the first branch, with another target package.
                photoURI = FileProvider.getUriForFile(ShareActivity.this, "jalrebex.textonphoto.provider", new File(finalurl));
                Intent intentInsta = new Intent(android.content.Intent.ACTION_SEND);
                intentInsta.setType("image/*");
                intentInsta.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.App_link);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentInsta.putExtra(Intent.EXTRA_STREAM, photoURI);
                } else {
                    intentInsta.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(finalurl)));
                }

                try {
                    intentInsta.setPackage("com.instagram.android");
                    startActivity(intentInsta);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                }


                break;

            case R.id.ivMore:
                Intent intentMore = new Intent(android.content.Intent.ACTION_SEND);
                intentMore.setType("image/*");
                intentMore.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.App_link);
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "jalrebex.textonphoto.provider", new File(finalurl));
                intentMore.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(intentMore, "Share Image using"));
                break;
            case R.id.ivWhatsapp:
                // Same steps again, with the third target package.
                photoURI = FileProvider.getUriForFile(ShareActivity.this, "jalrebex.textonphoto.provider", new File(finalurl));
                Intent intentWhatsapp = new Intent(android.content.Intent.ACTION_SEND);
                intentWhatsapp.setType("image/*");
                intentWhatsapp.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.App_link);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentWhatsapp.putExtra(Intent.EXTRA_STREAM, photoURI);
                } else {
                    intentWhatsapp.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(finalurl)));
                }

                try {
                    intentWhatsapp.setPackage("com.whatsapp");
                    startActivity(intentWhatsapp);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Asks for read and write storage together; only when both are granted does it set
     * Glob.backshare and open the album, as the pre-6.0 path does. Any denial leaves the user on
     * this screen with no message.
     */
    public void Mpermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Glob.backshare = true;
                            Intent intent = new Intent(ShareActivity.this, MyAlbumActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a rationale, so the system prompt
                        // appears again.
                        token.continuePermissionRequest();
                    }
                }).check();


    }


    @Override
    public void onBackPressed() {
        // Back goes to MainActivity with the same CLEAR_TOP flag as Home, rather than returning to
        // the previous screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds a non-cancelable rating dialog sized to the real display size, which includes the
     * system bars; it closes only through a rating change or the rate text.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        dialog.getWindow().setLayout(displaymetrics.widthPixels, displaymetrics.heightPixels);
        dialog.setContentView(R.layout.rate_dialog);
        SimpleRatingBar ratingBar = dialog.findViewById(R.id.rate_bar);
        // Any rating change, whatever its value, opens the store and closes the dialog;
        // Glob.dialog is cleared, and showRateDialog shows the dialog only while that flag is
        // true.
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                gotoStore();
                Glob.dialog = false;
                dialog.dismiss();
            }
        });

        ImageView imageView = dialog.findViewById(R.id.starOne);
        ImageView imageView1 = dialog.findViewById(R.id.starTwo);
        imageView.startAnimation(AnimationUtils.loadAnimation(ShareActivity.this, R.anim.blink));
        imageView1.startAnimation(AnimationUtils.loadAnimation(ShareActivity.this, R.anim.blink));
        TextView rate = dialog.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Glob.dialog = false;
                // Clearing isRated stops rateus from advancing the counter, and storing 1 makes
                // each later rateus call schedule the dialog again, still shown only while
                // Glob.dialog is true.
                Glob.setBoolPref(ShareActivity.this, "isRated", false);
                Glob.setPref(ShareActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });
        // The dialog is built on every call but shown only while Glob.dialog is true.
        if (Glob.dialog) {
            dialog.show();
        }
    }
    public void gotoStore() {
        // The market: scheme is handled by the store app on the device; when nothing handles it,
        // startActivity throws ActivityNotFoundException and the page for the same package id is
        // opened as a web page instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK together with CLEAR_TASK opens the store page in a fresh task rather than on
        // top of this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

}
