/*
 * Fragment base that holds back a rewarded-video prompt behind a countdown stored through SPUtils
 * under tip_look_ad. Each call to onGoToWatchTheMotivationalVideo either spends one unit of the
 * countdown or, once it has reached zero, shows the reward dialog. The button the user picks then
 * reloads the countdown. A listener registered with ObserverManager on attach sets the countdown
 * to 20 whenever it receives onDone.
 */
package com.zenviria.workshop.newui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.ad.ObserverManager;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.SPUtils;

public class WatchTheMotivationalVideoFragment extends WorkShopBaseFragment {

    private ObserverManager.OnObserverListener onObserverListener;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onObserverListener = new ObserverManager.OnObserverListener() {
            @Override
            public void onDone() {
                SPUtils.saveValue(Constants.SP_FILE_NAME, Constants.tip_look_ad, 20);
            }
        };
        ObserverManager.getInstance().registerObserver(onObserverListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverManager.getInstance().removeObserver(onObserverListener);
    }

    /**
     * 前往观看激励视频
     */
    protected boolean onGoToWatchTheMotivationalVideo() {
        // 如果已经是 VIP 用户,直接返回 false 不显示弹窗
        if (UserManager.getInstance().isVip()) {
            return false;
        }

        // 检测是否起动无广区间
        int tip_look_ad = SPUtils.getInt(Constants.SP_FILE_NAME, Constants.tip_look_ad, 22);
        LogUtils.Sming(" onGoToWatchTheMotivationalVideo " + tip_look_ad);
        // The method returns true only when the dialog is shown, and VIP users never touch the
        // counter. Example with no stored value: the default 22 is read, 21 is saved and false is
        // returned; the 23rd call reads 0 and moves on to the ad checks.
        if (tip_look_ad>0){

            SPUtils.saveValue(Constants.SP_FILE_NAME,  Constants.tip_look_ad, tip_look_ad-1);
            return false;
        }

        boolean canShowAd = AdInitUtils.isCanShowAd(MyApplication.instance.getChannel());

        if (!canShowAd) {
            // With ads unavailable, the countdown is set to 4, so the next four calls return early
            // and the fifth checks the channel again.
            SPUtils.saveValue(Constants.SP_FILE_NAME,  Constants.tip_look_ad, 4);
            return false;
        }



        DialogUtils.showRewardVideoDialog(getActivity(), null,getActivity().getString(R.string.wenzi_shibie_ad_tips2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting sets a longer pause (6) than declining (2) before the prompt
                        // can come back.
                        SPUtils.saveValue(Constants.SP_FILE_NAME, Constants.tip_look_ad, 6);
                        startActivity(new Intent(getActivity(), MediationRewardActivity.class));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtils.saveValue(Constants.SP_FILE_NAME, Constants.tip_look_ad, 2);
                    }
                }

        );

        return true;
    }
}
