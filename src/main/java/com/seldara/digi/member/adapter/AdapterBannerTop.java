/*
 * Shows a list of banner images, each loaded from its URL with Glide while a progress bar spins. A
 * tap on a banner logs its title and then hands the banner's value, type and title to
 * RoutingHelpers. Creating each view holder also asks the fused location provider for the last
 * known location. A successful answer is written as strings into the static latitudenya1 and
 * longitudenya1, so other code can read them without holding the adapter. The context passed in
 * must be an Activity, because the location callback is bound to it by a cast.
 */
package com.seldara.digi.member.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.member.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class AdapterBannerTop extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every instance of the adapter and null until some location request succeeds; each
     * later success overwrites the earlier values.
     */
    public static String latitudenya1;
    public static  String longitudenya1;
    SharedPreferenceManager sharedPrefMgr;
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater lyt;
    private List<Banner> items = new ArrayList<>();
    private List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * Each new holder's constructor overwrites these adapter-level view fields, so they point to
     * the views of the holder created last; the bind code uses the holder's own image and progress
     * fields instead.
     */
    private ImageView imageView;
    private ProgressBar progressBar;
    private CardView card_image_all,card_image_satu,card_image_akhir;
    private ImageView imageView_satu,imageView_akhir;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    private String latitudenya,longitudenya;
    private FirebaseAnalytics mFirebaseAnalytics;


    public interface OnItemClickListener {
        void onItemClick(View view, Banner obj, int id);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterBannerTop(Context ctx, List<Banner> items){
        this.items = items;
        this.ctx = ctx;
        viewHolderList = new ArrayList<>();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View lyt_parent;
        public TextView  title, priceHead, priceTail;
        public ImageButton more;
        public ProgressBar progress;


        public OriginalViewHolder(View v) {
            super(v);

            lyt_parent = v.findViewById(R.id.lyt_prepaid_product_parent);
            card_image_all = v.findViewById(R.id.card_image_all);
            imageView = v.findViewById(R.id.banner_top_all);
            progressBar = v.findViewById(R.id.progress);
            image = imageView;
            progress = progressBar;
            // Starts one location lookup for each holder created, so a list that creates several
            // holders sends several requests, and each one updates the same fields when it
            // completes.
            getLastLocation();

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zj_banner_top,parent,false);
        OriginalViewHolder holder = new OriginalViewHolder(v);
        // The preferences manager is built again from the adapter's context every time a holder is
        // created.
        sharedPrefMgr = new SharedPreferenceManager(ctx);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {

            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // Every bind appends the holder, so a recycled holder can appear in this list several
            // times.
            viewHolderList.add(holder);

             Banner banner = items.get(position);

            // Disk and memory caching are both turned off, so every bind downloads the image again
            // from its URL.
            Glide.with(ctx)
                    .load(items.get(position).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener((new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // The spinner is hidden on failure as well as on success; returning
                            // false in both callbacks lets Glide go on to set the image, or handle
                            // the error, on the target as usual.
                            view.progress.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            view.progress.setVisibility(View.GONE);
                            return false;
                        }
                    }))

                    .into(view.image);
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at tap time, using the position captured when
                    // the row was bound.
                    Banner banner = items.get(position);
                    String nilai = banner.getNilai();
                    String title = banner.getTitle();

                    Formatter.firebaseLog(ctx,title,"HALAMAN");

                    RoutingHelpers.Routing(ctx,nilai,banner.getTipe(),title);
                }
            });

        }
    }

    private void getLastLocation() {

        // Fused Location
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        // Without either fine or coarse location permission the lookup is skipped without any
        // message; no permission is requested here, so the static coordinates keep their previous
        // values.
        if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        // The listener is tied to the Activity, so its callback is removed if that Activity stops
        // first; if ctx is not an Activity, the cast throws ClassCastException.
        mFusedLocationClient.getLastLocation().addOnCompleteListener((Activity) ctx, new OnCompleteListener<Location>() {

            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // A successful task can still return null when the device has no cached location,
                // so both checks are needed before the coordinates are read.
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    latitudenya  = String.valueOf(mLastLocation.getLatitude());
                    longitudenya = String.valueOf(mLastLocation.getLongitude());
                    latitudenya1 = latitudenya;
                    longitudenya1 = longitudenya;
                }
            }
        });

    }


}
