/*
 * Fetches a police access token for the signed-in employee and, when that succeeds, uses it to
 * reload the member profile into shared preferences. call() shows the progress bar and sends an
 * AccessToken request built from the url given to the constructor plus the employee id and SIM
 * card id from the activity's preferences. doProcessIfCallSuccess reads the returned police token
 * and starts the inner FindDashboardApiManager, whose client is built with that token. The inner
 * manager fetches the member and stores phone, email, time zone and a profile sync timestamp.
 * Failure branches close the progress bar, but only the token step shows toasts; the profile step
 * fails silently.
 */
package com.seldara.digi.member.ui.member_dashboard.bottomnav.apiManager;

import android.content.Context;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenFindDashboardApiManager extends BaseManager implements ApiManager {

    Context context;
    Retrofit retrofit;
    BottomActivity activity;
    MemberAPI memberAPI;
    String url;

    /**
     * The url is kept unchanged and sent as the token request's url; the token call uses the
     * shared client from ApiDigiClientPoliceHelper, built without any token, unlike the inner
     * manager's client.
     */
    public ReqAccessTokenFindDashboardApiManager(BottomActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = this.retrofit.create(MemberAPI.class);
        this.url  = url;
    }

    @Override
    public void call() {
        try {
            // The bar is shown before the request, so each exit path below must close it; the
            // success path leaves that to doProcessIfCallSuccess.
            showProgressBar();
            String avc = activity.sharedPrefMgr.getEmployeeId();
            AccessToken accessToken = new AccessToken();

            accessToken.setUrl(url);
            accessToken.setUserName(avc);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // enqueue is asynchronous: call() returns at once and the outcome arrives later in one
            // of the two callbacks.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // Retrofit leaves the body null for a non-2xx HTTP response, so a server error
                    // lands here with the generic network toast.
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    }else if(responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    }else{
                        closeProgressBar();
                        // A null or empty server message falls back to the generic network text,
                        // so the user never sees a blank toast.
                        if(responseAPI.getMessage() == null || "".equals(responseAPI.getMessage())){
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        }else{
                            String errormessage = responseAPI.getMessage();
                            Toast.makeText(activity, errormessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // Only a synchronous exception while building or enqueuing the request reaches this
            // catch; callback errors are handled above.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Unchecked cast; it holds because the token call is typed ResponseAPI<AccessToken>.
        AccessToken tokenaccess = (AccessToken) responseAPI.getContent();

        if (tokenaccess != null) {

            // The token is passed on as returned, even if null, and becomes the credential for the
            // profile client.
            String tokenAccess = tokenaccess.getPolice_access_token();
            // Closed before the chained call because FindDashboardApiManager.call() shows its own
            // progress bar.
            closeProgressBar();
            FindDashboardApiManager findDashboardApiManager = new FindDashboardApiManager(activity , tokenAccess);
            findDashboardApiManager.call();

        }else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of the chain: it reads the employee and SIM ids from the outer activity's
     * preferences but writes profile data through its own SharedPreferenceManager.
     */
    private class FindDashboardApiManager extends BaseManager implements ApiManager {

        String TAG = "SignUpActivity";
        Context context;
        Retrofit retrofit;
        BottomActivity activity;
        MemberAPI memberAPI;
        SharedPreferenceManager sharedPrefMgr;

        public FindDashboardApiManager(BottomActivity activity, String tokenAccess) {
            super(activity);
            this.activity = activity;
            this.context = activity.getApplicationContext();
            // A new client is built for each token, so the find request carries the token from the
            // first step.
            this.retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            this.memberAPI = this.retrofit.create(MemberAPI.class);

            this.sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {
            try {
                String avc = activity.sharedPrefMgr.getEmployeeId();

                showProgressBar();
                // The employee id is passed in both the first and third positions, with a literal
                // "-" between them and the SIM card id last.
                memberAPI.findV2(avc, "-", avc, activity.sharedPrefMgr.getSimcardId()).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> responseAPI = response.body();

                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                Member member = response.body().getContent();
                                // A successful status with no member closes the bar and leaves
                                // every stored preference untouched.
                                if (member == null) {
                                    closeProgressBar();
                                    return;
                                }

                                String avc = sharedPrefMgr.getAvc();
                                sharedPrefMgr.setAvc(avc);
                                sharedPrefMgr.setNoHp(member.getNoHp());
                                sharedPrefMgr.setEmail(member.getEmail());
                                sharedPrefMgr.setTimeZone(member.getTimeZone());
                                // The pattern is day-month-year then 24-hour time, formatted in
                                // the device default time zone, not in the member's time zone
                                // stored above.
                                DateFormat jam_sync = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                String jam_sync_api1 = jam_sync.format(new Date());

                                // Written to the activity's timer preferences to record when the
                                // profile was last synced.
                                activity.preferenceTimerApi1.setSycnProfileTimer(jam_sync_api1);
                                closeProgressBar();
                            } else {
                                // A business failure, null body or transport failure here only
                                // closes the bar, with no message to the user.
                                closeProgressBar();
                            }
                        } else {
                            closeProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        closeProgressBar();
                    }
                });

            } catch (Exception e) {
                closeProgressBar();
            }
        }
    }
}
