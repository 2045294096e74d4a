/*
 * Shows a web page in a WebView for the signed-in member, sending session cookies and the device's
 * last known location with the page. onCreate reads the intent extras and asks for location
 * permission. It then starts a last-location lookup, whose callback later resets the coordinate
 * cookies and reloads the page. initWebView sets up the view, its download, chrome and page
 * clients, and a JavaScript bridge, then loads the URL. A file input on the page opens
 * onShowFileChooser, which picks a chooser from the accept types and the mode the page set through
 * the bridge; onActivityResult turns the picked or captured file into URIs for the saved callback.
 * Fields such as file_path, cam_file_data, file_type and url_open_file carry state across those
 * two steps, so the chooser must run before its result arrives.
 */
package com.seldara.digi.webview_modul.openurlwebview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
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
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.location.LocationAssistant;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_other.UploadFotoDialog;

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

/**
 * Acts as the LocationAssistant.Listener for its own assistant, so the permission, settings and
 * mock-location callbacks near the end of the class are driven by that helper rather than by the
 * activity.
 */
public class PKMEventUrlActivity extends AppCompatActivity implements LocationAssistant.Listener {

    /**
     * Request code for the file chooser. onActivityResult only handles results that carry it, or
     * 999. The same value 1 is also used for the runtime permission requests, but those results go
     * to onRequestPermissionsResult instead.
     */
    private static final int file_req_code = 1;
    /**
     * Holds the WebView's callback from onShowFileChooser until onActivityResult answers it with
     * the selected URIs, or with null, and then clears it.
     */
    private ValueCallback<Uri[]> file_path;
    /**
     * Time in milliseconds of the last back press that did not leave the activity. It starts at 0,
     * so a first press is never inside the two-second window.
     */
    private long backPressedTime;
    /**
     * Created on the first back press and cancelled on the confirming second press.
     */
    private Toast backToast;
    Context context = this;
    /**
     * "file:" plus the absolute path of the file made for a camera capture. onActivityResult falls
     * back to it when the result intent carries no data, because the camera wrote to this file
     * rather than returning a URI.
     */
    private String cam_file_data = null;
    SwipeRefreshLayout swLayout;
    WebView wv;
    String title, url;
    Intent intent;
    private ValueCallback<Uri> file_data;
    /**
     * Extra from the starting intent. When it is non-null, back and the home button jump to
     * BottomActivity instead of needing a double press.
     */
    String class_back;
    /**
     * Remembers the last camera or microphone request from the page. The dialog in
     * onPermissionRequest answers the request object directly, not this field.
     */
    private PermissionRequest mPermissionRequest;
    private MemberRepository memberRepository;
    private SharedPreferenceManager sharedPrefMgr;
    private Member member;
    /**
     * Google Play services location client. getLastLocation uses it once, during onCreate.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    private LocationAssistant locationAssistant;
    private static final String TAG1 = "OpenUrlCameraActivity";

    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Page id used to build both URIs in the matching onPageStarted branch: a custom-scheme page
     * URI and a web fallback address.
     */
    public static String FB_PAGE_ID ="YOUR_FB_PAGE_ID";

    String backfromurl = "";
    String qrCode = "";

    /**
     * "1" after onPageStarted has handed the URL to another app, so onPageFinished steps the
     * WebView back. Each onPageStarted resets it to "0" first.
     */
    String test ="0";
    private String TAG = "TEST";

    /**
     * Empty until the last-location callback fills them. They are written into the LATITUDE and
     * LONGITUDE cookies, so the first page load sends empty values.
     */
    String latitude = "";
    String longitude = "";

    String walletBalance = "0";



    private boolean multiple_files = true;

    private static String file_type = "image/*";

    public String Document_img1 = "";
    /**
     * Capture mode sent by the page through WebAppInterface: "camera", "camera_galeri" or
     * "galeri". Any other bridge text resets it to "", which makes the image chooser fall back to
     * a gallery pick.
     */
    String url_open_file = "";

