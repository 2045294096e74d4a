/*
 * Runs ML Kit face detection on camera frames and sends one frame to an HTTP server, either to
 * store it as training data or to match it for attendance. detectInImage turns each frame into a
 * bitmap kept in imageBitmap. onSuccess then takes the first detected face, shrinks that bitmap to
 * at most 300 pixels per side and Base64-encodes it as a PNG. After a 2 second delay on the main
 * thread it hands the image to StartProsesToServer. The volatile onProgress flag lets only one
 * upload start at a time: onSuccess sets it, and the match task clears it 8 seconds after some
 * outcomes. The constructor's stat value selects Task_UploadDataMatch for "0" and
 * Task_UploadDataTraining otherwise; a successful match opens AbsenceFaceRecogActivity.
 */
package com.seldara.digi.facerecog.java.facedetector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.facerecog.BitmapUtils;
import com.seldara.digi.facerecog.CustomAlert_Class;
import com.seldara.digi.facerecog.CustomDialogClass;
import com.seldara.digi.facerecog.CustomDialogFailedClass;
import com.seldara.digi.facerecog.CustomProgressDialogClass;
import com.seldara.digi.facerecog.FrameMetadata;
import com.seldara.digi.facerecog.GraphicOverlay;
import com.seldara.digi.facerecog.java.GpsTracker;
import com.seldara.digi.facerecog.java.LivePreviewActivity;
import com.seldara.digi.facerecog.java.VisionProcessorBase;
import com.seldara.digi.facerecog.java.facerecognition.SubmitClassUpdate;
import com.seldara.digi.facerecog.preference.PreferenceUtils;
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFaceRecogActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Detects faces and sends the captured image to the server for training or matching.
 */
public class FaceDetectorProcessor extends VisionProcessorBase<List<Face>> {

    /**
     * Tag for the log lines written by onFailure and by a failed training upload.
     */
    private static final String TAG = "FaceDetectorProcessor";

    /**
     * Built in the constructor from the options in PreferenceUtils, used by detectInImage and
     * released in stop.
     */
    private final FaceDetector detector;


    /**
     * The constructor replaces these defaults with values from SharedPreferenceManager, and
     * StartProsesToServer copies them into every request.
     */
    private String ID_USER="0000000000000000a";
    private String NamaKaryawan="Employee";
    private String Username = "employee01";
    private String NIK = "00000000";
    private String IP_URL=System.getProperty("facerecog.server", "203.0.113.10:3000");

    /**
     * Cast to Activity for dialogs, for the finishing check and in the tasks, so the processor
     * must be built with an Activity.
     */
    private Context context;
    /**
     * Each holds the most recently started task of its kind and is replaced on every new upload.
     */
    private FaceDetectorProcessor.Task_UploadDataMatch TaskUploadMatch=null;
    private FaceDetectorProcessor.Task_UploadDataTraining TaskUploadTraining=null;
    InputImage imgData;
    private Bitmap theImage;
    /**
     * Set on the detection callback thread and cleared from background threads, hence volatile;
     * while true, onSuccess schedules no upload.
     */
    public volatile boolean onProgress = false;
    /**
     * Filled by goToPNMDigi and passed as the "presenceBundleFR" extra.
     */
    Bundle presenceBundleFR;
    /**
     * Compared with "0" in StartProsesToServer, so it must not be null when a face is found.
     */
    private String stat;
    /**
     * Replaced by a new GpsTracker on every getLocation call.
     */
    private GpsTracker gpsTracker;

