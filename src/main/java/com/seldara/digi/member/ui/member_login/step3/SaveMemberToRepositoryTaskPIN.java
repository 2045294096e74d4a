/*
 * Finishes a PIN login by saving the returned Member through MemberRepository on a background
 * thread, recording any exception in saveFailed. In onPostExecute, a failure shows an error toast.
 * Otherwise the member's fields are copied into shared preferences, PINLoading is launched as the
 * root of a fresh task, and the login activity is finished. Preferences are written before
 * navigation, so PINLoading and later screens find them filled.
 */
package com.seldara.digi.member.ui.member_login.step3;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;

public class SaveMemberToRepositoryTaskPIN extends AsyncTask<Void, Void, Void> {
    LoginDenganPINActivity activity;
    Member returnMember;
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Defaults to false and is set true only in the catch, so a save that returns normally counts
     * as success.
     */
    private boolean saveFailed;
    public SaveMemberToRepositoryTaskPIN(LoginDenganPINActivity activity, Member returnMember) {
        this.returnMember = returnMember;
        this.activity = activity;
        sharedPrefMgr = new SharedPreferenceManager(activity);
    }
    @Override
    protected Void doInBackground(Void... voids) {
        MemberRepository memberRepository = new MemberRepository(activity);
        try {
            memberRepository.createMember(returnMember);
        }catch (Exception e){
            saveFailed = true;
            // String.valueOf turns a null exception message into the text "null", and the
            // throwable is still logged at debug level.
            Log.d("DBREPOSITORY", String.valueOf(e.getMessage()), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (saveFailed) {
            Toast.makeText(activity, "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!", Toast.LENGTH_SHORT).show();
            return;
        }
        updateSharedPreference();
    }

    /**
     * Unlike the OTP variant, this path navigates directly instead of sending a PIN status
     * request.
     */
    private void startBottomNavActivity(){
        Intent bottomNavActIntent = new Intent(activity, PINLoading.class);
        // NEW_TASK with CLEAR_TASK discards the login screens, so PINLoading becomes the task
        // root.
        bottomNavActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(bottomNavActIntent);
        // Finishes the login activity that was passed in, not this task, which is not an activity.
        activity.finish();
    }

    /**
     * setAvc and seturlgokil receive fixed values, not member data, and navigation is the last
     * step.
     */
    private void updateSharedPreference(){
        sharedPrefMgr.setUserName(returnMember.getUserName());
        sharedPrefMgr.setPassword(returnMember.getPassword());
        sharedPrefMgr.setEmployeeId(returnMember.getNik());
        sharedPrefMgr.setWalletId(returnMember.getWalletId());
        sharedPrefMgr.setEntityName(returnMember.getEntityName());
        sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
        sharedPrefMgr.setNoHp(returnMember.getNoHp());
        sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
        sharedPrefMgr.setEmail(returnMember.getEmail());
        sharedPrefMgr.setTimeZone(returnMember.getTimeZone());
        sharedPrefMgr.setAvc("lautaro");
        sharedPrefMgr.seturlgokil("");
        sharedPrefMgr.setSimcardId(returnMember.getSimcardId());
        startBottomNavActivity();
    }
}
