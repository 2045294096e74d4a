/*
 * Binds a list of BannerScroll entries to banner image views, loading each URL with Glide and
 * routing a tap through RoutingHelpers with the entry's nilai, tipe and title. Creating a view
 * holder also starts a last-known-location lookup; when it succeeds, latitude and longitude are
 * written as strings into the static latitudenya1/longitudenya1 fields for other code to read. The
 * context passed in must be an Activity, since the location callback is registered against it.
 */
package com.seldara.digi.ppob_modul.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.member.model.BannerScroll;
import com.seldara.digi.ppob_modul.model.Product;

import java.util.ArrayList;
import java.util.List;

public class AdapterBannerScroll extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every holder bound so far, each added once; holders are never removed.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;

    private List<BannerScroll> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Points at the image view of the most recently created holder.
     */
    private ImageView imageView;

    /**
     * Static, so all adapter instances share it; null until a lookup succeeds, then overwritten by
     * each later success.
     */
    public static String latitudenya1;
    public static String longitudenya1;
    SharedPreferenceManager sharedPrefMgr;

    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int position);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public ImageButton more;

        public TextView priceHead;
        public TextView priceTail;

        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);

            // Only the parent layout and the image are looked up, so title, priceHead, priceTail
            // and more stay null for this layout.
            lyt_parent=v.findViewById(R.id.lyt_prepaid_product_parent);
            image = (ImageView) v.findViewById(R.id.bannerscrollnya);
            imageView = image;
            // Runs for each created holder, so inflating several banners fires several lookups.
            getLastLocation();

        }
    }

    public AdapterBannerScroll(Context context, List<BannerScroll> items) {
        this.items = items;
        ctx = context;
        viewHolderList = new ArrayList<>();
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bannerscroll, parent, false);

        OriginalViewHolder holdernya = new OriginalViewHolder(view);

        sharedPrefMgr = new SharedPreferenceManager(ctx);

        return holdernya;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }
            BannerScroll p = items.get(position);
            // Both caches are turned off, so every bind downloads the image again from getUrl().
            Glide.with(ctx)
                    .load(items.get(position).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)

                    .into(view.image);


            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time, not the holder's current adapter
                    // position.
                    BannerScroll x = items.get(position);
                    String nilai = x.getNilai();
                    String title = x.getTitle();

                    RoutingHelpers.Routing(ctx, nilai, x.getTipe(),title);

            }
        });

    }

  }


    @Override
    public int getItemCount() {
        return items.size();
    }


        // Get last known location and keep it in the static fields
        private FusedLocationProviderClient mFusedLocationClient;

        protected Location mLastLocation;

        private String latitudenya;
        private String longitudenya;

        private void getLastLocation() {
            // A new client is obtained on every call.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);

            // Returns silently when neither location permission is granted, leaving the static
            // fields unchanged; no permission request is made here.
            if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Casting ctx to Activity scopes the listener to that activity, so it is removed when
            // the activity stops; a context that is not an Activity throws ClassCastException
            // here.
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener((Activity) ctx, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // The last-location task can succeed with a null result when no
                            // location is cached, and that case is ignored.
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLastLocation = task.getResult();

                                latitudenya = String.valueOf(mLastLocation.getLatitude());
                                longitudenya = String.valueOf(mLastLocation.getLongitude());
                                // Copies the values into the public static pair, which is the only
                                // form other classes can read.
                                latitudenya1 = latitudenya;
                                longitudenya1 = longitudenya;
                            }
                        }
                    });
        }

}
