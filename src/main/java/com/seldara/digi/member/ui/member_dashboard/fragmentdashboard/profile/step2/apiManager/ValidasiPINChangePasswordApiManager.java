package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import com.seldara.digi.member.model.RCPassword;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordPINActivity;

/**
 * Final save of a password change confirmed by PIN. Runs after CheckPINKaryawanChangePasswordApiManager
 * has accepted the PIN: sends the new password (encrypted), the stored old password and the PIN to
 * "api-members/members/changingpassword/v2", the same save as the OTP path with the PIN in place of
 * the OTP. On success the member is logged out to sign in again with the new password.
 */
public class ValidasiPINChangePasswordApiManager extends ValidasiChangePasswordApiManagerBase {

    ChangePasswordPINActivity activity;

    public ValidasiPINChangePasswordApiManager(ChangePasswordPINActivity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    protected RCPassword buildRequest() throws Exception {
        RCPassword request = newRequest(activity.password, activity.oldPassword, activity.sharedPrefMgr, activity.no_hp);
        // No OTP on this path: the PIN just checked stands in for it.
        request.setOtp("");
        request.setIpaddress(activity.ipaddress == null ? "" : activity.ipaddress);
        request.setPin(activity.str_pin_input);
        return request;
    }

    @Override
    protected void doSilentLogout() {
        activity.doSilentLogout();
    }
}
