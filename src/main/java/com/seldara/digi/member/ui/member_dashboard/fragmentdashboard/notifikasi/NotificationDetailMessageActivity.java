/*
 * Displays a single notification's title, message and image from a Bundle passed under the
 * presenceBundle intent extra, next to the username stored in SharedPreferenceManager. Null text
 * values show as "-". The confirm button and the back key both just finish the activity.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;

public class NotificationDetailMessageActivity extends BaseActivity implements View.OnClickListener {
    Context context = this;

    private static final String TAG = "NotifPresensiBerhasil";
    /**
     * Required: onCreate reads it with no null check, so the launching Intent must carry a
     * presenceBundle extra or the activity throws.
     */
    private Bundle presenceBundle;
    private TextView username, title, message;
    private ImageView img_message;
    SharedPreferenceManager sharedPrefeMngr;
    private Toolbar toolbar;
    protected Location mLastLocation;

    Button btn_batal_event, btn_konfirmasi_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_dashboard_notificationdetail_activity);

        sharedPrefeMngr = new SharedPreferenceManager(this);
        presenceBundle = getIntent().getBundleExtra("presenceBundle");

        initComponent();

        username = findViewById(R.id.username);
        // Each label falls back to "-" only when its value is null; an empty string is shown as an
        // empty label.
        if (sharedPrefeMngr.getUserName() != null) {
            username.setText(sharedPrefeMngr.getUserName());
        } else {
            username.setText("-");
        }

        title = findViewById(R.id.title);
        if (presenceBundle.getString("title") != null) {
            title.setText(presenceBundle.getString("title"));
        } else {
            title.setText("-");
        }

        message = findViewById(R.id.message);
        if (presenceBundle.getString("message") != null) {
            message.setText(presenceBundle.getString("message"));
        } else {
            message.setText("-");
        }

        img_message = findViewById(R.id.img_message);
        // The image address comes from the bundle's url key; both disk and memory caches are
        // bypassed, so each opening fetches the image again.
        Glide.with(NotificationDetailMessageActivity.this)
                .load(presenceBundle.getString("url"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(img_message);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeated in onResume, so the check also runs on every return to this screen.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        btn_konfirmasi_event = findViewById(R.id.btn_konfirmasi);
        btn_konfirmasi_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back and the confirm button end the same way: the activity finishes without setting a
        // result.
        backPressedHandling();
    }

    private void backPressedHandling() {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

}
