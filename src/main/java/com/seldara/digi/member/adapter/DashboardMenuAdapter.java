/*
 * Supplies the pages of a ViewPager menu. Each page inflates one layout resource from the array
 * passed in. The page at position 0 gets the first set of shortcut buttons wired, and every later
 * position gets the second set. Each wired button logs a click event through sendEvent and then
 * starts another activity, some with extras. The EDS shortcut first checks media or storage
 * permissions for the running Android version. When they are not granted, it shows a dialog that
 * leads to the app settings screen or a runtime permission request.
 */
package com.seldara.digi.member.adapter;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_ems.EmsCekStatusModul;
import com.seldara.digi.member.ui.member_hcd.HCDActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuPlnPNM;
import com.seldara.digi.member.ui.member_list_more.ListMenuPulsaPNM;
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoCekStatusModul;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.webview_modul.webmodul.DigiCash;
import com.seldara.digi.webview_modul.webmodul.PKMEvent;
import com.seldara.digi.webview_modul.webmodul.PNMDonasi;
import com.seldara.digi.webview_modul.webmodul.PNMEds;
import com.seldara.digi.webview_modul.webmodul.PNMReksa;
import com.seldara.digi.webview_modul.webmodul.PNMRunningClub;
import com.seldara.digi.webview_modul.webmodul.SiJago;
import com.squareup.picasso.Picasso;

/**
 * The layouts array alone decides the page count and the layout of each page. Which buttons get
 * wired depends only on position, so the layout at index 0 must contain every first-page button id
 * and each later layout every second-page id.
 */
public class DashboardMenuAdapter extends PagerAdapter
{
    /**
     * Host activity, used as the Context for inflating, starting screens, analytics and permission
     * requests; the Histori button also finishes it.
     */
    Activity activity;
    int[] layouts;
    /**
     * Fetched again from the activity on every instantiateItem call, so it carries nothing between
     * pages.
     */
    private LayoutInflater layoutInflater;
    /**
     * The button fields hold only the most recent lookup; instantiating another page overwrites
     * them, while listeners already attached stay on the views they were set on.
     */
    private ImageButton mDashBoardListPulsaButton;
    private ImageButton mDashBoardPlnButton;
    private ImageButton mDashBoardDigiCashButton;
    private ImageButton mDashBoardPNMShopButton;
    private ImageButton mDashBoardEDSButton;
    private ImageButton mDashboadSiJagoButton;
    private ImageButton mDashboardLinkAJaButton;
    private ImageButton mDashboadIndihomeButton;
    private ImageButton mDashboadPnmReksaButton;
    private ImageButton mDashboardDisburseButton;
    private ImageButton mDashboadKantorPNMButton;
    private ImageButton mDashboadRunningClubButton;
    private ImageButton mDashboardPNMEventButton;
    private ImageButton mDashboadBPJSKesehatanButton;
    private ImageButton mDashboardHistoriTrxButton;
    private ImageButton mDashboadDonasiButton;

