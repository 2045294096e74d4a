/*
 * Binds a list of KantorTerdekat entries to rows inflated from za_semua_kantor_terdekat_item, one
 * row per list element. For each row, onBindViewHolder picks a logo from getNamakantor, shows the
 * name and formats the distance as kilometres or metres. It also wires the lihat_lokasi button to
 * open a directions link from the entry's origin coordinates to the office coordinates. The
 * adapter keeps the caller's list reference, so the caller owns that list and must notify the
 * adapter after changing it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.KantorTerdekat;

import java.util.List;

public class ListAdapterSemuaKantorTerdekat extends RecyclerView.Adapter<ListAdapterSemuaKantorTerdekat.ViewHolder> {
    private List<KantorTerdekat> items;
    private Context ctx;
    private SharedPreferenceManager preferenceManager;

    public ListAdapterSemuaKantorTerdekat(Context ctx, List<KantorTerdekat> itemKantorTerdekat){
        this.items = itemKantorTerdekat;
        this.ctx = ctx;
        preferenceManager = new SharedPreferenceManager(this.ctx);
    }

    /**
     * Looks up the row's child views once, when the row is created, so each later bind reuses them
     * instead of searching the layout again.
     */
    public static class  ViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView nama_kantor,jarak_kantor;
        public ImageView logo_kantor;
        public Button view_lokasi;

        public ViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_kantor_terdekat);
            nama_kantor = (TextView) v.findViewById(R.id.nama_kantor);
            jarak_kantor = (TextView) v.findViewById(R.id.jarak_kantor);
            logo_kantor = (ImageView) v.findViewById(R.id.logo_kantor);
            view_lokasi = (Button) v.findViewById(R.id.lihat_lokasi);
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are resolved against it.
        View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.za_semua_kantor_terdekat_item, parent, false);
        ViewHolder vch = new ViewHolder(vh);
        return vch;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KantorTerdekat KantorTerdekat = items.get(position);
        // Only the exact lowercase strings mekaar, ulamm and pnm select their own logo; any other
        // name falls back to the ulamm drawable. Disk and memory caching are both off, so each
        // bind decodes the drawable again.
        if (KantorTerdekat.getNamakantor().equals("mekaar")){
            Glide.with(ctx).load(R.drawable.za_ic_mekaar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(holder.logo_kantor);
        } else if (KantorTerdekat.getNamakantor().equals("ulamm")){
            Glide.with(ctx).load(R.drawable.za_ic_ulamm)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(holder.logo_kantor);
        } else if (KantorTerdekat.getNamakantor().equals("pnm")){
            Glide.with(ctx).load(R.drawable.za_ic_pnm)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(holder.logo_kantor);
        } else {
            Glide.with(ctx).load(R.drawable.za_ic_ulamm)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(holder.logo_kantor);
        }
        String nama_kantor= KantorTerdekat.getName();
        holder.nama_kantor.setText(nama_kantor);


        // The km text is truncated, not rounded, to one decimal: 3.456 splits into 3 and 456 and
        // becomes 3.4.
        String distancekm = KantorTerdekat.getDistancekm();
        if (distancekm.contains(".")) {
            String[] splitdistance = distancekm.split("\\.");
            distancekm = splitdistance[0] + "." + splitdistance[1].substring(0, 1);
        }
        // Metres drop everything after the point, so 850.7 becomes 850; Integer.parseInt below
        // reads this whole-number string.
        String distancemeter = KantorTerdekat.getDistancemeter();
        if (distancemeter.contains(".")) {
            String[] splitdistance = distancemeter.split("\\.");
            distancemeter = splitdistance[0];
        }
        // Only values strictly above 1000 switch to kilometres: 3456.78 m with 3.456 km shows 3.4
        // Km, while exactly 1000 shows 1000 M.
        if (Integer.parseInt(distancemeter) > 1000) {
            holder.jarak_kantor.setText(distancekm + " Km");
        } else {
            holder.jarak_kantor.setText(distancemeter + " M");
        }

        // The click lambda captures these locals at bind time, and each bind installs a new
        // listener, so the button always opens the coordinates of the entry currently shown.
        String latitudeAsal=KantorTerdekat.getLatitudeasal();
        String longitudeAsal = KantorTerdekat.getLongitudeasal();
        String latitudeKantor = KantorTerdekat.getLatitude();
        String longitudeKantor = KantorTerdekat.getLongitude();

        holder.view_lokasi.setOnClickListener(view -> {
            // The directions path puts the origin pair first and the destination pair second, each
            // written as latitude,longitude and separated by a slash.
            final String mapsLink = "https://www.google.com/maps/dir/" + latitudeAsal + "," + longitudeAsal + "/" + latitudeKantor + "," + longitudeKantor;
            try {
                // This first tries the explicit launcher component named in the string and passes
                // the link as data. If that activity is not installed, the catch falls back to a
                // plain ACTION_VIEW so the system picks a handler for the link.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setData(Uri.parse(mapsLink));
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsLink));
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows.
        return items!=null ? items.size() : 0;
    }
}
