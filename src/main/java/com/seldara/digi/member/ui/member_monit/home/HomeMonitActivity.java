/*
 * Drives a virtual debit card dashboard that reloads a balance and a transaction history on every
 * start, masks or reveals card details, and lets the user view and change a card limit. Balance,
 * card detail, history and limit update requests go to separate API manager objects built with
 * this activity, so most views and values here are public fields they can reach. Revealing card
 * details and changing the limit both first fetch a system setting that picks a PIN screen or an
 * OTP screen. Both flows then resume through onActivityResult with request code 111 or 112. The
 * ipaddress, otp and pin fields are filled from that result before the matching manager is called.
 */
package com.seldara.digi.member.ui.member_monit.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.AdapterListHistoryTrxMonit;
import com.seldara.digi.member.adapter.ListLimitHarianArrayAdapter;
import com.seldara.digi.member.model.ListLimitHarian;
import com.seldara.digi.member.ui.member_monit.history.HistoryMonitActivity;
import com.seldara.digi.member.ui.member_monit.home.apiManager.HomeCekDetailCardApiManager;
import com.seldara.digi.member.ui.member_monit.home.apiManager.HomeCekUserMonitApiManager;
import com.seldara.digi.member.ui.member_monit.home.apiManager.HomeGetHistoryTrxMonitApiManager;
import com.seldara.digi.member.ui.member_monit.home.apiManager.HomeUpdateLimitHarianApiManager;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;
import com.seldara.digi.member.ui.member_monit.pinMonit.MonitPINActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.TrxTopUpWithdrawActivity;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lifecycle callbacks, click handlers, posted runnables and Retrofit callbacks all read and write
 * the fields below, and all of them run on the main thread.
 */
