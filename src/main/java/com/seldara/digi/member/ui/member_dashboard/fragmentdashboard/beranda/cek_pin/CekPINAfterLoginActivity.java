package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin;

import android.content.Intent;

import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.apiManager.CheckStatusPINExpAfterLoginKaryawan;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.apiManager.GetStatusPINAfterLoginKaryawan;
import com.seldara.digi.member.ui.member_login.step2.LoginPINActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

/**
 * The PIN gate of a stored session: the same screen as CekPINMNVLoginActivity, checked through
 * the non-MNV managers. A PIN confirmed less than an hour ago goes on to the quick menu, an older
 * one to the PIN re-entry.
 */
public class CekPINAfterLoginActivity extends CekPINMNVLoginActivity {

    @Override
    public void getStatusPIN() {
        new GetStatusPINAfterLoginKaryawan(this, "/members/check_pin").call();
    }

    @Override
    public void checkPINExp() {
        new CheckStatusPINExpAfterLoginKaryawan(this, "/members/check_pin_age").call();
    }

    public void pinOrQuick() {
        Class<?> next = HomeFragment.isFresh(sharedPrefMgr.getExp_pin(), 60) ? QuickMenuActivity.class : LoginPINActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
