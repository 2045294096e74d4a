/*
 * Shows the notification list for the stored username in a RecyclerView under a toolbar titled
 * "Notifikasi". onCreate sets up the toolbar, configures the list and starts
 * GetNotificationApiManager. That manager later fills the list and switches between the content,
 * empty and network-failure panels through this activity's public and package-level fields.
 * Leaving through the toolbar or the back key just finishes the screen.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.Notification;

import java.util.List;

public class DashboardNotificationActivity extends AppCompatActivity {

    /**
     * Three sibling panels; the manager's success and failure handlers leave exactly one of
     * nested_scroll_view, not_data and gagal_jaringan visible.
     */
    public LinearLayout not_data, gagal_jaringan;
    GetNotificationApiManager notificationApiManager;
    RecyclerView notificationRv;
    List<Notification> itemNotification;
    public NestedScrollView nested_scroll_view;
    public TextView pesan_notifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_dashboard_notification_activity);

        initToolbar();
        showNotification();
        // Runs after the request has already been started; the network callbacks read these views
        // later, so they must be assigned before any response is handled.
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same check runs again in onResume, so it repeats each time the screen comes back to
        // the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        not_data = findViewById(R.id.not_data);
        gagal_jaringan = findViewById(R.id.gagal_jaringan);
        pesan_notifikasi = findViewById(R.id.pesan_notifikasi);
    }

    private void showNotification() {
        notificationRv = findViewById(R.id.notification_recylerview);
        notificationRv.setHasFixedSize(true);
        notificationRv.setLayoutManager(new LinearLayoutManager(this));
        notificationApiManager = new GetNotificationApiManager(this);
        notificationApiManager.call();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Notifikasi");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in initToolbar, simply closes this
        // screen.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
