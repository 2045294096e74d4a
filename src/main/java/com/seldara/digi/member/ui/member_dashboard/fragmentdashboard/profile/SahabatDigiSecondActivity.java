/*
 * Displays the code passed in the ref_code extra together with the member's name, copies it to the
 * clipboard on request, and shows it as a QR image in a dialog. The QR button runs checkAS. In the
 * background, checkAS reads a cached JPEG from external storage and keeps it only if
 * encodesRefcode reads the current code back from it. Otherwise it draws a new image with
 * textToImageEncode and writes it through saveImage. The bitmap field carries the image from
 * doInBackground to onPostExecute, which builds the dialog on the main thread.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SahabatDigiSecondActivity extends AppCompatActivity {

    /**
     * The folder and file name are fixed, so one file holds the QR image for whichever code was
     * last generated, and it is overwritten when it no longer matches.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/ImagesReferral";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRReferral.jpg";

    TextView mtextRefCode,textNama;

    Intent intent;

    Button btn_copy, btn_qr_code, btn_kembali_sahabat;

    ClipboardManager myClipboard;

    ClipData myClip;

    String refcode;

    View v, view;
    private Bitmap bitmap;

    SharedPreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sb_digi);

        initComponent();
    }

    private void initComponent() {

        preferenceManager = new SharedPreferenceManager(this);

        btn_kembali_sahabat = (Button) findViewById(R.id.btn_kembali_sahabat);
        btn_kembali_sahabat.setOnClickListener(v -> {
            finish();
        });

        intent = getIntent();


        try {
            // An absent extra returns null rather than throwing, and the TextView then shows no
            // text.
            refcode = intent.getStringExtra("ref_code");
        } catch (Exception ex) {
            refcode = "";
        }
        mtextRefCode = (TextView) findViewById(R.id.textRefCode);
        mtextRefCode.setText(refcode);

        textNama = (TextView) findViewById(R.id.textNama);
        textNama.setText(preferenceManager.getMemberName());

        btn_copy = (Button) findViewById(R.id.btn_copy);
        myClipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the code TextView shows, which is the ref_code extra set above.
                String text = mtextRefCode.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(getApplicationContext(), "Kode Referral Telah di Copy !",Toast.LENGTH_SHORT).show();
            }
        });

        btn_qr_code = (Button) findViewById(R.id.btn_qr_code);

        btn_qr_code.setOnClickListener(view -> {
            new checkAS().execute();
        });

    }

    /**
     * Returns null when the file is absent or can't be decoded. BitmapFactory reports a failed
     * decode as null and exceptions are swallowed, so callers only need a null check.
     */
    public Bitmap readFileFromM2PayDirectory(String filename) {
        Bitmap img = null;
        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        File file = new File(dir, filename);
        try {
            if (file.exists()) {
                img = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception ex) {

        }
        return img;
    }

    private Bitmap textToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // Asks for a 500x500 QR matrix. Input the writer rejects throws
            // IllegalArgumentException, which is returned here as a null bitmap.
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    500, 500, null
            );
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        // Fills pixels row by row: module (x, y) sits at y*width + x, so in a 500-wide matrix (3,
        // 2) lands at index 1003. Set modules get the black colour resource and the others white.
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    public String saveImage(Bitmap myBitmap, String filename, int quality) {
        // Compresses the whole JPEG into memory first, then creates the folder if needed, writes
        // the bytes and asks the media scanner to index the file. The stream is closed in finally
        // even if the write fails. Returns the absolute path, or an empty string on IOException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

        if (!dir.exists()) {
            Log.d("dirrrrrr", "" + dir.mkdirs());
            dir.mkdirs();
        }

        try {

            File f = new File(dir, filename);
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bytes.toByteArray());
                MediaScannerConnection.scanFile(this,
                        new String[]{f.getPath()},
                        new String[]{"image/jpeg"}, null);
            } finally {
                fos.close();
            }
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    private class checkAS extends AsyncTask<Void, Void, Boolean> {
        Dialog dialogue;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // reuse the saved QR image if present and it encodes the current code, otherwise generate and save it
                Bitmap isAvailable = readFileFromM2PayDirectory(QRCODE_MEMBER_FILE_NAME);
                // Comparing the decoded text rejects a file left from an earlier code, or one that
                // no longer reads after JPEG compression; either way a new image replaces it.
                if (isAvailable != null && encodesRefcode(isAvailable)) {
                    bitmap = isAvailable;
                } else {
                    String ref_codeQR = refcode;
                    bitmap = textToImageEncode(ref_codeQR);
                    saveImage(bitmap, QRCODE_MEMBER_FILE_NAME, 90);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogue = new Dialog(SahabatDigiSecondActivity.this);
            dialogue.setContentView(R.layout.dialog_image_gif_loading);
            dialogue.setCancelable(false);
            dialogue.show();
        }

        @Override
        protected void onPostExecute(Boolean isAvailable) {
            super.onPostExecute(isAvailable);

            dialogue.dismiss();
            Dialog dialogImage = new Dialog(SahabatDigiSecondActivity.this);
            dialogImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogImage.setContentView(R.layout.dialog_image_qr_member);
            ImageView imageView = (ImageView) dialogImage.findViewById(R.id.image_qr_member);
            imageView.setImageBitmap(bitmap);

            TextView idWallet = (TextView) dialogImage.findViewById(R.id.id_wallet1);
            idWallet.setText(refcode);

            TextView txt_wallet = (TextView) dialogImage.findViewById(R.id.txt_wallet);
            txt_wallet.setText("Kode Referral : ");

            myClipboard = (ClipboardManager) SahabatDigiSecondActivity.this.getSystemService(CLIPBOARD_SERVICE);
            Button btn_copy_wallet = (Button) dialogImage.findViewById(R.id.btn_copy_wallet);
            // This button copies refcode directly rather than the TextView text, although both
            // hold the same value.
            btn_copy_wallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = refcode;
                    myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);

                    Toast.makeText(getApplicationContext(), "Kode Referral  Telah di Copy !",Toast.LENGTH_SHORT).show();
                }
            });


            dialogImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogImage.setCancelable(true);
            dialogImage.show();
        }
    }

    /**
     * Reads the bitmap's pixels into a luminance source, binarizes them and runs the QR decoder.
     * It returns true only when the decoded text equals refcode exactly. Any failure, such as no
     * QR code found, returns false, so the caller generates a new image.
     */
    private boolean encodesRefcode(Bitmap image) {
        try {
            int w = image.getWidth();
            int h = image.getHeight();
            int[] px = new int[w * h];
            image.getPixels(px, 0, w, 0, 0, w, h);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
            return new QRCodeReader().decode(binary).getText().equals(refcode);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Back simply closes the screen without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