    /**
     * Lets the inner task classes pass the processor itself to CustomAlert_Class, because inside
     * them "this" is the task.
     */
    private FaceDetectorProcessor ad = this;
    public FaceDetectorProcessor(Context context, String stat) {
        super(context);
        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        ID_USER = spm.getAbsensiId();
        NamaKaryawan = spm.getMemberName();
        Username = spm.getUserName();
        NIK = spm.getEmployeeId();
        this.stat = stat;
        this.context = context;
        FaceDetectorOptions faceDetectorOptions = PreferenceUtils.getFaceDetectorOptions(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }).start();
        detector = FaceDetection.getClient(faceDetectorOptions);
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality argument 0. Base64.DEFAULT wraps the
     * output into lines of 76 characters. The result is sent under the JSON key "MD5Image".
     */
    private String getEncodedString(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,0,byteArrayOutputStream);
        byte[] array = byteArrayOutputStream.toByteArray();
        return android.util.Base64.encodeToString(array,android.util.Base64.DEFAULT);
    }

    /**
     * Stops the base pipeline first, then closes the ML Kit detector; the processor cannot detect
     * again after this.
     */
    @Override
    public void stop() {
        super.stop();
        detector.close();
    }

    /**
     * Relaunches LivePreviewActivity with the extra "stat" as the int 1.
     */
    public void StartTraining(){
        Intent i = new Intent(context, LivePreviewActivity.class);
        i.putExtra("stat",1);
        context.startActivity(i);
    }
    /**
     * Converts the frame's byte buffer to a bitmap before detection, so onSuccess has pixels to
     * upload; imageBitmap holds the most recently converted frame.
     */
    @Override
    protected Task<List<Face>> detectInImage(InputImage image) {
        FrameMetadata frameMetadata = new FrameMetadata(image.getWidth(), image.getHeight(), image.getRotationDegrees());
        imageBitmap = BitmapUtils.getBitmap(image.getByteBuffer(),frameMetadata);
        return detector.process(image);
    }

    /**
     * Written by detectInImage and read by onSuccess.
     */
    Bitmap imageBitmap;
    /**
     * Scales the longer side to maxSize and keeps the aspect ratio. With maxSize 300, 640x480
     * (ratio 1.333) becomes 300x225 and 480x640 (ratio 0.75) becomes 225x300. A square 500x500 has
     * ratio 1, takes the else branch and becomes 300x300. Smaller images are scaled up, so 200x100
     * becomes 300x150.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * An empty face list does nothing. Otherwise only the first face gets an overlay graphic and
     * may trigger an upload. The frame is resized and encoded before onProgress is checked.
     */
    @Override
    protected void onSuccess(
            @NonNull List<Face> faces,
            @NonNull GraphicOverlay graphicOverlay) {
        for (Face face : faces) {
            graphicOverlay.add(new FaceGraphic(graphicOverlay, face));
            //Convert to base64
            Bitmap image = getResizedBitmap(imageBitmap,300);
            String base64 = getEncodedString(image);
            //Send to server
            if (onProgress == false) {
                // Set synchronously, before the delayed post, so frames arriving during the 2
                // second wait skip the upload.
                onProgress = true;
                // Posting to the main looper runs StartProsesToServer on the UI thread, which is
                // where AsyncTask.execute must be called and where the tasks' dialogs are created.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // the screen may have been left during the wait; its dialogs can no longer show
                        if (!((Activity) context).isFinishing()) {
                            StartProsesToServer(base64);
                        }
                    }
                }, 2000);


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Thread.sleep(8000);
                        } catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
            // Only the first detected face is used
            break;
        }
    }
    /**
     * Packs the image as data1 and the identity as data2 to data5 (absence id, name, username,
     * NIK). Each task maps these to JSON keys. stat "0", in any letter case, picks matching; any
     * other value picks training.
     */
    private void StartProsesToServer(String Image) {
        SubmitClassUpdate sc = new SubmitClassUpdate();
        sc.setData1(Image);
        sc.setData2(ID_USER);
        sc.setData3(NamaKaryawan);
        sc.setData4(Username);
        sc.setData5(NIK);

        if(stat.equalsIgnoreCase("0")) {
            TaskUploadMatch = new Task_UploadDataMatch(sc);
            TaskUploadMatch.execute((Void) null);
        }else{
            TaskUploadTraining = new Task_UploadDataTraining(sc);
            TaskUploadTraining.execute((Void) null);
        }
    }

    /**
     * Only logs the error; onProgress is not touched, so a pending upload state stays as it was.
     */
    @Override
    protected void onFailure(@NonNull Exception e) {
        Log.e(TAG, "Face detection failed " + e);
    }

    /**
     * Uploads one face image to the "/uploadTraining" endpoint. The server answers with the number
     * of training images stored in TrainingData, and onPostExecute turns that count into the next
     * pose prompt or a completion message.
     */
    public class Task_UploadDataTraining extends AsyncTask<Void, Void, Boolean> {

        SubmitClassUpdate sc;
        private ProgressDialog dialog;
        private String message = "";
        private Boolean status =false;
        /**
         * These shadow the outer identity fields, so inside this task ID_USER and the others hold
         * values parsed from the server response.
         */
        private String UNIQ,ID_USER,NamaKaryawan,Username,NIK,AbsenID,message2;
        private String dataTraining;

        /**
         * The progress dialog cannot be cancelled by a touch or the back key, so it stays up until
         * onPostExecute dismisses it.
         */
        Task_UploadDataTraining(SubmitClassUpdate scl){

            dialog = new ProgressDialog(FaceDetectorProcessor.this.context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            sc=scl;

        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Simpan data wajah.");
            dialog.show();
        }

        /**
         * Sends a JSON object with absenId, NamaKaryawan, Username, NIK, a fresh random UUID as
         * UNIQ and the Base64 image as MD5Image. Only the first line of the response is parsed as
         * a JSON object. status becomes true only after all six response fields are read. Any
         * exception, including a missing key, leaves status false and puts the exception text in
         * message.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String TempUrl = "http://"+IP_URL+"/uploadTraining";
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(TempUrl);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("absenId", sc.getData2());
                postDataParams.put("NamaKaryawan", sc.getData3());
                postDataParams.put("Username", sc.getData4());
                postDataParams.put("NIK", sc.getData5());
                postDataParams.put("UNIQ", UUID.randomUUID().toString());
                postDataParams.put("MD5Image",sc.getData1());

                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(postDataParams.toString());
                wr.flush();
                wr.close();

                // A non-200 reply is read from the error stream, so the server's error body is
                // parsed the same way rather than getInputStream throwing.
                InputStream responseStream =
                        httpURLConnection.getResponseCode() == 200 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = responseStreamReader.readLine();
                responseStream.close();
                responseStreamReader.close();
                String result2 = line;
                message2 = result2;
                JSONObject jsonObject = new JSONObject(result2);

                ID_USER = jsonObject.getString("absenId");
                NamaKaryawan = jsonObject.getString("NamaKaryawan");
                Username = jsonObject.getString("Username");
                NIK = jsonObject.getString("NIK");
                UNIQ= jsonObject.getString("UNIQ");
                dataTraining = jsonObject.getString("TrainingData");
                status = true;
                httpURLConnection.disconnect();


            }
            catch (Exception abc){
                message =abc.getMessage();
                Log.e(TAG, "Training upload failed", abc);
            }
            finally {
                // Runs after both success and failure, so the connection is released even when
                // parsing throws.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return status;

        }

        /**
         * The alert is chosen from dataTraining, not from the success flag. dataTraining is null
         * whenever the request or parsing failed before TrainingData was read. Otherwise it must
         * be a decimal integer, because Integer.parseInt throws on anything else.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if(dataTraining == null){
                CustomAlert_Class cdd=new CustomAlert_Class((Activity)context,ad,"Gagal menyimpan data wajah.");
                cdd.show();
            }else if(Integer.parseInt(dataTraining)>=4){
                CustomAlert_Class cdd=new CustomAlert_Class((Activity)context,ad,"Data wajah kamu telah tersimpan lengkap.");
                cdd.show();
            }else {
                message="Tambah data Training lagi";
                String statuss;
                if(dataTraining.equalsIgnoreCase("0")){
                    statuss = "         Wajah kamu telah tersimpan."+"\n"+" sekarang tambah kembali data wajah "+"\n"+"           Silahkan menghadap kanan";
                }else if(dataTraining.equalsIgnoreCase("1")){
                    statuss = "         Wajah kamu telah tersimpan."+"\n"+" sekarang tambah kembali data wajah "+"\n"+"           Silahkan menghadap kiri";
                }else if(dataTraining.equalsIgnoreCase("2")){
                    statuss = "         Wajah kamu telah tersimpan."+"\n"+" sekarang tambah kembali data wajah "+"\n"+"           Silahkan menghadap bawah";
                }else{
                    statuss = "         Wajah kamu telah tersimpan."+"\n"+" sekarang tambah kembali data wajah "+"\n"+"           Silahkan menghadap depan";
                }
                CustomAlert_Class cdd=new CustomAlert_Class((Activity) context,ad,statuss);
                cdd.show();
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Uploads one face image to the "/upload2" endpoint for matching. It reads the server's
     * verdict from _validity and the distance from _distance. onPostExecute then shows a result or
     * opens the attendance screen.
     */
    public class Task_UploadDataMatch extends AsyncTask<Void, Void, Boolean> {

        SubmitClassUpdate sc;
        private ProgressDialog dialog;
        private CustomProgressDialogClass customProgressDialogClass;
        private String message = "";
        private Boolean status =false;
        /**
         * status2 holds the server's "status" code; the identity fields shadow the outer ones and
         * hold response values.
         */
        private String status2,UNIQ,ID_USER,NamaKaryawan,Username,NIK,AbsenID,message2;

        /**
         * onPreExecute replaces the custom progress dialog built here with a freshly configured
         * one.
         */
        Task_UploadDataMatch(SubmitClassUpdate scl){
            sc=scl;
            dialog = new ProgressDialog(FaceDetectorProcessor.this.context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            customProgressDialogClass = new CustomProgressDialogClass((Activity)context,"Memproses pengenalan wajah..");
        }

        /**
         * Builds a string of 0 to 29 characters, each with a code from 32 to 127 because
         * nextInt(96) is 0 to 95; an empty result is possible.
         */
        public String random() {

            Random random = new Random();
            StringBuilder builder = new StringBuilder();
            int length = random.nextInt(30);

            for(int i = 0; i < length; ++i) {
                builder.append((char)(random.nextInt(96) + 32));
            }

            return builder.toString();

        }

        /**
         * Returns "latitude,longitude" from a new GpsTracker, or "0" when it reports that no
         * location is available. It is called from onPostExecute, so it runs on the main thread.
         */
        private String getLocation(){

            String sendcoor;

            FaceDetectorProcessor.this.gpsTracker=new GpsTracker(FaceDetectorProcessor.this.context);
            if (FaceDetectorProcessor.this.gpsTracker.canGetLocation()) {
                sendcoor = gpsTracker.getLatitude()+","+gpsTracker.getLongitude();

            }else{
                sendcoor="0";
            }

            return sendcoor;

        }

        /**
         * Makes the custom dialog wrap its content with a transparent window background, and
         * blocks cancelling so it stays up during the request.
         */
        @Override
        protected void onPreExecute() {
            customProgressDialogClass = new CustomProgressDialogClass((Activity) FaceDetectorProcessor.this.context, "Memproses pengenalan wajah..");
            customProgressDialogClass.setCancelable(false);
            customProgressDialogClass.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(customProgressDialogClass.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            customProgressDialogClass.getWindow().setAttributes(lp);
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            customProgressDialogClass.getWindow().setBackgroundDrawable(d);
            customProgressDialogClass.show();
        }

        /**
         * Same request body as the training task, but the reply's first line has every "[" and "]"
         * removed before parsing. A one-element array such as [{"status":"1",...}] becomes a plain
         * object this way, and brackets inside values are removed too. Boolean.parseBoolean
         * returns true only for "true" in any letter case.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String TempUrl = "http://"+IP_URL+"/upload2";
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(TempUrl);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("absenId", sc.getData2());
                postDataParams.put("NamaKaryawan", sc.getData3());
                postDataParams.put("Username", sc.getData4());
                postDataParams.put("NIK", sc.getData5());
                postDataParams.put("UNIQ", UUID.randomUUID().toString());
                postDataParams.put("MD5Image",sc.getData1());

                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                wr.writeBytes(postDataParams.toString());
                wr.flush();
                wr.close();

                InputStream responseStream =
                        httpURLConnection.getResponseCode() == 200 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = responseStreamReader.readLine();
                responseStream.close();
                responseStreamReader.close();
                String result2 = line;
                message2 = result2;
                result2 = result2.replace("[","");
                result2 = result2.replace("]","");
                JSONObject jsonObject = new JSONObject(result2);

                // status2 and status are assigned before the identity fields. If a later key is
                // missing, the verdict is already set while the fields after it stay null.
                status2 = jsonObject.getString("status");
                message = jsonObject.getString("_distance");
                status = Boolean.parseBoolean(jsonObject.getString("_validity"));
                ID_USER = jsonObject.getString("absenId");
                NamaKaryawan = jsonObject.getString("NamaKaryawan");
                Username = jsonObject.getString("Username");
                NIK = jsonObject.getString("NIK");
                UNIQ= jsonObject.getString("UNIQ");
                httpURLConnection.disconnect();


            }
            catch (Exception abc){
                // On any exception, status2 stays null unless it was already parsed, and message
                // holds the exception text instead of the distance.
                message =abc.getMessage();
            }
            finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return status;

        }

        /**
         * There are four outcomes. A null status2 shows a "Failed" toast with the location; the
         * code "41" shows CustomDialogClass; otherwise a true status opens the attendance screen
         * and a false one shows CustomDialogFailedClass. Within this code, onProgress is cleared
         * only in the null-status and success branches.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // Guarded and wrapped in try, so dismissal problems cannot stop the result
                // handling below.
                if (customProgressDialogClass != null && customProgressDialogClass.isShowing()) {
                    customProgressDialogClass.dismiss();
                }
            }catch (Exception e){

            }

            String statuss = "";
            if (status2==null){
                statuss = "Username = "+ID_USER+"\n";
                statuss += "Status = "+"Failed(Server on maintenance"+"\n";
                statuss += "Lat,Lng = "+getLocation()+"\n";
                Toast.makeText(context, statuss, Toast.LENGTH_LONG).show();

                // Clears onProgress only after 8 seconds, so frames detected during that time
                // still start no new upload.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Thread.sleep(8000);
                            onProgress = false;
                        } catch (InterruptedException e){
                            e.printStackTrace();
                        } catch (Exception e) {

                        }
                    }
                }).start();
            }else if (status2.equals("41")){
                CustomDialogClass cdd=new CustomDialogClass((Activity) context);
                cdd.show();
            }else {
                if (status == true) {
                    statuss = "Username = "+ID_USER+"\n";
                    statuss += "Status = "+"Success"+"\n";
                    statuss += "Lat,Lng = "+getLocation()+"\n";
                    // The same 8 second hold as above applies after a successful match, before
                    // another upload can start.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Thread.sleep(8000);
                                onProgress = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    goToPNMDigi();

                } else {
                    try {
                        CustomDialogFailedClass cdd=new CustomDialogFailedClass((Activity) context);
                        cdd.show();
                    } catch (Exception e){

                    }
                }
            }

        }
        /**
         * Every bundle value is a String, so status travels as "true" or "false". After starting
         * AbsenceFaceRecogActivity, it finishes the activity held in
         * LivePreviewActivity.closeActivity, which must be set by then.
         */
        private void goToPNMDigi() {
            presenceBundleFR = new Bundle();
            presenceBundleFR.putString("status", String.valueOf(status));
            presenceBundleFR.putString("_distance", message);
            presenceBundleFR.putString("absenId", ID_USER);
            presenceBundleFR.putString("NamaKaryawan", NamaKaryawan);
            presenceBundleFR.putString("Username",Username);
            presenceBundleFR.putString("NIK",NIK);
            presenceBundleFR.putString("UNIQ",UNIQ);

            Intent intent = new Intent(context, AbsenceFaceRecogActivity.class);
            intent.putExtra("presenceBundleFR", presenceBundleFR);
            context.startActivity(intent);
            LivePreviewActivity.closeActivity.finish();
        }

        @Override
        protected void onCancelled() {

        }
    }

}