    /**
     * Storage and camera permissions checked by file_permission below API 33.
     */
    String[] permissions =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};

    /**
     * From API 33 the media-specific read permissions replace the storage pair, so file_permission
     * checks this list there.
     */
    String[] permissions_dua =
            {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA};

    /**
     * Handles two request codes: 999 carries a "qrCode" string and rebuilds the WebView, and
     * file_req_code carries the chooser's result. For the chooser, results starts as null and is
     * only filled by a branch that succeeds. Whatever it ends as is sent through file_path, so the
     * page always gets an answer: either URIs, or null for no file.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Uri[] results = null;

        // -1 is the value of RESULT_OK.
        if (resultCode == -1 && requestCode == 999) {
            try {
                // If the result intent is null, getStringExtra throws and the catch turns that
                // into an empty code.
                qrCode = intent.getStringExtra("qrCode");
            }
            catch (Exception e) {
                qrCode = "";
            }

            // Rebuilding the WebView sets the cookies again and reloads the page with qrCode now
            // set.
            initWebView();
        }
        else {
            // A cancelled chooser still has to be answered. Passing null tells the page no file
            // was chosen, so it is not left waiting.
            if (resultCode == RESULT_CANCELED && requestCode == file_req_code) {
                file_path.onReceiveValue(null);
            } else {
                // Only file_req_code is handled here; other request codes fall through with no
                // effect.
                switch (requestCode) {
                    case file_req_code:
                        if (resultCode == RESULT_OK) {

                            // Nothing to answer when no chooser callback is pending.
                            if (file_path == null) {
                                return;
                            }

                            ClipData clipData;
                            String stringData;

                            try {
                                // A null result intent throws here, and both values become null.
                                // That sends control to the camera branch when a capture file was
                                // prepared.
                                clipData = intent.getClipData();
                                stringData = intent.getDataString();
                            } catch (Exception e) {
                                clipData = null;
                                stringData = null;
                            }

                            // An empty result together with a prepared capture path means the
                            // camera wrote straight to the file from create_image. That file is
                            // found by scanning the same folder create_image used.
                            if ((clipData == null && stringData == null) && cam_file_data != null) {
                                File datapathfile =null;
                                // These SDK tests must match the ones in create_image, or the scan
                                // looks in a different folder from the one the capture was saved
                                // to.
                                if (Build.VERSION.SDK_INT<24) {
                                    datapathfile = new File(String.valueOf(Environment.getExternalStorageDirectory()));
                                }
                                else if (Build.VERSION.SDK_INT >23&& Build.VERSION.SDK_INT <30) {
                                    datapathfile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment. DIRECTORY_PICTURES)));
                                }
                                else if (Build.VERSION.SDK_INT >29){
                                    datapathfile =  new File(String.valueOf(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
                                }
                                else {
                                    datapathfile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment. DIRECTORY_PICTURES)));
                                }

                                // falls back to the directory itself when no captured photo is found
                                File fileWithinMyDir = datapathfile;
                                // The first entry whose name has the "pkm_event_foto" marker from
                                // create_image is used. listFiles gives no fixed order, so with
                                // several leftover captures any one of them may be picked.
                                File[] listFile = datapathfile.listFiles();
                                for (File file : listFile) {
                                    if (file.getName().contains("pkm_event_foto")){
                                        fileWithinMyDir = file;
                                        break;
                                    }
                                }
                                Log.d(TAG, "onActivityResult Foto ==============> : "+fileWithinMyDir);

                                Bitmap decoded=null;
                                File myFile = null;

                                //resize
                                try{
                                    // If the directory itself is still selected, or the file
                                    // cannot be decoded, decodeFile yields null. getResizedBitmap
                                    // then throws, and the catch sets decoded to null so the
                                    // fallback below runs.
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    decoded = BitmapFactory.decodeFile(fileWithinMyDir.getAbsolutePath(), o);

                                    // Only image requests are downscaled to a 1280-pixel long
                                    // side; any other file_type keeps the full-size bitmap.
                                    switch (file_type) {
                                        case "image/*":
                                            decoded = getResizedBitmap(decoded, 1280);
                                    }
                                    myFile = bitmapCompreseToFile(decoded);
                                    results = new Uri[]{Uri.fromFile(myFile)};
                                    // The captured original is deleted once the compressed PNG
                                    // copy exists, so the scan above does not match it on a later
                                    // capture.
                                    fileWithinMyDir.delete();
                                }catch (Exception e){
                                    decoded = null;
                                }

                                // Second attempt: read the capture through the content resolver
                                // using the recorded "file:" URI. If that also fails, the user
                                // sees a warning and results stays null.
                                if(decoded==null){
                                    //try open local
                                    try {
                                        InputStream imageStream = null;
                                        try {
                                            // A missing file only logs here. decodeStream on a
                                            // null stream then gives null, and getResizedBitmap
                                            // throws into the catch below.
                                            imageStream= getContentResolver().openInputStream(Uri.parse(cam_file_data));
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        decoded = BitmapFactory.decodeStream(imageStream);
                                        switch (file_type) {
                                            case "image/*":
                                                decoded = getResizedBitmap(decoded, 1280);
                                        }
                                        myFile = bitmapCompreseToFile(decoded);
                                        results = new Uri[]{Uri.fromFile(myFile)};
                                        fileWithinMyDir.delete();
                                    }catch (Exception e){
                                        ToastActivity.toastWarningNya("Gagal Mengambil Gambar. Silahkan Coba Kembali..!!",getApplicationContext(),getLayoutInflater());
                                    }
                                }

                            } else if (clipData != null) {
                                try {
                                    // The array is sized before filling, so an item that fails
                                    // part-way leaves null entries after the warning toast.
                                    results = new Uri[clipData.getItemCount()];
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        results[i] = clipData.getItemAt(i).getUri();
                                    }
                                }catch (Exception e){
                                    ToastActivity.toastWarningNya("Gagal Mengambil File. Silahkan Coba Kembali..!!",getApplicationContext(),getLayoutInflater());
                                }
                            } else {

                                // Single URI result: the display name's extension decides between
                                // image compression and PDF copying. Matching is case-sensitive,
                                // so "PHOTO.JPG" falls to the unknown-format warning.
                                try {
                                    String fileName;
                                    fileName = UploadFotoDialog.getNameFileFromUri(this, intent.getData());
                                    // lastIndexOf must be above 0, so names with no dot, or only a
                                    // leading dot, count as unknown. For "scan.final.pdf" the last
                                    // dot is at index 10, so the extension is "pdf".
                                    int i = fileName.lastIndexOf(".");
                                    if (i > 0) {
                                        String extension = fileName.substring(i+1);
                                        File myFile = null;
                                        Uri fileUri = null;
                                        Bitmap decoded = null;
                                        Boolean IMAGE_compress = false;
                                        Boolean PDF_upload = false;

                                        // gif files are also decoded and written out as PNG by the
                                        // image branch.
                                        switch (extension) {
                                            case "jpg":
                                                IMAGE_compress = true;
                                                break;
                                            case "jpeg":
                                                IMAGE_compress = true;
                                                break;
                                            case "png":
                                                IMAGE_compress = true;
                                                break;
                                            case "gif":
                                                IMAGE_compress = true;
                                                break;
                                            case "pdf":
                                                PDF_upload = true;
                                                break;
                                            default:
                                                ToastActivity.toastWarningNya("Gagal Mengambil File. Format Tidak Dikenal..!!",getApplicationContext(),getLayoutInflater());
                                                break;
                                        }

                                        // Images are decoded from the result URI, resized to a
                                        // 1280-pixel long side, saved as PNG, and handed back as a
                                        // file URI.
                                        if (IMAGE_compress) {
                                            //compress here
                                            try {
                                                final InputStream imageStream = getContentResolver().openInputStream(Uri.parse(stringData));
                                                decoded = BitmapFactory.decodeStream(imageStream);
                                                imageStream.close();
                                                // This path always resizes, whatever file_type says,
                                                // unlike the camera path.
                                                decoded = getResizedBitmap(decoded, 1280);
                                                myFile = bitmapCompreseToFile(decoded);
                                                Log.d(TAG, "onActivityResult==============> : "+myFile);
                                                fileUri = Uri.fromFile(myFile);
                                            }
                                            catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            catch (Exception e){
                                            }
                                            if (fileUri != null) {
                                                results = new Uri[]{fileUri};
                                            }
                                            else {
                                                ToastActivity.toastWarningNya("Gagal Mengambil Foto. Silahkan Coba Kembali..!!",getApplicationContext(),getLayoutInflater());
                                            }

                                        }
                                        else if (PDF_upload) {
                                            //save pdf
                                            try {
                                                // PDFs are copied byte for byte into a MediaStore
                                                // entry under Documents/resume, and that entry's
                                                // content URI is returned.
                                                final InputStream imageStream = getContentResolver().openInputStream(Uri.parse(stringData));
                                                // The display name is looked up a second time so
                                                // savePDFFile can prefix it with the time stamp.
                                                fileUri = savePDFFile(this,imageStream,"application/pdf", UploadFotoDialog.getNameFileFromUri(this, intent.getData()),"resume");
                                            }
                                            catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            catch (Exception e){
                                            }
                                            if (fileUri != null) {
                                                results = new Uri[]{fileUri};
                                            }
                                            else {
                                                ToastActivity.toastWarningNya("Gagal Mengambil File. Silahkan Coba Kembali..!!",getApplicationContext(),getLayoutInflater());
                                            }

                                        }
                                    }
                                    else {
                                        ToastActivity.toastWarningNya("Gagal Mengambil File. Format Tidak Dikenal..!!",getApplicationContext(),getLayoutInflater());
                                    }
                                }catch (Exception e){
                                    ToastActivity.toastWarningNya("Gagal Mengambil File. Format Tidak Dikenal..!!",getApplicationContext(),getLayoutInflater());
                                }

                            }

                            // Deliver the result, then clear the callback so a later result cannot
                            // answer the same request twice.
                            file_path.onReceiveValue(results);
                            file_path = null;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Scales so the longer side becomes maxSize and the aspect ratio is kept. Smaller images are
     * scaled up too. For 4000x3000 the ratio is 1.333, giving 1280x960. For 3000x4000 it is 0.75,
     * giving 960x1280. A square image takes the else branch and becomes 1280x1280. A null image
     * throws, and callers rely on that to detect decode failures.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Both sides are cast to float first so the ratio is not cut down by integer division.
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // The final true turns on bilinear filtering for the scaled result.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Writes the bitmap as a PNG into the public Pictures/MyCameraApp folder and returns that
     * file. It returns null only if the folder cannot be created. A failure while writing is
     * logged, and the possibly empty file is still returned.
     */
    private File bitmapCompreseToFile(Bitmap bmp) {
        // The folder is created on demand by the check below.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment. DIRECTORY_PICTURES),"MyCameraApp");
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }


        String root = Environment.getExternalStorageDirectory().toString();
        // The bitmap's default toString, a class name plus a hash code, becomes the file name, so
        // different bitmap objects usually get different names.
        String filename =String.valueOf(bmp);
        File myFile =new File(mediaStorageDir.getPath(), filename +".png" );
        Log.e("file exist",myFile +",Bitmap= "+filename);


        // A same-named leftover is removed first so the stream below starts a new file.
        if(myFile.exists()){
            myFile.delete();
        }


        try {
            FileOutputStream outStream = new FileOutputStream(myFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        Log.e("file", ""+myFile);
        // The file is returned even when writing failed, because the catch only logs the error.
        return myFile;
    }

    /**
     * Sets things up in a fixed order: intent extras, then location permission and clients, then
     * the asynchronous last-location request, then the toolbar and WebView. initWebView runs
     * before the location callback can arrive, so the first load sends empty coordinate cookies,
     * and that callback later reloads the page.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_url);
        sharedPrefMgr = new SharedPreferenceManager(PKMEventUrlActivity.this);

        // A missing extra gives null rather than throwing. The catch only runs if reading the
        // intent itself fails.
        intent = getIntent();
        try {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            class_back = intent.getStringExtra("class_back");
        } catch (Exception e) {
            title = "";
            url = "";
            class_back = null;
        }

        // Asks for fine location with request code 1 if it is not yet granted. The result goes to
        // onRequestPermissionsResult.
        requestLocationPermission();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(PKMEventUrlActivity.this);

        // The assistant calls back into this activity through its Listener methods, configured
        // here with high accuracy.
        locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, 5000L, false);
        locationAssistant.setVerbose(true);
        locationAssistant.requestLocationPermission();

        // Only succeeds if permission was already granted before this launch. Otherwise it returns
        // at once, and this class does not call it again.
        getLastLocation();

        initToolbar();

        // Loads the page with the current cookie values. A later location callback updates the
        // coordinates and reloads.
        initWebView();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the DoubleCheckedSecurity check each time the activity becomes visible.
        DoubleCheckedSecurity.doubleCheckSecurity(PKMEventUrlActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the same check again on every return to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(PKMEventUrlActivity.this);
    }

    /**
     * Request code 1 is shared with the chooser and the storage permission prompt. All permission
     * results end up in locationAssistant.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(PKMEventUrlActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PKMEventUrlActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Every permission result, including camera code 50 and storage code 1, is passed to the
        // location assistant, and nothing else handles them here.
        locationAssistant.onPermissionsUpdated(requestCode, grantResults);
    }

    /**
     * Init toolbar
     */
    private void initToolbar() {
        // Uses the intent's title, or "Open URL" when it is empty, and turns on the home-as-up
        // arrow that onOptionsItemSelected treats as back.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title falls back to the default label.
        if (!title.equals("")) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("Open URL");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Fetches the fused provider's cached location once. On success it stores the coordinates,
     * rewrites the two location cookies for the page URL, and reloads so the server sees them. A
     * missing permission, a failed task, or a null location leaves latitude and longitude empty.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing the activity ties the listener to its lifecycle, so the callback is dropped once
        // the activity stops.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>()
        {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();
                    latitude = String.valueOf(mLastLocation.getLatitude());
                    longitude = String.valueOf(mLastLocation.getLongitude());
                    // The cookies are set on the field url, the same key initWebView uses, so they
                    // replace the empty values sent with the first load.
                    CookieManager.getInstance().setCookie(url, "LATITUDE="+latitude);
                    CookieManager.getInstance().setCookie(url, "LONGITUDE="+longitude);
                    // wv stays null when initWebView took its no-network exit.
                    if (wv != null) {
                        wv.reload();
                    }
                }
            }
        });
    }

    /**
     * Builds the WebView session: settings, cookies, download listener, chrome client, page client
     * and JavaScript bridge, then loads url. Any exception in the whole body, including a url that
     * could not be parsed, ends in the outer catch, which shows the connectivity toast and closes
     * the activity. It also runs on the refresh item and after a QR result, installing fresh
     * clients each time.
     */
    private void initWebView() {
        try {
            if (isNetworkAvailable()) {
                final ProgressBar progressBar = findViewById(R.id.awv_progressBar);
                progressBar.setMax(100);
                progressBar.setProgress(100);

                // This local copy of the field is what the listeners below capture. The listener
                // parameters that are also named url shadow it.
                String url = this.url;

                URL url1 = null;
                try {
                    // A malformed or null url leaves url1 null, so loadUrl at the end throws into
                    // the outer catch.
                    url1 = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                wv = (WebView) findViewById(R.id.wv);
                // JavaScript and DOM storage are needed for the bridge and the page's scripts.
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setDomStorageEnabled(true);
                wv.getSettings().setSupportZoom(true);

                // File and content access let the WebView read the file and content URIs the
                // chooser returns.
                wv.getSettings().setAllowFileAccess(true);
                wv.getSettings().setAllowContentAccess(true);
                wv.getSettings().setDatabaseEnabled(true);

                wv.getSettings().setMediaPlaybackRequiresUserGesture(false);

                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setDisplayZoomControls(false);
                wv.getSettings().setUseWideViewPort(true);
                wv.setHorizontalScrollBarEnabled(false);
                // Replaces the default user agent with a fixed desktop-style string that has an
                // app-specific suffix at the end.
                wv.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.198 Safari/537.36 PDG-1.5.7-WVPKMEVENT");

                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
                TokenManager tokenManager = new TokenManager(PKMEventUrlActivity.this);
                // Session data from TokenManager and the shared preferences goes out as cookies
                // for the page URL. Setting them before loadUrl means the first request already
                // carries them.
                CookieManager.getInstance().setCookie(this.url, "KARYAWANAUTH="+tokenManager.getToken());
                CookieManager.getInstance().setCookie(this.url, "KARYAWANNOHP="+sharedPrefMgr.getNoHp());
                CookieManager.getInstance().setCookie(this.url, "DEVICETYPE=ANDROID");
                CookieManager.getInstance().setCookie(this.url, "KARYAWANUSERNAME="+sharedPrefMgr.getUserName());
                CookieManager.getInstance().setCookie(this.url, "KARYAWANNAME="+sharedPrefMgr.getMemberName());
                CookieManager.getInstance().setCookie(this.url, "KARYAWANNIK="+sharedPrefMgr.getEmployeeId());
                CookieManager.getInstance().setCookie(this.url, "KARYAWANABSENSIID="+sharedPrefMgr.getAbsensiId());
                // Still empty at this point on a first launch; the last-location callback rewrites
                // both cookies.
                CookieManager.getInstance().setCookie(this.url, "LATITUDE="+latitude);
                CookieManager.getInstance().setCookie(this.url, "LONGITUDE="+longitude);

                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // Any download the page starts is handed to another app instead of being saved by
                // the WebView.
                wv.setDownloadListener(new DownloadListener() {
                  @Override
                  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Quick view is tried first; plain ACTION_VIEW is used when no activity
                    // resolves it.
                    Intent i = new Intent(Intent.ACTION_QUICK_VIEW);
                    i.setData(Uri.parse(url));
                      if(i.resolveActivity(getPackageManager()) != null){
                          startActivity(i);
                      } else {
                          Intent i2 = new Intent(Intent.ACTION_VIEW);
                          i2.setData(Uri.parse(url));
                          startActivity(i2);
                      }
                  }
                });

                // Handles the page's media permission requests, progress updates and file inputs.
                wv.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onPermissionRequest(final PermissionRequest request) {
                        Log.i(TAG, "onPermissionRequest");
                        // The request is also kept in mPermissionRequest; the dialog buttons act
                        // on the request object directly.
                        mPermissionRequest = request;
                        new AlertDialog.Builder(context)
                                .setMessage("Halaman " + request.getOrigin() + " meminta akses kamera/mikrofon. Izinkan?")
                                .setCancelable(false)
                                .setPositiveButton("izinkan", (dialog, which) -> request.grant(request.getResources()))
                                .setNegativeButton("tolak", (dialog, which) -> request.deny())
                                .show();
                    }
                    @Override
                    public void onPermissionRequestCanceled(PermissionRequest request) {
                        // Runs when the page withdraws its request before the user answers.
                        super.onPermissionRequestCanceled(request);
                        Toast.makeText(PKMEventUrlActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    }

                    // Has no annotation, but the signature matches WebChromeClient's progress
                    // callback, so the bar follows the load percentage.
                    public void onProgressChanged(WebView view, int progress) {
                        progressBar.setProgress(progress);
                    }

                    // Decides which picker to launch from the page's accept types and
                    // url_open_file, prepares a capture file for camera use, and starts the picker
                    // with file_req_code. The result is handled in onActivityResult. It returns
                    // false without launching anything when file_permission fails or the first
                    // accept type is not recognized.
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        // file_permission shows its own dialog, so the user has to tap the file
                        // input again after granting access.
                        if (!file_permission()) {
                            return false;
                        }
                        // Stored before the type checks. onActivityResult reads it later to
                        // deliver the picked URIs.
                        file_path = filePathCallback;
                        boolean image = false;
                        boolean video = false;

                        Intent takePictureIntent = null;
                        Intent takeVideoIntent = null;

                        /*mencek tipe file apa aja yg di accept*/
                        Intent contentSelectionIntent =null;
                        // Only the first accept entry drives the switch, because the break after
                        // the switch ends the loop once that entry is handled.
                        for (String acceptType: fileChooserParams.getAcceptTypes()) {
                            // Splits on a comma followed by an optional space, so "image/png,
                            // application/pdf" gives two entries. An empty entry gives one empty
                            // string, which reaches the default case.
                            String[] splitTypes = acceptType.split(", ?+");
                            if(splitTypes.length>0){
                                switch (splitTypes[0]){
                                    case "*/*":
                                        file_type = "*/*";
                                        contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                        contentSelectionIntent.setType("*/*");
                                        image = true;
                                        video = true;

                                        break;

                                    case "image/*":
                                    case "image/png":
                                    case "image/gif":
                                    case "image/jpeg":
                                    case "image/jpg":

                                        imageTypes:
                                        for (String acceptType2: fileChooserParams.getAcceptTypes()) {
                                            String[] splitTypes2 = acceptType2.split(", ?+");
                                            for (String subtype : splitTypes2) {
                                                switch (subtype){
                                                    case "application/pdf":
                                                        file_type = "application/pdf";
                                                        contentSelectionIntent = getFileChooserIntent();
                                                        break imageTypes;
                                                    default:
                                                        // Any non-PDF subtype, even a non-image one, counts
                                                        // as an image request here.
                                                        file_type = "image/*";

                                                        if ("camera".equals(url_open_file))
                                                           contentSelectionIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                                                        else if ("camera_galeri".equals(url_open_file))      {
                                                            // camera_galeri uses the combined gallery-and-camera
                                                            // chooser. getPickImageIntent makes its own capture
                                                            // file and sets cam_file_data.
                                                            contentSelectionIntent = new Intent(getPickImageIntent(getApplicationContext()));

                                                        }   else if ("galeri".equals(url_open_file)) {

                                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI );


                                                        }
                                                        else
                                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI );

                                                        break;
                                                }
                                            }
                                        }

                                        // Marks that a camera capture file should be prepared
                                        // below.
                                        image = true;
                                        break;

                                    // Video requests open the gallery's video picker directly.
                                    case "video/*":
                                        file_type = "video/*";
                                        contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                        video = true;
                                        break;

                                    case "application/pdf":
                                        pdfTypes:
                                        for (String acceptType2: fileChooserParams.getAcceptTypes()) {
                                        String[] splitTypes2 = acceptType2.split(", ?+");
                                            for (String subtype : splitTypes2) {
                                                switch (subtype){
                                                    case "image/png":
                                                    case "image/gif":
                                                    case "image/jpeg":
                                                    case "image/jpg":
                                                    case "image/*":
                                                        file_type = "*/*";
                                                        contentSelectionIntent = getFileChooserIntent();
                                                        break pdfTypes;
                                                    // This case also catches "application/pdf" itself,
                                                    // which sets up the document picker restricted to
                                                    // PDFs.
                                                    default:
                                                        file_type = "application/pdf";
                                                        contentSelectionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                                        contentSelectionIntent.setType("application/pdf");
                                                        break;
                                                }
                                            }
                                        }

                                        break;

                                    // An unrecognized first type shows a warning and returns
                                    // false, so no picker is launched.
                                    default:
                                        ToastActivity.toastWarningNya("Pilih File Type terlebih dahulu..!",getApplicationContext(),getLayoutInflater());
                                        return false;
                                }
                                // Ends the loop after the first entry.
                                break;
                            }
                        }

                        // An input with no accept types asks for both kinds of capture file.
                        if (fileChooserParams.getAcceptTypes().length==0){
                            image = true;
                            video = true;
                        }

                        // A capture file is made and its FileProvider URI is set as the output
                        // extra on contentSelectionIntent, the intent that is actually launched.
                        // takePictureIntent only serves for the resolveActivity check and keeps
                        // its own extras. camera_galeri is skipped because getPickImageIntent has
                        // already made the file.
                        if(image){
                            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if(takePictureIntent.resolveActivity(getPackageManager()) != null && !("camera_galeri".equals(url_open_file))) {
                                //File create
                                File imageFile = null;
                                try {
                                    imageFile = create_image();
                                    String mPackageName = getApplicationContext().getPackageName();
                                    // The provider authority is the package name plus ".provider".
                                    // It must match the FileProvider declared for the app, or
                                    // getUriForFile throws.
                                    contentSelectionIntent.putExtra("output", FileProvider.getUriForFile(PKMEventUrlActivity.this, mPackageName + ".provider", imageFile));
                                    takePictureIntent.putExtra("PhotoPath", cam_file_data);
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                    ex.getMessage();
                                    Log.e(TAG1, ex.getMessage(), ex);
                                }
                                if (imageFile != null) {
                                    // onActivityResult needs this path when the result comes back
                                    // with no data.
                                    cam_file_data = "file:" + imageFile.getAbsolutePath();
                                    takePictureIntent.putExtra("output", Uri.fromFile(imageFile));
                                } else {
                                    cam_file_data = null;
                                }
                            }
                        }

                        if(video){
                            takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                            if(takeVideoIntent.resolveActivity(getPackageManager()) != null){

                                //video File create
                                File videoFile = null;

                                try {
                                    // create_video uses no directory, so the file goes to the
                                    // JVM's temporary folder.
                                    videoFile = create_video();
                                }
                                catch (IOException ex) {
                                    // Error occurred while creating the File
                                    Log.e(TAG1, "Video file creation failed", ex);
                                }
                                // A failed creation resets cam_file_data, which turns off the
                                // camera fallback in onActivityResult.
                                if (videoFile != null) {
                                    cam_file_data = "file:" + videoFile.getAbsolutePath();
                                    takeVideoIntent.putExtra("output", Uri.fromFile(videoFile));
                                }
                                else {
                                    cam_file_data = null;
                                }
                            }

                        }
                        // Only contentSelectionIntent is launched. The separate capture intents
                        // built above are never started themselves.
                        startActivityForResult(contentSelectionIntent, file_req_code);
                        return true;
                    }
                });

                // Sends known external URLs to other apps, resets the viewport as resources load,
                // and ignores load errors apart from SSL ones.
                wv.setWebViewClient(new WebViewClient() {

                    // Sends URLs that match a keyword to an outside app and sets test so
                    // onPageFinished can step back. Branches are checked in order and the first
                    // match wins, so a URL containing both "maps" and another keyword takes the
                    // maps branch. A URL that matches nothing loads normally in the WebView.
                    @Override
                    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                        // Cleared first so a page that is not handed off stays shown when it
                        // finishes.
                        test="0";
                        // A substring match, so any URL containing "maps" anywhere, including in
                        // its query, is sent out.
                        if(url.contains("maps")) {
                            try {
                                // Each hand-off first tries an explicit launcher intent for the
                                // com.android.chrome Main component with the URL as data. It falls
                                // back to ACTION_VIEW when that component is missing.
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("whatsapp")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("instagram")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("facebook")) {
                            // This branch ignores the loaded URL and builds a page URI from
                            // FB_PAGE_ID, falling back to the matching web address.
                            String FACEBOOK_URL = "https://facebook.com/"+FB_PAGE_ID;
                            String FACEBOOK_PAGE_ID = FB_PAGE_ID;
                            // The custom-scheme page URI goes to the explicit component first;
                            // only the plain web address is used on failure.
                            String urlFacebook = "fb://page/"+FACEBOOK_PAGE_ID ;
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(urlFacebook));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
                                startActivity(intent);
                            }
                            test = "1";
                        }else if(url.contains("twitter")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }else if(url.contains("youtube")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.startsWith("tel:")) {
                            // Telephone links are matched by prefix, not substring, and go through
                            // the same two-step launch as the other branches.
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("http://blog.example/2019/11/11/apa-itu-digicash/")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("http://blog.example/2019/11/12/skema-pinjaman/")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("http://blog.example/2019/11/15/syarat-dan-ketentuan-digicash/")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }
                        else if(url.contains("http://blog.example/2019/11/11/bagaimana-cara-menggunakan-digicash/")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            test = "1";
                        }else if(url.contains("eds-assets")) {
                            // The WebView still starts loading this URL after the download is
                            // queued, since super.onPageStarted runs below.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // Every such download is saved under the public Downloads folder with
                            // the same file name, "download".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                            dm.enqueue(request);
                        }

                        // The progress bar appears for every start, including URLs that were
                        // handed off.
                        super.onPageStarted(view, url, favicon);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Rewrites the page's viewport meta tag on every resource load so pinch zoom
                    // up to 5x stays enabled. A page without a viewport tag only gets a script
                    // error.
                    @Override
                    public void onLoadResource(WebView view, String url) {

                        //Set viewport to original
                        view.loadUrl("javascript:document.getElementsByName(\"viewport\")[0].setAttribute(\"content\", \"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes\");");

                        //super
                        super.onLoadResource(view, url);
                    }

                    // Hides the progress bar. After a hand-off it steps back so the previous page
                    // stays on screen and not the external URL.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                        // test was set to "1" in onPageStarted for handed-off URLs.
                        if(test.equals("1")) {
                            // goBack does nothing when there is no history.
                            wv.goBack();
                        }
                    }


                    // Not a WebViewClient callback name, so this client's progress updates come
                    // from the chrome client's method.
                    public void onProgressChanged(WebView view, int progress) {
                        progressBar.setProgress(progress);
                    }
                    // Legacy load errors are ignored, so no message replaces the WebView's own
                    // error page.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }
                    // Resource errors on newer API levels are ignored in the same way.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    }
                    // Every SSL error shows a dialog whose only button cancels the load, so pages
                    // with certificate errors never proceed.
                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String message = "Sertifikat SSL tidak valid. Halaman tidak dapat dibuka.";

                        builder.setMessage(message);
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel tells the WebView to stop this load instead of continuing
                                // despite the error.
                                handler.cancel();
                            }
                        });

                        final AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                });

                // Exposes WebAppInterface to the page's scripts as window.Android, so a page can
                // call Android.showToast(...).
                wv.addJavascriptInterface(new WebAppInterface(this), "Android");

                // Request code 50 is for camera. Its result also goes to
                // onRequestPermissionsResult, which passes it to the location assistant.
                if (ContextCompat.checkSelfPermission(PKMEventUrlActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PKMEventUrlActivity.this, new String[]{Manifest.permission.CAMERA}, 50);
                }

                wv.setHorizontalScrollBarEnabled(false);
                // Single-column layout narrows the page's content to the screen width.
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                // A null url1 throws here and the outer catch finishes the activity.
                wv.loadUrl(url1.toString());
            }
            else {
                // With no active connection the activity closes instead of showing an empty page.
                Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            // Any exception while setting up lands here, including a bad or missing url, and gets
            // the same connectivity message.
            Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Returns true only if Formatter.hasPermissions accepts the permission list for this SDK
     * level. Otherwise it shows CommonDialogPermissionDua and returns false at once, without
     * waiting for the user's choice. The dialog's two buttons either close the activity or send
     * the user to grant access.
     */
    public boolean file_permission()
    {
        String[] check_permissions = permissions;
        // From API 33 the media-read permissions are checked instead of the storage pair.
        if (Build.VERSION.SDK_INT >= 33) {
            check_permissions = permissions_dua;
        }

        if (!Formatter.hasPermissions(this, check_permissions)) {
            CommonDialogPermissionDua dua = new CommonDialogPermissionDua(PKMEventUrlActivity.this, "Untuk Mengirim Media, Izinkan ContohApp Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);
            dua.show();
            // Choosing "later" dismisses the dialog and closes this activity.
            dua.setCommonDialogAfterNantiInterface(() -> {
                dua.dismiss();
                finish();
            });
            // Choosing "continue" opens this app's system settings page from API 29, or a runtime
            // permission request from API 23 to 28. Below 23 it only dismisses the dialog.
            dua.setCommonDialogAfterLanjutInterface(() -> {
                dua.dismiss();
                if (Build.VERSION.SDK_INT >= 29) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
                else if (Build.VERSION.SDK_INT >= 23) {
                    // On these levels check_permissions is still the older list, so asking for
                    // permissions requests the same set that was checked.
                    ActivityCompat.requestPermissions(this, permissions, 1);
                }
            });

            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Builds a chooser that offers every gallery app and every camera app. Each camera copy writes
     * to a new file from create_image, whose path goes to cam_file_data for onActivityResult.
     * Returns null when no app handles either intent.
     */
    public Intent getPickImageIntent(Context context) {
        List<Intent> intents = new ArrayList<>();

        // Both intents are only templates. addIntentsToList adds package-bound copies of them.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //File create
        File imageFile = null;
        try {
            // The capture file is created now, before any app is chosen, so it exists even if the
            // user picks the gallery.
            imageFile = create_image();
            String mPackageName = context.getPackageName();
            cameraIntent.putExtra("output",FileProvider.getUriForFile(context, mPackageName + ".provider", imageFile ));
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }

        // Recorded so onActivityResult can find the capture when the camera result carries no
        // data.
        cam_file_data = "file:" + imageFile.getAbsolutePath();

        // Gallery copies go first and camera copies last, which decides the chooser's main entry
        // below.
        intents = addIntentsToList(context, intents, galleryIntent);
        intents = addIntentsToList(context, intents, cameraIntent);

        Intent result = null;
        if (intents.size() > 0) {
            // The last resolved intent becomes the chooser's base, and the rest are added as
            // initial intents. With gallery app G1 and camera apps C1 and C2, the list is G1, C1,
            // C2: C2 becomes the base, and G1 and C1 are shown alongside it.
            result = Intent.createChooser(intents.remove(intents.size() - 1), "Kamera");
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        }

        return result;
    }

    /**
     * Add an app-specific copy of the intent for every activity that can handle it
     * @param context Application context
     * @param list List of intents
     * @param intent Intent to query for available implementations
     * @return List of intents
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        // Queried with no flags. The list passed in is extended in place and also returned.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Copying keeps the action, data and extras, such as the camera output URI. setPackage
            // then limits each copy to a single app.
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }

        return list;
    }

    /**
     * Opens the system content picker for any openable file, limited through EXTRA_MIME_TYPES to
     * images and PDFs in pickers that honor that extra.
     */
    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"image/*", "application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // set the MIME type to all, so no types are filtered.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }
    /**
     * Makes an empty .jpg for a camera capture in a folder chosen by SDK level. The name contains
     * the "pkm_event_foto" marker that onActivityResult scans for, so the marker and the folder
     * choice must stay in step with that method.
     */
    private File create_image() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has the form img_yyyyMMdd_HHmmss_pkm_event_foto_, and createTempFile adds a
        // random part and the suffix after it.
        String imageFileName = "img_"+timeStamp+"_pkm_event_foto_";
        File storageDirFile = null ;
        // Below API 24 the external storage root is used; API 24 to 29 uses the public Pictures
        // folder; from API 30 the app's own Pictures folder.
        if (Build.VERSION.SDK_INT<24) {
            storageDirFile = new File(String.valueOf(Environment.getExternalStorageDirectory()));
        }
        else if (Build.VERSION.SDK_INT >23&& Build.VERSION.SDK_INT <30) {
            storageDirFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment. DIRECTORY_PICTURES)));
        }
        else if (Build.VERSION.SDK_INT >29){
            storageDirFile =  new File(String.valueOf(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
        }
        else {
            storageDirFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment. DIRECTORY_PICTURES)));
        }

        // createTempFile makes a new, empty, uniquely named file, so two captures in the same
        // second do not clash.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDirFile);
        return imageFile;
    }

    /**
     * Makes an empty .3gp file for video capture.
     */
    private File create_video() throws IOException {
        // In this pattern "mm" is minutes, so the stamp is year, minute and second, for example
        // file_<year>_<minute>_<second>_.
        @SuppressLint("SimpleDateFormat") String file_date = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String new_name = "file_"+file_date+"_";
        File sd_directory = null;
        // A null directory makes createTempFile use the JVM's default temporary folder.
        File dest = File.createTempFile(new_name, ".3gp", sd_directory);
        return dest;
    }


    /**
     * True only if there is an active network and it reports being connected. Both initWebView and
     * its callers rely on this check before loading.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Adds the refresh item that onOptionsItemSelected handles by rebuilding the WebView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    /**
     * The home arrow follows the same rules as onBackPressed. Refresh rebuilds the WebView and its
     * cookies. Any other item just shows its title. After handling, the call is still passed to
     * super, and super's answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Without class_back, leaving needs two presses less than 2000 ms apart.
            if(class_back == null) {
                // If the first press set backPressedTime to 10000, a second at 11500 passes, since
                // 12000 > 11500. One at 12500 fails, shows the toast again and restarts the
                // window.
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    backToast.cancel();
                    super.onBackPressed();
                    return true;
                } else {
                    // This toast is what the confirming press cancels.
                    backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
                    backToast.show();
                }
                backPressedTime = System.currentTimeMillis();
            }else {
               // Overwrites the intent field while jumping to BottomActivity; the activity then
               // finishes.
               startActivity(intent = new Intent(this, BottomActivity.class));
                finish();
            }

        } else if (id == R.id.action_refresh) {
            //this is the refresh function
            initWebView();
        } else {
            // Unknown items only show their title.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // Reached even after the home branch has already acted.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With class_back set, back always goes to BottomActivity and closes this activity. Otherwise
     * a second press within two seconds performs the normal back action. Pressing back never moves
     * through the WebView's page history.
     */
    @Override
    public void onBackPressed() {
        if(class_back == null) {
            // The same two-second window as the home arrow; both share backPressedTime and
            // backToast.
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                backToast.cancel();
                super.onBackPressed();
                return;
            } else {
                backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
                backToast.show();
            }
            backPressedTime = System.currentTimeMillis();
        }else {
            startActivity(intent = new Intent(this, BottomActivity.class));
            finish();
        }
    }




    /**
     * WebViewClient subclass that shows a toast on the legacy error callback. initWebView installs
     * its own anonymous client instead.
     */
    public class Callback extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a ZXing Result and does nothing with it.
     */
    @Override
    public void handleResult(Result rawResult) {

    }

    /**
     * Lets the assistant decide whether to explain the need before asking for location permission.
     */
    @Override
    public void onNeedLocationPermission()
    {
        locationAssistant.requestAndPossiblyExplainLocationPermission();
    }

    /**
     * Explains why location is needed. OK asks the assistant for permission again; cancel only
     * closes the dialog.
     */
    @Override
    public void onExplainLocationPermission()
    {
        // Explains why the location permission is needed before asking again.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Perlu permission lokasi untuk lanjut proses presensi")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Asks again only after the user has read the explanation.
                        locationAssistant.requestLocationPermission();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The OK button runs fromDialog, so the assistant decides what happens after a permanent
     * refusal.
     */
    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog)
    {
        // Tell the user that without the location permission the process cannot continue.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Anda menolak memberikan permission untuk lokasi, \n proses presensi tidak dapat dilanjutkan")
                .setPositiveButton("OK", fromDialog)
                .show();

    }

    /**
     * The assistant calls this when it finds location services switched off.
     */
    @Override
    public void onNeedLocationSettingsChange()
    {
        // Location services are disabled; offer to open the location settings.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The assistant carries out the settings change after the dialog is gone.
                        locationAssistant.changeLocationSettings();
                    }
                })
                .show();
    }

    /**
     * Same message as above. OK runs the assistant's fromDialog handler, which leads to the system
     * settings.
     */
    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog)
    {
        new android.app.AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", fromDialog)
                .show();
    }

    /**
     * The only button leaves this screen for BottomActivity and finishes the activity, so the page
     * cannot be used while mock locations are on.
     */
    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog)
    {
        // Someone is trying to trick our location retrieval by using a false GPS provider.

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Informasi");
        adb.setMessage("Anda menggunakan mock/fake location, silahkan di-disable terlebih dahulu !. \n Akun ContohApp anda akan di suspend jika terdetect 3 kali.");
        adb.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opened from the application context, as in the other navigation paths here.
                Intent j = new Intent(getApplicationContext(),BottomActivity.class);
                startActivity(j);
                finish();
                dialogInterface.dismiss();

            }
        });
        adb.show();
    }

    /**
     * Copies iStream into a new MediaStore file under Documents/relativeLocation and returns its
     * content URI. From API 29 the folder is given as RELATIVE_PATH; below that a DATA path under
     * external storage is used after creating the folder. Any IOException after the insert deletes
     * the new row and is rethrown.
     */
    private Uri savePDFFile(Context context, InputStream iStream, String fType, String fName, String relativeLocation) throws IOException {
        final String folder = Environment.DIRECTORY_DOCUMENTS;

        // For relativeLocation "resume" this gives "Documents/resume"; an empty one puts the file
        // straight in Documents.
        String mRelativeLocation =  !TextUtils.isEmpty(relativeLocation) ? folder + File.separator + relativeLocation: folder;
        // "mm" here is minutes, so the prefix is year_minute_second followed by an underscore and
        // the original name.
        @SuppressLint("SimpleDateFormat") String file_date = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String new_name = file_date+"_"+fName;

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new_name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, fType);
        // RELATIVE_PATH only exists from API 29, so older versions need an absolute DATA path and
        // a folder created by hand.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(  MediaStore.MediaColumns.RELATIVE_PATH, mRelativeLocation);
        } else {
            // The folder is created here because older releases do not create it from the DATA
            // column.
            File dir = new File(Environment.getExternalStorageDirectory(), mRelativeLocation);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, new_name).getAbsolutePath());
        }
        // Every saved PDF gets the same fixed title, whatever its file name.
        values.put(MediaStore.MediaColumns.TITLE, "SomeName");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, which is why only the first is
        // divided by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

        ContentResolver contentResolver = context.getContentResolver();
        OutputStream imageOut = null;
        Uri uri = null;

        try {
            // The Files collection accepts non-media types such as PDFs, which the image
            // collections would not.
            uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
            ParcelFileDescriptor pfd;
            try {
                // Write mode on the new row's descriptor; the stream copy below fills the file.
                pfd = getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());

                // Copy the input stream into the new media entry
                int b =1;
                byte[] video_byte = new byte[4*1024];

                // Copies in 4 KiB chunks until read returns -1 at the end of the stream, then
                // closes the output, the input and the descriptor.
                while ((b = iStream.read(video_byte)) > 0) {
                    out.write(video_byte, 0, b);
                }
                out.close();
                iStream.close();
                pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }

            // values is reused for the update, so the columns from the insert are cleared first.
            values.clear();
            if (Build.VERSION.SDK_INT >= 29) {
                // IS_PENDING is set to 0 so the entry is visible to other apps.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);
            }

            // Now the file is ready to be used by media players.

            imageOut = contentResolver.openOutputStream(uri, "wa");
            // The append-mode stream is only opened to confirm the URI can be written, and the
            // finally block closes it.
            if (imageOut == null) {
                throw new IOException("Failed to get output stream.");
            }
            return uri;
        } catch (final IOException e) {
            // Removes the half-written entry so a failed save leaves no empty file behind.
            contentResolver.delete(uri, null, null);
            throw e;
        } finally {
            // Closes the check stream on both the success and failure paths.
            if (imageOut != null) {
                imageOut.close();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Errors reported by the location assistant are ignored.
     */
    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {

    }

    /**
     * Live location fixes are ignored. The coordinate cookies only come from getLastLocation.
     */
    @Override
    public void onNewLocationAvailable(Location location)
    {
    }

    /**
     * Bridge object for the page, exposed in initWebView as "Android". Despite its name, showToast
     * is a command handler. Its methods run on a WebView background thread, not the main thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Handle a command sent from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            if(toast.equals("using_camera"))
                url_open_file = "camera";
            else if(toast.equals("using_camera_galeri"))
                url_open_file = "camera_galeri";
            else if(toast.equals("using_galeri"))
                url_open_file = "galeri";

            else if(toast.contains("openweb:")){
                // Every occurrence of the prefix is removed, and what is left is opened the same
                // way onPageStarted hands off URLs.
                toast = toast.replaceAll("openweb:", "");
                try {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setData(Uri.parse(toast));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toast));
                    startActivity(intent);
                }
            }
            else if(toast.contains("copytoast:")){
                // Text after the prefix is copied as plain text; a success toast is shown before
                // the clipboard is written.
                String toasts = toast.replaceAll("copytoast:","");
                ToastActivity.toastSuksesNya("berhasil di copy.!", getApplicationContext(), getLayoutInflater());
                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // The label "text" is only shown by some clipboard viewers; the copied content is
                // toasts.
                myClip = ClipData.newPlainText("text", toasts);
                myClipboard.setPrimaryClip(myClip);
            }
            else if(toast.contains(".pdf")){
                // The whole string is parsed as the URI, so the page must send a complete address
                // for the viewer app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toast));
                startActivity(intent);
            }
            else
                url_open_file ="";

        }

    }
}
