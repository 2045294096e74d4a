/*
 * Binds the full news list into zb_semua_berita_terbaru_item rows for SemuaBeritaTerbaruActivity.
 * Each row shows the full title, the description converted from HTML to plain text, the creation
 * time and a cover image, and a tap opens PKMEventUrlActivity on the item's URL. ViewHolder finds
 * the row's views once, and onBindViewHolder fills them per position as rows are recycled.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru;

import android.content.Context;
import android.content.Intent;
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
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.member.model.BeritaTerbaru;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * class ini digunakan untuk menampilkan daftar semua berita terbaru
 */
public class ListAdapterSemuaBeritaTerbaru extends RecyclerView.Adapter<ListAdapterSemuaBeritaTerbaru.ViewHolder> {

    private List<BeritaTerbaru> items;
    /**
     * This field is package-private and not assigned in this class. Its value is sent as the
     * class_back extra, so that extra is null unless other code sets it.
     */
    String backfromurl;

    private Context ctx;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public LinearLayout notif_berita;
        public ImageView image_news;
        public TextView berita_title;
        public RelativeLayout lyr_background;
        public TextView berita_description;
        public TextView berita_waktu;


        public ViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_kantor_terdekat);
            notif_berita=(LinearLayout)v.findViewById(R.id.notif_beritaterbaru);
            berita_title=(TextView) v.findViewById(R.id.berita_title);
            berita_description=(TextView)v.findViewById(R.id.berita_descrpsi);
            berita_waktu=(TextView)v.findViewById(R.id.berita_waktu);
            lyr_background=v.findViewById(R.id.lyr_background);
            image_news=v.findViewById(R.id.image_news);

        }
    }
    private SharedPreferenceManager preferenceManager;

    /**
     * Keeps the caller's list by reference; the manager passes activity.itemBeritaTerbaru.
     */
    public ListAdapterSemuaBeritaTerbaru(Context context, List<BeritaTerbaru> items) {
        this.items = items;
        ctx = context;
        preferenceManager = new SharedPreferenceManager(ctx);
    }

    @Override
    public ListAdapterSemuaBeritaTerbaru.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_semua_berita_terbaru_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListAdapterSemuaBeritaTerbaru.ViewHolder holder, int position) {
        final BeritaTerbaru semuaBeritaTerbaru = items.get(position);
        if (semuaBeritaTerbaru.getTitle()!=null)
        {
            holder.berita_title.setText(semuaBeritaTerbaru.getTitle());
        }
        if (semuaBeritaTerbaru.getShort_desc()!=null)
        {
            // Jsoup drops the tags and joins the text with single spaces, so "<p>Hello
            // <b>world</b></p>" becomes "Hello world".
            String html = semuaBeritaTerbaru.getShort_desc();
            String plainText = Jsoup.parse(html).text(); // Mengonversi HTML ke teks biasa
            holder.berita_description.setText(plainText);
        }
        if (semuaBeritaTerbaru.getCreated_at()!=null)
            {
            holder.berita_waktu.setText(semuaBeritaTerbaru.getCreated_at());
            }

        String url_image = semuaBeritaTerbaru.getTitle_image();
        // A Picasso exception while setting up the request falls back to Glide, with centre crop
        // and the logo as the error image, only when ctx is non-null.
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
        // Only position 0 gets the badge; the else branch clears it from recycled rows.
        if (String.valueOf(position).equals("0")){
            holder.notif_berita.setVisibility(View.VISIBLE);
        }else{
            holder.notif_berita.setVisibility(View.GONE);
        }

        // Unlike the home adapter, this tap sends the item's URL rather than its id.
        holder.lyt_parent.setOnClickListener(view -> {
            Intent intent= new Intent(
                    ctx, PKMEventUrlActivity.class
            );
            intent.putExtra("title",semuaBeritaTerbaru.getTitle());
            intent.putExtra("url",semuaBeritaTerbaru.getUrl());
            intent.putExtra("class_back",backfromurl);
            ctx.startActivity(intent);
        });
    }
    /**
     * A null list yields zero rows.
     */
    @Override
    public int getItemCount() {
        if (items !=null) return items.size();
        return 0;
    }
}
