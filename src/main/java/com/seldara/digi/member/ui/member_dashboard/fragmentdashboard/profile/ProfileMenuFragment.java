/*
 * Shows the signed-in member's profile screen. Stored name, user name, ID, phone and email are
 * read from SharedPreferenceManager into the layout. Phone and email can be edited and sent to the
 * member API, and bottom sheets handle the password change and a settings menu. onCreateView
 * inflates the layout and then runs initComponent, which builds the preference helpers first
 * because filling fields, the photo timer check, the ID card dialog and the update handlers all
 * read them. The password inputs exist only after password_change inflates its sheet. Logout
 * clears the token, the member table, two saved image files and all preferences, then restarts at
 * StartedPage with the task cleared.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingOTP;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.ValidityChecker;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.KantorTerdekat;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager.AgenReferalCodeApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager.GetInfoHadiahSaldoApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager.GetPhotoProfileApiManager;
import com.seldara.digi.member.ui.member_pin.pin_change.CheckPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;
import com.seldara.library.utils.AESCrypt;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most fields are bound in initComponent or password_change. sharedPrefMgr is the source of every
 * value shown and receives the new email and phone after a successful update.
 */
public class ProfileMenuFragment extends Fragment {

    private Toolbar toolbar;

    private View progressView, progressProfileView;
    public ImageView icon_prof;
    public TextView mohon_tunggu;
    public Dialog dialog;
    View view;

    private NestedScrollView nestedScrollView;

    private Button btnSavePassword, btn_pengaturan;
    private AppCompatEditText profileUserName;
    private TextView profileNik;
    private TextView profileName;
    private TextView id_wallet;
    private AppCompatEditText profilePhone;
    private AppCompatEditText profileEmail;
    private ImageButton change_phone, oke_change_phone, oke_change_email, change_email;
    private ImageView logo_pnm, logo_bumn;

    /**
     * Each row is a tap target bound in initComponent, except tentang_aplikasi and
     * syarat_ketentuan, which live in the settings sheet and are rebound each time pengaturan
     * opens it.
     */
    private LinearLayout tentang_aplikasi, btn_keluar, syarat_ketentuan, tentang_aplikasi1, syarat_ketentuan1, ganti_password, ganti_pin, btn_kasih_rating, btn_sahabat, btn_show_idcard;

    /**
     * Bound only when password_change inflates its sheet; changePasswordValidate reads them, so it
     * can run only after that sheet exists, and each new sheet replaces these references.
     */
    private EditText oldPasswordText, newPasswordText, newPasswordRetypeText;

    private ImageButton close;

    private ClipboardManager myClipboard;

    private MemberRepository memberRepository;

    private ClipData myClip;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shared by the password sheet and the settings sheet; whichever opened last is the one the
     * close button and dismiss listeners reach.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Created in initComponent before any other step reads it; logout clears it as the final
     * cleanup step.
     */
    public SharedPreferenceManager sharedPrefMgr;

    ReviewManager reviewManager;

    /**
     * Set by getReviewInfo only after a successful request; startReviewFlow checks it for null
     * before launching.
     */
    ReviewInfo reviewInfo1 = null;

    public ShimmerRecyclerView shimmer_recycler_view_kantor;
    public RecyclerView rv_kantorTerdekat;
    public List<KantorTerdekat> itemKantorTerdekat;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    Context context = getActivity();

    private static final int CONTENT_VIEW_ID = 10101010;


    /**
     * Used to start the terms page from this screen and from the settings sheet, and also the code
     * onActivityResult treats as an image pick, so an OK result from either source lands in the
     * same branch.
     */
    private static final int IMAGE_GALERY_REQUEST = 999;

    /**
     * File names under IMAGE_DIRECTORY on external storage; saveImage can write the profile file,
     * and both logout paths delete these two names.
     */
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private Bitmap bitmap;

    public CardView CardperiksaKoneksi;



    Dialog dialogue1;

    String cek = "";

    /**
     * Public static, so the values belong to the class rather than to one fragment instance;
     * getHadiahSaldoDigi overwrites this first pair with fixed coordinates before calling its API
     * manager.
     */
    public static String latitudenya = "";
    public static String longitudenya = "";

    public static String latitudenya1 = "";
    public static String longitudenya1 = "";

    String pk;

    /**
     * Copy of the phone number as formatted for display by initializeViewValue.
     */
    String nohp1;

    /**
     * Holds the time stamp that checkTimerApi compares against to decide whether the photo must be
     * fetched again.
     */
    public SharedPreferenceTimerApi preferenceTimerApi;

    AgenReferalCodeApiManager agenReferalCodeApiManager;
    GetInfoHadiahSaldoApiManager getInfoHadiahSaldoApiManager;

    /**
     * Permission set checked on API 33 and newer, where media access is split into the READ_MEDIA
     * permissions; older devices use the array below.
     */
    String[] permissions_dua = {
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA
    };

    /**
     * Set checked below API 33, and also the array requestPermissions sends on API 23 to 28, so
     * its order fixes which results onRequestPermissionsResult reads at each index.
     */
    String[] permissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA" };


    /**
     * Side in pixels of the square QR code; textToImageEncode also uses 500 as the row stride when
     * copying pixels.
     */
    public static final int QRcodeWidth = 500;
    public TextView message_kantor_terdekat;

    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;

