/*
 * Asks the user to enter their password again before an event presence is saved. initComponent
 * copies the eight values sent by EmsKonfirmasiEventActivity into fields. The button then runs
 * checkPassword and, only if it passes, simpanEvent, which posts those values to SimpanEventName.
 * The reply decides the next screen: EmsNotifEventBerhasil on success, or EmsNotifEventSelesai
 * with the server's message when status is false, and both replace this screen.
 * DoubleCheckedSecurity.doubleCheckSecurity runs on each start and resume.
 */
package com.seldara.digi.member.ui.member_ems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.EmsSimpanEvent;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmsQrPasswordActivity extends AppCompatActivity {
    Context context = this;

    Button verify_password_button;
    EditText verify_password_edittext;

    SharedPreferenceManager sharedPrefMgr;

    private String TAG = "TEST";
    /**
     * Copied from the intent extras in initComponent and sent unchanged in the save request.
     */
    String longitude, latitude, nik, event_id, absensiid, username, nama, no_hp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ems_verification_password_activity);

        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {

        sharedPrefMgr = new SharedPreferenceManager(this);

        // Extras are required. With none, bundle is null and the first getString throws during
        // onCreate.
        Bundle bundle = this.getIntent().getExtras();

        longitude = bundle.getString("longitude");

        latitude = bundle.getString("latitude");

        nik = bundle.getString("nik");

        event_id = bundle.getString("event_id");

        absensiid = bundle.getString("absensiid");
        username = bundle.getString("username");
        nama = bundle.getString("nama");
        no_hp = bundle.getString("no_hp");

        verify_password_edittext = findViewById(R.id.verify_password_edittext);

        verify_password_button = findViewById(R.id.verify_password_button);

        verify_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The button is disabled before the request so taps during the call cannot send it
                // twice. Every outcome of simpanEvent (response, failure or thrown exception)
                // enables it again.
                if (checkPassword() == true) {
                    verify_password_button.setEnabled(false);
                    simpanEvent();
                }

            }
        });
    }

    /**
     * Returns false with a toast for empty input or a mismatch. The input is trimmed, encrypted
     * with AESCrypt, stripped of newlines and compared with sharedPrefMgr.getPassword(), so the
     * stored value must be in that same encrypted form.
     */
    private boolean checkPassword() {
        // Tested before trimming, so input made only of spaces passes this check, is trimmed to an
        // empty string and is then checked like any other input.
        if (verify_password_edittext.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Input password terlebih dahulu", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringKata = verify_password_edittext.getText().toString().trim();
        try {
            stringKata = AESCrypt.encrypt(stringKata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hasilString = stringKata.replace("\n", "");
        if (!hasilString.equals(sharedPrefMgr.getPassword())) {
            Toast.makeText(getApplicationContext(), "Password yang anda input salah ..!!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds an EmsSimpanEvent from the fields and queues it. The result arrives later in the
     * callback, which also restores the button.
     */
    private void simpanEvent() {
        try {
            CommonAPI api = ApiDigiClient.buildClient(context).create(CommonAPI.class);

            EmsSimpanEvent emsSimpanEvent = new EmsSimpanEvent();



            emsSimpanEvent.setLongitude(longitude);

            emsSimpanEvent.setLatitude(latitude);

            emsSimpanEvent.setEmployeeid(nik);

            emsSimpanEvent.setIdEvent(event_id);

            emsSimpanEvent.setAbsensiid(absensiid);
            emsSimpanEvent.setUsername(username);
            emsSimpanEvent.setNama(nama);
            emsSimpanEvent.setNohandphone(no_hp);


            api.SimpanEventName(emsSimpanEvent).enqueue(new Callback<ResponseAPI<EmsSimpanEvent>>() {
                @Override
                public void onResponse(Call<ResponseAPI<EmsSimpanEvent>> call, Response<ResponseAPI<EmsSimpanEvent>> response) {
                    // Enabled again before the body is read, so the user can retry when nothing
                    // below acts, such as with a null body.
                    verify_password_button.setEnabled(true);
                    ResponseAPI<EmsSimpanEvent> data = response.body();

                    // A null body, or status true with null content, does nothing at all. Status
                    // true leads to the success screen, and status false leads to the rejection
                    // screen with the server's message.
                    if (data != null) {
                        if (data.isStatus() && data.getContent() != null) {
                            setNotifEventSukses();

                        } else if (!data.isStatus())
                            setNotifEventSelesai(data.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<EmsSimpanEvent>> call, Throwable t) {
                    //Failure
                    verify_password_button.setEnabled(true);
                    // Network and conversion failures end here. The button is usable again, and
                    // the message is logged and toasted with no screen change.
                    Log.d(TAG, String.valueOf(t.getMessage()));
                    String pesan = t.getMessage();
                    Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();

                }
            });

        } catch (Exception e) {
            // Catches errors thrown while building the client or queuing the call.
            verify_password_button.setEnabled(true);
            Log.d(TAG, e.getMessage());
            String pesan = e.getMessage();
            Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
        }


    }
    private void setNotifEventSukses() {
        startActivity(new Intent(EmsQrPasswordActivity.this, EmsNotifEventBerhasil.class));
        // Finishing removes the password screen, so back from the result does not return to it.
        finish();
    }

    /**
     * Passes the server's message, possibly null, as the message extra that EmsNotifEventSelesai
     * shows.
     */
    private void setNotifEventSelesai(String pesan) {
        Intent intent = new Intent(this, EmsNotifEventSelesai.class);
        intent.putExtra("message", pesan);
        startActivity(intent);
        finish();
    }
}
