/*
 * Lists wallet mutations for the wallet id stored in shared preferences. onCreate creates the
 * preference manager, then the toolbar, then calls initComponent, which starts HistoryTrxTask. The
 * task shows a blocking progress dialog, calls the member API, and on a successful reply attaches
 * an adapter with the returned transactions. A null body, a failed call or an exception while
 * issuing the call all show the same connection error dialog, whose OK button opens the
 * bottom-navigation screen on a cleared task. Back and the up arrow both check the "backfromfcm"
 * intent extra: without it the screen just closes, and with it BottomActivity is opened first.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.WalletTransactionHistoryListAdapter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.TransactionHistory;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WalletMutationListActivity extends AppCompatActivity {


    private WalletTransactionHistoryListAdapter mAdapter;
    private View parent_view;

    private RecyclerView recyclerView;


    Context context = this;


    /**
     * USING SHARED PREFERENCE
     */
    SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_histori_trx);
        parent_view = findViewById(android.R.id.content);
        // Created before initComponent because HistoryTrxTask reads the wallet id from it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mutasi E-Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }



    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        (new WalletMutationListActivity.HistoryTrxTask(sharedPrefMgr.getWalletId())).doTask();

    }

    String backfromurl;
    Intent intent;

    /**
     * Does not call the superclass. A null extra just finishes, and any non-null value starts
     * BottomActivity before finishing.
     */
    @Override
    public void onBackPressed() {

        intent = getIntent();
        try{
            backfromurl = intent.getStringExtra("backfromfcm");
        }catch (Exception e){
            backfromurl = null;
        }
        if(backfromurl == null) {
            finish();
        } else {
            intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }




    /**
     * Mirrors onBackPressed for the up arrow. Returns false for every item, including home after
     * it has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            intent = getIntent();
            try{
                backfromurl = intent.getStringExtra("backfromfcm");
            }catch (Exception e){
                backfromurl = null;
            }
            if(backfromurl == null) {
                finish();
            } else {
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Holds the wallet id and an API proxy built when the task is constructed. doTask shows a
     * dialog, so it must be called on the main thread.
     */
    private class HistoryTrxTask {
        private final String walletId;

        MemberAPI memberAPI;

        Retrofit retrofit;

        HistoryTrxTask(String walletId) {
            this.walletId = walletId;

            memberAPI = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        protected void doTask() {
            // Not cancelable, so the screen stays blocked until the response, failure or exception
            // branch dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(WalletMutationListActivity.this);
            progressDialog.setMessage("Mengambil data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                Call<ResponseAPI<List<TransactionHistory>>> walletInfoRequest =
                        memberAPI.walletMutation(walletId);

                walletInfoRequest.enqueue(new Callback<ResponseAPI<List<TransactionHistory>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<TransactionHistory>>> call, Response<ResponseAPI<List<TransactionHistory>>> response) {

                        ResponseAPI<List<TransactionHistory>> apiResponse = response.body();
                        if(apiResponse != null) {
                            boolean status = apiResponse.isStatus();
                            // When status is false or the content is null, the dialog still
                            // closes, but the list gets no adapter and no error is shown.
                            if (status) {
                                List<TransactionHistory> historyTransactions = apiResponse.getContent();

                                if(historyTransactions != null){
                                    mAdapter = new WalletTransactionHistoryListAdapter(WalletMutationListActivity.this, historyTransactions);
                                    recyclerView.setAdapter(mAdapter);

                                }
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            final CommonDialog commonDialog = new CommonDialog(
                                    WalletMutationListActivity.this,
                                    "Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!");
                            commonDialog.show();
                            // OK dismisses the dialog and opens BottomActivity on a cleared task,
                            // which also removes this activity.
                            commonDialog.setCommonDialogAfterOkInterface(() -> {
                                commonDialog.dismiss();
                                Intent intent = new Intent(WalletMutationListActivity.this, BottomActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                return;
                            });

                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<List<TransactionHistory>>> call, Throwable t) {
                        progressDialog.dismiss();
                        final CommonDialog commonDialog = new CommonDialog(
                                WalletMutationListActivity.this,
                                "Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!");
                        commonDialog.show();
                        commonDialog.setCommonDialogAfterOkInterface(() -> {
                            commonDialog.dismiss();
                            Intent intent = new Intent(WalletMutationListActivity.this, BottomActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        });

                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown while building or enqueuing the call; errors during the
                // request itself arrive in onFailure instead.
                progressDialog.dismiss();
                final CommonDialog commonDialog = new CommonDialog(
                        WalletMutationListActivity.this,
                        "Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!"
                );
                commonDialog.show();
                commonDialog.setCommonDialogAfterOkInterface(() -> {
                    commonDialog.dismiss();
                    Intent intent = new Intent(WalletMutationListActivity.this, BottomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                });
            }
        }
    }
}
