/*
 * Binds KantorTerdekat entries to rows that each show a logo, a shortened name and a distance, and
 * opens map directions when a row is tapped. onCreateViewHolder inflates a row and ViewHolder
 * looks up its views once. onBindViewHolder then picks the logo, formats the text and puts the
 * entry's coordinates into the row's click listener. The list is stored as passed in, so the
 * caller must notify the adapter after changing it.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile;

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

public class ListAdapterHadiahSaldo extends RecyclerView.Adapter<ListAdapterHadiahSaldo.ViewHolder> {

    private List<KantorTerdekat> items;
    private Context ctx;
    private SharedPreferenceManager preferenceManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView nama_kantor;
        public TextView jarak_kantor;
        public ImageView logo_kantor;

        public ViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_kantor_terdekat);
            nama_kantor = (TextView) v.findViewById(R.id.nama_kantor);
            jarak_kantor = (TextView) v.findViewById(R.id.jarak_kantor);
            logo_kantor = (ImageView) v.findViewById(R.id.logo_kantor);
        }
    }

    public ListAdapterHadiahSaldo(Context _ctx, List<KantorTerdekat> _items) {
        items = _items;
        ctx = _ctx;
        preferenceManager = new SharedPreferenceManager(ctx);
    }

    @Override
    public ListAdapterHadiahSaldo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zn_hadiah_saldo_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListAdapterHadiahSaldo.ViewHolder holder, int position) {

        final KantorTerdekat ent = items.get(position);

        // The logo match on getNamakantor is exact and case-sensitive: "mekaar", "ulamm" and "pnm"
        // each get their own drawable, and any other value falls back to the ulamm drawable. Both
        // Glide caches are bypassed, so each bind loads the drawable afresh.
        if (ent.getNamakantor().equals("mekaar")) {
            Glide.with(ctx).load(R.drawable.za_ic_mekaar).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
                    .into(holder.logo_kantor);
        }else if (ent.getNamakantor().equals("ulamm")) {
            Glide.with(ctx).load(R.drawable.za_ic_ulamm).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
                    .into(holder.logo_kantor);
        }
        else if (ent.getNamakantor().equals("pnm")) {
            Glide.with(ctx).load(R.drawable.za_ic_pnm).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
                    .into(holder.logo_kantor);
        }
        else {
            Glide.with(ctx).load(R.drawable.za_ic_ulamm).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
                    .into(holder.logo_kantor);
        }

        String namatempat = ent.getName();

        // Names longer than 17 characters are cut to their first 14 plus "...", so the shown text
        // stays at 17 characters or fewer. A 20-character name becomes 14 + 3 = 17.
        if (namatempat.length() > 17) {
            String twotempatname = namatempat.substring(0, 14);
            holder.nama_kantor.setText(twotempatname+"...");
        }else{
            holder.nama_kantor.setText(namatempat);
        }

        String jarakkmnya = ent.getDistancekm();
        // Keeps only the first digit after the decimal point, without rounding, so "2.567" becomes
        // "2.5". A value with no dot is left as it is.
        if (jarakkmnya.contains(".")){
            String[] metrejarakkmsedangparts = jarakkmnya.split("\\.");
            String just2diegit = metrejarakkmsedangparts[1];
            jarakkmnya = metrejarakkmsedangparts[0]+"."+just2diegit.substring(0, 1);
        }

        String jaraknya = ent.getDistancemeter();

        // The metre value loses its fractional part so that Integer.parseInt can read it: "1500.7"
        // becomes "1500".
        if (jaraknya.contains(".")){
            String[] metrejarakmsedangparts = jaraknya.split("\\.");
            jaraknya = metrejarakmsedangparts[0];
        }

        // Above 1000 metres the kilometre text is shown, so "1500" with a km value of "1.5" shows
        // "1.5 Km". Exactly 1000 still shows "1000 M".
        if (Integer.parseInt(jaraknya) > 1000){
            holder.jarak_kantor.setText(jarakkmnya+" Km");
        }else{
            holder.jarak_kantor.setText(jaraknya+" M");
        }

        // Copying these into locals ties the click listener to the entry bound now. Rebinding the
        // holder for another position installs a new listener.
        String latitudeasal = ent.getLatitudeasal();
        String longitudeasal = ent.getLongitudeasal();
        String coordinate = ent.getLatitude();
        String longitude = ent.getLongitude();
        String kantorlog = ent.getName();

        holder.lyt_parent.setOnClickListener(v -> {

            // The directions URL runs from the getLatitudeasal/getLongitudeasal point to the
            // office coordinates, as dir/originLat,originLng/officeLat,officeLng.
            String additionalLink =  "https://www.google.com/maps/dir/" + latitudeasal + "," + longitudeasal  + "/" + coordinate + "," + longitude;

            Formatter.firebaseLog(ctx, kantorlog, "HALAMAN");

            // First tries one explicitly named launcher component. If it isn't installed,
            // ActivityNotFoundException sends the same URL through a plain ACTION_VIEW intent, so
            // any app that handles it can open it.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setData(Uri.parse(additionalLink));
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(additionalLink));
                ctx.startActivity(viewLink);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return items != null ? items.size() : 0;
    }
}
