/*
 * Opens the authenticator from the dashboard's more menu and adds an account by name and Base32
 * key. It checks the code the list shows against a six-digit, 30-second, HMAC-SHA1 time-based code
 * computed here from the same key. A key outside the Base32 alphabet must be refused with an error
 * on the key field, and nothing may be stored.
 */
package com.seldara.digi.member.ui.member_2fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreference2fe;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.webview_modul.WebModuleTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The location shadow answers the dashboard's location requests with the position set in
 * authenticator().
 */
@Config(shadows = ShadowLocationServices.class)
public class TwoFactorTest extends AppTestBase {
    /** The RFC 6238 test key: Base32 of the ASCII "12345678901234567890". */
    private static final String KEY = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    /** RFC 6238 (HMAC-SHA1, six digits) over the key's raw bytes for one 30-second step. */
    private static String code(long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("12345678901234567890".getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        // The counter is the step written as an 8-byte big-endian number, ByteBuffer's default
        // order.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        // Dynamic truncation: the low four bits of the last byte choose where four bytes are read.
        // For example, a last byte of 0x5a gives offset 10, so bytes 10 to 13 are read. SHA-1
        // gives 20 bytes and the offset is at most 15, so o + 3 stays in range.
        int o = h[h.length - 1] & 0xf;
        // The top bit is masked off, so the number is a non-negative 31-bit value before the
        // modulo.
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // Left-padded to six digits, so 123 becomes "000123".
        return String.format("%06d", bin % 1_000_000);
    }

    private static Main2FE authenticator() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        sim(LoginTest.BUDI_SIM);
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
        WebModuleTest.moreMenu().findViewById(R.id.more_2fa).performClick();
        return nextScreen();
    }

    private static void add(Main2FE screen, String name, String key) {
        ((EditText) screen.findViewById(R.id.input_nama_2fe)).setText(name);
        ((EditText) screen.findViewById(R.id.input_token_2fe)).setText(key);
        screen.findViewById(R.id.btn_tambah_2fe).performClick();
    }

    @Test
    public void accountAddedByItsKeyShowsThatKeysCurrentCode() throws Exception {
        Main2FE screen = authenticator();
        // Steps are read before and after the add, because a 30-second boundary may pass in
        // between. The set then holds every code that could be current when the screen computed
        // its code.
        long stepBefore = System.currentTimeMillis() / 30_000;
        // A lower-case key: the screen must accept Base32 in either case.
        add(screen, "Email kantor", KEY.toLowerCase());
        long stepAfter = System.currentTimeMillis() / 30_000;

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Measuring and laying out make the RecyclerView bind its rows, so their texts exist for
        // visibleTexts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        Set<String> current = new HashSet<>();
        for (long step = stepBefore; step <= stepAfter; step++) {
            current.add(code(step));
        }
        assertTrue(visibleTexts(screen).contains("Email kantor"));
        assertTrue(visibleTexts(screen) + " / " + current, visibleTexts(screen).stream().anyMatch(current::contains));
    }

    @Test
    public void keyThatIsNotBase32IsRefused() {
        Main2FE screen = authenticator();
        // The hyphen and the digits 1, 8, 9 and 0 all fall outside Base32's A to Z and 2 to 7.
        add(screen, "Bank", "KEY-1890");
        assertEquals("Kode rahasia tidak valid !", ((EditText) screen.findViewById(R.id.input_token_2fe)).getError().toString());
        assertTrue(new SharedPreference2fe(screen).getDataArray().isEmpty());
    }
}