    /**
     * Runs initToolbar, initComponent and checkPermission in that order after inflating, because
     * initComponent looks up every view through the view field and needs it set first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);


        view  = inflater.inflate(R.layout.fragment_profile_menu, container, false);

        Formatter.firebaseLog(getActivity(),"PROFILE","HALAMAN");


        initToolbar();
        initComponent();
        checkPermission();

        Bundle bundle = getArguments();


        // A status_passowrd argument of "1" shows a toast asking for a password change. A missing
        // key gives null, whose equals call throws and is swallowed by the empty catch.
        if(bundle != null){
            try {
                cek = bundle.getString("status_passowrd");
                if(cek.equals("1")){
                    ToastActivity.toastGagalNya1("Password Anda Tidak Sesuai Standard. Silahkan Ubah Password Anda..!!", getActivity(), getLayoutInflater());
                    // Clearing the arguments stops the warning from showing again when the view is
                    // recreated from the same bundle.
                    setArguments(null);
                }
            }catch (Exception e){

            }

        }

        // SettingPreferenceFragmentnya extends the framework PreferenceFragment, not an androidx
        // fragment, so it goes through the activity's platform FragmentManager into
        // R.id.fragment_settings.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_settings, new SettingPreferenceFragmentnya()).commit();

        return view;
    }



    /**
     * Binds views, wires listeners and loads data. Both preference helpers are created first
     * because everything after reads them. The profile fields, the chart and the photo check are
     * filled before the buttons are wired, and the connection check runs last.
     */
    private void initComponent() {

        sharedPrefMgr= new SharedPreferenceManager(getActivity());
        preferenceTimerApi = new SharedPreferenceTimerApi(getActivity());

        // Making this toolbar the activity's support action bar is what routes menu item taps to
        // onOptionsItemSelected.
        toolbar = (Toolbar) view.findViewById(R.id.member_date_info_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        Tools.setSystemBarColor(getActivity(), R.color.blue_header_pnmdigi_new);


        icon_prof = (ImageView)view.findViewById(R.id.icon_prof);
        mohon_tunggu  = (TextView)view.findViewById(R.id.mohon_tunggu);

        nestedScrollView = (NestedScrollView)view.findViewById(R.id.nested_scroll_view_profile);


        profileName=(TextView)view.findViewById(R.id.profileName);
        profileUserName = (AppCompatEditText) view.findViewById(R.id.profileUserName);
        // A null key listener blocks typing into the user name and ID fields while they still
        // display their text.
        profileUserName.setKeyListener(null);
        profileNik = (TextView) view.findViewById(R.id.profileNik);
        profileNik.setKeyListener(null);
        profilePhone = (AppCompatEditText) view.findViewById(R.id.profilePhone);
        profileEmail = (AppCompatEditText) view.findViewById(R.id.profileEmail);
        change_phone = view.findViewById(R.id.change_phone);
        oke_change_phone = view.findViewById(R.id.oke_change_phone);
        change_email = view.findViewById(R.id.change_email);
        oke_change_email = view.findViewById(R.id.oke_change_email);
        // Both save buttons share one listener that validates and compares both fields, so saving
        // either one sends the current phone and email together.
        oke_change_phone.setOnClickListener(new OnProfileUpdateListener());
        oke_change_email.setOnClickListener(new OnProfileUpdateListener());
        // the pencil opens its field for editing and shows its save button (the save turns both back)
        change_phone.setOnClickListener(v -> { profilePhone.setEnabled(true); change_phone.setVisibility(View.GONE); oke_change_phone.setVisibility(View.VISIBLE); });
        change_email.setOnClickListener(v -> { profileEmail.setEnabled(true); change_email.setVisibility(View.GONE); oke_change_email.setVisibility(View.VISIBLE); });

        myClipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        myClipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        myClipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);


        // progressView belongs to the password flow and progressProfileView to the phone and email
        // update.
        progressView = view.findViewById(R.id.change_password_progress);
        progressProfileView = view.findViewById(R.id.change_profile_progress);

        CardperiksaKoneksi = (CardView)view.findViewById(R.id.periksa_koneksi);
        message_kantor_terdekat = (TextView)view.findViewById(R.id.message);

        // Must follow the findViewById calls above, since it writes into profileName,
        // profileUserName, profileNik, profilePhone and profileEmail.
        initializeViewValue();

        // Draws the attendance chart from fixed sample data, then decides whether to fetch the
        // profile photo or load the cached one.
        getGrafikAbsensi();
        checkTimerApi();

        btn_show_idcard = (LinearLayout) view.findViewById(R.id.btnshowcard);
        btn_show_idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment passed here is used only for the null check inside showIdCard.
                showIdCard(ProfileMenuFragment.this);

            }
        });

        btn_pengaturan = (Button) view.findViewById(R.id.btn_pengaturan);
        btn_pengaturan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pengaturan();
            }
        });

        btn_keluar = (LinearLayout) view.findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });

        ganti_password = (LinearLayout) view.findViewById(R.id.btn_ganti_password);

        ganti_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password_change();
            }
        });

        ganti_pin = (LinearLayout) view.findViewById(R.id.btn_ganti_pin);
        ganti_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CheckPINActivity.class);
                i.putExtra("change_pin","true");
                startActivity(i);
            }
        });

        btn_kasih_rating = (LinearLayout) view.findViewById(R.id.btn_kasih_rating);
        // Rating starts the in-app review request; the referral row hands this fragment to
        // AgenReferalCodeApiManager through saveRefCode.
        btn_kasih_rating.setOnClickListener(view -> getReviewInfo());

        btn_sahabat = (LinearLayout) view.findViewById(R.id.btn_sahabat);
        btn_sahabat.setOnClickListener(view -> saveRefCode());

        tentang_aplikasi1 = (LinearLayout) view.findViewById(R.id.tentang_aplikasi1);
        tentang_aplikasi1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AboutActivity.class);
                startActivity(i);
            }
        });




        syarat_ketentuan1 = (LinearLayout) view.findViewById(R.id.syarat_ketentuan1);
        syarat_ketentuan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PKMEventUrlActivity.class);
                intent.putExtra("title", "Syarat Dan Ketentuan");
                intent.putExtra("url", "http://blog.walletapp.example/terms/");
                intent.putExtra("class_back", "BottomActivity");
                // Started for a result with IMAGE_GALERY_REQUEST, the same code onActivityResult
                // checks.
                startActivityForResult(intent, IMAGE_GALERY_REQUEST);
            }
        });

        logo_pnm=(ImageView)view.findViewById(R.id.logo_pnm);
        // Picasso fits each logo drawable to its view, with white as both placeholder and error
        // image.
        Picasso.get().load(R.drawable.zq_logopnm).placeholder(R.color.white).error(R.color.white).fit().into(logo_pnm);

        logo_bumn=(ImageView)view.findViewById(R.id.logo_bumn);
        Picasso.get().load(R.drawable.zq_logobumn).placeholder(R.color.white).error(R.color.white).fit().into(logo_bumn);


        // Only builds the loading dialog; nothing in this method shows it.
        initilizeProgressBar();

        // Runs last so the whole screen is wired even when NotifError is opened on top of it.
        cekInternetConection();

    }





    /**
     * The same DoubleCheckedSecurity check runs with the hosting activity on both resume and
     * pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        DoubleCheckedSecurity.checkBlurAppsBackground(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(getActivity());

    }


    /**
     * With no active connection, a short toast is followed by NotifError with path set to
     * bottomnav; this fragment stays underneath.
     */
    private void cekInternetConection () {
        if (!isConnected()) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();

            // The path extra is the only data sent to NotifError.
            Intent i = new Intent(getActivity(), NotifError.class);
            i.putExtra("path", "bottomnav");
            startActivity(i);
        }
    }

    /**
     * Two-step Play In-App Review: requestReviewFlow yields a ReviewInfo, which is stored and
     * handed to startReviewFlow only on success; a failed request gives a long toast and nothing
     * else.
     */
    private void getReviewInfo(){
        reviewManager = ReviewManagerFactory.create(getContext());

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()){
                reviewInfo1 = task1.getResult();
                 startReviewFlow();
            }else{
                Toast.makeText(getContext(),"In App ReviewFlow failed to start",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Launches the review card with the stored ReviewInfo. The completion task does not say
     * whether a review was shown or given, so the completion toast appears every time the flow
     * finishes.
     */
    public void startReviewFlow(){
        if (reviewInfo1 != null){
            Task<Void> flow = reviewManager.launchReviewFlow(getActivity(),reviewInfo1);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Toast.makeText(getContext(),"In App Rating complete",Toast.LENGTH_LONG).show();
                }
            });
        }else{
            Toast.makeText(getContext(),"In App Rating failed",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new cancelable dialog on each call from zn_show_idcard with a transparent window.
     * It fills ID, phone and email from preferences and loads the stored photo through Glide, with
     * the ID card drawable as placeholder and error image. Nothing happens when the argument is
     * null.
     */
    public void showIdCard(ProfileMenuFragment regulerMemberFragment) {
        if (regulerMemberFragment != null) {
            Dialog dialog = new Dialog(getActivity());
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.zn_show_idcard);
            dialog.findViewById(R.id.nested_scroll_view).setVisibility(View.VISIBLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AppCompatTextView nik_idcard,no_hp_idcard,email_idcard;

            nik_idcard = dialog.findViewById(R.id.nik_idcard);
            no_hp_idcard = dialog.findViewById(R.id.no_hp_idcard);
            email_idcard = dialog.findViewById(R.id.email_idcard);

           // The card's ID line shows the employee ID, the same value shown in profileNik.
           nik_idcard.setText(sharedPrefMgr.getEmployeeId());
            no_hp_idcard.setText(sharedPrefMgr.getNoHp());
           email_idcard.setText(sharedPrefMgr.getEmail());

            ImageView imageViewIDCard = dialog.findViewById(R.id.imageViewIDCard);
            Glide.with(getActivity()).load(sharedPrefMgr.getPhotoProfile())
                    .placeholder(R.drawable.zp_idcard).error(R.drawable.zp_idcard)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageViewIDCard);

            dialog.create();
            dialog.show();

        }
    }

    /**
     * Writes fixed coordinates into the static latitudenya and longitudenya fields, then creates
     * GetInfoHadiahSaldoApiManager with this fragment and starts its call.
     */
    private void getHadiahSaldoDigi() {
        latitudenya = "-6.2137607" ;
        longitudenya = "106.8344017" ;

        getInfoHadiahSaldoApiManager = new GetInfoHadiahSaldoApiManager(this);
        getInfoHadiahSaldoApiManager.call();
    }


    /**
     * Builds a hellocharts line from fixed arrays. X positions 0 to 6 carry the day labels, y
     * positions 0 to 2 carry the notes labels, and each point is (index, score). For example,
     * index 1 plots score 2 above label 15, level with the y label 2x.
     */
    private void getGrafikAbsensi() {
        String[] date = {"14", "15", "16", "17", "18", "19", "20"}; //axis X
        int[] score = {2, 2, 0, 2, 1, 0, 0};
        String[] notes = {"0", "1x", "2x"};  //axis Y

        LineChartView chart = (LineChartView) view.findViewById(R.id.chart);
        List<PointValue> yAxisValues = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        List<AxisValue> yAxisLabels = new ArrayList<>();


        Line line = new Line(yAxisValues).setColor(Color.parseColor("#03A9F4"));

        // AxisValue indexes match the point x values, so label date[i] sits under the point for
        // score[i]; date and score must keep the same length or the point loop goes out of bounds.
        for (int i = 0; i < date.length; i++) {
            axisValues.add(i, new AxisValue(i).setLabel(date[i]));
        }

        // Y labels are placed at values 0, 1 and 2, the only scores that occur in the sample data.
        for (int i = 0; i < notes.length; i++) {
            yAxisLabels.add(i, new AxisValue(i).setLabel(notes[i]));
        }

        for (int i = 0; i < date.length; i++) {
            yAxisValues.add(new PointValue(i, score[i]));
        }

        List<Line> lines = new ArrayList<>();
        lines.add(line);

        LineChartData data = new LineChartData();

        data.setLines(lines);

        Axis axis = new Axis();
        axis.setValues(axisValues);
        axis.setTextSize(11);
        axis.setName("*banyaknya presensi yang dilakukan setiap tanggal berjalan");
        axis.setTextColor(Color.parseColor("#000000"));
        data.setAxisXBottom(axis);

        Axis yAxis = new Axis();
        yAxis.setValues(yAxisLabels);
        yAxis.setTextColor(Color.parseColor("#000000"));
        yAxis.setTextSize(11);
        data.setAxisYLeft(yAxis);

        chart.setLineChartData(data);
        // Starting from the automatic viewport, top is pinned to 2 so the highest score and the 2x
        // label meet the top edge. Because the maximum viewport is set too, a score above 2 would
        // be outside the visible area.
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        viewport.top = 2;
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
    }

    /**
     * True only when an active network exists and reports both available and connected. Any
     * exception, such as a missing activity, is logged and counts as offline.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
            return isConnected;
        } catch(Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
            return false;
        }
    }

    /**
     * Toggles only the password progress view; the profile update sets progressProfileView
     * directly.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }



    /**
     * Creates a title-less, cancelable, full-screen loading dialog with a transparent background
     * and keeps it in the public dialog field; showing and dismissing it is left to callers.
     */
    public void initilizeProgressBar(){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.z_dialog_loading);
        dialog.setCancelable(true);
        // Copying the window's current attributes first keeps its other settings, so only width
        // and height change to MATCH_PARENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The request path ends with the employee ID from preferences, so an ID of 12345 gives
     * /members/find/photo/12345. The manager receives this fragment as well.
     */
    private void getPhotoProfile() {
        GetPhotoProfileApiManager getPhotoProfileApiManager = new GetPhotoProfileApiManager(this, "/members/find/photo/" + sharedPrefMgr.getEmployeeId());
        getPhotoProfileApiManager.call();
    }


    /**
     * With no stored time stamp, or an empty one, the photo is fetched. Otherwise the elapsed
     * whole hours decide: more than 10 fetches again, while up to 10 loads the cached photo URL
     * into icon_prof as a circle.
     */
    public void checkTimerApi() {
        if (preferenceTimerApi.getphotoProfileTimer() == null || "".equals(preferenceTimerApi.getphotoProfileTimer())) {
            getPhotoProfile();
        } else {
            // Both times go through the same pattern, so the current time is cut to whole seconds
            // before subtracting; the stored stamp must use this pattern or parsing fails.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDateandTime = format.format(new Date());
            String timerValue = preferenceTimerApi.getphotoProfileTimer();

            try {
                Date oldDate = format.parse(timerValue);
                Date currentDate = format.parse(currentDateandTime);

                long diff = currentDate.getTime() - oldDate.getTime();
                long seconds = diff / 1000;

                // Integer division floors, so a refetch starts at 11 whole hours. 39,600,000 ms
                // gives 39,600 s and 11 hours, which refetches; 10 h 59 min gives 10 and keeps the
                // cached photo.
                long hours = seconds / 3600;
                long minutes = (seconds / 60) % 60;

                if (hours > 10) { // fetch the photo again after more than 10 hours
                    getPhotoProfile();
                } else {
                    // Glide decodes the stored photo as a center-cropped bitmap, with account2 as
                    // placeholder and white on error. setResource then shows a circular drawable
                    // in place of the plain bitmap.
                    Glide.with(getActivity()).load(sharedPrefMgr.getPhotoProfile()).asBitmap().placeholder(R.drawable.account2).error(R.color.white).centerCrop().into(new BitmapImageViewTarget(icon_prof) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            icon_prof.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
            } catch (ParseException e) {
                // An unparsable stamp only prints the trace, so neither a fetch nor a cached load
                // happens and icon_prof keeps its current image.
                e.printStackTrace();
            }
        }
    }




    /**
     * Checks, in order, that the email is present, the email is valid, the phone is present, and
     * the phone has allowed characters, returning false at the first failure. The email is tested
     * untrimmed while the phone is trimmed first. The empty check runs before substring(0, 1), so
     * the first character always exists.
     */
    private boolean changeProfileValidate() {
        String mobile_number = profilePhone.getText().toString().trim();

        if ("".equals(profileEmail.getText().toString()) ) {
            profileEmail.setError("Isikan email baru anda !");
            return false;
        } else if(!ValidityChecker.isEmailValid(profileEmail.getText().toString())) {
            profileEmail.setError("Email tidak valid");
            return false;
        } else if ("".equals(mobile_number) ) {
            profilePhone.setError("Isikan no HP baru anda !");
            return false;
        }  else if (mobile_number.substring(0, 1).equals("+")){

            // A leading + selects regexFormatsymbolplus and anything else selects
            // regexFormatsymbol; a false result from either rejects with the same warning.
            if (!Formatter.regexFormatsymbolplus(mobile_number)) {

                ToastActivity.toastWarningNya("No Hp hanya berupa angka", getActivity(), getLayoutInflater());
                return false;
            }
        } else if (!Formatter.regexFormatsymbol(mobile_number)) {

            ToastActivity.toastWarningNya("No Hp hanya berupa angka", getActivity(), getLayoutInflater());
            return false;
        }
        return true;
    }

    /**
     * Sends one Member built from the edited email and phone plus the user name, name, stored
     * password and SIM card ID from preferences. pesan only names the changed item in the success
     * toast.
     */
    private void doChangeProfileUpdate(final String pesan) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            MemberAPI memberAPI =  ApiDigiClient.buildClient(getActivity()).create(MemberAPI.class);
            final Member updateMember = new Member();
            updateMember.setUserName(sharedPrefMgr.getUserName());
            updateMember.setEmail(profileEmail.getText().toString().trim());
            updateMember.setNoHp(profilePhone.getText().toString().trim());
            updateMember.setName(sharedPrefMgr.getMemberName());
            // The password goes out exactly as stored in preferences, in the same encrypted form
            // changePasswordValidate compares against.
            updateMember.setPassword(sharedPrefMgr.getPassword());
            updateMember.setSimcardId(sharedPrefMgr.getSimcardId());

            Call<ResponseAPI<Member>> call = memberAPI.updatingMemberInfo(updateMember);

            // enqueue runs the request asynchronously, so this method returns before any result
            // arrives; Retrofit on Android delivers the callback on the main thread, where views
            // can be touched.
            call.enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                    showProfileProgress(false);
                    ResponseAPI<Member> apiResponse = response.body();
                    String errorMsg = "";
                    builder.setTitle("Informasi");
                    // A null body covers responses Retrofit did not turn into a ResponseAPI,
                    // including non-success HTTP codes, and is reported as a connection problem.
                    if (apiResponse != null) {
                        // On a true status both fields are locked again and the pencil buttons
                        // return, matching the state before editing began.
                        if (apiResponse.isStatus()) {
                            ToastActivity.toastSuksesNya(pesan+ " berhasil diubah", getActivity(), getLayoutInflater());
                            progressProfileView.setVisibility(View.GONE);
                            profilePhone.setEnabled(false);
                            oke_change_phone.setVisibility(View.GONE);
                            change_phone.setVisibility(View.VISIBLE);
                            profileEmail.setEnabled(false);
                            oke_change_email.setVisibility(View.GONE);
                            change_email.setVisibility(View.VISIBLE);
                            //update shared pref
                            sharedPrefMgr.setEmail(updateMember.getEmail());
                            // Preferences are updated only after the server accepts, so the next
                            // comparison in OnProfileUpdateListener sees the new values as the old
                            // ones.
                            sharedPrefMgr.setNoHp(updateMember.getNoHp());


                        } else {
                            // A false status shows the server's message, or a fixed phone-format
                            // message when that message is null or empty; the fields stay editable
                            // for another try.
                            String returMsg = apiResponse.getMessage();
                            ToastActivity.toastWarningNya((returMsg != null && !returMsg.equals("") ? returMsg: "Format No Hp Yang Anda Masukkan Salah..!!"), getActivity(), getLayoutInflater());
                            progressProfileView.setVisibility(View.GONE);

                        }
                    } else {
                        errorMsg = "Silahkan periksa koneksi Internet anda ..!!";
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        progressProfileView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                    showProfileProgress(false);
                    String errorMsg = "Silahkan periksa koneksi Internet anda ..!!";
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    progressProfileView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Errors while building the client or the call get the same connection toast as a
            // network failure.
            showProfileProgress(false);
            String errorMsg = "Silahkan periksa koneksi Internet anda ..!!";
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            progressProfileView.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the password sheet, returning at the first failure with a toast or field error and
     * progressView hidden. The old password is encrypted with AESCrypt and compared with the
     * stored value, so preferences hold the password in that encrypted form.
     */
    private boolean changePasswordValidate() {

        progressView.setVisibility(View.VISIBLE);

        if ("".equals(oldPasswordText.getText().toString())) {
            oldPasswordText.setError("Entri password anda !");
            progressView.setVisibility(View.GONE);
            return false;
        } else {
            try {
                // If encryption throws, the trace is printed and validation goes on to the
                // new-password checks without rejecting.
                String sandi=AESCrypt.encrypt(oldPasswordText.getText().toString().trim());
                if (sharedPrefMgr.getPassword().equals(sandi.trim())==false) {
                    ToastActivity.toastWarningNya("Password lama yang anda masukkan salah !", getActivity(), getLayoutInflater());
                    progressView.setVisibility(View.GONE);
                    oldPasswordText.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        progressView.setVisibility(View.GONE);

        if ("".equals(newPasswordText.getText().toString())) {
            newPasswordText.setError("Masukkan password baru anda !");
            progressView.setVisibility(View.GONE);
            return false;
        }
        if ("".equals(newPasswordRetypeText.getText().toString())) {
            newPasswordRetypeText.setError("Masukkan kembali password baru anda !");
            progressView.setVisibility(View.GONE);
            return false;
        }
        // The same encrypted comparison, reversed: a new password that encrypts to the stored
        // value is rejected as unchanged.
        try {
            String sandi=AESCrypt.encrypt(newPasswordText.getText().toString().trim());
            if(sharedPrefMgr.getPassword().equals(sandi.trim())){
                ToastActivity.toastWarningNya("Password baru harus berbeda dengan password sebelumnya !", getActivity(), getLayoutInflater());
                newPasswordText.requestFocus();
                progressView.setVisibility(View.GONE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sandi_newPassword=newPasswordText.getText().toString().trim();
        String sandi_newPassword_retype=newPasswordRetypeText.getText().toString().trim();

        // Both entries must have at least 8 characters after trimming, so a 7-character retype
        // fails here even when the new password is long enough.
        if(sandi_newPassword.length() >=8 && sandi_newPassword_retype.length() >= 8) {
            // Each of the four Formatter checks rejects when it returns true, all with the same
            // message. Only when all four are false is the retype compared with the new password.
            if (Formatter.regexFormatPassword (sandi_newPassword) ) {
                ToastActivity.toastWarningNya("Password tidak sesuai standard, gunakan kombinasi huruf dan angka", getActivity(), getLayoutInflater());
                newPasswordRetypeText.requestFocus();
                progressView.setVisibility(View.GONE);
                return false;

            }
            else if (Formatter.regexFormatPasswordHurufBesarDanKecil (sandi_newPassword) ) {
                ToastActivity.toastWarningNya("Password tidak sesuai standard, gunakan kombinasi huruf dan angka", getActivity(), getLayoutInflater());
                newPasswordRetypeText.requestFocus();
                progressView.setVisibility(View.GONE);
                return false;

            }
            else if (Formatter.regexFormatPasswordHurufBesar (sandi_newPassword) ) {
                ToastActivity.toastWarningNya("Password tidak sesuai standard, gunakan kombinasi huruf dan angka", getActivity(), getLayoutInflater());
                newPasswordRetypeText.requestFocus();
                progressView.setVisibility(View.GONE);
                return false;

            }
            else if (Formatter.regexFormatPasswordAngka (sandi_newPassword) ) {
                ToastActivity.toastWarningNya("Password tidak sesuai standard, gunakan kombinasi huruf dan angka", getActivity(), getLayoutInflater());
                newPasswordRetypeText.requestFocus();
                progressView.setVisibility(View.GONE);
                return false;
            }
            else {
                // The trimmed texts must match exactly, so a difference in case alone counts as a
                // mismatch.
                if(newPasswordRetypeText.getText().toString().trim().equals(newPasswordText.getText().toString().trim())==false){
                    ToastActivity.toastWarningNya("Password baru dan ulang Password baru berbeda !", getActivity(), getLayoutInflater());
                    newPasswordRetypeText.requestFocus();
                    progressView.setVisibility(View.GONE);
                    return false;
                }
                progressView.setVisibility(View.GONE);
                return true;
            }
        }
        else {
            // Reached when either entry is shorter than 8 characters; focus goes to the retype
            // field in every case.
            ToastActivity.toastWarningNya("Password baru dan ulang Password minimal 8 digit !", getActivity(), getLayoutInflater());
            newPasswordRetypeText.requestFocus();
            progressView.setVisibility(View.GONE);
            return false;
        }



    }

    /**
     * Fills the profile fields from preferences. The phone keeps only the part before the first
     * slash, then the character class removes lowercase letters, commas, parentheses, slashes,
     * dots, plus signs and hashes before reFormatNoHP runs.
     */
    private void initializeViewValue() {

        String nohp=sharedPrefMgr.getNoHp();

        profileName.setText(sharedPrefMgr.getMemberName());
        profileUserName.setText(sharedPrefMgr.getUserName());
        profileNik.setText(sharedPrefMgr.getEmployeeId());
        nohp=nohp.split("/")[0];
        nohp=Formatter.reFormatNoHP(nohp.replaceAll( "[a-z,(,/,),.,+,#]",""));
        StringBuffer sb2 = new StringBuffer(nohp);
        // A result longer than 12 characters loses its first character once, so 13 characters
        // become 12, while a 14-character result would still be 13.
        if (nohp.length() > 12){
            sb2.delete (0, 1);
            System.out.println(sb2);
            nohp = sb2.toString();


         }

        profilePhone.setText(nohp);
        // nohp1 keeps this display value once the field is filled.
        nohp1 = nohp;
        profileEmail.setText(sharedPrefMgr.getEmail());


    }

    /**
     * Left-justifies str in a field of num characters and turns every space into 0, so ("123", 6)
     * gives "123000". Spaces already inside str become zeros too, and a str longer than num comes
     * back whole.
     */
    public String rightPadZeros(String str, int num) {
        return String.format("%1$-" + num + "s", str).replace(' ', '0');
    }

    private void initToolbar() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Asks for confirmation. On YA it shows progressView and clears the saved client info and
     * token, then deletes all member rows off the main thread. Back on the main thread it deletes
     * the saved profile and QR files, clears every preference and opens StartedPage in a new task.
     */
    private void doLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Konfirmasi");
        builder.setMessage("Apakah anda yakin ingin logout ?");
        builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressView.setVisibility(View.VISIBLE);

                TokenManager tokenManager = new TokenManager(getActivity());
                tokenManager.saveClientInfo(null, null);
                tokenManager.saveToken(null);

                // doInBackground runs on a worker thread so the database delete does not block the
                // UI; onPostExecute runs afterwards on the main thread, where starting an activity
                // is allowed.
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... voids) {
                        memberRepository = new MemberRepository(getActivity());
                        memberRepository.deleteAllMember();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // we redirect to top page
                        Intent intent = new Intent(getActivity(), StartedPage.class);
                        //kolom delete foto profile
                        try {
                            // Failures while deleting files are ignored, so the preference clear
                            // and the redirect still happen.
                            File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                            //Remove Photo Profile Saat Logout nya
                            File filenum1 = new File(path, PROFILE_FILE_NAME);

                            //Remove File QR Code Saat Logout nya
                            File filenum2 = new File(path, QRCODE_MEMBER_FILE_NAME);

                            // Each file is deleted only if present; a missing file is not an
                            // error.
                            if (filenum1.exists()) {
                                filenum1.delete();
                            }

                            if (filenum2.exists()) {
                                filenum2.delete();
                            }


                        } catch (Exception e) {
                        }
                        //akhir kolom delete foto profile
                        sharedPrefMgr.clear();

                        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so
                        // Back from StartedPage cannot return to the dashboard.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);
                    }
                }.execute();
            }
        });
        builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same teardown and order as the confirmed logout, but with no dialog and no progress view.
     */
    private void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(getActivity());
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getActivity());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // we redirect to top page
                    Intent intent = new Intent(getActivity(), StartedPage.class);
                    //kolom delete foto profile
                    try {
                        File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        //Remove Photo Profile Saat Logout nya
                        File filenum1 = new File(path, PROFILE_FILE_NAME);

                        //Remove File QR Code Saat Logout nya
                        File filenum2 = new File(path, QRCODE_MEMBER_FILE_NAME);

                        if (filenum1.exists()) {
                            filenum1.delete();
                        }

                        if (filenum2.exists()) {
                            filenum2.delete();
                        }


                    } catch (Exception e) {
                    }
                    //akhir kolom delete foto profile
                    sharedPrefMgr.clear();

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                }
            }.execute();

        } catch (Exception e) {
            // Only exceptions thrown while clearing the token or starting the task reach here;
            // errors inside the background task are not caught by this block.
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * RESULT_OK is -1. The returned URI is decoded into a bitmap and saved as the profile file at
     * JPEG quality 75, and read errors are ignored. Because the terms page is started with this
     * same request code, an OK result from it reaches this branch too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == -1 && requestCode == IMAGE_GALERY_REQUEST) {
            Uri image = data.getData();
            // try-with-resources closes the input stream whether or not decoding succeeds.
            try (InputStream imageStream = getActivity().getContentResolver().openInputStream(image)) {
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                saveImage(bitmap, PROFILE_FILE_NAME, 75);
            } catch (IOException e) {
            }
        }
    }



    private void toggleSectionPassword(View v) {
        toggleArrow(v);
    }

    private void toggleSectionProfile(View v) {
        toggleArrow(v);
    }

    /**
     * Rotates the view to 180 degrees when its rotation is exactly 0, and back to 0 otherwise,
     * over 200 ms, returning true in the first case. Rotation is read at call time, so a tap
     * during an animation sees an in-between value and turns back to 0.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180); // down
            return true;
        } else {
            view.animate().setDuration(200).rotation(0); // up
            return false;
        }
    }

    /**
     * Home does nothing; three items open About, Settings or the logout dialog; any other item
     * shows its title as a toast. super is called in every case and its result returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
        } else if (id == R.id.action_about) {
            Intent userDigi = new Intent(getActivity(), AboutActivity.class);
            startActivity(userDigi);
        } else if (id == R.id.action_settings) {
            Intent mainIntent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(mainIntent);
        } else if (id == R.id.action_logout) {
            doLogout();
        } else {
            Toast.makeText(getActivity(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Encodes Value as a 500 by 500 QR code and paints set modules black and the rest white, using
     * resource colors, into an ARGB_4444 bitmap. An input the writer rejects with
     * IllegalArgumentException gives null, while a WriterException reaches the caller.
     */
    private Bitmap textToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // DATA_MATRIX.QR_CODE is a static field reached through an enum constant, so it
            // resolves to QR_CODE.
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // One int per module in row-major order: the module at (x, y) is stored at y * width + x.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black):getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The stride of 500 equals QRcodeWidth, which matches the matrix width when the writer
        // returns the requested size.
        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Decodes fileName from IMAGE_DIRECTORY on external storage. A missing file or any exception
     * gives null, and decodeFile itself returns null for data it cannot read.
     */
    public Bitmap readFileFromM2PayDirectory(String fileName) {
        File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

        File file = new File(path, fileName);

        try {
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                return bitmap;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


    /**
     * Compresses myBitmap to JPEG at quality (0 to 100) in memory, writes it to fileName under
     * IMAGE_DIRECTORY, creating the folders if needed, and asks the media scanner to index it.
     * Returns the absolute path, or an empty string after an IOException.
     */
    public String saveImage(Bitmap myBitmap, String fileName, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

        if (!wallpaperDirectory.exists()) {
            // The mkdirs inside the log call already creates the folders, so the next call finds
            // them present and returns false.
            Log.d("dirrrrrr", "" + wallpaperDirectory.mkdirs());
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, fileName);
            // createNewFile does nothing for an existing file, and the output stream then
            // truncates it, so an older image with this name is replaced.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{f.getPath()},
                        new String[]{"image/jpeg"}, null);
            } finally {
                // Closing in finally releases the file even when the write or the scan request
                // throws.
                fo.close();
            }
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return "";
    }

    /**
     * Picks the permission set by API level and shows a dialog when any permission is missing.
     * Choosing later finishes the hosting activity. Choosing continue opens the app's system
     * settings page on API 29 and newer, or asks for the legacy permissions on API 23 to 28.
     */
    private void checkPermission() {
        if (!Formatter.hasPermissions(getActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions_dua : permissions)) {

            CommonDialogPermissionDua dialogPermission = new CommonDialogPermissionDua (getActivity(), "Untuk Mengirim Media, Izinkan PNM Digi Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);
            dialogPermission.show();
            dialogPermission.setCommonDialogAfterNantiInterface(() -> {
                dialogPermission.dismiss();
                getActivity().finish();
            });
            dialogPermission.setCommonDialogAfterLanjutInterface(() -> {
                dialogPermission.dismiss();
                // Below API 23 neither branch runs, so continuing only dismisses the dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                }
            });

        }

    }


    /**
     * Handles only PERMISSION_REQUEST_CODE. The results come from requestPermissions with the
     * legacy array, so indexes 0 and 1 are the read and write storage entries, and both must be
     * granted for the success toast. Otherwise the same dialog as in checkPermission appears again
     * while any permission in the current set is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as after an interrupted request, skips all handling.
                if (grantResults.length > 0) {
                    boolean CAMERA = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean READ_FILE = grantResults[1] == PackageManager.PERMISSION_GRANTED;


                    if (CAMERA && READ_FILE) {
                        Toast.makeText(getActivity(), "Permission Granted, Now you can access location data and camera.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Permission Denied, You cannot access location data and camera.", Toast.LENGTH_LONG).show();
                        if (!Formatter.hasPermissions(getActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions_dua : permissions)) {


                            CommonDialogPermissionDua dialogPermission = new CommonDialogPermissionDua (getActivity(), "Untuk Mengirim Media, Izinkan PNM Digi Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);
                            dialogPermission.show();
                            dialogPermission.setCommonDialogAfterNantiInterface(() -> {
                                dialogPermission.dismiss();
                                getActivity().finish();
                            });
                            dialogPermission.setCommonDialogAfterLanjutInterface(() -> {
                                dialogPermission.dismiss();
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                                }
                            });

                        }
                    }
                }


                break;
        }
    }


    /**
     * Two-button confirmation; Cancel has a null listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Inflates the password sheet, stores its three inputs in fields for changePasswordValidate,
     * wires save and close, and shows the sheet at full size. Each call builds a new sheet and
     * replaces mBottomSheetDialog.
     */
    private void password_change() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_password_change, null);
        oldPasswordText = (EditText) view.findViewById(R.id.input_old_passwordnya);
        newPasswordText = (EditText) view.findViewById(R.id.input_new_passwordnya);
        newPasswordRetypeText = (EditText) view.findViewById(R.id.input_retype_new_passwordnya);
        // init save password
        btnSavePassword = (Button) view.findViewById(R.id.btn_simpan);
        btnSavePassword.setOnClickListener(new OnChangePasswordListener());


        close = (ImageButton) view.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.show();

        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();
            }
        });
    }


    /**
     * Opens the settings sheet with About and terms rows. Dismissing it by any means restarts
     * BottomActivity with the kamera_depan extra, clears the activities above it, and finishes the
     * current activity.
     */
    private void pengaturan() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pengaturan, null);

        mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        tentang_aplikasi = (LinearLayout) view.findViewById(R.id.tentang_aplikasi);
        tentang_aplikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AboutActivity.class);
                startActivity(i);


            }
        });

        syarat_ketentuan = (LinearLayout) view.findViewById(R.id.syarat_ketentuan);
        syarat_ketentuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PKMEventUrlActivity.class);
                intent.putExtra("title", "Syarat Dan Ketentuan");
                intent.putExtra("url", "http://blog.walletapp.example/terms/");
                intent.putExtra("class_back", "BottomActivity");
                // Uses IMAGE_GALERY_REQUEST like the terms row on the main screen, so its result
                // also reaches onActivityResult's image branch.
                startActivityForResult(intent, IMAGE_GALERY_REQUEST);
            }
        });

        mBottomSheetDialog.show();

        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Runs on every dismissal of the sheet, whether by Back, an outside tap or a call to
        // dismiss, so any exit from settings leads to the restart below.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();

                Intent i = new Intent(getActivity(), BottomActivity.class);
                i.putExtra("kamera_depan", "kamera_depan");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().overridePendingTransition(0, 0);
                startActivity(i);
                getActivity().finish();

            }
        });
    }



    /**
     * Hands this fragment to a new AgenReferalCodeApiManager and starts its call.
     */
    private void saveRefCode() {
        agenReferalCodeApiManager = new AgenReferalCodeApiManager(this);
        agenReferalCodeApiManager.call();
    }


    /**
     * Framework preference screen built from R.xml.settings; onCreateView places it in
     * R.id.fragment_settings.
     */
    public static class SettingPreferenceFragmentnya extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.settings);

        }
    }

    private void showProfileProgress(final boolean show) {
    }


    /**
     * Save handler of the password sheet. Once validation passes and the user confirms, it hands
     * the phone, the new plain password and the stored password to ModuleSettingOTP with the
     * otp_change_kyw key, along with this fragment.
     */
    private class OnChangePasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // changePasswordValidate shows its own messages, so a false result just leaves the
            // sheet open for correction.
            if (changePasswordValidate()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Konfirmasi");
                    builder.setMessage("Apakah anda yakin merubah password..? \n\n");


                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgress(true);
                        progressView.setVisibility(View.VISIBLE);

                        // Read again after confirmation, so edits made while the dialog was open
                        // are the ones sent.
                        final String newPassword = newPasswordText.getText().toString().trim();

                        // Only the exact text 12345678 is caught here; matching it already implies
                        // a length of 8.
                        if(newPassword.equals("12345678") &&
                                newPassword.length()< 9){
                            ToastActivity.toastWarningNya("Password Kamu Terlalu Lemah \n Silahkan ganti password kamu dengan kombinasi Huruf dan Angka ..!", getActivity(), getLayoutInflater());
                            progressView.setVisibility(View.GONE);
                            return;
                        }

                        ModuleSettingOTP.getStatusModuleSettingChangePassword(ProfileMenuFragment.this,"otp_change_kyw",
                                sharedPrefMgr.getNoHp(), newPassword, sharedPrefMgr.getPassword());

                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Shared by both save buttons. The stored and edited phones both pass through reFormatNoHP
     * before comparing, and the emails are compared ignoring case. No change locks the fields with
     * a toast. Same phone means only the email changed, which needs one confirmation. A changed
     * phone warns that the VA number is regenerated and needs two confirmations.
     */
    private class OnProfileUpdateListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (changeProfileValidate()) {
                String no_hpLama=sharedPrefMgr.getNoHp();
                String email_lama=sharedPrefMgr.getEmail();
                // Reformatting both sides means a stored number and its displayed form compare
                // equal when reFormatNoHP maps them to the same text.
                String no_hpLama1=Formatter.reFormatNoHP(no_hpLama);
                String no_hpBaru=Formatter.reFormatNoHP(profilePhone.getText().toString());
                String email_baru=profileEmail.getText().toString();

                // Both tests ignore case, so an email that differs only in letter case counts as
                // unchanged.
                if (no_hpLama1.equalsIgnoreCase(no_hpBaru)==true && email_lama.equalsIgnoreCase(email_baru)==true) {
                    Toast.makeText(getActivity(), "Tidak Ada Perubahan Yang Dilakukan", Toast.LENGTH_SHORT).show();
                    profilePhone.setEnabled(false);
                    oke_change_phone.setVisibility(View.GONE);
                    change_phone.setVisibility(View.VISIBLE);
                    profileEmail.setEnabled(false);
                    oke_change_email.setVisibility(View.GONE);
                    change_email.setVisibility(View.VISIBLE);
                }
                else if (no_hpLama1.equalsIgnoreCase(no_hpBaru)==true) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Konfirmasi");
                    builder.setMessage("Change Profile akan dilakukan. \n\nLanjut ?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            showProfileProgress(true);
                            progressProfileView.setVisibility(View.VISIBLE);
                            // doChangeProfileUpdate always sends both fields; the label only
                            // shapes the success toast.
                            doChangeProfileUpdate("Email");
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProfileProgress(false);
                            progressProfileView.setVisibility(View.GONE);
                        }
                    });
                    builder.show();
                }
                else {

                    // Taken whenever the phone differs, so an edit that changes both phone and
                    // email is confirmed and labelled as a phone change.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Konfirmasi");
                    builder.setMessage("Apakah Anda Yakin Ingin Mengubah No Handphone ?.\n*Otomatis nomor VA anda akan di generate ulang. \n\nLanjut ?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            // The second dialog is built from inside the first one's OK handler,
                            // so it appears only after the first is accepted.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Konfirmasi");
                            builder.setMessage("Change Profile akan dilakukan. \n\nLanjut ?");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    showProfileProgress(true);
                                    doChangeProfileUpdate("No Hp");

                                    progressProfileView.setVisibility(View.VISIBLE);
                                }
                            });
                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProfileProgress(false);
                                    progressProfileView.setVisibility(View.GONE);
                                }
                            });
                            builder.show();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProfileProgress(false);
                            progressProfileView.setVisibility(View.GONE);
                        }
                    });
                    builder.show();
                }
            }
        }
    }

}
