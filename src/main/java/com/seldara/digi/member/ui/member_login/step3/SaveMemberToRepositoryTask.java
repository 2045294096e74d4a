/*
 * Finishes an OTP login by saving the returned Member through MemberRepository on a background
 * thread. In onPostExecute, on the main thread, a failed save shows an error toast and stops. A
 * successful save copies the member's fields into shared preferences and only then starts the
 * GetStatusPINKaryawanLogin request against "/members/check_pin". The memberSaved flag carries the
 * result from doInBackground to onPostExecute.
 */
package com.seldara.digi.member.ui.member_login.step3;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_login.step2.apiManager.GetStatusPINKaryawanLogin;

public class SaveMemberToRepositoryTask extends AsyncTask<Void, Void, Void> {
    LoginOtpActivity activity;
    Member returnMember;
    SharedPreferenceManager sharedPrefMgr;
    GetStatusPINKaryawanLogin statusPINKaryawanLogin;
    /**
     * Set only after createMember returns without throwing, so it stays false on any failure;
     * AsyncTask makes this write visible to onPostExecute.
     */
    private boolean memberSaved = false;
    public SaveMemberToRepositoryTask(LoginOtpActivity activity, Member returnMember) {
        this.returnMember = returnMember;
        this.activity = activity;
        sharedPrefMgr = new SharedPreferenceManager(activity);
        // Built on the caller's thread while the task is constructed, so the request object exists
        // before any background work runs.
        statusPINKaryawanLogin = new GetStatusPINKaryawanLogin(activity, "/members/check_pin");
    }
    @Override
    protected Void doInBackground(Void... voids) {
        // A new repository is created for each run, on the worker thread, so the database write
        // stays off the main thread.
        MemberRepository memberRepository = new MemberRepository(activity);
        try {
            memberRepository.createMember(returnMember);
            memberSaved = true;
        }catch (Exception e){
            Log.e("DBREPOSITORY", "createMember failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!memberSaved) {
            Toast.makeText(activity, "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!", Toast.LENGTH_SHORT).show();
            return;
        }
        updateSharedPreference();
    }

    /**
     * Despite its name, this only fires the PIN status request built in the constructor; this task
     * starts no activity itself.
     */
    private void startBottomNavActivity(){
        statusPINKaryawanLogin.call();
    }

    /**
     * Most values come from returnMember, but setAvc and seturlgokil receive fixed values. The PIN
     * status request starts only after every preference has been written.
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
