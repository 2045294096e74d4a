/*
 * Presents the member's top-up options: a channel list fetched from the server into a
 * RecyclerView, and four virtual-account numbers, each with a button that copies it to the
 * clipboard. onCreate sets up the toolbar and then initComponent, which reads the wallet id and
 * phone number from SharedPreferenceManager, starts the asynchronous channel request and attaches
 * the copy handlers. DoubleCheckedSecurity runs in both onStart and onResume. The Up button and
 * the back button share one exit rule, driven by the "backfromfcm" intent extra.
 */
package com.seldara.digi.member.ui.member_top_up;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.LineItemDecoration;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.TopUpChannelAdapterExpandList;
import com.seldara.digi.member.model.TopUpChannel;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TopUpChannelListExpandActivity extends AppCompatActivity {
    /**
     * Activity reference that the inner task class passes to the Retrofit client builder.
     */
    Context context = this;


    private RecyclerView recyclerView;
    private TopUpChannelAdapterExpandList mAdapter;
    private ProgressBar progressBar;
    private SharedPreferenceManager sharedPrefMgr;
    private View parent_view;
    private Button btn_copy_nova,btn_copy_nova1,btn_copy_nova_bri1,btn_copy_nova_bri2;
    private TextView vabni1, vabni2, vabri2, vabri1;
    Intent intent;
    /**
     * Holds the "backfromfcm" extra, read at exit time; null means no such extra was passed.
     */
    String backfromurl = "";

    /**
     * Last clip put on the clipboard; each copy button overwrites it.
     */
    private ClipData myClip;

    private ClipboardManager myClipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_expand);

        parent_view = findViewById(android.R.id.content);
        Formatter.firebaseLog(this, "TOPUP","HALAMAN");

        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onResume, so a fresh start runs the check twice and a return
        // from pause runs it once.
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
        getSupportActionBar().setTitle("Top Up");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    // Builds the second VA numbers from the phone number padded to 12 digits
    private void initializeViewValue() {
        // Needs sharedPrefMgr and the vabni2/vabri2 views, so it must run after initComponent has
        // assigned them.
        String hp = sharedPrefMgr.getNoHp();
        // Keeps only the part before the first slash, so "081234567890/x" becomes "081234567890".
        hp = hp.split("/")[0];
        // The character class removes lowercase letters, commas, parentheses, slashes, dots, plus
        // signs and hash signs; uppercase letters, spaces and dashes pass through and count toward
        // the length checked below.
        hp = hp.replaceAll("[a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,(,/,),.,+,#]", "");
        StringBuffer sb = new StringBuffer(hp);
        // Normalises to 12 characters: lengths 8 to 11 are right-padded with zeros, 13 drops the
        // leading character, 12 is kept, and any other length is used unchanged. For example
        // "0812345678" (10 chars) becomes "081234567800", so vabni2 shows "8933081234567800".
        int length = hp.length();
        if (length == 10) {
            hp = hp + "00";
        } else if (length == 11) {
            hp = hp + "0";
        } else if (length == 12) {
            hp = hp;
        } else if (length == 13) {
            // replaceFirst takes the first character as a pattern and removes its first match,
            // which for a digit is index 0, so "6281234567890" becomes "281234567890".
            hp = hp.replaceFirst(String.valueOf(hp.charAt(0)), "");
        } else if (length == 9) {
            hp = hp + "000";
        } else if (length == 8) {
            hp = hp + "0000";
        }
        vabni2.setText("8933" + hp);
        vabri2.setText("14669" + hp);

    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this, LinearLayout.VERTICAL));
        recyclerView.setHasFixedSize(true);
        vabni1 = (TextView) findViewById(R.id.vabni1);
        vabri1 = (TextView) findViewById(R.id.vabri1);
        vabni2 = (TextView) findViewById(R.id.vabni2);
        vabri2 = (TextView) findViewById(R.id.vabri2);
        // The first pair of numbers puts the same two prefixes in front of the stored wallet id
        // instead of the phone number.
        vabni1.setText("8933" + sharedPrefMgr.getWalletId());
        vabri1.setText("14669" + sharedPrefMgr.getWalletId());

        List<TopUpChannel> items = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Enqueues the request and returns at once; the adapter is set only in the callback, so
        // the list stays empty until the response arrives.
        new TopUpChannelListTask().doTask();
        // Must follow the findViewById calls above, since it writes into vabni2 and vabri2.
        initializeViewValue();

        btn_copy_nova = (Button) findViewById(R.id.btn_copy_nova);
        btn_copy_nova1 = (Button) findViewById(R.id.btn_copy_nova1);
        btn_copy_nova_bri1 = (Button) findViewById(R.id.btn_copy_nova_bri1);
        btn_copy_nova_bri2 = (Button) findViewById(R.id.btn_copy_nova_bri2);

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Each copy listener reads its TextView at click time and copies whatever text is shown
        // there.
        btn_copy_nova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 String text;
                 text = vabni1.getText().toString();
                 myClip = ClipData.newPlainText("text", text);
                 myClipboard.setPrimaryClip(myClip);
                 Toast.makeText(getApplicationContext(),"VA BNI  Telah di Copy !", Toast.LENGTH_SHORT).show();
            }

        });

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        btn_copy_nova1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text;
                text = vabni2.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),"VA BNI 2  Telah di Copy !", Toast.LENGTH_SHORT).show();
            }

        });

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        btn_copy_nova_bri1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text;
                text = vabri1.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),"VA BRI  Telah di Copy !", Toast.LENGTH_SHORT).show();
            }

        });

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        btn_copy_nova_bri2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text;
                text = vabri2.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),"VA BRI 2  Telah di Copy !", Toast.LENGTH_SHORT).show();
            }

        });

    }


    /**
     * Fetches the channel list and installs a new adapter built from it; progressBar is shown at
     * the start and hidden in both callbacks.
     */
    private class TopUpChannelListTask {
        CommonAPI commonAPI;
        Retrofit retrofit;

        protected void doTask() {
            progressBar.setVisibility(View.VISIBLE);
            // A new client is built on each call, using the activity context kept in the outer
            // field.
            retrofit = ApiDigiClient.buildClient(context);
            commonAPI = retrofit.create(CommonAPI.class);

            Call<ResponseAPI<List<TopUpChannel>>> listCall = commonAPI.getTopUpChannel();
            listCall.enqueue(new Callback<ResponseAPI<List<TopUpChannel>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<TopUpChannel>>> call, Response<ResponseAPI<List<TopUpChannel>>> response) {
                    // Retrofit returns a null body for non-2xx responses; in that case no adapter
                    // is set and the list stays as it was.
                    if (response.body() != null) {
                        List<TopUpChannel> items = response.body().getContent();
                        mAdapter = new TopUpChannelAdapterExpandList(TopUpChannelListExpandActivity.this, items);
                        recyclerView.setAdapter(mAdapter);
                    }

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<TopUpChannel>>> call, Throwable t) {
                    // On a network or conversion failure only the spinner is hidden, and no
                    // message is shown.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up follows the same rule as onBackPressed: it simply finishes when there is no
        // "backfromfcm" extra, and otherwise opens BottomActivity before finishing.
        if (id == android.R.id.home) {
            intent=getIntent();
            try {
                backfromurl=intent.getStringExtra("backfromfcm");
            }
            catch (Exception e)
            {
                backfromurl=null;
            }


            if (backfromurl==null){finish(); }else {intent = new Intent(TopUpChannelListExpandActivity.this, BottomActivity.class);startActivity(intent);finish();}
        } else {
            // Any other item only shows its title in a toast.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // super runs for every item, including home after finish has already been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        intent=getIntent();

        try {
            // Any non-null value of the extra routes the exit through BottomActivity; if the read
            // throws, the value counts as null.
            backfromurl=intent.getStringExtra("backfromfcm");
        }
        catch (Exception e)
        {
            backfromurl=null;
        }


        if (backfromurl==null){finish(); }else {intent = new Intent(TopUpChannelListExpandActivity.this, BottomActivity.class);startActivity(intent);finish();}
    }

}
