/*
 * Lists one row per SessionData2fe with its name and OTP, plus a copy icon that puts the OTP on
 * the clipboard and a countdown of seconds left in a 30-second period. Each bind starts a fresh
 * CountDownTimer that lasts extraData milliseconds and ticks once a second. Every tick writes the
 * remaining milliseconds through SharedPreferenceManager. When a timer ends, OnTimerFinishListener
 * receives that session's id, name, token and time, and row taps go to the optional
 * OnItemClickListener.
 */
package com.seldara.digi.member.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.SessionData2fe;

import java.util.ArrayList;
import java.util.List;

public class List2feAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SessionData2fe> items = new ArrayList<>();
    private List<RecyclerView.ViewHolder> viewHolderList;
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Total countdown length in milliseconds, the same for every row's timer.
     */
    private int extraData;
    private List2feAdapter.OnTimerFinishListener onTimerFinishListener;

    private ClipboardManager myClipboard;
    /**
     * Overwritten on every copy click; only the latest clip is kept here.
     */
    private ClipData myClip;


    public interface OnItemClickListener {
        void onItemClick(View view, SessionData2fe obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public List2feAdapter(Context context, List<SessionData2fe> items, OnTimerFinishListener listener, int extra) {
        this.items = items;
        ctx = context;
        viewHolderList = new ArrayList<>();
        this.onTimerFinishListener = listener;
        this.extraData = extra;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView priceHead;
        public TextView priceTail;
        public TextView data_nama;
        public TextView data_token;

        public TextView data_time;
        public ImageButton more;
        /**
         * Stored on the holder so that a recycled holder's earlier timer can be found and
         * cancelled on rebind.
         */
        public CountDownTimer countDownTimer;
        public View lyt_parent;
        public ImageView copy_data;

        public OriginalViewHolder(View v) {
            super(v);
            data_nama = (TextView) v.findViewById(R.id.data_nama);
            data_token = (TextView) v.findViewById(R.id.data_token);
            data_time = (TextView) v.findViewById(R.id.data_time);
            // The tap target is the view with id data_delete.
            lyt_parent = v.findViewById(R.id.data_delete);
            copy_data = (ImageView) v.findViewById(R.id.copy_data);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh = null;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zr_row_item_2fe, parent, false);
        vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof List2feAdapter.OriginalViewHolder) {

            final List2feAdapter.OriginalViewHolder originalViewHolder = (List2feAdapter.OriginalViewHolder) holder;
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }
            final SessionData2fe sessionData = items.get(position);

            originalViewHolder.data_nama.setText(sessionData.getNama());
            originalViewHolder.data_token.setText(sessionData.getOtp());
            // Fetched again on every bind and shared through the field by every row's copy
            // listener.
            myClipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            originalViewHolder.copy_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OTP is read at click time from the object bound to this row.
                    String pin_copy_text = sessionData.getOtp();
                    myClip = ClipData.newPlainText("text", pin_copy_text);
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(ctx, "Berhasil di Copy !", Toast.LENGTH_SHORT).show();

                }
            });
            originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Uses the position captured when this row was bound.
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });

            // Without this cancel, a recycled holder would run two timers writing to the same
            // data_time, and both would fire onFinish, each for its own session.
            if (originalViewHolder.countDownTimer != null) {
                originalViewHolder.countDownTimer.cancel();
            }

            // Starts from the full extraData on every bind, so a row scrolled back into view
            // restarts its countdown.
            originalViewHolder.countDownTimer = new CountDownTimer(extraData, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 95000 ms left gives 95 s, and 95 % 30 = 5, shown as "05"; 60000
                    // ms gives 60 % 30 = 0, shown as "00".
                    long totalSeconds = millisUntilFinished / 1000;
                    long cycles = totalSeconds / 30;
                    // seconds left within the current 30-second period
                    long seconds = totalSeconds % 30 ;
                    String formattedTime = String.format("%02d", seconds);
                    originalViewHolder.data_time.setText(formattedTime);
                    String millisValue = String.valueOf(millisUntilFinished);
                    Context context = ctx.getApplicationContext();
                    // A new manager is built on every tick, and every row's timer calls the same
                    // setter, so the stored value is whichever row ticked last.
                    SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
                    // Set a value
                    sharedPreferenceManager.setTimeLooping(millisValue);
                }

                @Override
                public void onFinish() {
                    if (onTimerFinishListener != null) {
                        onTimerFinishListener.onTimerFinished(sessionData.getId(),sessionData.getNama(),sessionData.getToken(),sessionData.getTime());
                    }
                }
            }.start();


        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnTimerFinishListener {
        /**
         * timenya is declared Long, so the boxed value from getTime is passed through as it is,
         * which can include null.
         */
        void onTimerFinished(String id, String nama, String token, Long timenya);
    }


}
