/*
 * Static helpers with no shared state, mostly turning server or user text into display or request
 * form. The phone-number methods strip dashes and spaces, then rewrite a leading "62", "+62", "0"
 * or bare "8" into the form each method targets. The date methods cut fixed character positions
 * from "yyyy-MM-dd HH:mm:ss" text and swap the month number for a short name. Other helpers format
 * card numbers and amounts, compute a six-digit time-based one-time password, log Firebase
 * Analytics events, check runtime permissions and connectivity, and build OkHttp GET requests.
 */
package com.seldara.digi.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.Request;

import org.apache.commons.codec.binary.Base32;

public class Formatter {
    /**
     * Inserts a space after each group of four characters. The (?!$) lookahead skips a group that
     * ends the string, so no trailing space appears: "1234567812345678" gives "1234 5678 1234
     * 5678" and "123456" gives "1234 56". Null input returns null.
     */
    public static String formatCard(String str) {

        return str != null
                ? str.replaceAll(".{4}(?!$)", "$0 ")
                : null;
    }


    /**
     * Parses with Double.parseDouble, so null throws NullPointerException and non-numeric text
     * throws NumberFormatException. The pattern groups thousands with '.' and keeps at most three
     * fraction digits, with no fixed decimals: "1500000" gives "1.500.000". The decimal separator
     * still comes from the default locale.
     */
    public static String currencyFormat(String amount) {

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator('.');
        DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);
        return formatter.format(Double.parseDouble(amount));
    }

    /**
     * Computes a six-digit time-based one-time password from a Base32 secret. The same key within
     * the same 30-second window gives the same code, so the result matches any other holder of the
     * key whose clock falls in that window.
     */
    public static String generateTOTPMain(String keyString) throws Exception {
        // Counts whole 30-second steps since the Unix epoch; at 95 seconds past the epoch the
        // index is 3, so the code changes every 30 seconds.
        long timeIndex = System.currentTimeMillis() / 1000 / 30;

        // Upper-casing first lets a lower-case secret decode the same as its upper-case form.
        byte[] secret = new Base32().decode(keyString.toUpperCase(Locale.US));

        ByteBuffer bb = ByteBuffer.allocate(8);
        // The step count goes in as 8 big-endian bytes, the byte order a fresh ByteBuffer uses.
        bb.putLong(timeIndex);
        byte[] text = bb.array();

        byte[] keyBytes = secret;
        String algorithm = "HmacSHA1";
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(keyBytes, "RAW"));
        byte[] hash = mac.doFinal(text);

        // HmacSHA1 yields 20 bytes; the low four bits of the last byte pick an offset from 0 to
        // 15, so offset + 3 always stays inside the array.
        int offset = hash[hash.length - 1] & 0xf;
        // Reads four bytes from the offset as a big-endian int and masks the top bit so the value
        // is non-negative, then keeps the last six decimal digits.
        int truncatedHash = ((hash[offset] & 0x7f) << 24
                | (hash[offset + 1] & 0xff) << 16
                | (hash[offset + 2] & 0xff) << 8
                | (hash[offset + 3] & 0xff)) % 1000000;

        int pinLength = 6;
        // Pads with leading zeros to six digits, so a value of 4213 becomes "004213".
        return String.format("%0" + pinLength + "d", truncatedHash);
    }

    /**
     * Enables analytics collection on every call, then logs an event named by clicView with one
     * parameter whose key is namaMenu and whose value is ConstantString.version_apps. Returns
     * namaMenu unchanged.
     */
    public static String firebaseLog(Context context, String namaMenu, String clicView){

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        String newVersionAPK = ConstantString.version_apps ;
        Bundle bundle = new Bundle();
        bundle.putString(namaMenu, newVersionAPK);
        firebaseAnalytics.logEvent(clicView, bundle);

        return namaMenu;
    }

    /**
     * Starts from the default locale's currency format, then swaps in symbols with "Rp. " as the
     * currency sign and '.' for grouping. The fraction digits and the rest of the pattern stay as
     * that locale sets them. Double.valueOf throws on null or non-numeric text.
     */
    public static String toRupiah(String amount) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("Rp. ");
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat.format(Double.valueOf(amount));

    }

    /**
     * Splits on '-' and returns the first three parts in reverse order, so "yyyy-MM-dd" text comes
     * back as "dd-MM-yyyy". Fewer than three parts throws ArrayIndexOutOfBoundsException; any
     * parts after the third are dropped.
     */
    public static String toDateLocal(String dateStrApi) {

        String[] arraydate = dateStrApi.split("-");
        return arraydate[2]+"-"+arraydate[1]+"-"+arraydate[0];
    }

    /**
     * Returns "-" for null or empty input; otherwise it returns a masked copy of the same length.
     */
    public static String maskMobile(String mobileNumber) {

        String maskMobileNumber = "-";
        if (mobileNumber != null && !"".equals(mobileNumber)) {
            // Short numbers keep only the first and last characters and star the rest: "12345"
            // gives "1***5". A single character "7" stays "7", because the star count is clamped
            // at zero and no last character is added.
            if (mobileNumber.length() <= 5) {

                maskMobileNumber = mobileNumber.charAt(0)
                        + "*".repeat(Math.max(0, mobileNumber.length() - 2))
                        + (mobileNumber.length() > 1 ? String.valueOf(mobileNumber.charAt(mobileNumber.length() - 1)) : "");

            } else {

                // Longer numbers keep two characters at each end: "08123456" gives "08****56".
                maskMobileNumber = mobileNumber.substring(0, 2)
                        + 
                        mobileNumber.substring(2, mobileNumber.length() - 2).replaceAll(".", "*")
                        + 
                        mobileNumber.substring(mobileNumber.length() - 2);

            }
        }

        return maskMobileNumber;
    }

    /**
     * Removes dashes and spaces, then drops the first matching prefix, tested in the order "0",
     * "62", "+62": "62812" and "+62812" both give "812". Any other text comes back as it is. Null
     * input throws NullPointerException.
     */
    public static String normalizeMsisdn(String msisdn) {
        // Check if user entered "0" at start and remove it to get a clean str
        msisdn = msisdn.replace("-", "");
        msisdn = msisdn.replace(" ", "");
        if (msisdn.startsWith("0")) {
            return msisdn.substring(1);
        } else if (msisdn.startsWith("62")) {
            return msisdn.substring(2);
        } else if (msisdn.startsWith("+62")) {
            return msisdn.substring(3);
        } else {
            return msisdn.trim();
        }
    }

    /**
     * Returns the digits after a leading "08" when 9 to 13 digits follow, else "". The ^ anchor
     * lets find() succeed at most once, at the start. The greedy group takes up to 13 digits and
     * ignores anything after them: "081234567890" gives "1234567890", while "0812345" gives ""
     * because only 5 digits follow.
     */
    public static String regexFormatNohp(String regnohppl){

        Pattern pattern = Pattern.compile("^08(?<nohp>\\d{9,13})");
        Matcher matcher = pattern.matcher(regnohppl);

        String nohpplnew = "";

        while (matcher.find()) {
            // Matcher.group with a group name exists only from API 26, so older devices read the
            // same group by its number instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                nohpplnew = (matcher.group("nohp"));
            } else {
                nohpplnew = matcher.group(1);
            }
        }

        return  nohpplnew;
    }

    /**
     * String.matches must cover the whole string, so the result is true only when there is at
     * least one character and each is a lower-case ASCII letter: "abc" is true, while "abC" and ""
     * are false. The checks below work the same way with other character classes.
     */
    public static boolean regexFormatPassword(String password){
        boolean match =  password.matches("^[a-z]+");
        return match;
    }

    /**
     * True only for one or more upper-case ASCII letters, such as "ABC".
     */
    public static boolean regexFormatPasswordHurufBesar(String password){
        boolean match =  password.matches("^[A-Z]+");
        return match;
    }


    /**
     * True only for one or more ASCII letters of either case; any digit or symbol makes it false.
     */
    public static boolean regexFormatPasswordHurufBesarDanKecil(String password){
        boolean match =  password.matches("^[a-zA-Z]+");
        return match;
    }

    /**
     * True only for one or more ASCII digits.
     */
    public static boolean regexFormatPasswordAngka(String password){
        boolean match =  password.matches("^[0-9]+");
        return match;
    }

    /**
     * Same test as regexFormatPasswordAngka: true only when the text is one or more ASCII digits,
     * so "0812" is true and "+62812" is false.
     */
    public static boolean regexFormatsymbol(String nohp){
        boolean match =  nohp.matches("^[0-9]+");
        return match;
    }

    /**
     * True only for a '+' followed by one or more digits: "+62812" is true, while "62812" and "+"
     * are false.
     */
    public static boolean regexFormatsymbolplus(String nohp){
        boolean match =  nohp.matches("^[+][0-9]+");
        return match;
    }

    /**
     * Cleans out dashes and spaces, then runs every prefix test on the cleaned text. Later tests
     * overwrite earlier results, so the longest matching run of zeros wins and each hit yields a
     * leading "0". "+62812", "000812" and "812" all give "0812". Six or more zeros keep the
     * surplus, so "000000812" gives "00812". Text that matches no test comes back cleaned but
     * otherwise unchanged.
     */
    public static String reFormatNoHP(String nohp){

        String result = nohp.replace("-", "");
        result = result.trim();
        result = result.replace(" ", "");
        nohp = result;

        /*format yang bisa*/
        if(nohp.startsWith("62")){
            result = "0" + nohp.substring(2).trim();
        }

        if(nohp.startsWith("+62")){
            result = "0" + nohp.substring(3).trim();
        }
        if(nohp.startsWith("0")){
            result = "0" + nohp.substring(1).trim();
        }
        if(nohp.startsWith("00")){
            result = "0" + nohp.substring(2).trim();
        }
        if(nohp.startsWith("000")){
            result = "0" + nohp.substring(3).trim();
        }
        if(nohp.startsWith("0000")){
            result = "0" + nohp.substring(4).trim();
        }
        if(nohp.startsWith("00000")){
            result = "0" + nohp.substring(5).trim();
        }
        if(nohp.startsWith("8")){
            result = "0" + nohp;
        }



        return result;
    }


    /**
     * Same overwrite cascade as reFormatNoHP, but the target is "+62" and only runs of up to two
     * zeros are stripped. "0812", "00812", "62812" and "812" all give "+62812", while "000812"
     * gives "+620812".
     */
    public static String reFormatNoHPRegis(String nohp){

        String result = nohp.replace("-", "");
        result = result.trim();
        result = result.replace(" ", "");
        nohp = result;

        /*format yang bisa*/
        if(nohp.startsWith("62")){
            result = "+62" + nohp.substring(2).trim();
        }

        if(nohp.startsWith("+62")){
            result = "+62" + nohp.substring(3).trim();
        }
        if(nohp.startsWith("0")){
            result = "+62" + nohp.substring(1).trim();
        }
        if(nohp.startsWith("00")){
            result = "+62" + nohp.substring(2).trim();
        }

        if(nohp.startsWith("8")){
            result = "+62" + nohp;
        }



        return result;
    }

    /**
     * Only "62" and "+62" become "0", so "+62812" gives "0812" and "0812" comes back unchanged.
     * Dashes and outer whitespace are removed, but inner spaces stay. Text starting with "+62"
     * does not start with "62", so at most one test matches.
     */
    public static String reNormalizeMsisdn(String nohp){

        String result = nohp.replace("-", "");
        result = result.trim();
        nohp = result;


        /*format yang bisa*/
        if(nohp.startsWith("62")){
            result = "0" + nohp.substring(2).trim();
        }

        if(nohp.startsWith("+62")){
            result = "0" + nohp.substring(3).trim();
        }


        return result;
    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, adds one hour and formats the result
     * back, so the date rolls over when needed: an input ending "23:30:00" moves to the next day
     * at "00:30:00". Any failure, null included, is caught and the input is returned unchanged.
     * Parsing stops after the seconds field, so trailing text such as ".0" is dropped from a
     * converted result.
     */
    public static String convertToWITA(String datetime) {
        String tmp_datetime = datetime;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(tmp_datetime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.HOUR_OF_DAY, 1);
            tmp_datetime = sdf.format(cal.getTime());


        } catch (Exception e) {
        }
        return tmp_datetime;
    }

    /**
     * Works like convertToWITA but adds two hours; unparsable input comes back unchanged.
     */
    public static String convertToWIT(String datetime) {
        String tmp_datetime = datetime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(tmp_datetime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.HOUR_OF_DAY, 2);
            tmp_datetime = sdf.format(cal.getTime());
        } catch (Exception e) {
        }
        return tmp_datetime;
    }

    /**
     * Only the exact, case-sensitive names "WITA" and "WIT" shift the time, by one and two hours;
     * a null or other zone returns the input as it is.
     */
    public static String formatTimeZone(String datetime, String zona) {
        String tmp_datetime = datetime;
        if (zona != null) {
            if ("WITA".equals(zona)) {
                tmp_datetime = convertToWITA(tmp_datetime);
            } else if ("WIT".equals(zona)) {
                tmp_datetime = convertToWIT(datetime);
            }
        }


        return tmp_datetime;
    }

    /**
     * Cuts fixed positions from "yyyy-MM-dd HH:mm:ss" text, so the separators are never checked,
     * and maps the month number to a short name. A month outside "01" to "12" passes through as
     * its digits. The result joins date and time with two spaces, so month "07" gives "dd-Jul-yyyy
     * HH:mm:ss".
     */
    public static String convertToDateTime(String tgl){

        String tahun =  tgl.substring(0,4);
        String bulan = tgl.substring(5,7);
        String tanggal = tgl.substring(8,10);
        // Takes the eight characters "HH:mm:ss" after the date, so the input needs at least 19
        // characters.
        String waktu = tgl.substring(11,19);

        if(bulan.equals("01")){
            bulan = "Jan";
        }else if(bulan.equals("02")){
            bulan = "Feb";
        }else if(bulan.equals("03")){
            bulan = "Mar";
        }else if(bulan.equals("04")){
            bulan = "Apr";
        }else if(bulan.equals("05")){
            bulan = "Mei";
        }else if(bulan.equals("06")){
            bulan = "Jun";
        }else if(bulan.equals("07")){
            bulan = "Jul";
        }else if(bulan.equals("08")){
            bulan = "Aug";
        }else if(bulan.equals("09")){
            bulan = "Sep";
        }else if(bulan.equals("10")){
            bulan = "Okt";
        }else if(bulan.equals("11")){
            bulan = "Nov";
        }else if(bulan.equals("12")){
            bulan = "Des";
        }
return   tanggal+"-"+bulan+"-"+tahun+"  "+waktu;
    }


    /**
     * Needs only the first 10 characters and returns "dd Mon yyyy", so month "12" gives "dd Des
     * yyyy". Shorter input throws StringIndexOutOfBoundsException.
     */
    public static String convertToDateOnly(String tgl){

        String tahun =  tgl.substring(0,4);
        String bulan = tgl.substring(5,7);
        String tanggal = tgl.substring(8,10);

        if(bulan.equals("01")){
            bulan = "Jan";
        }else if(bulan.equals("02")){
            bulan = "Feb";
        }else if(bulan.equals("03")){
            bulan = "Mar";
        }else if(bulan.equals("04")){
            bulan = "Apr";
        }else if(bulan.equals("05")){
            bulan = "Mei";
        }else if(bulan.equals("06")){
            bulan = "Jun";
        }else if(bulan.equals("07")){
            bulan = "Jul";
        }else if(bulan.equals("08")){
            bulan = "Aug";
        }else if(bulan.equals("09")){
            bulan = "Sep";
        }else if(bulan.equals("10")){
            bulan = "Okt";
        }else if(bulan.equals("11")){
            bulan = "Nov";
        }else if(bulan.equals("12")){
            bulan = "Des";
        }
        return   tanggal+" "+bulan+" "+tahun;
    }
    /**
     * Same body and result as convertToDateOnly.
     */
    public static String convertToDateOnly1(String tgl){

        String tahun =  tgl.substring(0,4);
        String bulan = tgl.substring(5,7);
        String tanggal = tgl.substring(8,10);

        if(bulan.equals("01")){
            bulan = "Jan";
        }else if(bulan.equals("02")){
            bulan = "Feb";
        }else if(bulan.equals("03")){
            bulan = "Mar";
        }else if(bulan.equals("04")){
            bulan = "Apr";
        }else if(bulan.equals("05")){
            bulan = "Mei";
        }else if(bulan.equals("06")){
            bulan = "Jun";
        }else if(bulan.equals("07")){
            bulan = "Jul";
        }else if(bulan.equals("08")){
            bulan = "Aug";
        }else if(bulan.equals("09")){
            bulan = "Sep";
        }else if(bulan.equals("10")){
            bulan = "Okt";
        }else if(bulan.equals("11")){
            bulan = "Nov";
        }else if(bulan.equals("12")){
            bulan = "Des";
        }
        return   tanggal+" "+bulan+" "+tahun;
    }

    /**
     * Returns characters 11 to 18, the "HH:mm:ss" part; input shorter than 19 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String convertToTimeOnly(String tgl){

        String tahun =  tgl.substring(0,4);
        String bulan = tgl.substring(5,7);
        String tanggal = tgl.substring(8,10);
        String waktu = tgl.substring(11,19);



        return  waktu;
    }
    /**
     * Same as convertToDateTime except that a single space separates date and time: "dd-Mon-yyyy
     * HH:mm:ss".
     */
    public static String convertToDateTimeMutasi(String tgl){

        String tahun =  tgl.substring(0,4);
        String bulan = tgl.substring(5,7);
        String tanggal = tgl.substring(8,10);
        String waktu = tgl.substring(11,19);

        if(bulan.equals("01")){
            bulan = "Jan";
        }else if(bulan.equals("02")){
            bulan = "Feb";
        }else if(bulan.equals("03")){
            bulan = "Mar";
        }else if(bulan.equals("04")){
            bulan = "Apr";
        }else if(bulan.equals("05")){
            bulan = "Mei";
        }else if(bulan.equals("06")){
            bulan = "Jun";
        }else if(bulan.equals("07")){
            bulan = "Jul";
        }else if(bulan.equals("08")){
            bulan = "Aug";
        }else if(bulan.equals("09")){
            bulan = "Sep";
        }else if(bulan.equals("10")){
            bulan = "Okt";
        }else if(bulan.equals("11")){
            bulan = "Nov";
        }else if(bulan.equals("12")){
            bulan = "Des";
        }
        return   tanggal+"-"+bulan+"-"+tahun+" "+waktu;
    }


    /**
     * Reads compact "yyyyMM" text of at least six characters: characters 2 to 3 give the two-digit
     * year and 4 to 5 give the month. The month name comes first and the result is upper-cased, so
     * month "05" gives "MEI" followed by the two year digits.
     */
    public static String convertToDateBlBrPLN(String tgl){


        String tahun =  tgl.substring(2,4);
        String bulan = tgl.substring(4,6);


        if(bulan.equals("01")){
            bulan = "Jan";
        }else if(bulan.equals("02")){
            bulan = "Feb";
        }else if(bulan.equals("03")){
            bulan = "Mar";
        }else if(bulan.equals("04")){
            bulan = "Apr";
        }else if(bulan.equals("05")){
            bulan = "Mei";
        }else if(bulan.equals("06")){
            bulan = "Jun";
        }else if(bulan.equals("07")){
            bulan = "Jul";
        }else if(bulan.equals("08")){
            bulan = "Aug";
        }else if(bulan.equals("09")){
            bulan = "Sep";
        }else if(bulan.equals("10")){
            bulan = "Okt";
        }else if(bulan.equals("11")){
            bulan = "Nov";
        }else if(bulan.equals("12")){
            bulan = "Des";
        }
        return   (bulan+tahun).toUpperCase();
    }

    /**
     * Keeps only the day, the month name and "HH:mm" (characters 11 to 15), dropping the year; the
     * result reads "dd Mon,  HH:mm", with two spaces after the comma. Input needs at least 16
     * characters.
     */
    public static String convertToDateTimeNotif(String tgl){

        String tahun =  tgl.substring(0,4);
        String bulan = tgl.substring(5,7);
        String tanggal = tgl.substring(8,10);
        String waktu = tgl.substring(11,16);

        if(bulan.equals("01")){
            bulan = "Jan";
        }else if(bulan.equals("02")){
            bulan = "Feb";
        }else if(bulan.equals("03")){
            bulan = "Mar";
        }else if(bulan.equals("04")){
            bulan = "Apr";
        }else if(bulan.equals("05")){
            bulan = "Mei";
        }else if(bulan.equals("06")){
            bulan = "Jun";
        }else if(bulan.equals("07")){
            bulan = "Jul";
        }else if(bulan.equals("08")){
            bulan = "Aug";
        }else if(bulan.equals("09")){
            bulan = "Sep";
        }else if(bulan.equals("10")){
            bulan = "Okt";
        }else if(bulan.equals("11")){
            bulan = "Nov";
        }else if(bulan.equals("12")){
            bulan = "Des";
        }
        return   tanggal+" "+bulan+",  "+waktu;
    }


    /**
     * Same overwrite cascade as reFormatNoHPRegis, with "62" as the target. "0812", "00812",
     * "+62812" and "812" all give "62812"; three or more zeros leave the extra ones, so "000812"
     * gives "620812".
     */
    public static String ReFormatNoHpTarikSaldo(String nohp){

        String result = nohp.replace("-", "");
        result = result.trim();
        result = result.replace(" ", "");
        nohp = result;

        /*format yang bisa*/
        if(nohp.startsWith("62")){
            result = "62" + nohp.substring(2).trim();
        }

        if(nohp.startsWith("+62")){
            result = "62" + nohp.substring(3).trim();
        }
        if(nohp.startsWith("0")){
            result = "62" + nohp.substring(1).trim();
        }
        if(nohp.startsWith("00")){
            result = "62" + nohp.substring(2).trim();
        }

        if(nohp.startsWith("8")){
            result = "62" + nohp;
        }



        return result;
    }

    public static String rumusHitungRadius(String Latitude,String Longitude){
        String getlatonomorfile = "";

        return getlatonomorfile;
    }

    /**
     * Returns false at the first permission not granted. A null context or a null array skips the
     * check and returns true, and so does an empty array.
     */
    public static boolean hasPermissions(Context context, String[] PERMISSIONS) {
        if (context != null && PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so the check is skipped and the method
     * returns true. Otherwise, when the permission is not granted, it either shows an explanation
     * dialog whose OK button only closes it, or asks for READ_CONTACTS with request code 1; the
     * answer arrives later in the Activity's onRequestPermissionsResult. Both paths return false
     * at once, so callers must check again after the user responds.
     */
    public static boolean hasPermissionsContact(Activity context) {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.READ_CONTACTS)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Read Contacts permission");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage("Please enable access to contacts.");
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}, 1);

            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * getActiveNetworkInfo is queried afresh for each of the three tests.
     */
    public static boolean checkInternetConnection(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }else{
            return false;
        }
    }

    public static InputStream getInputStreamFromURL(Context activity,String imageURL){
        try {
            // Use the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        return null;
    }

    /**
     * Builds a plain GET with no headers or body; nothing is sent until a caller executes it on an
     * OkHttp client. OkHttp's url(String) throws IllegalArgumentException for text that is not an
     * http or https URL.
     */
    public static Request ApiRequest(String url){
        Request request = new Request.Builder()
                .url(url )
                .get()
                .build();

        return request;
    }


    public static String reFormatNoHPMNV(String nomorhponline){
        String nomorhponlines = "";
        // Null or empty input returns "". Prefix tests use the cleaned input, so the longest zero
        // prefix decides: "00812" becomes "62812".
        if(nomorhponline != null && !"".equals(nomorhponline)){
            nomorhponlines = nomorhponline.replace("-", "");
            nomorhponlines = nomorhponlines.trim();
            nomorhponlines = nomorhponlines.replace(" ", "");
            nomorhponline = nomorhponlines;

            //62,+62,,0,00,000,0000,00000
            if(nomorhponline.startsWith("62")){
                nomorhponlines = "62" + nomorhponline.substring(2);
                nomorhponlines = nomorhponlines.trim();
            }
            if(nomorhponline.startsWith("+62")){
                nomorhponlines = "62" + nomorhponline.substring(3);
                nomorhponlines = nomorhponlines.trim();
            }
            if(nomorhponline.startsWith("0")){
                nomorhponlines = "62" + nomorhponline.substring(1);
                nomorhponlines = nomorhponlines.trim();
            }
            if(nomorhponline.startsWith("00")){
                nomorhponlines = "62" + nomorhponline.substring(2);
                nomorhponlines = nomorhponlines.trim();
            }
            if(nomorhponline.startsWith("000")){
                nomorhponlines = "62" + nomorhponline.substring(3);
                nomorhponlines = nomorhponlines.trim();
            }
            if(nomorhponline.startsWith("0000")){
                nomorhponlines = "62" + nomorhponline.substring(4);
                nomorhponlines = nomorhponlines.trim();
            }
            if(nomorhponline.startsWith("00000")){
                nomorhponlines = "62" + nomorhponline.substring(5);
                nomorhponlines = nomorhponlines.trim();
            }

            // A bare leading '8' gets "62" added in front; text that matches no test is returned
            // cleaned but otherwise unchanged.
            if(nomorhponline.startsWith("8")){
                nomorhponlines = "62" + nomorhponline;
            }
        }

        return nomorhponlines;
    }
}
