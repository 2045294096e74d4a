package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import com.seldara.digi.member.model.RCPassword;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordOtpActivity;

/**
 * Final save of a password change confirmed by SMS OTP. Runs after CheckOtpChangePasswordApiManager
 * has accepted the code: sends the new password (encrypted), the stored old password, the OTP and
 * its IP address to "api-members/members/changingpassword/v2". On success the member is logged out
 * to sign in again with the new password.
 */
public class ValidasiChangePasswordApiManager extends ValidasiChangePasswordApiManagerBase {

    ChangePasswordOtpActivity activity;

    public ValidasiChangePasswordApiManager(ChangePasswordOtpActivity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    protected RCPassword buildRequest() throws Exception {
        RCPassword request = newRequest(activity.password, activity.oldPassword, activity.sharedPrefMgr, activity.no_hp);
        request.setOtp(activity.otpEntriedByUser);
        request.setIpaddress(activity.ipaddress);
        request.setPin("");
        return request;
    }

    @Override
    protected void doSilentLogout() {
        activity.doSilentLogout();
    }
}
