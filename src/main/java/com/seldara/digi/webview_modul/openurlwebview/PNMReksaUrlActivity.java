/*
 * Shows a web page from the launching intent's "url" extra in a WebView and connects that page to
 * device features: file uploads, page permission requests, downloads and links handed off to other
 * apps. onCreate reads the extras, then initWebView configures the WebView and installs the chrome
 * and view clients; the refresh menu item reruns that same setup. A page's file input goes through
 * onShowFileChooser, which stores the WebView callback in file_path and the chosen type in
 * file_type, then launches a picker. onActivityResult later turns the picked item into URIs,
 * resizing images and copying PDFs into MediaStore, and answers that callback. The test flag links
 * onPageStarted, which hands listed links to another app, with onPageFinished, which then steps
 * the WebView back, while back and up navigation share one two-press timer unless a class_back
 * extra was given.
 */
package com.seldara.digi.webview_modul.openurlwebview;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldara.digi.R;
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
import java.util.Date;

public class PNMReksaUrlActivity extends AppCompatActivity {
    Intent intent;
    /**
     * test is "1" while a handed-off link is loading and "0" otherwise. title, url and class_back
     * come from the launching intent's extras, and for class_back only whether it is null matters
     * to the back handling.
     */
    String test = "0", title, url, class_back;
    Context context = this;
    private static final String TAG1 = "OpenUrlCameraActivity";
    WebView wv;
    private String TAG = "TEST";
    /**
     * Request code shared by the picker launch in onShowFileChooser and the check in
     * onActivityResult; the storage permission request below Q also passes 1, but its answer comes
     * back through a different callback.
     */
    private static final int file_req_code = 1;
    String backfromurl = "";
    private long backPressedTime;
    private Toast backToast;


    private ValueCallback<Uri> file_data;       // Data/Header Array for File
    /**
     * Set when a chooser opens and cleared after a result is delivered, so each chooser request
     * from the page is answered once through this callback.
     */
    private ValueCallback<Uri[]> file_path;     // Received File Data Array
    private boolean multiple_files = true;
    /**
     * Holds a "file:" URI string for the last capture file prepared in onShowFileChooser, or null
     * when creating it failed; onActivityResult reads it only when the result carries no data.
     */
    private String cam_file_data = null;        // for Storing Camera Click Files
    /**
     * Static, so one value is shared by every instance of this activity; onShowFileChooser resets
     * it on each request before reading the accept types, and onActivityResult switches on it to
     * decide how to treat the picked item.
     */
    private static String file_type = "image/*";// Default File Type
    /**
     * Keeps the most recent page permission request; each new request replaces it.
     */
    private PermissionRequest mPermissionRequest;
    private Member member;
    private MemberRepository memberRepository;
    private SharedPreferenceManager sharedPrefMgr;
    /**
     * Storage and camera permissions checked by file_permission before Android 13.
     */
    String[] permissions = new String[]{
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA
    };

    /**
     * Media permissions checked by file_permission from Android 13 (TIRAMISU) on, where the older
     * storage permissions no longer cover media files.
     */
    String[] permissions_dua = new String[]{
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            CAMERA
    };

    boolean loadingFinished = true;
    boolean redirect = false;

    // Facebook Page ID (not Page Name!) used for fb:// links
    public static String FB_PAGE_ID = "YOUR_FB_PAGE_ID";

    SwipeRefreshLayout swLayout;


    // Fetching Activity Results ===================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for file_req_code are handled; any other request code matches neither check
        // below and does nothing beyond the superclass call.
        super.onActivityResult(requestCode, resultCode, intent);

        // Checking requestCode with file_req_code for further operation
        if (resultCode == RESULT_CANCELED && requestCode == file_req_code) {
            // A cancelled pick answers the page's pending chooser request with no files.
            file_path.onReceiveValue(null);
            return;
        }

