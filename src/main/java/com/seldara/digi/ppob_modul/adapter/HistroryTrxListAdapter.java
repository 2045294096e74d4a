/*
 * Binds a list of transaction-history records into RecyclerView rows, and when a row is tapped
 * opens a full-screen bottom sheet with that record's details. The row's click handler copies the
 * record's fields into adapter fields and passes them to getAlertProdukReady. That method fills
 * the sheet, wires the copy, buy-again and receipt buttons, and starts an asynchronous request for
 * the receipt base URL. The receipt button runs checkAS, which shows a loading dialog, then builds
 * the receipt URL from urlStruk, the record id and the stored user name and hands it to getStruk,
 * which loads it in a WebView inside a second bottom sheet. mContext is set when a view holder is
 * created and is used for all dialogs, inflation and activity launches, so a row must have been
 * created before any tap can open a sheet.
 */
package com.seldara.digi.ppob_modul.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.ppob_modul.model.TransactionHistory;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter with one view type; every row is an OriginalViewHolder, and all detail-sheet and receipt
 * state lives in adapter-wide fields rather than per row.
 */
public class HistroryTrxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The constructor replaces this empty list with the caller's list, so getItemCount and binding
	 * read the caller's list directly.
	 */
	private List<TransactionHistory> items = new ArrayList<>();

	/**
	 * Context from the constructor, used for row images, status icons and the clipboard service.
	 */
	private Context ctx;
	/**
	 * Optional external listener, notified before the built-in detail sheet opens.
	 */
	private HistroryTrxListAdapter.OnItemClickListener mOnItemClickListener;
	/**
	 * The detail sheet shown most recently; the buy-again and close handlers dismiss whatever
	 * instance this field holds when they run.
	 */
	private BottomSheetDialog mBottomSheetDialog;
	/**
	 * Context written by each view holder and used for dialogs, layout inflation, toasts and
	 * starting activities.
	 */
	private Context mContext;
	private BottomSheetBehavior mBehavior;
	/**
	 * Views of the detail sheet, reassigned each time a sheet is built; the copy and buy-again
	 * handlers read sn_rf and produk_dipilih through these fields, so they see the latest sheet.
	 */
	private TextView head,statusnya,produk_dipilih,nilai_nominal,nilai,id_wallet,tgl_transaksi,snn,sn_rf,via_beli,
			operator_beli,modul_beli;
	private ImageView image_status;
	private ImageButton close,btn_copy_nova;
	private Button btn_beli_ulang,btn_cetak_struk,btn_beli_ulang_2;
	String date;
	private ClipboardManager myClipboard;
	private ClipData myClip;
	/**
	 * Copies of the tapped record's fields; id is read later by checkAS and getStruk to build the
	 * receipt URL.
	 */
	String sn1, tanggal, sn, via, operator, modul, harga, status1, produk, wallet,nomor;
	int id;
	/**
	 * Receipt base URL, filled asynchronously by geturlStruk; it stays null until a successful
	 * response arrives.
	 */
	private String urlStruk;
	/**
	 * Full receipt URL, built in checkAS.onPostExecute and passed to getStruk.
	 */
	String url;
	WebView wv;
	SharedPreferenceManager sharedPrefMgr;
	/**
	 * Loading dialog shown by checkAS.onPreExecute and dismissed at the end of getStruk.
	 */
	Dialog dialogue;

	/**
	 * Callback for row taps, receiving the tapped view, the record and its adapter position.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, TransactionHistory obj, int position);
	}

	public void setOnItemClickListener(final HistroryTrxListAdapter.OnItemClickListener mItemClickListener) {
		this.mOnItemClickListener = mItemClickListener;
	}

	public HistroryTrxListAdapter(Context context, List<TransactionHistory> items) {
		this.items = items;
		ctx = context;
	}

	/**
	 * Holds the views of one history row, inflated from item_histroy_trx.
	 */
	public class OriginalViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public TextView subtitle;
		public TextView description;
		public TextView description_status;
		public ImageView image;
		public ImageView image_transaksi;
		public View lyt_parent;

		public OriginalViewHolder(View v) {
			super(v);
			image = (ImageView) v.findViewById(R.id.image_histori_trx);
			image_transaksi = (ImageView) v.findViewById(R.id.image_histori_trx_transaksi);
			title = (TextView) v.findViewById(R.id.text_title_histori_trx);
			subtitle = (TextView) v.findViewById(R.id.text_subtitle_histori_trx);
			description = (TextView) v.findViewById(R.id.text_description_histori_trx);
			description_status = (TextView) v.findViewById(R.id.text_subtitle_histori_trx_status);
			lyt_parent = v.findViewById(R.id.lyt_parent_history_trx);
			// Each holder writes its view's context into the adapter-wide mContext, which the
			// detail sheet and receipt code depend on.
			mContext = v.getContext();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_histroy_trx, parent, false);
		vh = new OriginalViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof OriginalViewHolder) {
			OriginalViewHolder view = (OriginalViewHolder) holder;

			final TransactionHistory p = items.get(position);
			// The generic image is hidden; the status icon goes into image_transaksi instead.
			view.image.setVisibility(View.GONE);

			// Status codes: 1 means success, 2 means failed, and any other value is shown as still
			// in process.
			if (p.getStatus() == 1) {
				Tools.displayImageRound(ctx, view.image_transaksi, R.drawable.y_transaksi_sukses);
			} else if (p.getStatus() == 2) {
				Tools.displayImageRound(ctx, view.image_transaksi, R.drawable.y_transaksi_failed);
			} else {
				Tools.displayImageRound(ctx, view.image_transaksi, R.drawable.y_transaksi_proses);
			}

			// Keeps the first 19 characters before formatting; a createdAt shorter than 19
			// characters throws StringIndexOutOfBoundsException.
			String created_at = p.getCreatedAt().substring(0, 19);
			view.title.setText(Formatter.convertToDateTime(created_at));
			String noPelanggan = p.getNoPelanggan();
			view.description.setText(noPelanggan);
			view.description.setTextColor(Color.rgb(126, 126, 126));
			view.subtitle.setText(p.getProduct());
			view.description_status.setTextColor(Color.RED);
			// The sale price is shown in red as a deduction, "-Rp. " followed by the formatted
			// value of getHargaJual.
			view.description_status.setText("-Rp. "+Formatter.currencyFormat(String.valueOf(p.getHargaJual())));
			view.lyt_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The external listener runs first, but the detail sheet below opens whether
					// or not one is set.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(view, items.get(position), position);

					}

					// Re-reads the record at the position captured when this row was bound.
					TransactionHistory p = items.get(position);

					nomor = p.getNoPelanggan();
					produk = p.getProduct();
					// Maps the same status codes to the exact strings getAlertProdukReady compares
					// against: "Sukses", "Gagal" or "Proses".
					status1 = "Proses";
					if (p.getStatus() == 1) {
						status1 = "Sukses";
					} else if (p.getStatus() == 2) {
						status1 = "Gagal";
					} else {
						status1 = "Proses";
					}

					wallet = p.getWalletId();
					// Same 19-character truncation as in the row title.
					tanggal = p.getCreatedAt().substring(0, 19);

					date = Formatter.convertToDateTime(tanggal);
					sn = p.getSn();
					via = p.getChannel();
					operator = p.getOperator();
					modul = p.getModul();
					harga = Formatter.currencyFormat(String.valueOf(p.getHargaJual()));
					id = p.getId();

					// Passes the values explicitly even though they were also stored in fields;
					// only id is read again later from its field.
					getAlertProdukReady(id, produk, nomor, status1, wallet, date, sn, via, operator, modul, harga);
				}
			});
		}
	}


	/**
	 * Builds and shows the detail sheet for one record. status chooses the icon, amount colour and
	 * visible buttons; modul chooses how the SN is shown, its label and the buy-again target, and
	 * is dereferenced with equals, so it must not be null.
	 */
	private void getAlertProdukReady(int id, String produk, String nomor, String status, String wallet,
			String tanggal, String sn, String via,
			String operator, final String modul, String harga) {

		// The preference manager is kept in a field because checkAS and getStruk read the user
		// name from it for the receipt URL.
		sharedPrefMgr = new SharedPreferenceManager(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_event2, null);
		// Starts fetching the receipt base URL as the sheet opens, so the result can arrive before
		// the receipt button is pressed; the call returns at once.
		geturlStruk();
		head = view.findViewById(R.id.header_produk);
		head.setText("Detail Transaksi");

		produk_dipilih = view.findViewById(R.id.produk_dipilih);
		// The customer number goes into produk_dipilih and is later sent as the "nomor_hp" extra
		// by both buy-again buttons.
		produk_dipilih.setText(nomor);

		statusnya = view.findViewById(R.id.sukses);
		// The statusnya view shows the product name, not the status text.
		statusnya.setText(produk);

		id_wallet = view.findViewById(R.id.id_wallet);
		id_wallet.setText(wallet);

		tgl_transaksi = view.findViewById(R.id.tgl_transaksi);
		tgl_transaksi.setText(tanggal);

		sn_rf = view.findViewById(R.id.sn_rf);
		// A null SN becomes "-"; otherwise every non-digit run is removed, so "12-34 AB56" becomes
		// "123456".
		if (sn == null) {
			sn1 = "-";
		} else {
			sn1 = sn.replaceAll("[^0-9]+", "");
		}
		// Voucher codes are shown as-is, other SNs only by their digits
		if (modul.equals("google_play_gift_card") || modul.equals("wifi_id")) {
			sn_rf.setText(sn);
		} else {
			sn_rf.setText(sn1);
		}

		via_beli = view.findViewById(R.id.via);
		via_beli.setText(via);

		operator_beli = view.findViewById(R.id.operator);
		operator_beli.setText(operator);

		modul_beli = view.findViewById(R.id.modul);
		modul_beli.setText(modul);

		snn = view.findViewById(R.id.sn);
		// Prepaid electricity labels the SN field "Token"; every other module uses "SN/Ref".
		if (modul.equals("pln_prabayar")) {
			snn.setText("Token");
		} else {
			snn.setText("SN/Ref");
		}

		nilai_nominal = view.findViewById(R.id.nilai_nominal);
		// The nominal row gets an "Rp " prefix while the total row shows the bare formatted
		// amount.
		nilai_nominal.setText("Rp " + harga);

		nilai = view.findViewById(R.id.nilai_total);
		nilai.setText(harga);

		btn_copy_nova = view.findViewById(R.id.btn_copy_nova);
		// The clipboard is taken from ctx, while the toast below uses mContext.
		myClipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		btn_copy_nova.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the text as displayed, so most modules copy the digits-only SN and the
				// two voucher modules copy the raw SN.
				String text = sn_rf.getText().toString();
				myClip = ClipData.newPlainText("text", text);
				myClipboard.setPrimaryClip(myClip);

				Toast.makeText(mContext, "Berhasil di Copy !", Toast.LENGTH_SHORT).show();
			}
		});


		btn_beli_ulang = view.findViewById(R.id.btn_beli_ulang);
		// Opens the purchase screen matching modul, pre-filled with the customer number, then
		// dismisses the sheet; an unrecognised modul does nothing and the sheet stays open.
		btn_beli_ulang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(modul.equals("pulsa_prabayar")){
					Intent i = new Intent(mContext, TopUpPrepaidDigiActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("pulsa_pascabayar")){
					Intent i = new Intent(mContext, PulsaPascabayarActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("telkom")){
					Intent i = new Intent(mContext, TelkomActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("pln_prabayar")){
					Intent i = new Intent(mContext, PlnActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("pln_pascabayar")){
					Intent i = new Intent(mContext, PlnActivityPascaBayar.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("emoney")){
					Intent i = new Intent(mContext, MandiriEmoneyPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("mtix")){
					Intent i = new Intent(mContext, MtixPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("google_play_gift_card")){
					Intent i = new Intent(mContext, GpGiftCardPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("wifi_id")){
					Intent i = new Intent(mContext, WifiidPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("bpjs_kesehatan")){
					Intent i = new Intent(mContext, BpjsActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("linkaja")){
					Intent i = new Intent(mContext, LinkAjaPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				}  else if(modul.equals("pdam")){
					Intent i = new Intent(mContext, PDAMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				}
			}
		});

		btn_beli_ulang_2 = view.findViewById(R.id.btn_beli_ulang_2);
		// Same module-to-screen routing as the first button; this is the buy-again button made
		// visible for failed and in-process transactions.
		btn_beli_ulang_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(modul.equals("pulsa_prabayar")){
					Intent i = new Intent(mContext, TopUpPrepaidDigiActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("pulsa_pascabayar")){
					Intent i = new Intent(mContext, PulsaPascabayarActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("telkom")){
					Intent i = new Intent(mContext, TelkomActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("pln_prabayar")){
					Intent i = new Intent(mContext, PlnActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("pln_pascabayar")){
					Intent i = new Intent(mContext, PlnActivityPascaBayar.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("emoney")){
					Intent i = new Intent(mContext, MandiriEmoneyPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("mtix")){
					Intent i = new Intent(mContext, MtixPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("google_play_gift_card")){
					Intent i = new Intent(mContext, GpGiftCardPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("wifi_id")){
					Intent i = new Intent(mContext, WifiidPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("bpjs_kesehatan")){
					Intent i = new Intent(mContext, BpjsActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				} else if(modul.equals("linkaja")){
					Intent i = new Intent(mContext, LinkAjaPNMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				}  else if(modul.equals("pdam")){
					Intent i = new Intent(mContext, PDAMActivity.class);
					i.putExtra("nomor_hp", produk_dipilih.getText().toString());
					mContext.startActivity(i);
					mBottomSheetDialog.dismiss();
				}
			}
		});

		btn_cetak_struk = view.findViewById(R.id.btn_cetak_struk);
		btn_cetak_struk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the receipt flow: loading dialog first, then URL building and the receipt
				// sheet on the UI thread.
				new checkAS().execute();
			}
		});

		close = view.findViewById(R.id.bt_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomSheetDialog.dismiss();
			}
		});

		image_status = view.findViewById(R.id.imagestatus);
		// For "Sukses" the buttons keep their layout-defined visibility; for "Gagal" or any other
		// status the receipt and first buy-again buttons are hidden and the second buy-again
		// button is shown.
		if (status.equals("Sukses")) {
			Tools.displayImageRound(ctx, image_status, R.drawable.y_transaksi_sukses);
			nilai_nominal.setTextColor(Color.GREEN);
		} else if (status.equals("Gagal")) {
			Tools.displayImageRound(ctx, image_status, R.drawable.y_transaksi_failed);
			nilai_nominal.setTextColor(Color.RED);
			btn_beli_ulang.setPadding(10, 10, 10, 10);
			btn_cetak_struk.setVisibility(View.GONE);
			btn_beli_ulang.setVisibility(View.GONE);
			btn_beli_ulang_2.setVisibility(View.VISIBLE);
		} else {
			Tools.displayImageRound(ctx, image_status, R.drawable.y_transaksi_proses);
			nilai_nominal.setTextColor(Color.BLUE);
			btn_cetak_struk.setVisibility(View.GONE);
			btn_beli_ulang.setVisibility(View.GONE);
			btn_beli_ulang_2.setVisibility(View.VISIBLE);
		}

		// The sheet is created after all content is set, and assigning the field here is what the
		// earlier click handlers dismiss when they later run.
		mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
		mBottomSheetDialog.setContentView(view);
		// Stretches the sheet window to fill the screen in both directions.
		mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mBottomSheetDialog.show();
		Window window = mBottomSheetDialog.getWindow();
		// The translucent status bar flag is added to the window after the sheet is shown.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mBottomSheetDialog.dismiss();
			}
		});
	}

	/**
	 * Requests the "url_struk_ppob" system setting. A successful response with content stores its
	 * sys_val; a successful response without content stores the fixed fallback URL; a null body, a
	 * false status or a network failure leave urlStruk unchanged, and any exception while building
	 * the client is swallowed.
	 */
	private void geturlStruk() {
		try {
			CommonAPI api = ApiDigiClientNew.buildClient(mContext).create(CommonAPI.class);

			api.getSystemSettingNew("url_struk_ppob").enqueue(new Callback<ResponseAPI<SystemSetting>>() {
				@Override
				public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
					ResponseAPI<SystemSetting> responses = response.body();
					if (responses != null && responses.isStatus()) {
						SystemSetting mResponse = responses.getContent();
						if (mResponse != null) {
							urlStruk = mResponse.getSys_val();
						} else {
							urlStruk = "http://203.0.113.10:3350/cetak_struk";
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {

				}

			});

		} catch (Exception e) {

		}
	}

	/**
	 * doInBackground only returns true; the task exists to show the loading dialog in onPreExecute
	 * and then build the URL and open the receipt in onPostExecute, both on the UI thread.
	 */
	private class checkAS extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPostExecute(Boolean isnet) {
			super.onPostExecute(isnet);
			// Example: with urlStruk set to a base URL and id 42 the result is that base followed
			// by "?id=42&user=" and the stored user name; if urlStruk is still null the string
			// starts with "null", and getStruk replaces it.
			url = ""+urlStruk+"?id="+id+"&user="+sharedPrefMgr.getUserName()+"";
			getStruk(url);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogue = new Dialog(mContext);
			dialogue.setContentView(R.layout.dialog_image_gif_loading_webview);
			dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogue.setCancelable(false);
			dialogue.show();
		}
	}

	/**
	 * Shows the receipt page for url in a full-screen bottom sheet with a WebView, then closes the
	 * loading dialog opened by checkAS.
	 */
	private void getStruk(String url) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_event_webview_struk, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.awv_progressBar);
		progressBar.setMax(100);
		progressBar.setProgress(100);
		// When the base URL has not arrived or is empty, the URL is rebuilt from the fixed
		// fallback base with the same id and user parameters.
		if(urlStruk==null||urlStruk.isEmpty()){
			url = "http://203.0.113.10:3350/cetak_struk?id="+id+"&user="+sharedPrefMgr.getUserName()+"";
		}
		// Parsing checks the URL's form; on MalformedURLException the stack trace is printed and
		// url_struk stays null.
		URL url_struk = null;
		try {
			url_struk = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		wv = (WebView) view.findViewById(R.id.wv);
		// JavaScript and zoom are enabled for the receipt page, while file and content-provider
		// access are turned off.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setAllowFileAccess(false);
		wv.getSettings().setAllowContentAccess(false);
		wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Page load progress, 0 to 100, drives the progress bar, which starts at 100 of 100.
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			ProgressDialog progressDialog;

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			// Routes errors from the request-based callback to the four-argument overload below,
			// which has an empty body, so load errors change nothing on screen.
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				// Forward to the legacy error callback
				onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
			}

			// The progress bar is shown when a page starts loading and hidden when it finishes.
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
			}
		});
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.loadUrl(url_struk.toString());
		final BottomSheetDialog strukDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
		strukDialog.setContentView(view);
		strukDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		strukDialog.show();
		// The loading dialog is dismissed only after the receipt sheet is shown; it refers to the
		// dialog created by the most recent checkAS run.
		dialogue.dismiss();
		Window window = strukDialog.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		strukDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				strukDialog.dismiss();
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
