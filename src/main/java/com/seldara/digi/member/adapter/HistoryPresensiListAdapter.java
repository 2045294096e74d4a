/*
 * Shows Attendance records as rows of item_histori_presensi, each with a date header, multi-line
 * time, location and note columns built from its AttendanceDetail list, and a summary taken from
 * the first detail. A detail button calls getAbsenDetail, which fills three parallel ArrayLists
 * and shows them in a BottomSheetDialog through HistoryPresensiListDetailAdapter. Those three
 * lists are adapter fields shared by every row. The button empties them before each call, so a
 * sheet shows only the tapped row's details. The timeZone and entityName passed to the constructor
 * drive time formatting and a branch on whether the entity name contains "BPR".
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceDetail;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresensiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Attendance> items = new ArrayList<>();
    private Context ctx;
    private String timeZone;
    private String entityName;
    private OnItemClickListener mOnItemClickListener;
    HistoryPresensiListDetailAdapter presensiListDetail;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Parallel lists: index i in each of the three describes the same AttendanceDetail. They are
     * reused for every dialog rather than created per tap.
     */
    ArrayList<String> absensi_terakhir = new ArrayList<String>();
    ArrayList<String> absensi_lokasi = new ArrayList<String>();
    ArrayList<String> absensi_keterangan = new ArrayList<String>();

    public interface OnItemClickListener {
        void onItemClick(View view, Attendance obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * entityName must be non-null, because every bind and every dialog calls contains on it.
     */
    public HistoryPresensiListAdapter(Context context, List<Attendance> items, String timeZone, String entityName) {
        this.items = items;
        ctx = context;
        this.timeZone = timeZone;
        this.entityName = entityName;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView description;
        public TextView jam_hist;
        public TextView lokasi_hist;
        public TextView ket_hist;
        public TextView absen_terakhir;
        public TextView absen_lokasi;
        public TextView absen_keterangan;
        public TextView mJamDatang;
        public TextView mJamPulang;
        public View lyt_parent;
        public Button btn_detail;

        public OriginalViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            description = (TextView) v.findViewById(R.id.description);
            jam_hist = (TextView) v.findViewById(R.id.jam_hist);
            lokasi_hist = (TextView) v.findViewById(R.id.lokasi_hist);
            ket_hist = (TextView) v.findViewById(R.id.ket_hist);
            absen_terakhir = (TextView) v.findViewById(R.id.absen_terakhir);
            absen_lokasi = (TextView) v.findViewById(R.id.absen_lokasi);
            absen_keterangan = (TextView) v.findViewById(R.id.absen_keterangan);
            btn_detail = (Button) v.findViewById(R.id.btn_detail);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_histori_presensi, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final Attendance attendance = items.get(position);
            view.name.setText(Formatter.toDateLocal(attendance.getAttendanceDate()));

            if (!entityName.contains("BPR")) {
                String inTime = "";
                String outTime = "";
                inTime = Formatter.formatTimeZone(attendance.getCheckInTimeStr().substring(0, 19), timeZone).substring(10);
                if (!"".equals(attendance.getCheckOutTimeStr())) {
                    outTime = Formatter.formatTimeZone(attendance.getCheckOutTimeStr().substring(0, 19), timeZone).substring(10);
                }
            }

            // Each accumulator gains one line per detail, ending in "\n", so the three columns
            // stay line-aligned.
            String Hasil_jam = "";
            String Hasil_lokasi = "";
            String Hasil_ket = "";
            String gabung = "";

            for (AttendanceDetail detailnya : attendance.getAttendanceList()) {
                // The raw time string must have at least 19 characters or substring throws. The
                // formatted result must be longer than ten characters, and the part from index 10
                // onward is shown as the time.
                String jam = Formatter.formatTimeZone(detailnya.getAttendanceTimeStr().substring(0, 19), timeZone).substring(10);
                // In either branch of the entity check, a non-null, non-empty deviation replaces
                // the "-" default.
                String ket = "-";
                if (entityName.contains("BPR")) {
                    if (detailnya.getAttendanceDeviation() != null && !detailnya.getAttendanceDeviation().equals("")) {
                        ket = detailnya.getAttendanceDeviation();
                    }
                } else {
                    if (detailnya.getAttendanceDeviation() != null && !detailnya.getAttendanceDeviation().equals("")) {
                        ket = detailnya.getAttendanceDeviation();
                    }
                }

                // With location "A" and office "B" the text becomes "A - B"; with no office name
                // it is "A " with a single trailing space.
                String kantor = " ";
                if (detailnya.getofficeName() != null && !detailnya.getofficeName().equals("")){
                    kantor = " - " + detailnya.getofficeName();
                }

                gabung = gabung + "Jam: " + jam + " | Lokasi: " + detailnya.getLocation() + kantor + " | Ket: " + ket + "\n";
                Hasil_jam = Hasil_jam + jam + "\n";
                Hasil_lokasi = Hasil_lokasi + detailnya.getLocation() + kantor + "\n";
                Hasil_ket = Hasil_ket + ket + "\n";
            }

            // Each column is set once, after the loop, so an empty detail list leaves all three
            // blank.
            view.jam_hist.setText(Hasil_jam);
            view.lokasi_hist.setText(Hasil_lokasi);
            view.ket_hist.setText(Hasil_ket);

            // The summary fields come from the first detail only. An empty attendance list shows
            // "-" in each of them instead.
            if (attendance.getAttendanceList().isEmpty()) {
                view.absen_terakhir.setText("-");
                view.absen_lokasi.setText("-");
                view.absen_keterangan.setText("-");
            } else {
            AttendanceDetail detailx = attendance.getAttendanceList().get(0);

            // A null field is skipped entirely, so that view keeps whatever text it had before,
            // possibly from a recycled row.
            if (detailx.getAttendanceTimeStr() != null) {
                if (!detailx.getAttendanceTimeStr().equals("")) {
                    // Shows the first 19 characters of the raw timestamp with no time-zone
                    // conversion, unlike the time column above.
                    view.absen_terakhir.setText(detailx.getAttendanceTimeStr().substring(0, 19));
                } else {
                    view.absen_terakhir.setText("-");
                }
            }

            if (detailx.getLocation() != null) {
                if (!detailx.getLocation().equals("")) {
                    view.absen_lokasi.setText(detailx.getLocation());
                } else {
                    view.absen_lokasi.setText("-");
                }
            }

            if (detailx.getAttendanceDeviation() != null) {
                if (!detailx.getAttendanceDeviation().equals("")) {
                    view.absen_keterangan.setText(detailx.getAttendanceDeviation());
                } else {
                    view.absen_keterangan.setText("-");
                }
            }

            }

            // removeAll of a list with itself empties it; without this, each tap would add to the
            // previous dialog's entries.
            view.btn_detail.setOnClickListener(v -> {
                absensi_terakhir.removeAll(absensi_terakhir);
                absensi_lokasi.removeAll(absensi_lokasi);
                absensi_keterangan.removeAll(absensi_keterangan);
                getAbsenDetail(Formatter.toDateLocal(attendance.getAttendanceDate()),attendance.getAttendanceList(),absensi_terakhir,absensi_lokasi,absensi_keterangan);
            });

            // A tap anywhere on the row reports the record at the position captured at bind time.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds and shows a full-size bottom sheet listing every detail of one attendance. A null
     * title shows "-".
     */
    private void getAbsenDetail(String judull, List<AttendanceDetail> detailnya, ArrayList<String> absensi_terakhir, ArrayList<String> absensi_lokasi, ArrayList<String> absensi_keterangan) {
        // Because the lists arrive empty, inserting at idx 0, 1, 2… appends entries in the same
        // order as the details.
        int idx = 0;
        View view = LayoutInflater.from(ctx).inflate(R.layout.za_dialog_absen_detail, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, 1));
        recyclerView.setHasFixedSize(true);
        TextView tx_judul = (TextView) view.findViewById(R.id.name);
        if (judull != null){
            tx_judul.setText(judull);
        }else{
            tx_judul.setText("-");
        }

        for (AttendanceDetail detailx : detailnya) {
            // Uses the same 19-character precondition and index-10 cut as the row binding, so row
            // and sheet show identical times.
            String jam = Formatter.formatTimeZone(detailx.getAttendanceTimeStr().substring(0, 19), timeZone).substring(10);
            String ket = "-";
            if (entityName.contains("BPR")) {
                if (detailx.getAttendanceDeviation() != null && !detailx.getAttendanceDeviation().equals("")) {
                    ket = detailx.getAttendanceDeviation();
                }
            } else {
                if (detailx.getAttendanceDeviation() != null && !detailx.getAttendanceDeviation().equals("")) {
                    ket = detailx.getAttendanceDeviation();
                }
            }

            String kantor = " ";
            if (detailx.getofficeName() != null && !detailx.getofficeName().equals("")){
                kantor = " - " + detailx.getofficeName();
            }

            absensi_terakhir.add(idx, jam);
            // The location is wrapped in parentheses here: "A" with office "B" becomes "(A) - B",
            // unlike the row column.
            absensi_lokasi.add(idx, "(" + detailx.getLocation() + ")" + kantor);
            absensi_keterangan.add(idx, ket);
            idx++;
        }
        // The new adapter holds the shared list objects themselves, so the next tap's clearing
        // changes the data behind it.
        presensiListDetail = new HistoryPresensiListDetailAdapter(ctx, absensi_terakhir, absensi_lokasi, absensi_keterangan);
        recyclerView.setAdapter(presensiListDetail);

        // A new dialog is created on every tap, and the field then refers only to the latest one.
        mBottomSheetDialog = new BottomSheetDialog(ctx, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        // Fills the screen in both directions. The translucent-status flag is added only after
        // show.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mBottomSheetDialog.show();
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface DInterface) {
                mBottomSheetDialog.dismiss();
            }
        });

    }

}
