/*
 * Binds a list of Notification objects to rows of the RecyclerView in
 * DashboardNotificationActivity. Each row shows the title, formatted creation time, message, a
 * randomly chosen icon and an optional image. The copy button puts the message on the clipboard,
 * and tapping the row starts a GetNotificationDetailApiManager for that notification's id. One
 * view type is used, and the list is assigned only in the constructor.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Notification;

import java.util.List;
import java.util.Random;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Notification> items;
    private Context ctx;
    /**
     * Separate from ctx: each OriginalViewHolder sets it from its item view's context, and it is
     * used for the copy toast; holders are created before they are bound, so it is set before any
     * copy click.
     */
    private Context mContext;
    DashboardNotificationActivity activity;

    /**
     * Holds only the most recent detail request; each row tap replaces it with a new manager.
     */
    GetNotificationDetailApiManager notificationDetailApiManager;

    private ClipboardManager myClipboard;
    private ClipData myClip;


    public NotificationListAdapter(DashboardNotificationActivity activity, List<Notification> item_list_notif) {
        this.items = item_list_notif;
        this.activity = activity;
        this.ctx = activity;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_dashboard_notification_item, parent, false);
        OriginalViewHolder vh = new OriginalViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            final Notification notification = items.get(position);
            view.headerLabel.setText(notification.getTitle());

            // created_at must have at least 20 characters; only the first 20 reach
            // Formatter.convertToDateTimeNotif, and a shorter value throws
            // StringIndexOutOfBoundsException.
            String tanggalAsli = notification.getCreated_at().substring(0,20);
            view.dateLabel.setText(Formatter.convertToDateTimeNotif(tanggalAsli));
            view.descriptionLabel.setText(notification.getMessage());

            // Pick one of four notification icons at random
            Random random = new Random();
            // nextInt(4) returns 0 to 3, one index per drawable below; the icon is drawn again on
            // every bind, so a row can change icon when it scrolls back into view.
            int generated = random.nextInt(4);
            int resId = new int[]{
                    R.drawable.zq_icon_notifikasi_digiman_biru,
                    R.drawable.zq_icon_notifikasi_digiman_hijau,
                    R.drawable.zq_icon_notifikasi_lonceng_biru,
                    R.drawable.zq_icon_notifikasi_lonceng_hijau
            }[generated];
            view.image_icon.setImageResource(resId);

            // Both branches set visibility explicitly because a recycled row may still carry the
            // previous item's state; null and empty image strings both hide the image.
            if (notification.getImage() == null) {
                view.img_notif.setVisibility(View.GONE);
            } else if (notification.getImage().equals("")) {
                view.img_notif.setVisibility(View.GONE);
            } else {

                view.img_notif.setVisibility(View.VISIBLE);

                // Disk and memory caching are both off, so the image is reloaded each time the row
                // is bound.
                Glide.with(ctx)
                        .load(notification.getImage())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter()
                        .skipMemoryCache(true)
                        .into(view.img_notif);

            }

            // The clipboard service is looked up again on every bind and stored in one field
            // shared by all rows' copy handlers.
            myClipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);

            view.btn_copy_nova.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String text;
                    // Copies the message as plain text with the label "text", then confirms with a
                    // short toast.
                    text = notification.getMessage().toString();
                    myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(mContext, "Berhasil di Copy !", Toast.LENGTH_SHORT).show();
                }
            });

            view.item_list_notif.setOnClickListener(view1 -> {

                String id_notif = notification.getId();

                // The id comes from the notification captured at bind time, so a recycled row uses
                // the id of the item it was last bound to.
                notificationDetailApiManager = new GetNotificationDetailApiManager(activity, id_notif);
                notificationDetailApiManager.call();

            });

            // Exposes the bound Notification on the row view through its tag.
            view.itemView.setTag(notification);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the row's child views so onBindViewHolder only sets values; its constructor also
     * assigns the adapter's mContext.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView headerLabel, dateLabel, descriptionLabel;
        public ImageView img_notif;
        public LinearLayout item_list_notif;
        public ImageView image_icon;
        public ImageButton btn_copy_nova;



        public OriginalViewHolder(View v) {
            super(v);

            headerLabel = (TextView) itemView.findViewById(R.id.notif_item_header);
            dateLabel = (TextView) itemView.findViewById(R.id.notif_item_date);
            descriptionLabel = (TextView) itemView.findViewById(R.id.notif_item_desc);
            img_notif = (ImageView) itemView.findViewById(R.id.img_notif);
            item_list_notif = (LinearLayout)itemView.findViewById(R.id.item_list_notif);
            image_icon = itemView.findViewById(R.id.image_icon);
            btn_copy_nova = itemView.findViewById(R.id.btn_copy_nova);

            mContext = v.getContext();

        }
    }

}
