package com.seldara.digi.member.ui.member_monit.transaksi;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.seldara.digi.member.ui.member_monit.transaksi.top_up.TopUpMonitFragment;
import com.seldara.digi.member.ui.member_monit.transaksi.withdraw.WithdrawMonitFragment;

/**
 * Pages of TrxTopUpWithdrawActivity, in the order of the tabs of its layout: page 0 is the
 * top-up (TopUpMonitFragment), page 1 the withdraw (WithdrawMonitFragment). The page count is
 * the number of tabs the screen has, so pager and tabs stay the same length.
 */
public class PagerAdapterTopUpWithdraw extends FragmentStatePagerAdapter {

    private final int mNumOfTabs;

    public PagerAdapterTopUpWithdraw(FragmentManager fm, int numOfTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new WithdrawMonitFragment();
        }
        return new TopUpMonitFragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