public class HomeMonitActivity extends AppCompatActivity {
    public ShimmerRecyclerView shimmer_recycler_view_saldo;
    public ShimmerRecyclerView shimmer_recycler_view_history;
    public SharedPreferenceManager sharedPrefMgr;
    public TextView txt_saldo_monit, txt_no_rekening, txt_valid_thru, txt_cvv, txt_detail_card, txt_lihat_history;
    public LinearLayout saldo_on, visibility_saldo_on, saldo_off, visibility_saldo_off, lin_sedang_memuat_saldo, lin_limit_kartu, lin_open_detail_card, lin_tidak_ada_history, lin_sedang_memuat_history, lin_topup, lin_withdraw;
    public CardView card_kartu_monit;
    public ImageView not_found;
    public RecyclerView recyclerView_history;
    public NestedScrollView nested_scroll_view1;
    /**
     * The limit bottom sheet; showLimitKartu replaces it on each call.
     */
    private BottomSheetDialog mBottomSheetDialoTransfer;
    public HomeCekUserMonitApiManager cekUserMonitApiManager;
    public HomeCekDetailCardApiManager cekDetailCardApiManager;
    public HomeGetHistoryTrxMonitApiManager getHistoryTrxMonitApiManager;
    public HomeUpdateLimitHarianApiManager updateLimitHarianApiManager;
    public ListLimitHarianArrayAdapter mAdapter;
    public AdapterListHistoryTrxMonit adapterListHistoryTrxMonit;
    /**
     * The change-limit dialog; getChangeLimit builds a new one each time.
     */
    private Dialog dialog_limit;
    /**
     * limit_kartu and limit_sisa start as "0" so showLimitKartu can parse them before any data
     * arrives, and they must stay integer strings because they go through Integer.parseInt.
     * ipaddress, otp and pin hold what the PIN or OTP screen returned. limitHarianDesc stays null
     * until the spinner reports a selection.
     */
    public String ipaddress = "", pin = "", otp = "", limit_kartu = "0", limit_sisa = "0", limit_terpakai = "", limitHarianDesc;
    /**
     * Countdown length in milliseconds (60000 is 60 s). It is static but not final, so a change
     * affects every timer built afterwards.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Tick interval of 1000 ms, so onTick runs about once a second.
     */
    private static final int FINAL_COUNTER = 1000;
    /**
     * Assigned only by mulaiTimer, which builds the timer but does not start it.
     */
    public CountDownTimer countDownTimer;
    /**
     * When true, the next onTick cancels the timer, so onFinish never runs.
     */
    boolean isTimerStoped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_activity_home_monit);

        // initToolbar must run after setContentView because it looks up R.id.toolbar in the
        // inflated layout.
        initToolbar();
        initComponent();

    }

    public void onBackPressed() {
        HomeMonitActivity.this.finish();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given a
        // toolbar.
        getSupportActionBar().setTitle("Dashboard Virtual Debit Card");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Only binds views and wires click handlers; data loading starts in onStart, which runs after
     * onCreate.
     */
    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(HomeMonitActivity.this);
        txt_saldo_monit = findViewById(R.id.txt_saldo_monit);
        txt_no_rekening = findViewById(R.id.txt_no_rekening);
        txt_valid_thru = findViewById(R.id.txt_valid_thru);
        txt_cvv = findViewById(R.id.txt_cvv);
        lin_limit_kartu = findViewById(R.id.lin_limit_kartu);
        lin_topup = findViewById(R.id.lin_topup);
        lin_withdraw = findViewById(R.id.lin_withdraw);


        saldo_on = findViewById(R.id.saldo_on);
        visibility_saldo_on = findViewById(R.id.visibility_saldo_on);

        saldo_off = findViewById(R.id.saldo_off);
        visibility_saldo_off = findViewById(R.id.visibility_saldo_off);

        lin_sedang_memuat_saldo = findViewById(R.id.lin_sedang_memuat_saldo);
        card_kartu_monit = findViewById(R.id.card_kartu_monit);
        shimmer_recycler_view_saldo = findViewById(R.id.shimmer_recycler_view_saldo);
        // The shimmer shows a placeholder in the balance area until getSaldoMonit's delayed
        // request runs.
        shimmer_recycler_view_saldo.showShimmerAdapter();

        lin_open_detail_card = findViewById(R.id.lin_open_detail_card);
        txt_detail_card = findViewById(R.id.txt_detail_card);

        nested_scroll_view1 = findViewById(R.id.nested_scroll_view1);
        recyclerView_history = findViewById(R.id.recyclerView_history);
        lin_sedang_memuat_history = findViewById(R.id.lin_sedang_memuat_history);
        lin_tidak_ada_history = findViewById(R.id.lin_tidak_ada_history);
        shimmer_recycler_view_history = findViewById(R.id.shimmer_recycler_view_history);
        not_found = findViewById(R.id.not_found);
        txt_lihat_history = findViewById(R.id.txt_lihat_history);
        // A one-column grid works as a vertical list. Nested scrolling is off so the list scrolls
        // with nested_scroll_view1 instead of on its own.
        recyclerView_history.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerView_history.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 0), false));
        recyclerView_history.setHasFixedSize(true);
        recyclerView_history.setNestedScrollingEnabled(false);

        // The two visibility buttons swap saldo_on and saldo_off, so after either tap exactly one
        // balance view is visible. getSaldoMonit hides both while it loads.
        visibility_saldo_on.setOnClickListener(view -> {
            saldo_on.setVisibility(View.GONE);
            saldo_off.setVisibility(View.VISIBLE);
        });

        visibility_saldo_off.setOnClickListener(view -> {
            saldo_on.setVisibility(View.VISIBLE);
            saldo_off.setVisibility(View.GONE);
        });

        // Tapping the card does not reveal details directly. It asks for the
        // "otp_detail_card_monit" setting, which opens PIN or OTP and comes back through request
        // code 111.
        card_kartu_monit.setOnClickListener(view -> {
            getStatusSystemSettingMonit("otp_detail_card_monit", sharedPrefMgr.getNoHp());
        });

        // Shows the limit sheet with the limit values held at that moment. Before loading finishes
        // these are the "0" defaults.
        lin_limit_kartu.setOnClickListener(view -> {
            showLimitKartu(limit_kartu, limit_sisa, limit_terpakai);
        });


        // Tapping the loading row sends the history request again.
        lin_sedang_memuat_history.setOnClickListener(view -> {
            getHistoryTrxMonit();
        });

        txt_lihat_history.setOnClickListener(view -> {
            Intent intent = new Intent(HomeMonitActivity.this, HistoryMonitActivity.class);
            startActivity(intent);
        });

        // Top-up and withdraw open the same screen. The "tab_layout" extra, "topup" or "withdraw",
        // tells it which tab to show.
        lin_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeMonitActivity.this, TrxTopUpWithdrawActivity.class);
                i.putExtra("tab_layout", "topup");
                startActivity(i);
            }
        });

        lin_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeMonitActivity.this, TrxTopUpWithdrawActivity.class);
                i.putExtra("tab_layout", "withdraw");
                startActivity(i);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 comes from the card-detail verification and leads to getInfoCardMonit. 112 comes
        // from the limit verification and leads to updateLimitMonitHarian. Any other code or a
        // non-OK result does nothing, so a cancelled PIN or OTP screen leaves the card masked and
        // the limit unchanged.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
            } catch (Exception e) {
                ipaddress = "";
                otp = "";
                pin = "";
            }
            getInfoCardMonit();
        } else if (requestCode == 112 && resultCode == RESULT_OK) {
            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
            } catch (Exception e) {
                ipaddress = "";
                otp = "";
                pin = "";
            }
            updateLimitMonitHarian();
        }
    }

    @Override
    public void onStart() {
        // Both loads run on every start, so balance and history refresh whenever the user comes
        // back, including from the PIN, OTP, history and transaction screens.
        super.onStart();
        getSaldoMonit();
        getHistoryTrxMonit();
        DoubleCheckedSecurity.doubleCheckSecurity(HomeMonitActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkBlurAppsBackground runs on both resume and pause. doubleCheckSecurity runs on both
        // start and resume.
        DoubleCheckedSecurity.checkBlurAppsBackground(HomeMonitActivity.this);
        DoubleCheckedSecurity.doubleCheckSecurity(HomeMonitActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(HomeMonitActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mulaiTimer assigns a fresh timer first, so countDownTimer is never null when cancel is
        // reached.
        mulaiTimer();
        countDownTimer.cancel();
    }

    /**
     * Puts the balance area into its loading state: shimmer on, both balance views and the loading
     * row hidden. A new manager is built on each call.
     */
    public void getSaldoMonit() {
        cekUserMonitApiManager = new HomeCekUserMonitApiManager(HomeMonitActivity.this);
        shimmer_recycler_view_saldo.showShimmerAdapter();
        saldo_on.setVisibility(View.GONE);
        saldo_off.setVisibility(View.GONE);
        lin_sedang_memuat_saldo.setVisibility(View.GONE);
        // The request is posted 1000 ms later on txt_saldo_monit, so it is made from the main
        // thread after the shimmer has been drawn.
        txt_saldo_monit.postDelayed(new Runnable() {
            @Override
            public void run() {
                cekUserMonitApiManager.call();
            }
        }, 1000L);
    }

    /**
     * Runs after verification, with ipaddress, otp and pin already set by onActivityResult; no
     * loading state is shown here.
     */
    public void getInfoCardMonit() {
        cekDetailCardApiManager = new HomeCekDetailCardApiManager(HomeMonitActivity.this);
        cekDetailCardApiManager.call();
    }

    /**
     * Follows the same pattern as getSaldoMonit for the history list. Shimmer goes on; the loading
     * row, the empty row and the scroll view are hidden; the manager is called after 1000 ms. Each
     * run makes a new manager, so repeated taps on the loading row each send their own request.
     */
    public void getHistoryTrxMonit() {
        getHistoryTrxMonitApiManager = new HomeGetHistoryTrxMonitApiManager(HomeMonitActivity.this);
        shimmer_recycler_view_history.showShimmerAdapter();
        lin_sedang_memuat_history.setVisibility(View.GONE);
        lin_tidak_ada_history.setVisibility(View.GONE);
        nested_scroll_view1.setVisibility(View.GONE);
        nested_scroll_view1.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHistoryTrxMonitApiManager.call();
            }
        }, 1000L);
    }

    /**
     * Runs after the request-code-112 verification. The value picked in the spinner is held in
     * limitHarianDesc.
     */
    public void updateLimitMonitHarian() {
        updateLimitHarianApiManager = new HomeUpdateLimitHarianApiManager(HomeMonitActivity.this);
        updateLimitHarianApiManager.call();
    }

    /**
     * Builds a countdown of TIMEOUT_COUNTER ms that, when it ends, re-enables the card and puts
     * the masked placeholders back over number, expiry and CVV. The timer only runs once start()
     * is called on countDownTimer.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onFinish() {
                // Re-enabling the card lets it be tapped again to start a new verification.
                card_kartu_monit.setEnabled(true);

                // hide the card details again
                txt_detail_card.setVisibility(View.VISIBLE);
                lin_open_detail_card.setVisibility(View.GONE);
                txt_no_rekening.setText("**** **** **** ****");
                txt_valid_thru.setText("**/**");
                txt_cvv.setText("***");

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // With isTimerStoped set, the countdown ends on the next tick, at most about a
                // second later. onFinish is then skipped, so the details are not masked again.
                if (isTimerStoped) {
                    this.cancel();
                }
            }
        };
    }

    /**
     * Shows a full-screen bottom sheet with the card limit, the used amount and the remaining
     * amount, plus a read-only bar for the used part. The used amount is computed here rather than
     * taken from a field.
     */
    public void showLimitKartu(String limit_kartu, String limit_sisa, String limit_terpakai) {
        View view = LayoutInflater.from(this).inflate(R.layout.zh_dialog_limit_kartu, null);
        // Both strings must be plain integers, or parseInt throws NumberFormatException. Example:
        // limit 5000000 and remaining 3500000 give 1500000 used.
        int limit_terpakais = Integer.parseInt(limit_kartu) - Integer.parseInt(limit_sisa);

        ((TextView) view.findViewById(R.id.txt_limit_kartu)).setText("Rp. "+Formatter.currencyFormat(limit_kartu));
        ((TextView) view.findViewById(R.id.txt_limit_terpakai)).setText("Rp. "+Formatter.currencyFormat(String.valueOf(limit_terpakais)));
        ((TextView) view.findViewById(R.id.txt_limit_sisa)).setText("Rp. "+Formatter.currencyFormat(limit_sisa));

        ((LinearLayout) view.findViewById(R.id.lin_ubah_limit)).setOnClickListener(view1 -> {
            getChangeLimit();
        });

        SeekBar seekBar = view.findViewById(R.id.simpleSeekBar);
        seekBar.setProgress(0);
        seekBar.setMax(Integer.parseInt(limit_kartu));

        // With the example above, max 5000000 and progress 1500000 fill 30% of the bar. With the
        // "0" defaults, both max and progress are 0.
        seekBar.setProgress(limit_terpakais);
        // Disabled so the bar only displays and cannot be dragged.
        seekBar.setEnabled(false);

        final Drawable thumb = seekBar.getThumb();
        // mutate gives this bar its own drawable state. Setting alpha to 0 then hides this thumb
        // without changing other views that share the same drawable.
        thumb.mutate().setAlpha(0);

        this.mBottomSheetDialoTransfer = new BottomSheetDialog(HomeMonitActivity.this,
                R.style.BottomSheetDialog);
        this.mBottomSheetDialoTransfer.setContentView(view);
        // -1 is MATCH_PARENT for width and height. requireNonNull throws if the dialog has no
        // window.
        Objects.requireNonNull(this.mBottomSheetDialoTransfer.getWindow()).setLayout(-1, -1);
        this.mBottomSheetDialoTransfer.show();
        Objects.requireNonNull(this.mBottomSheetDialoTransfer.getWindow()).addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.mBottomSheetDialoTransfer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialoTransfer.dismiss();
            }
        });
    }

    /**
     * Builds a fresh small dialog with a spinner and a save button. The spinner fills
     * asynchronously, so it can be empty when the dialog first appears. Save runs the
     * "otp_update_limit_kyw" setting check, which ends in request code 112. The dialog is left
     * open here.
     */
    private void getChangeLimit() {
        dialog_limit = new Dialog(HomeMonitActivity.this);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        dialog_limit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_limit.setContentView(R.layout.zj_dialog_update_limit_kartu);
        dialog_limit.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_limit.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        initSpinnerLimitHarian(HomeMonitActivity.this, dialog_limit.findViewById(R.id.spinner_limit_harian));

        Button btn_simpan_limit = (Button) dialog_limit.findViewById(R.id.btn_simpan_limit);
        btn_simpan_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatusSystemSettingMonitLimit("otp_update_limit_kyw", sharedPrefMgr.getNoHp());
            }
        });

        dialog_limit.show();
        // The copied attributes, sized WRAP_CONTENT, are applied after the dialog is shown.
        dialog_limit.getWindow().setAttributes(lp);
    }

    /**
     * Loads the spinner options with getListLimitHarian("1") through ApiDigiClient. The setting
     * checks use ApiDigiClientNew.
     */
    private void initSpinnerLimitHarian(final Activity activity, Spinner spinner) {
        CommonAPI api = ApiDigiClient.buildClient(activity).create(CommonAPI.class);
        api.getListLimitHarian("1").enqueue(new Callback<ResponseAPI<List<ListLimitHarian>>>() {
            @Override
            public void onResponse(Call<ResponseAPI<List<ListLimitHarian>>> call, Response<ResponseAPI<List<ListLimitHarian>>> response) {
                ResponseAPI<List<ListLimitHarian>> api = response.body();
                // A null body or a false status leaves the spinner without an adapter and tells
                // the user nothing. Only a transport failure shows a toast.
                if (api != null && api.isStatus()) {
                    List<ListLimitHarian> posts = api.getContent();

                    mAdapter = new ListLimitHarianArrayAdapter(activity, R.layout.zh_item_list_limit_harian, posts);
                    spinner.setAdapter(mAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Every selection, including the spinner's first automatic one, stores
                            // the chosen item's nominal as text in limitHarianDesc.
                            limitHarianDesc = String.valueOf(String.valueOf(mAdapter.getItem(position).getNominal()));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<List<ListLimitHarian>>> call, Throwable t) {
                // Shown only on transport failure; the dialog stays open with an empty spinner.
                Toast.makeText(getApplicationContext(), "Cek Koneksi Internet Anda..!! Kode : CDG", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Chooses which verification screen opens before card details are revealed. It fetches the
     * setting named nama_modul and opens MonitPINActivity only when the response succeeds, has
     * content and its sys_val parses to exactly 0. Every other outcome opens MonitOtpActivity with
     * the "MONIT_DETAIL_CARD" template. Both routes use request code 111.
     */
    public void getStatusSystemSettingMonit(final String nama_modul, final String no_hp) {
        // A new loading dialog for each call. It is shown with "1" before the request and
        // dismissed with "0" in every branch after the next screen starts. It is cancelable, so
        // closing it early does not stop the request or the navigation.
        final Dialog dialog_load = new Dialog(HomeMonitActivity.this);
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(HomeMonitActivity.this).create(CommonAPI.class);
            initilizeProgressBar(this, dialog_load, "1");
            api.getSystemSettingNew(nama_modul).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> api = response.body();

                    // api null
                    if (api == null) {
                        Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                        startActivityForResult(intent, 111);
                        initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                    } else {
                        //api success
                        if (api.isStatus() && api.getContent() != null) {
                            SystemSetting data = api.getContent();

                            int sys_val;
                            try {
                                // Example: "0" opens the PIN screen, "1" or "2" open OTP. A null
                                // or non-numeric value throws, becomes -1, and also opens OTP.
                                sys_val = Integer.parseInt(data.getSys_val());
                            } catch (NumberFormatException e) {
                                sys_val = -1;
                            }
                            String message = data.getMessage();
                            //non otp
                            if (sys_val == 0) {
                                Intent intent = new Intent(HomeMonitActivity.this, MonitPINActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                startActivityForResult(intent, 111);
                                initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                            } else {
                                //otp
                                Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                                startActivityForResult(intent, 111);
                                initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                            }
                        } else { // response fail
                            //otp
                            Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                            startActivityForResult(intent, 111);
                            initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                    startActivityForResult(intent, 111);
                    initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                }
            });
        } catch (Exception e) {
            // Exceptions while building the client or enqueueing the call also fall back to OTP,
            // so the user can still continue without the setting.
            Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
            startActivityForResult(intent, 111);
            initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
        }
    }

    /**
     * Makes the same choice as getStatusSystemSettingMonit for the limit change, using request
     * code 112 so the result leads to updateLimitMonitHarian. The OTP template extra is the same
     * "MONIT_DETAIL_CARD" value.
     */
    public void getStatusSystemSettingMonitLimit(final String nama_modul, final String no_hp) {
        final Dialog dialog_load = new Dialog(HomeMonitActivity.this);
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(HomeMonitActivity.this).create(CommonAPI.class);
            initilizeProgressBar(this, dialog_load, "1");
            api.getSystemSettingNew(nama_modul).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> api = response.body();

                    // api null
                    if (api == null) {
                        Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                        startActivityForResult(intent, 112);
                        initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                    } else {
                        //api success
                        if (api.isStatus() && api.getContent() != null) {
                            SystemSetting data = api.getContent();

                            int sys_val;
                            try {
                                sys_val = Integer.parseInt(data.getSys_val());
                            } catch (NumberFormatException e) {
                                sys_val = -1;
                            }
                            String message = data.getMessage();
                            //non otp
                            if (sys_val == 0) {
                                Intent intent = new Intent(HomeMonitActivity.this, MonitPINActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                startActivityForResult(intent, 112);
                                initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                            } else {
                                //otp
                                Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                                startActivityForResult(intent, 112);
                                initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                            }
                        } else { // response fail
                            //otp
                            Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                            startActivityForResult(intent, 112);
                            initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
                    startActivityForResult(intent, 112);
                    initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
                }
            });
        } catch (Exception e) {
            Intent intent = new Intent(HomeMonitActivity.this, MonitOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            intent.putExtra("nama_template", "MONIT_DETAIL_CARD");
            startActivityForResult(intent, 112);
            initilizeProgressBar(HomeMonitActivity.this, dialog_load, "0");
        }
    }


    /**
     * Shows the given dialog as a full-screen transparent loading overlay when status_dialog is
     * "1", and dismisses it for any other value, including null. Show a given Dialog with "1" only
     * once, because requestWindowFeature cannot be repeated after content is set; callers here
     * create a new Dialog each time.
     */
    public static void initilizeProgressBar(Activity activity, Dialog dialog_load, String status_dialog) {
        if ("1".equals(status_dialog)) {
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_load.setContentView(R.layout.z_dialog_loading);
            dialog_load.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog_load.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog_load.getWindow().setAttributes(lp);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_load.show();
        } else {
            dialog_load.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated keeps the options menu empty, so the toolbar's Up
        // arrow is the item that reaches onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item closes the screen, so the Up arrow behaves like back.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
