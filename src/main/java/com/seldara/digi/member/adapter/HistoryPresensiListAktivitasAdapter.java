/*
 * Binds one row per Attendance day: a date header, the time, location and remark of each entry
 * stacked as newline-joined text, and a summary taken from the first entry. Tapping the detail
 * button or the row empties three adapter-level string lists and refills them from that day's
 * entries. It then hands those lists to a HistoryPresensiListDetailAdapter shown in a full-screen
 * BottomSheetDialog. The time zone used to shift entry times is read from SharedPreferenceManager
 * once, when the adapter is built. The three lists are fields shared by every row, so each opened
 * sheet reuses the same list objects.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceDetail;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresensiListAktivitasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept as given rather than copied; getItemCount
     * reads its size, so a null list would fail on the first layout pass.
     */
    private List<Attendance> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private String entityName;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Read only in the constructor, so a time zone saved to preferences later is not seen until a
     * new adapter is built.
     */
    private String timeZone;
    /**
     * Replaced by a new detail adapter each time a sheet is opened.
     */
    HistoryPresensiListDetailAdapter presensiListDetail;
    /**
     * These three lists are shared by all rows. They are emptied and refilled on every tap, and
     * the detail adapter keeps references to them, not copies.
     */
    ArrayList<String> absensi_terakhir = new ArrayList<>();
    ArrayList<String> absensi_lokasi = new ArrayList<>();
    ArrayList<String> absensi_keterangan = new ArrayList<>();


    public interface OnItemClickListener {
        void onItemClick(View view, Attendance obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public HistoryPresensiListAktivitasAdapter(Context context, List<Attendance> items) {
        this.items = items;
        ctx = context;
        timeZone = new SharedPreferenceManager(context).getTimeZone();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView mJamDatang;
        public TextView mJamPulang;
        public TextView name;
        public TextView description;
        public TextView jam_hist;
        public TextView lokasi_hist;
        public TextView ket_hist;
        public ImageView image_icon;
        public TextView absen_terakhir;
        public TextView absen_lokasi;
        public TextView absen_keterangan;
        public Button btn_detail;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            description = (TextView) v.findViewById(R.id.description);
            jam_hist = (TextView) v.findViewById(R.id.jam_hist);
            lokasi_hist = (TextView) v.findViewById(R.id.lokasi_hist);
            ket_hist = (TextView) v.findViewById(R.id.ket_hist);
            image_icon = (ImageView) v.findViewById(R.id.image_icon);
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
        RecyclerView.ViewHolder vh = null;
        // Inflating against the parent with attachToRoot false gives the row its layout params
        // while leaving the attaching to RecyclerView.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zn_row_item_presensi, parent, false);
        vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
            // This local named Attendance shadows the model class, so inside this block the name
            // means the bound item.
            final Attendance Attendance = items.get(position);
            originalViewHolder.name.setText(Formatter.convertToDateOnly1(Attendance.getAttendanceDate()));
            originalViewHolder.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_filter_presensi);

            // Each loop pass appends one newline-terminated line to every accumulator, so the
            // time, location and remark views line up entry by entry.
            String jam_detil = "";
            String lokasi_detil = "";
            String keterangan_detil = "";
            String historyAbsen = "";
            for (AttendanceDetail absen : Attendance.getAttendanceList()) {

                // Each time string must be at least 19 characters long, or substring throws
                // StringIndexOutOfBoundsException. The first 19 characters are converted to
                // timeZone, and only the result from index 10 onward is kept.
                String jam = Formatter.formatTimeZone(absen.getAttendanceTimeStr().substring(0,19),timeZone).substring(10);
                String keterangan = (absen.getAttendanceDeviation() == null || absen.getAttendanceDeviation().equals("")) ? "-" : absen.getAttendanceDeviation();
                // A null or empty office name gives a single space; otherwise the location gets a
                // suffix, e.g. location "Gate" with office "HQ" becomes "Gate - HQ".
                String office = (absen.getofficeName() == null || absen.getofficeName().equals("")) ? " " : " - " + absen.getofficeName();
                    historyAbsen += "Jam: " + jam + " | Lokasi: " + absen.getLocation() + office + " | Ket: "+ keterangan + "\n";
                    jam_detil += jam + "\n";
                    lokasi_detil += absen.getLocation() + office + "\n";
                    keterangan_detil += keterangan + "\n";
            }

            // Each view's text keeps the trailing newline from its last entry.
            originalViewHolder.jam_hist.setText(jam_detil);
            originalViewHolder.lokasi_hist.setText(lokasi_detil);
            originalViewHolder.ket_hist.setText(keterangan_detil);


            // The summary reads index 0; a day with no entries shows "-" in every summary field. For
            // each summary field an empty value shows "-", while null leaves the view's current
            // text untouched.
            if (Attendance.getAttendanceList().isEmpty()) {
                originalViewHolder.absen_terakhir.setText("-");
                originalViewHolder.absen_lokasi.setText("-");
                originalViewHolder.absen_keterangan.setText("-");
            } else {
            AttendanceDetail absenterakhir = Attendance.getAttendanceList().get(0);
            if (absenterakhir.getAttendanceTimeStr() != null) {
                if (!absenterakhir.getAttendanceTimeStr().equals("")) {
                    // Unlike the per-entry lines, the summary time is the raw first 19 characters
                    // with no time-zone conversion.
                    originalViewHolder.absen_terakhir.setText(absenterakhir.getAttendanceTimeStr().substring(0,19));
                } else {
                    originalViewHolder.absen_terakhir.setText("-");
                }
            }
            if (absenterakhir.getLocation() != null) {
                if (!absenterakhir.getLocation().equals("")) {
                    originalViewHolder.absen_lokasi.setText(absenterakhir.getLocation());
                } else {
                    originalViewHolder.absen_lokasi.setText("-");
                }
            }
            if (absenterakhir.getAttendanceDeviation() != null) {
                if (!absenterakhir.getAttendanceDeviation().equals("")) {
                    originalViewHolder.absen_keterangan.setText(absenterakhir.getAttendanceDeviation());
                } else {
                    originalViewHolder.absen_keterangan.setText("-");
                }
            }
            }

            // The button titles the sheet with Formatter.toDateLocal, while the row tap uses
            // convertToDateOnly1, so the two ways in can produce different header text.
            originalViewHolder.btn_detail.setOnClickListener(view -> {


                // Calling removeAll with the list itself empties it. This is needed because
                // getAbsenDetail inserts from index 0, and without it the previous day's entries
                // would stay behind the new ones.
                absensi_terakhir.removeAll(absensi_terakhir);
                absensi_lokasi.removeAll(absensi_lokasi);
                absensi_keterangan.removeAll(absensi_keterangan);
                getAbsenDetail(Formatter.toDateLocal(Attendance.getAttendanceDate()),
                        Attendance.getAttendanceList(),absensi_terakhir,absensi_lokasi,absensi_keterangan);
            });


            originalViewHolder.lyt_parent.setOnClickListener(
                    new View.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            absensi_terakhir.removeAll(absensi_terakhir);
                            absensi_lokasi.removeAll(absensi_lokasi);
                            absensi_keterangan.removeAll(absensi_keterangan);
                            // Same clear-and-load as the detail button, but the header comes from
                            // convertToDateOnly1.
                            getAbsenDetail(Formatter.convertToDateOnly1(Attendance.getAttendanceDate()),
                                    Attendance.getAttendanceList(),absensi_terakhir,absensi_lokasi,absensi_keterangan);
                        }
                    }
            );


        }
    }

    @Override
    public int getItemCount() {
        // One row per day, however many entries that day holds.
        return items.size();
    }


    // shows the attendance entries of one day in a full-screen bottom sheet
    private void getAbsenDetail(String tanggal, List<AttendanceDetail> detailnya, ArrayList<String> terakhir, ArrayList<String> lokasi, ArrayList<String> keterangan) {

        // Inflated with no parent because the view becomes the dialog's content.
        View view = LayoutInflater.from(ctx).inflate(R.layout.zp_dialog_absen_detail_histori, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A one-column grid lays the entries out as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, 1));
        recyclerView.setHasFixedSize(true);
        TextView header = (TextView) view.findViewById(R.id.name);
        // A null date shows "-" as the sheet header.
        if (tanggal != null) {header.setText(tanggal);} else header.setText("-");


        // The lists were just emptied, so inserting at i, counting from 0, appends the entries in
        // the order the day's list gives them.
        int i = 0;
        for (AttendanceDetail absen : detailnya) {

            // Same 19-character precondition and index-10 cut as the row text.
            String jam = Formatter.formatTimeZone(absen.getAttendanceTimeStr().substring(0,19),timeZone).substring(10);
            String ket = (absen.getAttendanceDeviation() == null || absen.getAttendanceDeviation().equals("")) ? "-" : absen.getAttendanceDeviation();
            String office = (absen.getofficeName() == null || absen.getofficeName().equals("")) ? " " : " - " + absen.getofficeName();
            terakhir.add(i,jam);
            // Here the location is wrapped in parentheses, e.g. "(Gate) - HQ", unlike the row
            // text.
            lokasi.add(i,"(" + absen.getLocation() + ")" + office);
            keterangan.add(i,ket);
            i++;
        }

        // A new adapter per sheet, wrapping the same shared list objects.
        presensiListDetail = new HistoryPresensiListDetailAdapter(ctx,terakhir,lokasi,keterangan);
        recyclerView.setAdapter(presensiListDetail);

        // A new dialog each time; the field holds only the most recently opened one.
        mBottomSheetDialog = new BottomSheetDialog(ctx,R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        // Sized to fill the screen before it is shown.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // show bottom sheet dialog
        mBottomSheetDialog.show();
        // make the status bar translucent
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // dismiss listener for bottom sheet dialog
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();
            }
        });
    }


}
