/*
 * Hosts a three-page ViewPager2 that changes only through a TabLayout, with custom tab views whose
 * icon, color and scale follow selection. On create it reads the install channel from manifest
 * meta-data and then runs the first-launch logic. Until the user accepts the first dialog, that
 * dialog blocks the screen, and crash, analytics, ad and KeplerApiManagerUtils setup run only from
 * its accept button. After acceptance, launches are counted in SharedPreferences through SPUtils,
 * and from the fourth such launch a rating dialog may appear, at most three times. Back presses go
 * first to the home page when it is visible.
 */
package com.zenviria.workshop;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.newui.WorkShopBaseFragment;
import com.zenviria.workshop.newui.home.MyFragmentAdapter;
import com.zenviria.workshop.newui.home.NewHomeFragment;
import com.zenviria.workshop.newui.laboratory.LaboratoryFragment;
import com.zenviria.workshop.newui.user.UserFragment;
import com.zenviria.workshop.ui.PrivacyActivity;
import com.zenviria.workshop.ui.UserXIEYIActivity;
import com.zenviria.workshop.utils.KeplerApiManagerUtils;
import com.zenviria.workshop.utils.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkShopMainActivity extends AppCompatActivity {
    private ViewPager2 viewPager;
    private NewHomeFragment homeFragment;

    private LaboratoryFragment laboratoryFragment;
    private UserFragment userFragment;
    /**
     * List order here fixes the tab order; selectedArr and unSelectedArr are indexed by tab
     * position, so each needs one entry per page in the same order.
     */
    private List<WorkShopBaseFragment> fragments = new ArrayList<>();
    private int[] selectedArr = {R.mipmap.zhuye_select_true,R.mipmap.tab_shiyanshi_pressed,
            R.mipmap.wode_true};
    private int[] unSelectedArr = {R.mipmap.zhuye_select_false,R.mipmap.tab_shiyanshi_normal,
            R.mipmap.wode_false};

    /**
     * Public and static, so it can be read without an instance; onCreate sets it before
     * handleFirstStart, so the accept button passes the manifest value to UMConfigure.
     */
    public static String channel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        TabLayout tabLayout = findViewById(R.id.layout_shopping_list_tab_layout);
        viewPager = findViewById(R.id.layout_shopping_list_viewPager);
        homeFragment = new NewHomeFragment();
        laboratoryFragment = new LaboratoryFragment();
        userFragment = new UserFragment();
        fragments.add(homeFragment);
        fragments.add(laboratoryFragment);
        fragments.add(userFragment);
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(this, fragments);
        viewPager.setAdapter(myFragmentAdapter);
        viewPager.setCurrentItem(0);
        // With swiping off, the page changes only when a tab is tapped.
        viewPager.setUserInputEnabled(false);
        // The mediator calls this once per page when attach runs. Each tab gets a fresh custom
        // view in the unselected look, and position 0 is then given the selected look and scale
        // directly, because page 0 starts current and the selection listener below is added only
        // after attach.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            View customView = getLayoutInflater().inflate(R.layout.custom_tab, null);
            ImageView iconImageView = customView.findViewById(R.id.tab_icon);
            TextView textView = customView.findViewById(R.id.tab_text);
            iconImageView.setImageResource(unSelectedArr[position]);
            textView.setTextColor(getColor(R.color.lib_res_color_black_717171));
            if(position == 0){
                textView.setText(getString(R.string.gongfang));
                iconImageView.setImageResource(selectedArr[0]);
                textView.setTextColor(getColor(R.color.background_dark));
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.0f, 1.1f, 1.0f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                scaleAnimation.setDuration(300);
                // fillAfter keeps the view at 1.1 scale after the 300 ms run; onTabUnselected
                // animates back down from that size.
                scaleAnimation.setFillAfter(true);
                customView.startAnimation(scaleAnimation);
            }else if(position == 1){
                textView.setText(getString(R.string.shiyanshi));
                iconImageView.setImageResource(R.mipmap.tab_shiyanshi_normal);
            }else{
                textView.setText(getString(R.string.gaunyu));
                iconImageView.setImageResource(R.mipmap.wode_false);
            }
            tab.setCustomView(customView);

        }).attach();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.Sming(" onTabSelected ****   "+tab.getPosition());
                View customView = tab.getCustomView();
                ImageView imageView = customView.findViewById(R.id.tab_icon);
                // Index comes from the tab position, which is why the icon arrays must line up
                // with the pages.
                imageView.setImageResource(selectedArr[tab.getPosition()]);
                TextView textView = customView.findViewById(R.id.tab_text);
                textView.setTextColor(getResources().getColor(R.color.background_dark));
                // Records an analytics event named onTabSelected, with the tab's label as its
                // value.
                MobclickAgent.onEvent(WorkShopMainActivity.this, "onTabSelected", textView.getText().toString());

                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.0f, 1.1f, 1.0f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(true);
                customView.startAnimation(scaleAnimation);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.Sming(" onTabUnselected  "+tab.getPosition());
                View customView = tab.getCustomView();
                ImageView imageView = customView.findViewById(R.id.tab_icon);
                imageView.setImageResource(unSelectedArr[tab.getPosition()]);
                TextView textView = customView.findViewById(R.id.tab_text);
                textView.setTextColor(getResources().getColor(R.color.lib_res_color_black_717171));
                // The reverse of the selection animation, 1.1 back to 1.0, so an enlarged tab
                // returns to normal size.
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.1f, 1.0f, 1.1f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(true);
                customView.startAnimation(scaleAnimation);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        try {
            // UMENG_CHANNEL is read from the application's manifest meta-data; if the package
            // lookup fails, the channel falls back to an empty string.
            channel = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channel = "";
        }

        // Runs after channel is set, because the first dialog's accept button uses it.
        handleFirstStart();
    }

    /**
     * 处理第一次打开逻辑
     */
    private void handleFirstStart() {
        // The whole formatted timestamp is checked below, not just the hour.
        Date date = Calendar.getInstance().getTime();    // 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置日期格式
        //10、15、16、19、22、12、8、6
        String time = sdf.format(date.getTime());

        LogUtils.Sming(" time "+time);
        // first_start stays 0 until the first dialog is accepted; first_start_num counts the
        // launches after that, up to 3.
        int first_start = SPUtils.getInt("sp_file_name","first_start",0);
        int first_start_num = SPUtils.getInt("sp_file_name","first_start_num",0);
        // The launch that shows this dialog, and any launch before acceptance, leaves
        // first_start_num unchanged.
        if (first_start == 0) {//第一次包含了开始冷启动的逻辑
            showFirstDialog();
        } else {
            //打开次数累计达到 3 次后开始判断
            if (first_start_num >= 3) {
                // Trace: after acceptance, launches store first_start_num as 1, 2 and then 3; from
                // the next launch the count stays at 3 and this check runs. contains searches the
                // whole yyyy-MM-dd HH:mm:ss text, so any 8 or 6 digit in the date, minutes or
                // seconds matches as well as the hour.
                if (!TextUtils.isEmpty(time) && (time.contains("10") || time.contains("15") || time.contains("16") ||
                        time.contains("19") || time.contains("22") || time.contains("12") || time.contains("8") ||
                        time.contains("6"))) {
                    checkRatingStar();
                }
            } else {
                first_start_num++;
                SPUtils.saveValue("sp_file_name","first_start_num",first_start_num);
            }
        }
    }

    /**
     * 好评弹框
     */
    private void checkRatingStar() {
        // show_dialog defaults to "1" and becomes "2" only when the user taps the store button,
        // which stops this dialog on all later launches.
        String show_ok = SPUtils.getString("sp_file_name","show_dialog", "1");
        if (show_ok.equals("1")) {
            // count caps the dialog at three showings; it is saved after each show, whichever
            // button the user taps, or if none is tapped.
            int count = SPUtils.getInt("sp_file_name","count", 0);
            if (count < 3) {
                BaseDialog dialog = new BaseDialog(WorkShopMainActivity.this).setCustomerContent(R.layout.go_to_door_layout);
                TextView finish = dialog.getContainerView().findViewById(R.id.tv_finish);
                TextView tv_goto_door = dialog.getContainerView().findViewById(R.id.tv_goto_door);
                View mIvCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
                // Unlike the first dialog, this one can be closed with back or a tap outside.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();
                mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                tv_goto_door.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtils.saveValue("sp_file_name","show_dialog","2");
                        openAppInPlayStore(getPackageName());
                        dialog.dismiss();
                    }
                });
                // The pre-increment stores the new value, so the first showing saves 1.
                SPUtils.saveValue("sp_file_name","count", ++count);
            }
        }
    }

    private void openAppInPlayStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName + "&referrer=" + "utm_source%3D"+getString(R.string.app_name)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Shown on each launch while first_start is 0. It cannot be cancelled and its close icon is
     * hidden, so the user must accept or exit.
     */
    private void showFirstDialog(){
        BaseDialog dialog = new BaseDialog(WorkShopMainActivity.this).setCustomerContent(R.layout.new_show_first_layout);
        TextView finish = dialog.findViewById(R.id.tv_finish);
        TextView tv_yonghuxieyi = dialog.findViewById(R.id.tv_yonghuxieyi);
        TextView tv_gotoDoor = dialog.findViewById(R.id.tv_goto_door);
        View mIvCloseDialog = dialog.findViewById(R.id.mIvCloseDialog);
        View tv_finish_exit = dialog.findViewById(R.id.tv_finish_exit);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        mIvCloseDialog.setVisibility(View.GONE);
        dialog.show();
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy and UserXIEYIActivity pages open on top without closing the dialog,
                // so it is still there when the user comes back.
                startActivity(new Intent(WorkShopMainActivity.this, PrivacyActivity.class));
            }
        });

        tv_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WorkShopMainActivity.this, UserXIEYIActivity.class));
            }
        });

        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the activity and saves nothing, so the dialog shows again on
                // the next launch.
                dialog.dismiss();
                WorkShopMainActivity.this.finish();
            }
        });

        tv_gotoDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting saves first_start as 1 so this dialog does not return. Only then are
                // crash reporting and analytics set up, analytics with the channel read in
                // onCreate. Ads are set up when AdInitUtils allows them, and then
                // KeplerApiManagerUtils.
                dialog.dismiss();
                SPUtils.saveValue("sp_file_name","first_start",1);
                CrashReport.initCrashReport(WorkShopMainActivity.this, "YOUR_BUGLY_APP_ID", false);
                UMConfigure.init(WorkShopMainActivity.this, "YOUR_UMENG_APP_KEY",
                        channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                if(AdInitUtils.isCanShowAd("")){
                    AdInitUtils.init("一个工坊","YOUR_AD_APP_ID","YOUR_AD_SLOT_ID_1","YOUR_AD_SLOT_ID_2","次文字识别");
                }

                /**
                 *  初始化联盟sdk
                 */
                KeplerApiManagerUtils.asyncInitSdk(getApplication());

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.Sming(" onDestroy   ");
        // Signals the analytics SDK that the process is ending.
        MobclickAgent.onKillProcess(WorkShopMainActivity.this);
    }

    @Override
    public void onBackPressed() {
        // The home page gets the first chance at back while it is visible; a true result means it
        // used the press, otherwise the default back handling runs.
        if(homeFragment!=null && homeFragment.isVisible()){
            if(homeFragment.onBackPressed()){
                return;
            }
        }
        super.onBackPressed();
    }
}
