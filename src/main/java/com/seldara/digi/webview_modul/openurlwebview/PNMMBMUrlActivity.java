/*
 * Wraps a web app in a WebView and links it to native features. The base URL comes from the
 * launching intent, and initWebView chooses the home or QR-detail page. It seeds cookies on that
 * page with session, profile, location, scan and wallet values, then loads it. Page script calls
 * the "Android" bridge to open the scanner (the result returns through onActivityResult code 999
 * and rebuilds the page) or to pick a camera or gallery mode. File inputs go through
 * onShowFileChooser, which keeps the page callback in file_path; onActivityResult turns the picked
 * or captured file into Uris and completes it.
 */
package com.seldara.digi.webview_modul.openurlwebview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.Result;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.location.LocationAssistant;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_other.UploadFotoDialog;
import com.seldara.digi.member.ui.member_scan_qr.ScanMBMActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PNMMBMUrlActivity extends AppCompatActivity implements LocationAssistant.Listener {
    /**
     * Full-screen, transparent loading dialog set up by initilizeProgressBar. Result code 888
     * shows it; page finish, load errors and SSL errors dismiss it.
     */
    Dialog dialog_loading;
    /**
     * layout_webview and layout_error are always toggled as a pair, so only one of them is visible
     * at a time.
     */
    FrameLayout layout_webview;
    LinearLayout layout_error;
    /**
     * A field initializer runs during construction, so this holds the activity itself. The API
     * client and the SSL dialog use it as their context.
     */
    Context context = this;
    private SharedPreferenceManager sharedPrefMgr;
    private MemberRepository memberRepository;
    private Member member;
    /**
     * Set to "1" by onPageStarted when a URL is handed to an outside app. onPageFinished then
     * calls goBack, so the WebView returns to the page the user was on.
     */
    String test = "0";
    /**
     * Holds "file:" plus the absolute path of the file made for camera output. onActivityResult
     * reads it when the result intent carries no data, which is the case for a capture written
     * through EXTRA_OUTPUT.
     */
    private String cam_file_data = null;
    /**
     * Request code shared by the chooser launch in onShowFileChooser and the matching branches of
     * onActivityResult.
     */
    private static final int file_req_code = 1;
    private ValueCallback<Uri> file_data;
    /**
     * Pending file-input callback from the page. onShowFileChooser stores it and onActivityResult
     * completes it. It is cleared only after a successful result, not after a cancel.
     */
    private ValueCallback<Uri[]> file_path;
    private static String file_type = "image/*";
    private boolean multiple_files = true;
    /**
     * These three constants are read only by doSilentLogout, which deletes the cached profile and
     * member QR images under external storage.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    /**
     * Appended to both the web address and the app-scheme address that onPageStarted builds when a
     * URL contains "facebook".
     */
    public static String FB_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * qrCode comes from the scanner result; when it is non-empty, initWebView loads the detail
     * page and sends it as PROFILE_ASET. qrCode_rangka and qrCode_mesin are read back from
     * existing cookies and sent again.
     */
    String qrCode = "", qrCode_rangka = "", qrCode_mesin = "";
    private ClipboardManager myClipboard;
    private ClipData myClip;
    /**
     * Latest web permission request. It is granted only when its origin host matches the host of
     * the loaded URL.
     */
    private PermissionRequest mPermissionRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * Permission set checked by file_permission below API 33. It is also the array requested at
     * runtime on API 23–28.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };

    /**
     * Media permission set checked by file_permission on API 33 and above, together with camera.
     */
    String[] permissions_dua = new String[]{
            android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.CAMERA
    };

    Intent intent;
    /**
     * path_from receives the bridge's scan message and goes out as the PATH_FROM cookie. url_data
     * is the base taken from the intent, and url is that base plus a page path.
     */
    String path_from = "", title, url_data, url;
    WebView wv;
    /**
     * Time of the last back or home tap that only showed the toast. A second tap within 2000 ms of
     * it leaves the activity.
     */
    private long backPressedTime;
    private Toast backToast;
    String class_back;
    private String TAG = "TEST";
    String backfromurl = "";
    /**
     * Capture mode set by the JavaScript bridge: "camera", "camera_galeri", "galeri" or "".
     * onShowFileChooser uses it to choose the image intent.
     */
    String url_open_file = "";
    public String Document_img1 = "";
    String kondisi_back = "";
    /**
     * Formatted wallet balance sent as SALDO_DIGI. It starts at "0", and showEWalletBalance
     * replaces it when its asynchronous response arrives.
     */
    String walletBalance = "0";

    private LocationAssistant locationAssistant;


    SwipeRefreshLayout swLayout;

    /**
     * Handles three request codes. 888 reloads url behind the loading dialog. 999 takes the
     * scanner result and rebuilds the page. file_req_code resolves the page's pending file input
     * from a capture, a multi-select or a single picked file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 888) {
            dialog_loading.show();
            wv = findViewById(R.id.wv);
            wv.loadUrl(url);

        }
        //handle if scan QR result
        else if (resultCode == RESULT_OK && requestCode == 999) {
            try {
                // If the extra can't be read, qrCode stays empty, and initWebView then loads the
                // home page instead of the detail page.
                qrCode = intent.getStringExtra("qrCode");
            } catch (Exception e) {
                qrCode = "";
            }
            // Rebuilding rather than reloading is needed because both the chosen page path and the
            // PROFILE_ASET cookie depend on qrCode.
            initWebView();

        }else if (resultCode == RESULT_CANCELED && requestCode == file_req_code) {
            // Completing with null tells the page that nothing was chosen.
            file_path.onReceiveValue(null);
            return;
        }else if (resultCode == RESULT_OK && requestCode == file_req_code) {
            // Returns early when no chooser is pending, so a late or repeated result can't
            // complete a callback twice.
            if (null == file_path)
                return;
                            ClipData clipData = null;

                    try {
                        // A capture result may arrive with a null intent. Both lookups therefore
                        // swallow exceptions and leave clipData and fileUris null.
                        clipData = intent.getClipData();
            } catch (Exception e) {

            }
            String fileUris =  null;
            Uri[] results = null;
            try {
                fileUris = intent.getDataString();
            } catch(Exception e){}
            // Camera path: the result has neither a selection nor a data string, but a camera
            // target file was prepared earlier.
            if (clipData == null && fileUris == null && cam_file_data != null){

                        File fNantinya = null;
                        // Same directory choice as create_image, so the scan below looks where the
                        // capture file was made: the external root below API 24, public Pictures
                        // on 24–29, and app-specific Pictures on 30 and up.
                        if (Build.VERSION.SDK_INT < 24) {
                            fNantinya = new File(String.valueOf(Environment.getExternalStorageDirectory()));
                        } else if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT < 30) {
                            fNantinya = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));

                        } else if (Build.VERSION.SDK_INT > 29) {
                            fNantinya = new File(String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES)));

                        } else {
                            fNantinya = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));

                        }

                        // take the captured photo, falling back to the directory itself
                        File fToFile = fNantinya;
                        // Picks the first entry whose name contains the "mbm_foto" marker that
                        // create_image puts in every capture name. If there is no match, fToFile
                        // stays the directory and decoding it fails into the fallback.
                        for (File ff : fNantinya.listFiles()) {
                            if (ff.getName().contains("mbm_foto")) {
                                fToFile = ff;
                                break;
                            }
                        }

                        Log.d(TAG, "onActivityResult Foto ==============> : " + fToFile);

                        Bitmap myBitmap = null;
                        try {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                            // A null decode makes getResizedBitmap throw. A null file from
                            // bitmapCompreseToFile makes Uri.fromFile throw. Both land in the
                            // catch, which nulls myBitmap and triggers the stream fallback below.
                            myBitmap = BitmapFactory.decodeFile(fToFile.getAbsolutePath(), bmOptions);
                            if ("image/*".equals(file_type)) {
                                myBitmap = getResizedBitmap(myBitmap, 1280);
                            }
                            Uri uri = Uri.fromFile(bitmapCompreseToFile(myBitmap));
                            results = new Uri[]{uri};
                            fToFile.delete();
                        } catch (Exception e) {
                            myBitmap = null;
                        }

                        // Fallback: reopens the capture through the content resolver using
                        // cam_file_data. Its "file:" prefix parses to a file-scheme Uri.
                        if (myBitmap == null) {
                            try {
                                InputStream stream = null;
                                try {
                                    stream = getContentResolver().openInputStream(Uri.parse(cam_file_data));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                myBitmap = BitmapFactory.decodeStream(stream);
                                if (stream != null) stream.close();
                                if ("image/*".equals(file_type)) {
                                    myBitmap = getResizedBitmap(myBitmap, 1280);
                                }

                                Uri uri = Uri.fromFile(bitmapCompreseToFile(myBitmap));
                                results = new Uri[]{uri};
                                fToFile.delete();
                            } catch (Exception e) {
                                ToastActivity.toastWarningNya("Gagal Mengambil Gambar. Silahkan Coba Kembali..!!", getApplicationContext(), getLayoutInflater());

                            }
                        }
            } else {
                // Multi-select: each item's Uri is passed to the page unchanged, with no resizing
                // or copying.
                if (clipData != null) {

                    try {
                        results = new Uri[clipData.getItemCount()];

                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();

                        }
                    } catch (Exception e) {
                        try {
                            ToastActivity.toastWarningNya("Gagal Mengambil File. Silahkan Coba Kembali..!!", getApplicationContext(), getLayoutInflater());

                        } catch (Exception eee) {

                        }
                    }
                } else {

                    // Single pick: the extension of the display name decides the handling. For
                    // example, "nota.pdf" gives lastIndexOf 4 and ext "pdf". ".hidden" gives index
                    // 0, fails the i > 0 test, and shows the unknown-format warning.
                    try {
                        String getNameFile = UploadFotoDialog.getNameFileFromUri(this, intent.getData());
                        int i = getNameFile.lastIndexOf(".");
                        String ext = "";
                        if (i > 0) {
                            ext = getNameFile.substring(i + 1);
                            if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext)) {
                                File fNantinya = null;
                                Bitmap myBitmap = null;
                                try {
                                    // Gallery images are always capped at 1280 px and re-encoded
                                    // to PNG, whatever file_type is. The page gets the new file's
                                    // Uri, not the source Uri.
                                    InputStream stream = getContentResolver().openInputStream(Uri.parse(fileUris));
                                    myBitmap = BitmapFactory.decodeStream(stream);
                                    stream.close();
                                    myBitmap = getResizedBitmap(myBitmap, 1280);
                                    fNantinya = bitmapCompreseToFile(myBitmap);
                                    Log.d(TAG, "onActivityResult==============> : " + fNantinya);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();

                                } catch (Exception e) {
                                    //error get image from bitmap
                                }

                                if (fNantinya != null) {
                                    results = new Uri[]{Uri.fromFile(fNantinya)};

                                } else {
                                    ToastActivity.toastWarningNya("Gagal Mengambil Foto. Silahkan Coba Kembali..!!", getApplicationContext(), getLayoutInflater());

                                }
                            } else if ("pdf".equals(ext)) {

                                Uri pdfFileUri = null;
                                try {
                                    // Copies the picked PDF into the MediaStore under
                                    // Documents/resume and hands the page the new entry's Uri.
                                    pdfFileUri = savePDFFile(this, getContentResolver().openInputStream(Uri.parse(fileUris)), "application/pdf", UploadFotoDialog.getNameFileFromUri(this, intent.getData()), "resume");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {

                                }
                                if (pdfFileUri != null) {
                                    results = new Uri[]{pdfFileUri};
                                } else {
                                    ToastActivity.toastWarningNya("Gagal Mengambil File. Silahkan Coba Kembali..!!", getApplicationContext(), getLayoutInflater());

                                }
                            } else {
                                ToastActivity.toastWarningNya("Gagal Mengambil File. Format Tidak Dikenal..!!", getApplicationContext(), getLayoutInflater());

                            }
                        } else {
                            ToastActivity.toastWarningNya("Gagal Mengambil File. Format Tidak Dikenal..!!", getApplicationContext(), getLayoutInflater());

                        }

                    } catch (Exception e) {
                        ToastActivity.toastWarningNya("Gagal Mengambil File. Format Tidak Dikenal..!!", getApplicationContext(), getLayoutInflater());
                    }
                }
            }

            // results is null when every branch failed, and the page then sees no selection.
            // Clearing file_path lets the next chooser start fresh.
            file_path.onReceiveValue(results);
            file_path = null;

        }

    }

    /**
     * Scales so the longer side becomes maxSize and keeps the aspect ratio. Smaller images are
     * enlarged too. Examples: 4000x3000 has ratio 1.333 and gives 1280x960; 3000x4000 has ratio
     * 0.75 and gives 960x1280; a square has ratio 1, takes the else branch and gives 1280x1280.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Writes the bitmap as PNG into public Pictures/MyCameraApp. It returns null if the directory
     * can't be created or the write fails, and callers turn that into their failure paths.
     */
    private File bitmapCompreseToFile(Bitmap bmp) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        Environment.getExternalStorageDirectory().toString();
        // The name comes from the bitmap's toString, which includes its identity hash, so
        // different bitmap instances normally get different file names. A leftover file with the
        // same name is deleted first.
        File output_file = new File(file.getPath(), bmp + ".png");
        Log.e("file exist", "" + output_file + ",Bitmap= " + bmp);
        if (output_file.exists()) {
            output_file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(output_file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Log.e("file", "" + output_file);
        return output_file;

    }

    private static final String TAG1 = "OpenUrlCameraActivity";

    /**
     * Stay empty until the fused-location task completes. The cookie step sends whatever is
     * present at that moment, which may still be empty on the first load.
     */
    String latitude = "", longitude = "";

    /**
     * Steps run in order: the dialog exists before initilizeProgressBar styles it, layouts are
     * found before initWebView toggles them, and intent extras are read before initToolbar uses
     * title and initWebView uses url_data.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_url);
        sharedPrefMgr = new SharedPreferenceManager(this);
        dialog_loading = new Dialog(this);
        initilizeProgressBar();

        layout_webview = findViewById(R.id.layout_webview);
        layout_webview.setVisibility(View.VISIBLE);
        layout_error = findViewById(R.id.layout_error);
        layout_error.setVisibility(View.GONE);
        intent = getIntent();
        try {
            title = intent.getStringExtra("title");
            class_back = null;
            url_data = intent.getStringExtra("url");

        } catch (Exception e) {
            title = "";
            url_data = "";
            class_back = null;
        }

        // Asks for fine location with request code 1. The result comes back through
        // onRequestPermissionsResult, which forwards it to LocationAssistant.
        requestLocationPermission();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Constructed here but started only in onResume and stopped in onPause, so updates follow
        // the visible lifetime of the activity.
        locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, 5000, false);
        locationAssistant.setVerbose(true);

        locationAssistant.requestLocationPermission();
        // Returns at once without permission, so on a first run the LATITUDE and LONGITUDE cookies
        // go out empty.
        getLastLocation();

        initToolbar();

        initWebView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs DoubleCheckedSecurity on every start, and again in onResume below.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationAssistant.start();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void requestLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is handed to LocationAssistant, including the camera request
        // (code 50) and the storage request (code 1).
        locationAssistant.onPermissionsUpdated(requestCode, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationAssistant.stop();
    }

    /* ----------------------------------------------------------------------------*/
    /* ------------------------ For Location Assistant--------------------------------*/
    /* ----------------------------------------------------------------------------*/


    @Override
    public void onNeedLocationPermission() {

        // LocationAssistant callback: lets the assistant decide whether to explain before
        // requesting the permission again.
        locationAssistant.requestAndPossiblyExplainLocationPermission();
    }

    @Override
    public void onExplainLocationPermission() {

        // Explanation dialog. OK asks for the permission again; CANCEL only closes.
        new AlertDialog.Builder(this)
                .setMessage("Perlu permission lokasi untuk lanjut proses presensi")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        locationAssistant.requestLocationPermission();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

        // The OK button runs the listener supplied by LocationAssistant, so what happens next is
        // up to the assistant.
        new AlertDialog.Builder(this)
                .setMessage("Anda menolak memberikan permission untuk lokasi, \n proses presensi tidak dapat dilanjutkan")
                .setPositiveButton("OK", fromDialog)
                .show();
    }

    @Override
    public void onNeedLocationSettingsChange() {

        // OK hands control to the assistant to change location settings.
        new AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        locationAssistant.changeLocationSettings();
                    }
                })
                .show();
    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

        // Same message as the settings-change dialog, but OK runs the assistant's fallback
        // listener.
        new AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", fromDialog)
                .show();
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        // When a mocked location is reported, the only button opens BottomActivity and finishes
        // this activity, so the page can't go on with a faked position.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle("Informasi");
        builder.setMessage("Anda menggunakan mock/fake location, silahkan di-disable terlebih dahulu !. \n Akun KitaApp anda akan di suspend jika terdetect 3 kali.");
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                startActivity(intent);
                finish();

                dialogInterface.dismiss();

            }
        });
        builder.show();
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Continues if either fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // The last known location can be null when no fix is cached. In that case
                        // latitude and longitude keep their previous values.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitude = String.valueOf(mLastLocation.getLatitude());
                            longitude = String.valueOf(mLastLocation.getLongitude());

                        }
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title falls back to a default heading; the home arrow is wired to the
        // double-tap exit in onOptionsItemSelected.
        if (!title.equals("")) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("Open URL");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void handleResult(Result rawResult) {
    }

    /**
     * Retrofit enqueue delivers the callback on the main thread after initWebView has returned.
     * SALDO_DIGI is first set with the old walletBalance and then overwritten here, so the page
     * sees the fresh value only on its later requests.
     */
    private void showEWalletBalance() {
        //show wallet balance
        MemberAPI apiService = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        Call<ResponseAPI<Wallet>> callShowBalance = apiService.getWalletInfo(sharedPrefMgr.getWalletId());
        Log.d("WALLET", sharedPrefMgr.getWalletId());
        callShowBalance.enqueue(new retrofit2.Callback<ResponseAPI<Wallet>>() {
            @Override
            public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                ResponseAPI<Wallet> responAPI = response.body();
                // A missing body or a false status leaves walletBalance and the cookie unchanged.
                if (responAPI != null && responAPI.isStatus()) {
                    String balance = responAPI.getContent().getBalance();
                    walletBalance = Formatter.currencyFormat(balance);
                    CookieManager.getInstance().setCookie(url, "SALDO_DIGI=" + walletBalance);
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                Log.d("LOG", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Called from onCreate, after a scan result and from the refresh menu. Each call reapplies
     * settings, reseeds cookies, replaces the clients and loads again. No internet shows the error
     * layout. Connected loads the page. Otherwise, or on any exception, a toast is shown and the
     * activity finishes.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initWebView() {

        try {
            if (!Formatter.checkInternetConnection(this)) {
                layout_webview.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
            } else if (isNetworkAvailable()) {
                final ProgressBar progressBar;
                progressBar = findViewById(R.id.awv_progressBar);
                progressBar.setMax(100);
                progressBar.setProgress(100);
                showEWalletBalance();
                // Prefs are recreated so the cookie values below read the current stored values.
                sharedPrefMgr = new SharedPreferenceManager(this);

                // The path is appended directly to the base, so the base needs a trailing slash.
                // For example, "BASE/" gives "BASE/mbm/home", or "BASE/mbm/detilqr" when a scan is
                // held.
                if (qrCode == null || "".equals(qrCode)) {
                    url = url_data + "mbm/home";
                } else {
                    url = url_data + "mbm/detilqr";
                }

                URL url1 = null;
                // If parsing fails, url1 stays null. The final loadUrl then throws into the outer
                // catch, which shows the toast and finishes.
                try {
                    url1 = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                wv = findViewById(R.id.wv);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setDomStorageEnabled(true);
                wv.getSettings().setSupportZoom(false);
                wv.getSettings().setAllowFileAccess(true);
                wv.getSettings().setAllowContentAccess(true);
                wv.getSettings().setDatabaseEnabled(true);
                wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setBuiltInZoomControls(false);
                wv.getSettings().setDisplayZoomControls(false);
                wv.getSettings().setUseWideViewPort(true);
                wv.setHorizontalScrollBarEnabled(false);
                // Fixed desktop-style user agent with an app-specific suffix appended, sent on
                // every request from this WebView.
                wv.getSettings().setUserAgentString("Mozilla/5.0 (X11; Li nux x86_64) AppleWebKit/537.36 (KHTML, " +
                        "like Gecko) Chrome/86.0.4240.198 Safari/537.36 PDG-1.5.7-WVPNMMBM");
                // Legacy cookie sync. Cookies are still written through CookieManager below.
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().startSync();
                final CookieManager myCookieManager = CookieManager.getInstance();
                myCookieManager.setAcceptCookie(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
                TokenManager tokenManager = new TokenManager(this);
                // Reads the page's own SCAN_RANGKA and SCAN_MESIN cookies before rewriting them. A
                // non-empty value replaces the field and an empty one keeps the old field, so scan
                // values survive a rebuild.
                String tempQrRangka = getCookieValue(myCookieManager, url, "SCAN_RANGKA");
                if (tempQrRangka != null && !"".equals(tempQrRangka)) {
                    qrCode_rangka = tempQrRangka;
                }

                String tempQrMesin = getCookieValue(myCookieManager, url, "SCAN_MESIN");
                if (tempQrMesin != null && !"".equals(tempQrMesin)) {
                    qrCode_mesin = tempQrMesin;
                }

                // Every cookie is scoped to url and written as name=value. The page receives
                // session, identity, scan, location and wallet values on each request to it.
                CookieManager.getInstance().setCookie(url, "AUTH=" + tokenManager.getToken());
                CookieManager.getInstance().setCookie(url, "NIK=" + sharedPrefMgr.getEmployeeId());
                CookieManager.getInstance().setCookie(url, "DEVICETYPE=" + "Android");
                CookieManager.getInstance().setCookie(url, "USERNAME=" + sharedPrefMgr.getUserName());
                CookieManager.getInstance().setCookie(url, "NAME=" + sharedPrefMgr.getMemberName());
                CookieManager.getInstance().setCookie(url, "ABSENSI_ID=" + sharedPrefMgr.getAbsensiId());
                CookieManager.getInstance().setCookie(url, "NOHP=" + sharedPrefMgr.getNoHp());
                CookieManager.getInstance().setCookie(url, "PROFILE_ASET=" + qrCode);
                CookieManager.getInstance().setCookie(url, "PATH_FROM=" + path_from);
                CookieManager.getInstance().setCookie(url, "LATITUDE=" + latitude);
                CookieManager.getInstance().setCookie(url, "LONGITUDE=" + longitude);
                CookieManager.getInstance().setCookie(url, "SCAN_MESIN=" + qrCode_mesin);
                CookieManager.getInstance().setCookie(url, "SCAN_RANGKA=" + qrCode_rangka);
                CookieManager.getInstance().setCookie(url, "WALLET_ID=" + sharedPrefMgr.getWalletId());
                CookieManager.getInstance().setCookie(url, "SALDO_DIGI=" + walletBalance);

                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // Downloads are not saved here. The link opens in a quick-view app if one
                // resolves, otherwise in a chooser of view handlers.
                wv.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        //If Viewer is installed then below code will work
                        Intent intent = new Intent(Intent.ACTION_QUICK_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            //If Viewer is not installed then Intent will choose from other Downloading Options.
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse(url));
                            startActivity(Intent.createChooser(intent2, "Chose browser"));
                        }
                    }
                });
                wv.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onPermissionRequest(final PermissionRequest request) {
                        Log.i(TAG, "onPermissionRequest");
                        mPermissionRequest = request;
                        String allowedHost = Uri.parse(url).getHost();
                        if (allowedHost != null && request.getOrigin() != null && allowedHost.equals(request.getOrigin().getHost())) {
                            mPermissionRequest.grant(mPermissionRequest.getResources());
                        } else {
                            mPermissionRequest.deny();
                        }

                    }

                    @Override
                    public void onPermissionRequestCanceled(PermissionRequest request) {
                        super.onPermissionRequestCanceled(request);
                        Toast.makeText(PNMMBMUrlActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();

                    }

                    //Show progress webpage
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Each progress tick makes the WebView visible again, so a later tick
                        // hides an error layout that onReceivedError had shown.
                        layout_webview.setVisibility(View.VISIBLE);
                        layout_error.setVisibility(View.GONE);
                        progressBar.setProgress(progress);
                    }

                    //open camera
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        // Without file permission it returns false, which tells the WebView the
                        // chooser was not handled, and the permission dialog takes over.
                        if (file_permission()) {
                            file_path = filePathCallback;

                            Intent takePictureIntent = null;

                            Intent takeVideoIntent = null;

                            File videoFile = null;

                            String[] acceptTypes = fileChooserParams.getAcceptTypes();
                            boolean captureEnabled = false;
                            boolean videoEnabled = false;
                            for (String acceptType : acceptTypes) {
                                String[] split = acceptType.split(", ?+"); // although it's an array, it still seems to be the whole value; split by comma
                                if (split.length > 0) {
                                    switch (split[0]) {
                                        case "*/*":
                                            file_type = "*/*";
                                            takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                            takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                            takePictureIntent.setType("*/*");
                                            captureEnabled = true;
                                            videoEnabled = true;
                                            break;
                                        case "image/jpg":
                                        case "image/png":
                                        case "image/gif":
                                        case "image/jpeg":
                                        case "image/*":
                                            imageLoop:
                                            for (String acceptTypeImage : fileChooserParams.getAcceptTypes()) {
                                                for (String acceptTypeFile : acceptTypeImage.split(", ?+")) {
                                                    switch (acceptTypeFile) {
                                                        case "application/pdf":
                                                            file_type = "application/pdf";
                                                            takePictureIntent = getFileChooserIntent();
                                                            break imageLoop;
                                                        default:
                                                            file_type = "image/*";
                                                            // "camera", or any unrecognised mode, opens the
                                                            // camera. "camera_galeri" wraps the chooser from
                                                            // getPickImageIntent. "galeri" picks from the media
                                                            // store images.
                                                            if ("camera".equals(url_open_file)) {
                                                                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                            } else if ("camera_galeri".equals(url_open_file)) {
                                                                takePictureIntent = new Intent(getPickImageIntent(PNMMBMUrlActivity.this.getApplicationContext()));
                                                            } else if ("galeri".equals(url_open_file)) {
                                                                takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                            } else {
                                                                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                            }

                                                            break;
                                                    }
                                                }
                                            }
                                            captureEnabled = true;
                                            break;
                                        case "video/*":
                                            file_type = "video/*";
                                            takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                            videoEnabled = true;
                                            break;
                                        case "application/pdf":
                                            pdfLoop:
                                            for (String acceptTypePdf : fileChooserParams.getAcceptTypes()) {
                                                for (String acceptTypeFile : acceptTypePdf.split(", ?+")) {
                                                    switch (acceptTypeFile) {
                                                        default:
                                                            file_type = "application/pdf";
                                                            takePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                                            takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                                            takePictureIntent.setType("application/pdf");
                                                            break;
                                                        case "image/jpg":
                                                        case "image/png":
                                                        case "image/gif":
                                                        case "image/jpeg":
                                                        case "image/*":
                                                            file_type = "*/*";
                                                            takePictureIntent = getFileChooserIntent();
                                                            break pdfLoop;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            // An unrecognised first accept type shows a warning
                                            // and returns false. file_path has already been
                                            // replaced by this request's callback.
                                            ToastActivity.toastWarningNya("Pilih File Type terlebih dahulu..!", getApplicationContext(), getLayoutInflater());
                                            return false;
                                    }
                                    // only the first accept type decides the chooser
                                    break;
                                }
                            }
                            // With no accept types the loop body never runs; the capture and video
                            // flags are switched on here instead.
                            if (fileChooserParams.getAcceptTypes().length == 0) {
                                captureEnabled = true;
                                videoEnabled = true;
                            }

                            if (captureEnabled) {
                            Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Skipped in "camera_galeri" mode because getPickImageIntent already
                            // made its own capture file and set cam_file_data.
                            if (intentPhoto.resolveActivity(getPackageManager()) != null && !"camera_galeri".equals(url_open_file)) {
                                File imageFile = null;
                                try {
                                    imageFile = create_image();
                                    String packageName = getApplicationContext().getPackageName();
                                    // The content Uri under authority package+".provider" goes on
                                    // takePictureIntent, the intent that is actually launched, so
                                    // the camera writes into the file create_image made.
                                    Uri imageUri =  FileProvider.getUriForFile(PNMMBMUrlActivity.this, packageName + ".provider",imageFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                    intentPhoto.putExtra("PhotoPath", cam_file_data);
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                    ex.getMessage();
                                    Log.e(TAG1, ex.getMessage(), ex);
                                }

                                if (imageFile != null) {
                                    // Records the capture path that onActivityResult falls back to
                                    // when the result carries no data.
                                    cam_file_data = "file:" + imageFile.getAbsolutePath();
                                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                } else {
                                    cam_file_data = null;
                                }
                            }
                        }

                            // When video is enabled, a video file is made and cam_file_data is
                            // replaced by its path, overwriting the value set above.
                            if (videoEnabled) {
                                takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                if (takeVideoIntent.resolveActivity(PNMMBMUrlActivity.this.getPackageManager()) != null) {
                                    // Create the File where the video should go
                                    try {
                                        videoFile = create_video();
                                    } catch (IOException ex) {
                                        // Error occurred while creating the File
                                        Log.e(TAG1, "Video file creation failed", ex);
                                    }

                                    if (videoFile != null) {
                                        cam_file_data = "file:" + videoFile.getAbsolutePath();
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                                    } else {
                                        cam_file_data = null;
                                    }
                                }
                            }


                        // Only takePictureIntent is started, under file_req_code, and its result
                        // comes back to onActivityResult.
                        Intent intent = takePictureIntent;
                        startActivityForResult(intent, file_req_code);
                        return true;
                    }
                    else{
                            return false;
                        }
                    }
                });
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        test = "0";
                        if (url.contains("maps")) {
                            try {
                                // First tries a fixed browser component. If that activity is
                                // missing, ActivityNotFoundException falls back to a generic
                                // ACTION_VIEW that the system resolves.
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setData(Uri.parse(url));
                                startActivity(launchIntent);

                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        } else if (url.contains("whatsapp")) {
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setData(Uri.parse(url));
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        } else if (url.contains("instagram")) {
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setData(Uri.parse(url));
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        } else if(url.contains("facebook")) {
                            // The app-scheme page address is tried on the fixed component first,
                            // and the web address is used in the fallback. The clicked URL itself
                            // is not opened.
                            String FACEBOOK_URL = "https://facebook.com/" + FB_PAGE_ID;
                            String FACEBOOK_PAGE_ID = "fb://page/" + FB_PAGE_ID;
                            String urlNya = FACEBOOK_URL;
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setData(Uri.parse(FACEBOOK_PAGE_ID));
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNya));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if (url.contains("twitter")) {
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setData(Uri.parse(url));
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        } else if (url.contains("youtube")) {
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // Opens a fixed channel address, not the clicked URL.
                                launchIntent.setData(Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                                startActivity(intent);
                            }
                            test = "1";
                        } else if (url.startsWith("tel:")) {
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.setComponent(ComponentName
                                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setData(Uri.parse(url));
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                //Chrome browser presumably not installed so allow user to choose instead
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }


                        super.onPageStarted(view, url, favicon);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                        // Runs on every loaded resource and rewrites the first viewport meta tag
                        // to allow user zoom up to 5x, overriding what the page declares.
                        view.loadUrl(
                                "javascript:document.getElementsByName(\"viewport\")[0]"
                                        + ".setAttribute(\"content\", \"width=device-width, initial-scale=1.0, "
                                        + "maximum-scale=5.0, user-scalable=yes\");");
                        super.onLoadResource(view, url);
                    }

                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // The default implementation forwards main-frame errors to the deprecated
                        // overload below, so the error layout still appears on newer API levels.
                        super.onReceivedError(view, req, rerr);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        // Swaps to the error layout; a later progress tick from the chrome client
                        // swaps back.
                        layout_webview.setVisibility(View.GONE);
                        layout_error.setVisibility(View.VISIBLE);
                        dialog_loading.dismiss();

                    }

                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        progressBar.setVisibility(View.GONE);

                        // Undoes the navigation that onPageStarted diverted to an outside app.
                        if (test.equals("1")) {
                            wv.goBack();
                        }
                        dialog_loading.dismiss();
                    }

                    public void onProgressChanged(WebView view, int progress) {
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        // There is no option to continue. OK cancels the load, so a page with an
                        // invalid certificate never renders.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        String message = "Sertifikat SSL tidak valid. Halaman tidak dapat dibuka.";
                        builder.setMessage(message);
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final androidx.appcompat.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog_loading.dismiss();
                    }

                });

                // Exposes WebAppInterface to page script as window.Android; only its
                // @JavascriptInterface methods can be called.
                wv.addJavascriptInterface(new WebAppInterface(this), "Android");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Camera permission request with code 50. Its result is forwarded to
                    // LocationAssistant like the others.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 50);
                }
                wv.setHorizontalScrollBarEnabled(false);
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                wv.loadUrl(url1.toString());

            } else {
                Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Checks media permissions on API 33 and up, or storage permissions below. When any are
     * missing it shows a dialog: "later" finishes the activity, and "continue" opens app settings
     * on API 29+ or requests permissions on 23–28. It returns false at once, before the user
     * answers.
     */
    public boolean file_permission() {
        if (!Formatter.hasPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions_dua : permissions)) {

            CommonDialogPermissionDua commonDialogKeluar = new CommonDialogPermissionDua(this, "Untuk Mengirim Media, Izinkan KitaApp Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);

            commonDialogKeluar.show();

            commonDialogKeluar.setCommonDialogAfterNantiInterface(() -> {
                commonDialogKeluar.dismiss();

                finish();
            });

            commonDialogKeluar.setCommonDialogAfterLanjutInterface(() -> {
                commonDialogKeluar.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this, permissions, 1);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds one app-specific intent per app that can pick an image or take a photo. The last one
     * becomes the chooser target and the rest are offered as extra choices. For example, two
     * gallery apps plus one camera app make three intents: the camera wraps the chooser and the
     * galleries are initial intents. It also sets cam_file_data to the new capture file.
     */
    public Intent getPickImageIntent(Context context) {
        List<Intent> intentList = new ArrayList<>();
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = null;
        File imageFile = null;
        try {
            imageFile = create_image();
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        cam_file_data = "file:" + imageFile.getAbsolutePath();
        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);
        if (intentList.size() > 0) {
            // the last candidate opens the chooser, the rest are offered beside it
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "Kamera");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
        }
        return chooserIntent;
    }

    /**
     * Copies the intent once per resolving activity and pins each copy with setPackage, so the
     * chooser lists every app separately.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"image/*", "application/pdf"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }


    /**
     * The name embeds the "mbm_foto" marker that onActivityResult searches for. createTempFile
     * adds a random part and creates an empty file, so each call yields a new name such as
     * img_<date>_<time>_mbm_foto_<random>.jpg.
     */
    private File create_image() throws IOException {
        @SuppressLint("SimpleDateFormat") String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timestamp + "_" + "mbm_foto_";
        File storageDir = null;
        if (Build.VERSION.SDK_INT < 24) {
            storageDir = new File(String.valueOf(Environment.getExternalStorageDirectory()));

        } else if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT < 30) {
            storageDir = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));

        } else if (Build.VERSION.SDK_INT > 29) {
            storageDir = new File(String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES)));

        } else {
            storageDir = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));

        }

        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return imageFile;
    }

    private File create_video() throws IOException {
        @SuppressLint("SimpleDateFormat") String timestamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String imageFileName = "file_" + timestamp + "_";
        File storageDir = null;
        // With a null directory, createTempFile uses the default temporary-file directory from
        // java.io.tmpdir.
        File videoFile = File.createTempFile(imageFileName, ".3gp", storageDir);

        return videoFile;
    }


    /**
     * JavaScript bridge. Calls arrive on the WebView's background bridge thread, not the UI
     * thread. A message containing "scan" anywhere starts the scanner with code 999 and keeps the
     * message as path_from. Exact mode strings set url_open_file, and any other message clears it.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            if (toast.contains("scan")) {
                path_from = toast;
                Intent intent = new Intent(getApplicationContext(), ScanMBMActivity.class);
                startActivityForResult(intent, 999);
            } else {
                if (toast.equals("using_camera")) {
                    url_open_file = "camera";
                } else if (toast.equals("using_camera_galeri")) {
                    url_open_file = "camera_galeri";
                } else if (toast.equals("using_galeri")) {
                    url_open_file = "galeri";
                }else{
                    url_open_file = "";
                }
            }
        }
    }

    private boolean isNetworkAvailable() {
        // Second connectivity check after Formatter's: requires an active network that reports
        // itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Parses the cookie header for cookieUrl. For example, "A=1; SCAN_MESIN=x=y" splits with limit
     * 2 into "SCAN_MESIN" and "x=y" and returns "x=y". The first matching name wins. It returns
     * null when there is no header or no match.
     */
    private static String getCookieValue(CookieManager cookieManager, String cookieUrl, String name) {
        String cookies = cookieManager.getCookie(cookieUrl);
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && name.equals(pair[0])) {
                return pair[1];
            }
        }
        return null;
    }


    /**
     * WebViewClient whose only behaviour is a short toast on a load error.
     */
    public class Callback extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu provides the refresh item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // backPressedTime starts at 0, so the first tap always shows the toast. A second tap
            // 1500 ms later passes the test because time + 2000 exceeds now, and backToast was
            // created by that first tap.
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                backToast.cancel();
                super.onBackPressed();
                return true;
            } else {
                backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
                backToast.show();
            }
            backPressedTime = System.currentTimeMillis();
        } else if (item.getItemId() == R.id.action_refresh) {

            // Refresh rebuilds through initWebView, which picks up a new balance, location and
            // scan cookies, rather than only reloading.
            initWebView();

        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        wv = (WebView) findViewById(R.id.wv);
        // Goes back in web history unless the current URL equals the original URL of the first
        // history entry. Only then does the double-tap exit apply.
        if (wv.canGoBack() && wv.copyBackForwardList().getSize() > 0
                && !wv.getUrl().equals(wv.copyBackForwardList().getItemAtIndex(0).getOriginalUrl())) {
            wv.goBack();
        } else {

            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                backToast.cancel();
                super.onBackPressed();
                return;
            } else {
                backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
                backToast.show();
            }
            backPressedTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears stored tokens and deletes member records on a background thread. Only after that
     * finishes does it delete cached images, clear prefs and start LoginActivity in a new task
     * that clears the back stack.
     */
    public void doSilentLogout() {

        try {
            TokenManager tm = new TokenManager(this);
            tm.saveClientInfo(null, null);
            tm.saveToken(null);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intentLogout = new Intent(getApplicationContext(), LoginActivity.class);
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profile = new File(dir, PROFILE_FILE_NAME);
                        File qrCodeMember = new File(dir, QRCODE_MEMBER_FILE_NAME);
                        if (profile.exists()) {
                            profile.delete();
                        }

                        if (qrCodeMember.exists()) {
                            qrCodeMember.delete();
                        }
                    } catch (Exception e) {

                    }

                    sharedPrefMgr.clear();
                    intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentLogout);
                }
            }.execute();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Matches the dialog window to the screen and gives it a transparent background, so only the
     * loading layout is visible over the page.
     */
    private void initilizeProgressBar() {
        dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_loading.setContentView(R.layout.z_dialog_loading);
        dialog_loading.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_loading.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog_loading.getWindow().setAttributes(lp);
        dialog_loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Inserts a MediaStore row under Documents/subFolder: through RELATIVE_PATH on API 29+, or as
     * an absolute DATA path in a created directory before that. The display name gets a timestamp
     * prefix. For example, "cv.pdf" with subFolder "resume" is placed in "Documents/resume" as
     * "<timestamp>_cv.pdf".
     */
    private Uri savePDFFile(final Context context, InputStream is, final String mimeType, final String displayName, final String subFolder)
            throws IOException {
        String relativeLocation = Environment.DIRECTORY_DOCUMENTS;

        if (!TextUtils.isEmpty(subFolder)) {
            relativeLocation += File.separator + subFolder;
        }

        @SuppressLint("SimpleDateFormat") String timestamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, timestamp+"_"+displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), relativeLocation);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, timestamp+"_"+displayName).getAbsolutePath());
        }
        values.put(MediaStore.Images.Media.TITLE, "SomeName");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Files.getContentUri("external");
            uri = resolver.insert(contentUri, values);

            try {
                Uri docUri = uri;
                // Copies through a writable descriptor in 4 KiB chunks. Any failure is rethrown as
                // IOException so the outer catch removes the row.
                ParcelFileDescriptor pfd=getContentResolver().openFileDescriptor(docUri, "w");
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());

                final int bufferSize = 4 * 1024;
                byte[] buf = new byte[bufferSize];

                int owned;
                // read returns -1 at end of stream; the loop also stops on a 0-byte read.
                while ((owned = is.read(buf)) > 0) {
                    fos.write(buf, 0, owned);
                }
                fos.close();
                is.close();
                pfd.close();
            } catch (Exception e){
                e.printStackTrace();
                throw new IOException(e);
            }

            values.clear();
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29+ clears IS_PENDING so that other apps can see the finished file.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);
            }
            // Opens an append stream only to confirm the entry is writable; it is closed in
            // finally without writing.
            stream = resolver.openOutputStream(uri, "wa");

            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }

        }
        catch (IOException e) {
            // Don't leave an orphan entry in the MediaStore.
            resolver.delete(uri, null, null);

            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return uri;
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {

    }

    @Override
    public void onNewLocationAvailable(Location location) {

    }
}