        if (resultCode == RESULT_OK && requestCode == file_req_code) {

            // Guards against a result arriving when no chooser request is pending, such as after
            // file_path was cleared by an earlier result.
            if (null == this.file_path) {
                return;
            }

            Uri[] result = null;
            String _data_string = null;
            ClipData _clipData = null;

            // If the intent is null, getClipData throws; the catch leaves _clipData null and
            // _data_string was never assigned, so the camera branch below is the one tried.
            try {
                _clipData = intent.getClipData();
                _data_string = intent.getDataString();
            } catch (Exception _ex) {
                _clipData = null;
            }

            // Check if File Choosed is from Camera + convert data to URL
            if (_clipData == null && _data_string == null && cam_file_data != null) {
                // The stored string carries a "file:" prefix, so Uri.parse yields a file URI that
                // the content resolver can open.
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(Uri.parse(cam_file_data));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                // Only images are scaled; for any other type the decoded bitmap is written out at
                // its own size.
                switch (file_type) {
                    case "image/*":
                        bmp = getResizedBitmap(bmp, 1280);
                        break;
                }
                // The page receives a newly written PNG file rather than the capture file itself,
                // passed back as a file URI.
                File file = bitmapCompreseToFile(bmp);
                result = new Uri[]{Uri.fromFile(file)};
            } else {
                // Several picked items arrive as ClipData; their URIs are returned unchanged, with
                // no resizing or copying.
                if (null != _clipData) {           //MULTIPLE FILE SELECTION
                    result = new Uri[_clipData.getItemCount()];
                    for (int i = 0; i < _clipData.getItemCount(); i++) {
                        ClipData.Item _file_item = _clipData.getItemAt(i);
                        Uri _fileUri = _file_item.getUri();
                        result[i] = _fileUri;
                    }
                } else {                            //SINGLE FILE SELECTION
                    File file = null;
                    Uri pnm_file = null;
                    // file_type decides how the single picked URI becomes a result: images are
                    // re-encoded, video and any-type picks pass straight through, and the only
                    // other value the chooser sets, "application/pdf", lands in the default branch
                    // and is copied into MediaStore.
                    switch (file_type) {
                        case "image/*":
                            InputStream imageStream = null;
                            try {
                                imageStream = getContentResolver().openInputStream(Uri.parse(_data_string));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                            // Example: a 4096x2048 picture has ratio 2.0 and comes out as 1280x640
                            // before being written as PNG.
                            bmp = getResizedBitmap(bmp, 1280);
                            file = bitmapCompreseToFile(bmp);
                            Log.d(TAG, "onActivityResult==============> : " + file);
                            break;
                        case "video/*":
                        case "*/*":
                            pnm_file = Uri.parse(_data_string);
                            break;
                        default:
                            try {
                                InputStream pnmFile = null;
                                try {
                                    // If opening fails, pnmFile stays null; savePDFFile then fails
                                    // on its first read, and the catch below turns that into
                                    // pnm_file = null and the warning toast.
                                    pnmFile = getContentResolver().openInputStream(Uri.parse(_data_string));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The copy is stored under Documents/resume, named with whatever
                                // UploadFotoDialog.getNameFileFromUri returns for the picked URI.
                                pnm_file = savePDFFile(this, pnmFile, "application/pdf", UploadFotoDialog.getNameFileFromUri(this, intent.getData()), "resume");
                            } catch (Exception e) {
                                pnm_file = null;
                            }
                    }
                    // Non-image types report failure through pnm_file and images through file.
                    // Either being null leaves result null and shows a warning toast, and that
                    // null result is still delivered to the page below.
                    if (!file_type.equals("image/*")){
                        if (pnm_file != null){
                            result = new Uri[]{pnm_file};
                        }else{
                            result = null;
                            ToastActivity.toastWarningNya("Gagal Mengambil File. Silahkan Coba Kembali..!!", getApplicationContext(), getLayoutInflater());
                        }
                    } else if (file != null) {
                        result = new Uri[]{Uri.fromFile(file)};
                    } else {
                        result = null;
                        ToastActivity.toastWarningNya("Gagal Mengambil Foto/File. Silahkan Coba Kembali..!!", getApplicationContext(), getLayoutInflater());
                    }
                }
            }

            // The callback is answered here and then cleared, so a later duplicate result stops at
            // the null guard above.
            file_path.onReceiveValue(result);
            file_path = null;
        }
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio, and also enlarges
     * images smaller than maxSize. Example with 1280: 3000x4000 has ratio 0.75, so height becomes
     * 1280 and width (int)(1280*0.75) = 960. A square image takes the else branch and becomes
     * 1280x1280.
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
     * Writes the bitmap as PNG into a MyCameraApp folder under the public Pictures directory and
     * returns that file. It returns null only when the folder cannot be created. The name is the
     * bitmap's toString plus ".png", an existing file of that name is deleted first, and a failed
     * write is only logged, so the file is still returned.
     */
    private File bitmapCompreseToFile(Bitmap bmp) {
        File Folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        boolean success = true;
        if (!Folder.exists()) {
            success = Folder.mkdirs();
        }
        if (!success) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }
        String file_path = Environment.getExternalStorageDirectory().toString();
        File file = new File(Folder.getPath(), bmp + ".png");
        Log.e("file exist", "" + file + ",Bitmap= " + bmp);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("file", "" + file);
        return file;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_url);
        // getStringExtra returns null for a missing extra rather than throwing, so the catch's
        // empty-string fallback applies only when reading the extras itself fails.
        intent = getIntent();
        try {
            title = intent.getStringExtra("title");     // getting title String
            url = intent.getStringExtra("url");         // getting URL String
            class_back = intent.getStringExtra("class_back");
        } catch (Exception e) {
            title = url = "";
            class_back = null;
        }

        // The toolbar is set up before the WebView; its title comes from title, and initWebView
        // loads url.
        initToolbar();                                  // intialising Toolbar
        initWebView();
    }