    SharedPreferenceManager sharedPrefMgr;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Request code passed to ActivityCompat.requestPermissions; the grant result is delivered to
     * the host activity's onRequestPermissionsResult under this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Permission set checked below API 33; it is also the set requested at runtime on the pre-API
     * 29 path.
     */
    String [] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};
    /**
     * Permission set checked on API 33 and later, where media access is split into audio, image
     * and video permissions; camera is in both sets.
     */
    String[] permissions_dua = {READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA};

    /**
     * The layouts array is kept by reference, not copied, so its length at each getCount call
     * decides the page count.
     */
    public DashboardMenuAdapter(Activity activity, int[] layouts) {
        this.activity = activity;
        this.layouts = layouts;
        this.sharedPrefMgr = new SharedPreferenceManager(activity);

    }

    @Override
    public int getCount() {
        // An empty array gives zero pages, so instantiateItem never runs and no button is wired.
        return layouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(layouts[position], container, false);
        // The page is attached before wiring because initComponent1 and initComponent2 search the
        // container, not the new view. The lookups only find the buttons once the page is in the
        // container, and they return the first match among all pages attached at that time.
        container.addView(view);

        // Position 0 takes the first menu set and every position from 1 upward takes the second.
        // For example, with three layouts, pages 1 and 2 both run initComponent2.
        if (position < 1) {
            initComponent1(container);
        }

        if (position > 0) {
            initComponent2(container);
        }

        // Returning the view itself as the page key lets isViewFromObject compare by identity and
        // lets destroyItem cast the key back to a View.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page's view; the button fields may still refer to its buttons until another
        // page is instantiated.
        container.removeView((View)object);
    }

    /**
     * Wires the second-page buttons found under the container. Each lookup result is used without
     * a null check, so an id absent from the attached layouts throws NullPointerException at
     * setOnClickListener.
     */
    private void initComponent2(ViewGroup view){
        mDashboadPnmReksaButton = (ImageButton)view.findViewById(R.id.dashboard_pnmreksa_button);
        mDashboadPnmReksaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("PNM Reksa");
                Intent intent = new Intent(activity, PNMReksa.class);
                activity.startActivity(intent);
            }
        });

        // mDashBoardPNMShopButton holds the HCD button here. Picasso shows white while loading and
        // on failure, and fit() waits until the button is measured before scaling the drawable to
        // its bounds.
        mDashBoardPNMShopButton = (ImageButton)view.findViewById(R.id.dashboard_hcd_button);
        mDashBoardPNMShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("HCD");
                Intent intent = new Intent(activity, HCDActivity.class);
                activity.startActivity(intent);
            }
        });
        Picasso.get().load(R.drawable.zk_icon_hcd).placeholder(R.color.white).error(R.color.white).fit().into(mDashBoardPNMShopButton);


        mDashboardPNMEventButton = (ImageButton)view.findViewById(R.id.dashboard_pnm_events_button);
        mDashboardPNMEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("PNM Events");
                // This button logs "PNM Events" but opens EmsCekStatusModul, a different screen
                // from the PKMEvent screen used by the member_pkm_event button below.
                Intent intent = new Intent(activity, EmsCekStatusModul.class);
                activity.startActivity(intent);
            }
        });

        mDashboadRunningClubButton = (ImageButton)view.findViewById(R.id.dashboard_pnm_running_button);
        mDashboadRunningClubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendEvent("PNM Runner Club");
                Intent intent = new Intent(activity, PNMRunningClub.class);
                activity.startActivity(intent);
            }
        });
        // mDashboadKantorPNMButton is bound to the tarik saldo button here.
        mDashboadKantorPNMButton = (ImageButton)view.findViewById(R.id.dashboard_tarik_saldo);
        mDashboadKantorPNMButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendEvent("Tarik Saldo");
                Intent intent = new Intent(activity, TarikSaldoCekStatusModul.class);
                activity.startActivity(intent);
            }
        });
        Picasso.get().load(R.drawable.zq_pnmdigi_tariksaldo).placeholder(R.color.white).error(R.color.white).fit().into(mDashboadKantorPNMButton);

        // The same field is reassigned to the PKM event button. The tarik saldo listener and icon
        // set above stay on their own view, and from here on the field refers only to the PKM
        // event button.
        mDashboadKantorPNMButton = (ImageButton)view.findViewById(R.id.member_pkm_event);
        mDashboadKantorPNMButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("PKM Event");
                Intent intent = new Intent(activity, PKMEvent.class);
                activity.startActivity(intent);
            }
        });
        Picasso.get().load(R.drawable.zm_icon_pkm_event).placeholder(R.color.white).error(R.color.white).fit().into(mDashboadKantorPNMButton);

        mDashboardLinkAJaButton = (ImageButton)view.findViewById(R.id.dashboard_linkaja_button);
        mDashboardLinkAJaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("LinkAja");
                Intent intent = new Intent(activity, LinkAjaPNMActivity.class);
                // The LinkAja, Telkom and BPJS screens each receive the "nomor_hp" extra as an
                // empty string from this menu.
                intent.putExtra("nomor_hp","");
                activity.startActivity(intent);
            }
        });

        mDashboadIndihomeButton = (ImageButton)view.findViewById(R.id.button_indihome_dashboard);
        mDashboadIndihomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("Indihome/Telkom");
                Intent intent = new Intent(activity, TelkomActivity.class);
                intent.putExtra("nomor_hp","");
                activity.startActivity(intent);
            }
        });


    }
    /**
     * Wires the first-page buttons. As with the second page, every id must exist under the
     * container, or the setOnClickListener call throws.
     */
    private void initComponent1(ViewGroup view) {
        mDashboardHistoriTrxButton = (ImageButton)view.findViewById(R.id.member_eds_histori_trx_button);
        mDashboardHistoriTrxButton.setOnClickListener( (v) -> {
            // The logged event name is "Presensiku" while the target is the history_transaksi
            // fragment of BottomActivity.
            sendEvent("Presensiku");
            // Navigate to BottomActivity and open Transaksi tab
            Intent intent = new Intent(activity, BottomActivity.class);
            intent.putExtra("targetfragment", "history_transaksi");
            // CLEAR_TOP closes any activities stacked above an existing BottomActivity in the
            // task, so the history screen opens at the top of the stack instead of adding depth.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish(); // Close current activity to remove it from backstack
        });

        mDashboadDonasiButton = (ImageButton)view.findViewById(R.id.dashboard_trans_donasi_button);
        mDashboadDonasiButton.setOnClickListener( (v) -> {
            sendEvent("PNM Donasi");
            Intent intent = new Intent(activity, PNMDonasi.class);
            activity.startActivity(intent);
        });


        mDashBoardListPulsaButton = (ImageButton)view.findViewById(R.id.dashboard_list_pulsa_button);
        mDashBoardListPulsaButton.setOnClickListener( (v) -> {
            Intent intent;
            intent = new Intent(activity, ListMenuPulsaPNM.class);
            activity.startActivity(intent);
            // Here the event is logged after the list screen is started, whereas the other buttons
            // log first.
            sendEvent("Pulsa");
        });

        mDashBoardPlnButton = (ImageButton)view.findViewById(R.id.dashboard_trans_pln);
        mDashBoardPlnButton.setOnClickListener( (v) -> {
            sendEvent("PLN");
            Intent intent;
            intent = new Intent(activity, ListMenuPlnPNM.class);
            activity.startActivity(intent);
        });

        mDashBoardDigiCashButton = (ImageButton)view.findViewById(R.id.dashboard_digi_cash_button);
        mDashBoardDigiCashButton.setOnClickListener( (v) -> {
            sendEvent("DigiCash");
            Intent intent = new Intent(activity, DigiCash.class);
            activity.startActivity(intent);
        });

        mDashboadSiJagoButton = (ImageButton) view.findViewById(R.id.dashboard_sijago_button);
        mDashboadSiJagoButton.setOnClickListener( (v) -> {
            sendEvent("PNMSiJago");
            Intent intent = new Intent(activity, SiJago.class);
            activity.startActivity(intent);

        });
        mDashBoardEDSButton = (ImageButton) view.findViewById(R.id.dashboard_eds_button);
        mDashBoardEDSButton.setOnClickListener((v) -> {
            sendEvent("PNM EDS");
            // The set checked depends on the running version: permissions_dua on API 33 or higher,
            // otherwise permissions. When hasPermissions reports that set as granted, PNMEds opens
            // directly; otherwise the explanation dialog is shown and EDS is not opened on this
            // tap.
            if (!Formatter.hasPermissions(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions_dua : permissions)) {
                CommonDialogPermissionDua mCommonDialogFragmentPermission = new CommonDialogPermissionDua(activity, "Untuk Mengirim Media, Izinkan PNM Digi Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);
                mCommonDialogFragmentPermission.show();
                // The Nanti path only closes the dialog, so EDS stays unopened and nothing is
                // requested.
                mCommonDialogFragmentPermission.setCommonDialogAfterNantiInterface(() -> {
                    // Nanti button clicked
                    mCommonDialogFragmentPermission.dismiss();
                });
                mCommonDialogFragmentPermission.setCommonDialogAfterLanjutInterface(() -> {
                    // Lanjut button clicked
                    mCommonDialogFragmentPermission.dismiss();
                    // From API 29 on, Lanjut sends the user to this app's system settings page,
                    // addressed by a package URI built from the app's own package name, where
                    // permissions are granted by hand; nothing here opens EDS afterward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } else {
                        // Below API 29 the check above used this same permissions array, so the
                        // runtime request asks for exactly the set that was checked.
                        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                    }
                });
            } else {
                Intent intent = new Intent(activity, PNMEds.class);
                activity.startActivity(intent);
            }
        });

        mDashboadBPJSKesehatanButton = (ImageButton)view.findViewById(R.id.dashboard_bpjs_kesehatan_button);
        mDashboadBPJSKesehatanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("BPJS Kesehatan");
                Intent intent = new Intent(activity, BpjsActivity.class);
                intent.putExtra("nomor_hp","");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Gets the FirebaseAnalytics instance for the activity on every call, switches collection on,
     * and logs an event named "click_menu" followed by the label, with the label also under the
     * "url" parameter. For example, "PNM Reksa" logs event "click_menuPNM Reksa" with url "PNM
     * Reksa".
     */
    private void sendEvent(String namanya) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Collection is switched on at every tap, so after the first menu click it is enabled
        // regardless of its earlier setting.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle params = new Bundle();
        params.putString("url",namanya);
        mFirebaseAnalytics.logEvent("click_menu"+namanya,params);
    }
}
