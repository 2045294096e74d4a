/*
 * Binds nearby-office items to rows that show a logo, a shortened name and a distance label, and
 * opens map directions when a row is tapped. The logo is picked by comparing the office kind
 * string; any unrecognised kind falls back to the same drawable as the second known kind. The
 * distance shows in metres up to 1000 and in kilometres above that. Tapping a row first tries
 * Chrome directly and, if it is missing, sends a plain view intent for the directions URL.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.KantorTerdekat;

import java.util.List;

public class ListAdapterKantorTerdekat extends RecyclerView.Adapter<ListAdapterKantorTerdekat.ViewHolder> {
    private Context ctx;
    private List<KantorTerdekat> items;
    private SharedPreferenceManager preferenceManager;

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo_kantor;
        public TextView nama_kantor;
        public TextView jarak_kantor;
        public View lyt_parent;


        public ViewHolder(View v) {
            super(v);

            lyt_parent = v.findViewById(R.id.lyt_kantor_terdekat);

            nama_kantor = (TextView) v.findViewById(R.id.nama_kantor);
            jarak_kantor = (TextView) v.findViewById(R.id.jarak_kantor);
            logo_kantor = (ImageView) v.findViewById(R.id.logo_kantor);
        }
    }

    public ListAdapterKantorTerdekat(Context ctx, List<KantorTerdekat> items) {
        this.items = items;
        this.ctx = ctx;
        // The preference manager is created from the given context; nothing in this adapter reads
        // it.
        preferenceManager = new SharedPreferenceManager(ctx);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.za_kantor_terdekat_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final KantorTerdekat p = items.get(position);

        // Each Glide load skips both the disk and the memory cache, so the drawable is decoded
        // again on every bind.
        if (p.getNamakantor().equals("mekaar")) {
            Glide.with(ctx).load(R.drawable.za_ic_mekaar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.logo_kantor);
        } else if (p.getNamakantor().equals("ulamm")) {
            Glide.with(ctx).load(R.drawable.za_ic_ulamm)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.logo_kantor);
        } else if (p.getNamakantor().equals("pnm")) {
            Glide.with(ctx).load(R.drawable.za_ic_pnm)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.logo_kantor);
        } else {
            Glide.with(ctx).load(R.drawable.za_ic_ulamm)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.logo_kantor);
        }


        String str = p.getName();
        // A name longer than 17 characters keeps its first 14 plus "...", giving 17 in total; a
        // 20-character name becomes 14 + 3 characters, and names of 15 to 17 characters stay
        // unchanged.
        if (str.length() > 17) {
            str = str.substring(0, 14);
            holder.nama_kantor.setText(str + "...");
        } else {
            holder.nama_kantor.setText(str);
        }


        // The kilometre string keeps its integer part and only the first fractional digit, so
        // "2.3456" becomes "2.3"; a value without a dot is left as is.
        String jarakkm = p.getDistancekm();
        if (jarakkm.contains(".")){
            String[] parts = jarakkm.split("\\.");
            String part1 = parts[0];
            String part2 = parts[1];
            jarakkm =part1+"."+part2.substring(0, 1);
        }
        // The metre string drops everything after the dot, so "1534.78" becomes "1534", which
        // parseInt then needs to read as an integer.
        String jaraka = p.getDistancemeter();
        if (jaraka.contains(".")){
            String[] parts = jaraka.split("\\.");
            String part1 = parts[0];
            jaraka =part1;
        }

        int kmnyaa = Integer.parseInt(jaraka);
        // The threshold is strict: 1534 metres shows the trimmed km value, such as "1.5 Km", while
        // exactly 1000 shows "1000 M".
        if (kmnyaa > 1000) {
            jaraka = jarakkm + " Km";
        } else {
            jaraka = jaraka + " M";
        }

        holder.jarak_kantor.setText(jaraka);

        // The coordinates and name are copied into locals so the click lambda captures this item's
        // values, not whatever the holder is later rebound to.
        String latitudeasal = p.getLatitudeasal();
        String longitudeasal = p.getLongitudeasal();
        String latitude = p.getLatitude();
        String longitude = p.getLongitude();
        String namakantor = p.getName();

        holder.lyt_parent.setOnClickListener(view -> {
            // The directions URL puts the origin coordinates first and the office coordinates
            // second, each as a latitude,longitude pair.
            String urltuju = "https://www.google.com/maps/dir/" + latitudeasal + "," + longitudeasal + "/" + latitude + "," + longitude;
            Formatter.firebaseLog(ctx, namakantor, "HALAMAN");
            try{
                // An explicit Chrome component with ACTION_MAIN and the launcher category is tried
                // first; startActivity throws ActivityNotFoundException when that component is
                // missing.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setData(Uri.parse(urltuju));
                ctx.startActivity(intent);
            }catch(ActivityNotFoundException e){
                // Chrome is not installed
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urltuju));
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return items != null ? items.size() : 0;
    }
}
