/*
 * Binds news items into zb_berita_terbaru_item rows for the home news section. Each row gets a
 * shortened title, a date view chosen by Android version and a cover image, and a tap opens
 * OpenUrlWebViewActivity. onCreateViewHolder inflates a row, and its views are looked up once in
 * ViewHolder. onBindViewHolder fills them for a position and resets the views it toggles, because
 * holders are recycled across positions.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.OpenUrlWebViewActivity;
import com.seldara.digi.member.model.BeritaTerbaru;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * class ini digunakan untuk menampilkan daftar berita teratas dibeberapa menu fitur
 */
public class ListAdapterBeritaTerbaru extends RecyclerView.Adapter<ListAdapterBeritaTerbaru.ViewHolder> {

    private List<BeritaTerbaru> items;
    String backfromurl;

    private Context ctx;
    /**
     * Holds the row's view lookups. lyt_parent is the click target, and notif_berita is the badge
     * shown on the first row only.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public LinearLayout notif_berita;
        public ImageView image_news;
        public TextView berita_title;
        public RelativeLayout lyr_background;
        public TextView berita_description;
        public TextView berita_waktu;
        public TextView berita_waktu_k;


        public ViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_kantor_terdekat);
            notif_berita=(LinearLayout)v.findViewById(R.id.notif_beritaterbaru);
            berita_title=(TextView) v.findViewById(R.id.berita_title);
            berita_description=(TextView)v.findViewById(R.id.berita_descrpsi);
            berita_waktu=(TextView)v.findViewById(R.id.berita_waktu);
            berita_waktu_k=(TextView) v.findViewById(R.id.berita_waktu_k);
            lyr_background=v.findViewById(R.id.lyr_background);
            image_news=v.findViewById(R.id.image_news);

        }
    }
    private SharedPreferenceManager preferenceManager;

    /**
     * The list is kept by reference, not copied, so later changes to it only appear after a notify
     * call or a new adapter.
     */
    public ListAdapterBeritaTerbaru(Context context, List<BeritaTerbaru> items) {
        this.items = items;
        ctx = context;
        preferenceManager = new SharedPreferenceManager(ctx);
    }

    @Override
    public ListAdapterBeritaTerbaru.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_berita_terbaru_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListAdapterBeritaTerbaru.ViewHolder holder, int position) {
        final BeritaTerbaru beritaTerbaru = items.get(position);
        // Titles over 60 characters are cut to 57 plus "...", so the shown title never exceeds 60
        // characters. For example, a 75-character title shows its first 57 characters followed by
        // the ellipsis.
        if (beritaTerbaru.getTitle()!=null || "".equals(beritaTerbaru.getTitle())){
            if (beritaTerbaru.getTitle().length() > 60){
                String resultString= beritaTerbaru.getTitle().substring(0, 57);
                holder.berita_title.setText(resultString+"...");
            }else {
                holder.berita_title.setText(beritaTerbaru.getTitle());
            }
        }else {
            holder.berita_title.setText("");
        }
        // The description is cleared on every bind, so a recycled row never keeps earlier text
        // here.
        holder.berita_description.setText("");
        // API 23 and below use berita_waktu_k, and later versions use berita_waktu. Both
        // visibilities are set on each bind so recycled rows stay consistent.
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            holder.berita_waktu.setVisibility(View.GONE);
            holder.berita_waktu_k.setVisibility(View.VISIBLE);
            if (beritaTerbaru.getCreated_at() != null){
                holder.berita_waktu_k.setText(beritaTerbaru.getCreated_at());
            }
        }
        else{
            holder.berita_waktu.setVisibility(View.VISIBLE);
            holder.berita_waktu_k.setVisibility(View.GONE);
            if (beritaTerbaru.getCreated_at() != null){
                holder.berita_waktu.setText(beritaTerbaru.getCreated_at());
            }
        }

        String url_image = beritaTerbaru.getTitle_image();
        // If Picasso throws while building the request, Glide loads the same URL with the logo as
        // its error image, but only when ctx is set. Failures during the actual download happen
        // later and do not reach this catch.
        try {
            Picasso.get().load(url_image).
                    placeholder(R.drawable.zb_logo_pnm)
                    .resize(230,150)
                    .into(holder.image_news);
        }catch (Exception e)
        {
            if (ctx!=null){
                Glide.with(ctx)
                        .load(url_image)
                        .error(R.drawable.zb_logo_pnm)
                        .centerCrop()
                        .into(holder.image_news);
            }
        }
        // Only position 0, the first item, shows the badge; the else branch hides it again on
        // recycled rows.
        if (String.valueOf(position).equals("0")){
            holder.notif_berita.setVisibility(View.VISIBLE);
        }else{
            holder.notif_berita.setVisibility(View.GONE);
        }

        // The tap passes the item's title, short description and id as the extras title, desk and
        // idNews.
        holder.lyt_parent.setOnClickListener(view -> {
            /*OpenWebview*/
            Intent intent= new Intent(
                    ctx, OpenUrlWebViewActivity.class
            );
            intent.putExtra("title",beritaTerbaru.getTitle());
            intent.putExtra("desk",beritaTerbaru.getShort_desc());
            intent.putExtra("idNews",beritaTerbaru.getId());
            ctx.startActivity(intent);
        });
    }
    /**
     * A null list reports zero rows, so onBindViewHolder is never called against it.
     */
    @Override
    public int getItemCount() {
        if (items !=null) return items.size();
        return 0;
    }
}
