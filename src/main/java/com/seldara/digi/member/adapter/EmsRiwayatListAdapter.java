/*
 * Shows a list of EmsRiwayatList records, one row each from item_ems_riwayat_list, with a title,
 * location and start date. Each row shows one of two things: its EmsHistoryList entries in a
 * nested list built by EmsHistoryListAdapter, or a single time and date taken from the attendance
 * date. A certificate icon appears in one of two states, depending on whether the record has a
 * URL. Tapping the available icon notifies the optional listener and then opens that URL. Each
 * holder writes its row view's context into the adapter-wide mContext, which later binds and
 * clicks use to build nested adapters and start activities.
 */
package com.seldara.digi.member.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.EmsHistoryList;
import com.seldara.digi.member.model.EmsRiwayatList;

import java.util.ArrayList;
import java.util.List;

public class EmsRiwayatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced in the constructor by the caller's list; getItemCount and every bind read from
     * whichever list is held here.
     */
    private List<EmsRiwayatList> items = new ArrayList<>();
    private List<EmsHistoryList> itemsX = new ArrayList<>();
    private Context ctx;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private RecyclerView recyclerView;
    private String jam;
    private EmsHistoryListAdapter mAdapter;
    private String TAG = "EmsRiwayat";

    /**
     * Overwritten on every bind, so it holds only the most recently bound row's URL; the click
     * handler reads the URL again from its own record instead of this field.
     */
    private String url_sertifikat;

    public interface OnItemClickListener {
        void onItemClick(View view, EmsRiwayatList obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * once the adapter is notified.
     */
    public EmsRiwayatListAdapter(Context context, List<EmsRiwayatList> items ) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView namaevent;
        public TextView lok_event;
        public TextView tanggal_event;
        public TextView lokasi_event;
        public TextView riwayat_jam;
        public TextView riwayat_tanggal;
        public View lyt_parent;
        public TextView nama_karyawan;
        public TextView ems_keterangan_selesai;
        public TextView ems_jam_selesai;
        public LinearLayout lin_tgl_jam;
        public LinearLayout lin_show_data;
        public ImageView downloadurlsertifikat;
        public ImageView downloadurlsertifikatkosong;
        /**
         * Each row owns its own nested list; only its adapter changes between binds.
         */
        private RecyclerView recyclerView;

        public OriginalViewHolder(View v) {
            super(v);
            namaevent = (TextView) v.findViewById(R.id.event_title);
            tanggal_event = (TextView) v.findViewById(R.id.tanggal_event);
            lok_event = (TextView) v.findViewById(R.id.lok_event);
            riwayat_jam = (TextView) v.findViewById(R.id.riwayat_jam);
            riwayat_tanggal = (TextView) v.findViewById(R.id.riwayat_tanggal);
            lin_tgl_jam = (LinearLayout) v.findViewById(R.id.lin_tgl_jam);
            lin_show_data = (LinearLayout) v.findViewById(R.id.lin_show_data);
            lokasi_event = (TextView) v.findViewById(R.id.ems_keterangan);
            downloadurlsertifikatkosong = (ImageView)v.findViewById(R.id.downloadurlsertifikatkosong);
            downloadurlsertifikat = (ImageView)v.findViewById(R.id.downloadurlsertifikat);

            lyt_parent = v.findViewById(R.id.lyt_parent_ems_list);
            // Shared across all holders: every new holder overwrites mContext, and the nested
            // adapters and startActivity calls below depend on it having been set here first.
            mContext = v.getContext();
            recyclerView = v.findViewById(R.id.recyclerView);
            // The layout manager is set once per holder, so recycling a holder only requires
            // swapping the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ems_riwayat_list, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final EmsRiwayatList emsriwayatList = items.get(position);
            url_sertifikat = emsriwayatList.getUrl_sertifikat();
            // A null or empty URL shows the placeholder icon and removes the download icon from
            // layout, so only the placeholder can be tapped.
            if (url_sertifikat == null || "".equals(url_sertifikat)) {
                view.downloadurlsertifikatkosong.setVisibility(View.VISIBLE);
                view.downloadurlsertifikat.setVisibility(View.GONE);
            }else{
                view.downloadurlsertifikatkosong.setVisibility(View.GONE);
                view.downloadurlsertifikat.setVisibility(View.VISIBLE);
            }

            // Title falls back in order: namaevent, then nama, then "-". For example, an empty
            // namaevent with nama "X" shows "X".
            if (emsriwayatList.getNamaevent() == null || "".equals(emsriwayatList.getNamaevent())) {
                if (emsriwayatList.getNama() == null || "".equals(emsriwayatList.getNama())){
                    view.namaevent.setText("-");
                }else{
                    view.namaevent.setText(emsriwayatList.getNama());
                }
            }else{
                view.namaevent.setText(emsriwayatList.getNamaevent());
            }

            view.lok_event.setText(emsriwayatList.getLokasi());
            view.tanggal_event.setText(Formatter.convertToDateOnly(emsriwayatList.getTgl_mulai()));

            List<EmsHistoryList> history = emsriwayatList.getHistory();

            // A non-empty history replaces the single time/date block; a null or empty history
            // falls through to the attendance-date display.
            if (history != null && history.size() > 0) {
                view.lin_show_data.setVisibility(View.VISIBLE);
                view.lin_tgl_jam.setVisibility(View.GONE);
                // A new nested adapter on every bind replaces whatever a recycled holder was
                // showing.
                mAdapter = new EmsHistoryListAdapter(mContext, history);
                view.recyclerView.setAdapter(mAdapter);
            } else {
                // Any exception thrown while formatting the attendance date is caught, and both
                // fields then show "-" instead.
                try {
                    view.lin_show_data.setVisibility(View.GONE);
                    view.lin_tgl_jam.setVisibility(View.VISIBLE);
                    String jam = Formatter.convertToTimeOnly(emsriwayatList.getAttendancedate());
                    String tgl = Formatter.convertToDateOnly(emsriwayatList.getAttendancedate());
                    view.riwayat_jam.setText(jam);
                    view.riwayat_tanggal.setText(tgl);
                } catch (Exception e) {
                    view.riwayat_jam.setText("-");
                    view.riwayat_tanggal.setText("-");
                }
            }

            // The listener is reassigned on each bind, so a recycled holder acts on its newly
            // bound record and position.
            view.downloadurlsertifikat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is optional and runs before the URL is opened, whether or not
                    // the open succeeds.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }

                    String url_sertifikat = emsriwayatList.getUrl_sertifikat();
                    // Open the certificate in Chrome, falling back to any viewer
                    try {
                        // Targets one specific browser component directly. If that component isn't
                        // installed, startActivity throws ActivityNotFoundException, and the catch
                        // sends a plain ACTION_VIEW so the system can choose any handler.
                        Intent webIntent = new Intent(Intent.ACTION_MAIN);
                        webIntent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                        webIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        webIntent.setData(Uri.parse(url_sertifikat));
                        mContext.startActivity(webIntent);
                    } catch (ActivityNotFoundException ex) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_sertifikat));
                        mContext.startActivity(webIntent);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