    /**
     * Shows a short toast for any error reported through the older four-argument error callback.
     */
    public class Callback extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, and onResume repeats it together with the blur check, so coming
        // back from the picker or the settings screen runs these checks again.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title falls back to the fixed "Open URL" label.
        if (!title.equals("")) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("Open URL");
        }
        // Shows the up arrow; its taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }


    /**
     * Also called by the refresh menu item, so every setting, listener and client below is applied
     * again to the same WebView and the start URL is loaded from the beginning.
     */
    private void initWebView() {

        // Any exception during setup ends in the same connection toast and finish() as the offline
        // case.
        try {
            if (isNetworkAvailable()) {

                final ProgressBar Pbar;
                Pbar = findViewById(R.id.awv_progressBar);
                // The bar starts full and is then driven by onProgressChanged; onPageStarted shows
                // it and onPageFinished hides it.
                Pbar.setMax(100);
                Pbar.setProgress(100);
                String urlnya = url;
                // This local URL shadows the url field for the rest of the method. If the string
                // is malformed it stays null, the final loadUrl then throws, and the outer catch
                // closes the activity.
                URL url = null;
                try {
                    url = new URL(urlnya);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                wv = (WebView) findViewById(R.id.wv);

                // JavaScript and DOM storage are switched on so page scripts and their stored data
                // work; file and content access let the WebView read file: and content: URIs.
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setDomStorageEnabled(true);
                wv.getSettings().setSupportZoom(true);
                wv.getSettings().setAllowFileAccess(true);
                wv.getSettings().setAllowContentAccess(true);
                wv.getSettings().setDatabaseEnabled(true);
                // Lets media on the page start playing without a tap.
                wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // Overview mode with a wide viewport zooms the page out to fit the screen width;
                // built-in zoom stays available by pinch while its on-screen buttons are hidden.
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setDisplayZoomControls(false);
                wv.getSettings().setUseWideViewPort(true);

                wv.setHorizontalScrollBarEnabled(false);
                // Setting User-agent to Overwrite default User-agent
                wv.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.198 Safari/537.36 PDG-1.5.7-WVPNMREKSA");
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // Downloads are not saved by this activity. The URL is first offered to an
                // ACTION_QUICK_VIEW handler and, when no activity handles that, to any viewer
                // through ACTION_VIEW.
                wv.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        Intent intent = new Intent(Intent.ACTION_QUICK_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });

                wv.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onPermissionRequest(final PermissionRequest request) {
                        Log.i(TAG, "onPermissionRequest");
                        // The request is kept in the field before the decision, so the latest one
                        // stays reachable after this method returns.
                        mPermissionRequest = request;
                        Uri origin = request.getOrigin();
                        // PNMReksaUrlActivity.this.url reaches the field because the local URL in
                        // initWebView shadows it. Only an origin whose host equals the start URL's
                        // host, ignoring case, is granted all requested resources; other hosts,
                        // and requests without an origin host, are denied.
                        String startHost = Uri.parse(PNMReksaUrlActivity.this.url).getHost();
                        if (origin != null && startHost != null && startHost.equalsIgnoreCase(origin.getHost())) {
                            mPermissionRequest.grant(mPermissionRequest.getResources());
                        } else {
                            mPermissionRequest.deny();
                        }
                    }

                    @Override
                    public void onPermissionRequestCanceled(PermissionRequest request) {
                        super.onPermissionRequestCanceled(request);
                        // Called when the page withdraws a pending request; the user only sees a
                        // toast.
                        Toast.makeText(PNMReksaUrlActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        Pbar.setProgress(newProgress);
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        // Only proceed when the media/file permissions are granted
                        if (file_permission()) {
                            // Stored before the picker starts so onActivityResult can answer it;
                            // it is left untouched when permissions are missing.
                            file_path = filePathCallback;
                            // the gallery, as for "image/*", unless an accepted type below picks another
                            Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Reset on every request because the field is static and would
                            // otherwise keep the previous chooser's type.
                            file_type = "image/*";
                            boolean includeVideo = false;
                            boolean includePhoto = false;

                        /*-- checking the accept parameter to determine which intent(s) to include --*/
                            paramCheck:
                            for (String acceptTypes : fileChooserParams.getAcceptTypes()) {
                                String[] splitTypes = acceptTypes.split(", ?+"); // split the value into chunks so that multiple values can be detected
                                for (String acceptType : splitTypes) {
                                    switch (acceptType) {
                                        case "image/*":
                                            file_type = "image/*";
                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            includePhoto = true;
                                            break;
                                        case "image/jpeg":
                                            file_type = "image/*";
                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            includePhoto = true;
                                            break;
                                        case "image/png":
                                            file_type = "image/*";
                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            includePhoto = true;
                                            break;
                                        case "image/gif":
                                            file_type = "image/*";
                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            includePhoto = true;
                                            break;
                                        case "application/pdf":
                                            file_type = "application/pdf";
                                            contentSelectionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                            contentSelectionIntent.setType("application/pdf");
                                            break;
                                        case "video/*":
                                            file_type = "video/*";
                                            contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                            includeVideo = true;
                                            break;
                                        case "*/*":
                                            file_type = "*/*";
                                            includePhoto = true;
                                            includeVideo = true;
                                            break paramCheck;
                                    }
                                }
                            }
                            if (fileChooserParams.getAcceptTypes().length == 0) {   //no `accept` parameter was specified, allow both photo and video
                                includePhoto = true;
                                includeVideo = true;
                            }
                        /*-- prepare the camera capture file, if photos are accepted --*/
                            if (includePhoto) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        photoFile = create_image();
                                        takePictureIntent.putExtra("PhotoPath", cam_file_data);
                                    } catch (IOException ex) {
                                        // Error occurred while creating the File
                                        ex.getMessage();
                                        Log.e(TAG1, ex.getMessage(), ex);
                                    }
                                    // Remember the created file's path, or clear it if creation failed
                                    if (photoFile != null) {
                                        // The "file:" prefix lets onActivityResult parse this back
                                        // into a file URI.
                                        cam_file_data = "file:" + photoFile.getAbsolutePath();
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                    } else {
                                        cam_file_data = null;
                                    }
                                }
                            }
                            /*-- prepare the video capture file, if videos are accepted --*/
                            if (includeVideo) {
                                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                                    // Create the File where the video should go
                                    File videoFile = null;
                                    try {
                                        // Runs after the photo block, so when both photos and
                                        // videos are accepted, the video path overwrites the photo
                                        // path in cam_file_data.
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

                            // This single picker is the one launched; its result comes back to
                            // onActivityResult under file_req_code.
                            startActivityForResult(contentSelectionIntent, file_req_code);
                            // Returning true tells the WebView this code will answer
                            // filePathCallback; returning false, while file_permission shows its
                            // dialog, tells it no answer will come from here.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                wv.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String urlN, Bitmap favicon) {
                        // Reset at every page start so onPageFinished steps back only from a page
                        // that matched one of the hand-off rules below.
                        test = "0";
                        // Checks use substring matching in this order, and the first match wins,
                        // so any URL containing one of these words anywhere, even in a query, is
                        // handed off. Each branch first asks for a fixed browser component with
                        // the URL as data, and falls back to a generic ACTION_VIEW when that
                        // component is missing.
                        if (urlN.contains("maps")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("whatsapp")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("instagram")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("facebook")) {
                            String FACEBOOK_URL = "fb://page/" + FB_PAGE_ID;
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(FACEBOOK_URL));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + FB_PAGE_ID));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("twitter")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("youtube")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.startsWith("tel:")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("http://blog.pay.example/2019/11/11/apa-itu-digicash/")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("http://blog.pay.example/2019/11/12/skema-pinjaman/")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("http://blog.pay.example/2019/11/15/syarat-dan-ketentuan-digicash/")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        } else if (urlN.contains("http://blog.pay.example/2019/11/11/bagaimana-cara-menggunakan-digicash/")) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                                browserIntent.setComponent(componentName);
                                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                browserIntent.setData(Uri.parse(urlN));
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlN));
                                startActivity(browserIntent);
                            }
                            test = "1";
                        }
                        // Handing off does not stop the WebView from loading the page itself, so
                        // onPageFinished later steps back from it.
                        super.onPageStarted(view, urlN, favicon);
                        Pbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        // Injected for every resource the page loads, so it runs many times per
                        // page; it rewrites the first element named viewport to allow zooming up
                        // to 5x.
                        view.loadUrl("javascript:document.getElementsByName(\"viewport\")[0].setAttribute(\"content\", " +
                                "\"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes\");");
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String urlN) {
                        Pbar.setVisibility(View.GONE);
                        // Return to the previous page after an external link was handed off
                        if (test.equals("1")) {
                            // Returns to the page that was showing before the handed-off link was
                            // loaded.
                            wv.goBack();
                        }
                    }

                    // Both error callbacks are empty overrides, so load failures produce no
                    // message from this activity.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }

                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        // A certificate error always stops the load: the dialog's only button
                        // cancels the handler, and no path here calls proceed().
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String message = "Sertifikat SSL tidak valid. Halaman tidak dapat dibuka.";
                        builder.setMessage(message);
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }


                });

                // Checking if CAMERA permission is allowed for WebView.
                if (ContextCompat.checkSelfPermission(this, CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The app's own camera permission is requested up front with code 50, because
                    // a page's camera access granted in onPermissionRequest depends on the app
                    // holding it.
                    ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 50);
                }

                wv.setHorizontalScrollBarEnabled(false);
                // SINGLE_COLUMN moves content into one column the width of the view.
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                // FOR URL LOADING
                wv.loadUrl(url.toString());
            } else {
                // Without an active connection the activity closes right away instead of showing
                // an empty page.
                Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    public boolean file_permission() {
        // Returns at once: the dialog's buttons act later, so a chooser request made while
        // permissions are missing gets false and the user must try again after granting. The
        // permission set depends on the SDK level, with media permissions from Android 13 and
        // storage permissions before it.
        if ((!Formatter.hasPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions_dua : permissions))) {
            CommonDialogPermissionDua permissionUtama = new CommonDialogPermissionDua(PNMReksaUrlActivity.this, "Untuk Mengirim Media, Izinkan Kasku Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);
            permissionUtama.show();
            permissionUtama.setCommonDialogAfterNantiInterface(() -> {
                // Choosing later closes the whole activity, not just the dialog.
                permissionUtama.dismiss();
                finish();
            });
            permissionUtama.setCommonDialogAfterLanjutInterface(() -> {
                permissionUtama.dismiss();
                // update code request untuk android 10
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // From Q on, the user is sent to this app's settings screen to grant access by
                    // hand; between M and Q the permissions are requested directly, and below M
                    // nothing is asked because permissions are granted at install.
                    Intent intentQ = new Intent();
                    intentQ.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uriQ = Uri.fromParts("package", getPackageName(), null);
                    intentQ.setData(uriQ);
                    startActivity(intentQ);
                } else
                    // update code request untuk android dbawah Q
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                        // permissions is used here rather than permissions_dua; this branch only
                        // runs below Q, where the media permissions do not exist.
                        ActivityCompat.requestPermissions(this, permissions, 1);

                    }
            });
            return false;
        } else {
            return true;
        }
    }


    /**
     * createTempFile adds a unique number between prefix and suffix and creates the empty file, so
     * two calls in the same second still get separate files in the public Pictures directory.
     */
    private File create_image() throws IOException {
        String img_time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + img_time + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private File create_video() throws IOException {
        // Same approach as create_image with a .3gp suffix, also in Pictures; uniqueness comes
        // from createTempFile, not from the date text.
        String video_time = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String videoFileName = "file_" + video_time + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(videoFileName, ".3gp", storageDir);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline; a connected network does not show that the
        // page's host can be reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_refresh item handled below.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    // Handling when item is clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home follows the same two-press rule and shares the timer with onBackPressed, so a
        // system back followed by an up tap within two seconds also leaves.
        if (item.getItemId() == android.R.id.home) {
            if (class_back == null) {
                // backPressedTime starts at 0, so the first press always shows the toast and sets
                // backToast before any cancel. Example: a press at 10,000 ms stores that time; a
                // second press at 11,500 ms passes 12,000 > 11,500 and leaves; one at 12,500 ms
                // only shows the toast again.
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    backToast.cancel();
                    super.onBackPressed();
                    return true;
                } else {
                    backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
                    backToast.show();
                    backPressedTime = System.currentTimeMillis();
                }
            } else {
                // The class_back value itself is never read; any non-null value sends the user to
                // BottomActivity and finishes this activity.
                intent = new Intent(PNMReksaUrlActivity.this, BottomActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (item.getItemId() == R.id.action_refresh) {
            // Refresh reruns the full setup, including the network check, so it closes the
            // activity when offline.
            initWebView();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // Every branch, including the one that already called super.onBackPressed, ends in this
        // superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same two-press and class_back logic as the home button branch in onOptionsItemSelected,
        // sharing backPressedTime and backToast.
        if (class_back == null) {
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                backToast.cancel();
                super.onBackPressed();
            } else {
                backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
                backToast.show();
                backPressedTime = System.currentTimeMillis();
            }
        } else {
            intent = new Intent(PNMReksaUrlActivity.this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private Uri savePDFFile(final Context context, InputStream in,
                           final String mimeType, final String displayName, final String subFolder) throws IOException {
        // Copies the input stream into a new MediaStore entry and returns its URI. The location is
        // Documents plus the subfolder, so "resume" gives Documents/resume.
        String relativeLocation = Environment.DIRECTORY_DOCUMENTS;

        if (!TextUtils.isEmpty(subFolder)) {
            relativeLocation += File.separator + subFolder;
        }

        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // From API 29 the folder is given as RELATIVE_PATH; below that, the folder under external
        // storage is created here and the full file path goes into DATA.
        if (Build.VERSION.SDK_INT >= 29) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), relativeLocation);
            dir.mkdirs();
            contentValues.put(MediaStore.MediaColumns.DATA, new File(dir, displayName).getAbsolutePath());
        }
        contentValues.put(MediaStore.MediaColumns.TITLE, "SomeName");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, which are MediaStore's units
        // for these two columns.
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        final ContentResolver resolver = context.getContentResolver();

        OutputStream stream = null;
        Uri uri = null;

        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // insert creates the entry first; the bytes are then written into it through a file
            // descriptor opened for writing.
            uri = resolver.insert(contentUri, contentValues);

            try {
                ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");

                FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());

                byte[] buf = new byte[4096];
                int len;
                // Copies 4 KB at a time until read reports no more data. If in is null, the read
                // throws, and the catch wraps that in an IOException so the outer catch deletes
                // the entry.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
                pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
            // Values are cleared so the update below changes only IS_PENDING.
            contentValues.clear();
            if (Build.VERSION.SDK_INT >= 29) {
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);

                this.getContentResolver().update(uri, contentValues, null, null);
            }
            // Opened in append mode only to confirm the entry can still be written; the finally
            // block closes it without writing anything.
            stream = resolver.openOutputStream(uri, "wa");

            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }

        } catch (IOException e) {
            // Don't leave an orphan entry in the MediaStore
            resolver.delete(uri, null, null);
            // The exception is rethrown after the entry is removed, so the caller gets no URI for
            // a failed copy.
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        // Returns the content URI of the new entry, which onActivityResult passes back to the
        // page.
        return uri;
    }

}
