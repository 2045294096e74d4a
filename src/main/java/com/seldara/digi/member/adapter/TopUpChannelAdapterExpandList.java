/*
 * Binds top-up channels into RecyclerView rows whose instruction panel opens and closes on tap.
 * onCreateViewHolder inflates the row layout into an OriginalViewHolder. onBindViewHolder then
 * fills the name and description and sets the panel from the expanded map. A click listener shared
 * by the row and its arrow flips that map entry and animates the change. The open state is held by
 * the adapter rather than by the recycled views, so a position in the map always refers to the
 * item at that index of items.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.ViewAnimation;
import com.seldara.digi.member.model.TopUpChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-up channels as an expandable list: each row shows the channel's name, and tapping the
 * row (or its arrow) opens or closes the channel's instructions below it. Every row starts
 * closed; which rows are open is kept by position, so a recycled row shows its own state.
 */
public class TopUpChannelAdapterExpandList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays this empty list when the constructor gets null, so getItemCount returns 0 instead of
     * failing.
     */
    private List<TopUpChannel> items = new ArrayList<>();
    /**
     * Open flag per adapter position; reading with a default of false makes a row that was never
     * tapped show as closed.
     */
    private final SparseBooleanArray expanded = new SparseBooleanArray();

    private Context ctx;

    /**
     * A null list (a response without content) shows an empty list.
     */
    public TopUpChannelAdapterExpandList(Context context, List<TopUpChannel> items) {
        if (items != null) {
            this.items = items;
        }
        ctx = context;
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row does not
     * search the layout again.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView description;
        public ImageButton bt_expand;
        public LinearLayout lyt_expand;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            description = (TextView) v.findViewById(R.id.description);
            bt_expand = (ImageButton) v.findViewById(R.id.bt_expand);
            lyt_expand = (LinearLayout) v.findViewById(R.id.lyt_expand);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_topup_channel_item, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final TopUpChannel channel = items.get(position);

            // A null name or description shows "-" so the row never appears blank.
            view.name.setText(channel.getName() == null ? "-" : channel.getName());
            view.description.setText(channel.getDescription() == null ? "-" : channel.getDescription());

            // Bound rows show their state at once, without animation.
            boolean open = expanded.get(position, false);
            // Stops any animation still attached to a recycled panel, so an expand or collapse
            // left over from the row's previous item cannot override the state set next.
            view.lyt_expand.clearAnimation();
            view.lyt_expand.setVisibility(open ? View.VISIBLE : View.GONE);
            // 180 degrees turns the arrow around to mark an open panel; 0 is its closed pose.
            view.bt_expand.setRotation(open ? 180f : 0f);

            // The position is read at tap time rather than captured from the bind, because the
            // bound position can be out of date once items have moved.
            View.OnClickListener toggle = v -> {
                int pos = view.getAdapterPosition();
                // NO_POSITION means the row is no longer tied to an item, so the tap is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Example: the first tap on row 2 reads the default false, stores true and expands
                // the panel; a second tap stores false and collapses it.
                boolean nowOpen = !expanded.get(pos, false);
                expanded.put(pos, nowOpen);
                view.bt_expand.animate().setDuration(200).rotation(nowOpen ? 180f : 0f);
                if (nowOpen) {
                    ViewAnimation.expand(view.lyt_expand);
                } else {
                    ViewAnimation.collapse(view.lyt_expand);
                }
            };
            // The arrow and the whole row share one listener, so tapping either one toggles the
            // same entry.
            view.bt_expand.setOnClickListener(toggle);
            view.lyt_parent.setOnClickListener(toggle);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
