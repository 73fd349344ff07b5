/*
 * Builds the user tab as an AboutPage list with a profile header on top, followed by sections for
 * the about page, feedback and the QQ group, a mini-program, clearing local data, and store links
 * to other apps. onCreateView sets the header once from UserManager's login state.
 * refreshProfileHeader later restyles the same header views, found by id in the built layout, into
 * a VIP, ordinary logged-in or logged-out look. That refresh runs on every onResume and whenever
 * the receiver, registered in onStart and unregistered in onStop, gets a login-success or
 * VIP-purchase broadcast. The feedback and clear-data dialogs are built from BaseDialog layouts
 * each time they are opened.
 */
package com.zenviria.workshop.newui.user;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.WorkShopBaseFragment;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferencesUtils;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.newui.laboratory.world_clock.StoreDataManager;
import com.zenviria.workshop.ui.about.AboutAppActivity;
import com.zenviria.workshop.ui.about.AboutItem;
import com.zenviria.workshop.ui.about.AboutPage;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.ui.membership.UserProfileDetailActivity;
import com.zenviria.workshop.util.WeChatLoginHelper;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.StoreLongClickDataManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class UserFragment extends WorkShopBaseFragment {
    /**
     * Builder filled in onCreateView, whose build() result becomes the fragment's root view;
     * refreshProfileHeader does not use this field and works on the built view through getView()
     * instead.
     */
    private AboutPage mAboutPage;
    //微信登录成功、会员购买成功广播
    private final BroadcastReceiver weChatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing with the constant string on the left keeps a null action from throwing;
            // any action other than the two below is ignored.
            String action = intent.getAction();
            if ("com.zenviria.workshop.WECHAT_LOGIN_SUCCESS".equals(action)) {
                refreshProfileHeader();
            } else if ("com.zenviria.workshop.VIP_PURCHASE_SUCCESS".equals(action)) {
                // 购买 VIP 成功，刷新用户信息（含 VIP 状态）
                if (isAdded()) {
                    refreshProfileHeader();
                }
            }
        }
    };

    /**
     * The order of addGroup and add calls sets how sections and entries follow each other; build()
     * at the end returns the view handed back as the fragment root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化 AboutPage 基础信息
        mAboutPage = new AboutPage(getActivity())

                // ① About 组
                .addGroup(getString(R.string.app_lib_about_us));

        // Assigns clickListener directly to open AboutAppActivity, unlike the store entries
        // further down, which get theirs from doSome.
        AboutItem about = new AboutItem();
        about.iconIds = R.drawable.ic_settings_about;
        about.title = getString(R.string.about_app_title);
        about.clickListener = view -> {
            Intent intent = new Intent(getActivity(), AboutAppActivity.class);
            startActivity(intent);
        };

        mAboutPage.addItem(about);

        // The feedback entry only opens showIdeasDialog; addAdGexinghua is chained on the
        // AboutPage that addIdeas returns.
        mAboutPage.addIdeas(getString(R.string.niyouidea), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIdeasDialog();
                    }
                })
                .addAdGexinghua();
        mAboutPage.addGroup(getString(R.string.gaunfangqunzhu))
                .addQQ(getString(R.string.qqguangfangqun1));

        // 小程序组
        mAboutPage.addGroup("小程序");

        // Tapping goes through openMyMiniProgram, which checks for the messaging app before
        // sending the launch request.
        AboutItem yigeWechat = new AboutItem();
        yigeWechat.title = "一个工坊";
        yigeWechat.subtitle = "赫兹、声音、换算、公式与图形工具合集小程序";
        yigeWechat.iconIds = R.mipmap.yige_gongfang_wechat;
        yigeWechat.clickListener = view -> openMyMiniProgram();
        mAboutPage.addItem(yigeWechat);

        // This entry only opens the confirmation dialog; data is removed only from that dialog's
        // confirm button in showDeleteDialog.
        mAboutPage.addGroup(getString(R.string.shezhi))
                .addDelete(getString(R.string.item_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
        // ② APP 组
        mAboutPage.addGroup(getString(R.string.app_lib_more_app));

        // 赫兹
        AboutItem hz = new AboutItem();
        hz.title = getString(R.string.hzsound);
        hz.subtitle = getString(R.string.hzsound_des);
        hz.packageName = "com.zenviria.hzsound";
        hz.iconIds = R.mipmap.hz_new_app_icon;
        doSome(hz);
        mAboutPage.addItem(hz);

        // 换算
        AboutItem unit = new AboutItem();
        unit.title = getString(R.string.unitconversion);
        unit.subtitle = getString(R.string.unitconversion_des);
        unit.packageName = "com.banya.unitconversion";
        unit.iconIds = R.mipmap.unit_pass_icon;
        doSome(unit);
        mAboutPage.addItem(unit);

        // 灯牌
        AboutItem led = new AboutItem();
        led.title = getString(R.string.ledzimu);
        led.subtitle = getString(R.string.ledzimu_des);
        led.packageName = "com.lms.ledtool";
        led.iconIds = R.mipmap.led;
        doSome(led);
        mAboutPage.addItem(led);

        // 生活备忘录
        AboutItem life = new AboutItem();
        life.title = getString(R.string.shenghuobeiwangluo);
        life.subtitle = getString(R.string.shenghuobeiwangluodes);
        life.packageName = "com.zenviria.lifelist";
        life.iconIds = R.mipmap.new_bg_logo;
        doSome(life);
        mAboutPage.addItem(life);

        // 画板
        AboutItem board = new AboutItem();
        board.title = getString(R.string.banyahuaban);
        board.subtitle = getString(R.string.banyahuaban_des);
        board.packageName = "com.bykj.cooldrawingboard";
        board.iconIds = R.mipmap.img_3;
        doSome(board);
        mAboutPage.addItem(board);

        // 工具箱
        AboutItem andriof = new AboutItem();
        andriof.title = getString(R.string.gongjuxiang);
        andriof.subtitle = getString(R.string.gongjuxiangdes);
        andriof.packageName = "com.zenviria.div.andriodtools";
        andriof.iconIds = R.mipmap.img_2;
        doSome(andriof);
        mAboutPage.addItem(andriof);

        // Initial header only. When logged in, it shows the nickname and avatar and opens
        // UserProfileDetailActivity. Otherwise it shows a placeholder with no avatar and starts
        // login. refreshProfileHeader then overrides the texts, styles and click listeners on the
        // same views, first in onResume.
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            String name = userManager.getNickname();
            String avatar = userManager.getAvatarUrl();
            mAboutPage.setProfileHeader(name, avatar, "已登录", v ->
                    startActivity(new Intent(getActivity(), UserProfileDetailActivity.class)));
        } else {
            mAboutPage.setProfileHeader("未登录", null, "登录后开启更多功能", v -> doWeChatLogin());
        }
        return mAboutPage.build();
    }

    /**
     * Returns early when detached, because the SDK calls below need an Activity context.
     */
    private void openMyMiniProgram() {
        if (getActivity() == null) {
            return;
        }
        // The app must be registered with the SDK before requests are sent; if the messaging app
        // is missing, only a toast is shown.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastNativeLayoutUtils.toast(getActivity(), "请先安装微信");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "";
        // The release type makes the request target the published mini program rather than a
        // development or trial build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * Used by the logged-out header both in onCreateView and after a refresh. No result comes back
     * here; the fragment sees a completed login only through the broadcast receiver or the next
     * onResume.
     */
    private void doWeChatLogin() {
        if (getActivity() == null) return;
        WeChatLoginHelper.showConfirmDialogThenLaunchWeChatLogin(getActivity());
    }

    /**
     * Safe to call at any lifecycle point: returns when the fragment is not added, has no view
     * yet, or the built layout has no profileWrapper. The card, avatar ring, VIP badge, settings
     * button and list wrappers may each be absent and are checked before use.
     */
    private void refreshProfileHeader() {
        if (!isAdded() || getView() == null) return;
        UserManager userManager = UserManager.getInstance();
        View profileCardContainer = getView().findViewById(R.id.profileCardContainer);
        View profileWrapper = getView().findViewById(R.id.profileWrapper);
        if (profileWrapper == null) return;

        View ring = profileWrapper.findViewById(R.id.profileAvatarWrapper);
        View vipInner = profileWrapper.findViewById(R.id.profileVipBadge);
        TextView nameView = profileWrapper.findViewById(R.id.profileName);
        TextView subtitleView = profileWrapper.findViewById(R.id.profileSubtitle);
        ImageView avatarView = profileWrapper.findViewById(R.id.profileAvatar);
        View membershipWrapper = getView().findViewById(R.id.membershipItemWrapper);
        View logoutWrapper = getView().findViewById(R.id.logoutItemWrapper);
        View deleteAccountWrapper = getView().findViewById(R.id.deleteAccountItemWrapper);

        // Three looks: VIP, logged in without VIP, and logged out. Each branch sets the card
        // background, elevation, ring, badge visibility and name style itself, because the same
        // views are reused across refreshes and would otherwise keep the previous state's look,
        // such as a gold card after a VIP account logs out.
        if (userManager.isLoggedIn()) {
            String name = userManager.getNickname();
            if (userManager.isVip()) {
                // 会员：金色卡片
                if (profileCardContainer != null) {
                    profileCardContainer.setBackgroundResource(R.drawable.bg_profile_vip_card);
                    profileCardContainer.setElevation(10f);
                }
                if (ring != null) {
                    ring.setBackgroundResource(R.drawable.bg_avatar_vip_ring);
                }
                if (vipInner != null) {
                    vipInner.setVisibility(View.VISIBLE);
                    // VIP 徽章文字：显示会员名称
                    TextView vipTag = vipInner.findViewById(R.id.profileVipBadgeText);
                    if (vipTag != null) {
                        String vipName = userManager.getVipPlanName();
                        // The badge shows the plan name, falling back to 尊享会员 when the name is
                        // null or empty.
                        vipTag.setText((vipName != null && !vipName.isEmpty()) ? vipName : "尊享会员");
                    }
                }
                // The VIP name style is gold-brown, fake-bold and 24sp, against 22sp and not bold
                // in the other two branches.
                nameView.setText(name != null && !name.isEmpty() ? name : "VIP会员");
                nameView.setTextColor(0xFF6B5410);
                nameView.getPaint().setFakeBoldText(true);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                String vipName = userManager.getVipPlanName();
                String vipTime = userManager.getVipExpireTime();
                // 清理日期：去掉 T 后面的时间部分
                if (vipTime != null && !vipTime.isEmpty() && vipTime.contains("T")) {
                    vipTime = vipTime.substring(0, vipTime.indexOf("T"));
                }
                StringBuilder subText = new StringBuilder();
                if (vipName != null && !vipName.isEmpty()) {
                    subText.append(vipName);
                }
                // The expiry is appended only when the plan name is null or does not contain 永久.
                // For example, name 年度会员 with time X gives "年度会员 · 到期：X". A null name with X gives
                // "到期：X" with no separator. 永久会员 gives just "永久会员". An empty name with no time
                // falls back to 尊享会员权益.
                if (vipName == null || (!vipName.contains("永久") && !"永久会员".equals(vipName))) {
                    if (vipTime != null && !vipTime.isEmpty()) {
                        if (subText.length() > 0) {
                            subText.append(" · ");
                        }
                        subText.append("到期：").append(vipTime);
                    }
                }
                subtitleView.setText(subText.length() > 0 ? subText.toString() : "尊享会员权益");
                subtitleView.setTextColor(0xFFB8860B);
            } else {
                // 普通用户样式
                if (profileCardContainer != null) {
                    profileCardContainer.setBackgroundResource(R.drawable.bg_profile_normal_card);
                    profileCardContainer.setElevation(2f);
                }
                if (ring != null) {
                    ring.setBackground(null);
                }
                if (vipInner != null) {
                    vipInner.setVisibility(View.GONE);
                }
                nameView.setText(name != null && !name.isEmpty() ? name : "已登录");
                nameView.setTextColor(0xFF333333);
                nameView.getPaint().setFakeBoldText(false);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                subtitleView.setText("已登录");
                subtitleView.setTextColor(0xFF888888);
            }
            // Set in both logged-in styles so a subtitle hidden elsewhere is shown again.
            subtitleView.setVisibility(View.VISIBLE);

            String avatar = userManager.getAvatarUrl();
            // Glide loads the URL cropped to a circle; a null or empty URL shows the bundled icon
            // instead.
            if (avatar != null && !avatar.isEmpty()) {
                Glide.with(this).load(avatar).circleCrop().into(avatarView);
            } else {
                avatarView.setImageResource(R.mipmap.new_new_icon);
            }
            // Replaces any earlier listener, including the login listener set while logged out, so
            // tapping the header now opens the profile detail page.
            profileWrapper.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), UserProfileDetailActivity.class));
            });
            // 设置按钮：已登录时显示，点击进入资料详情页
            View settingsBtn = getView().findViewById(R.id.profileSettingsBtn);
            if (settingsBtn != null) {
                settingsBtn.setVisibility(View.VISIBLE);
                settingsBtn.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), UserProfileDetailActivity.class);
                    startActivity(intent);
                });
            }
            // 显示会员权益列表项
            if (membershipWrapper != null) {
                membershipWrapper.setVisibility(View.VISIBLE);
                TextView mTitle = membershipWrapper.findViewById(R.id.membershipItemTitle);
                android.widget.ImageView mIcon = membershipWrapper.findViewById(R.id.membershipItemIcon);
                TextView mSubtitle = membershipWrapper.findViewById(R.id.membershipItemSubtitle);
                if (mTitle != null) mTitle.setText(R.string.member_benefits);
                if (mIcon != null) mIcon.setImageResource(R.drawable.ic_vip_crown);
                if (mSubtitle != null) mSubtitle.setVisibility(View.GONE);
                membershipWrapper.setOnClickListener(v -> {
                    startActivity(new Intent(getActivity(), MembershipBenefitsActivity.class));
                });
            }
            // Logout and account deletion entries stay hidden in every state this method handles.
            if (logoutWrapper != null) logoutWrapper.setVisibility(View.GONE);
            if (deleteAccountWrapper != null) deleteAccountWrapper.setVisibility(View.GONE);
        } else {
            // 未登录：普通样式
            if (profileCardContainer != null) {
                profileCardContainer.setBackgroundResource(R.drawable.bg_profile_normal_card);
                profileCardContainer.setElevation(2f);
            }
            if (ring != null) {
                ring.setBackground(null);
            }
            if (vipInner != null) {
                vipInner.setVisibility(View.GONE);
            }
            nameView.setText("未登录");
            nameView.getPaint().setFakeBoldText(false);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            subtitleView.setText("登录后开启更多功能");
            subtitleView.setVisibility(View.VISIBLE);
            // Clearing the Glide request first stops a still-running load of the previous avatar
            // from replacing the default icon after logout.
            Glide.with(this).clear(avatarView);
            avatarView.setImageResource(R.mipmap.new_new_icon);
            // Tapping the header while logged out starts login instead of opening the profile
            // page.
            profileWrapper.setOnClickListener(v -> {
                doWeChatLogin();
            });
            View settingsBtn = getView().findViewById(R.id.profileSettingsBtn);
            if (settingsBtn != null) {
                settingsBtn.setVisibility(View.GONE);
                settingsBtn.setOnClickListener(null);
            }
            // 显示会员权益列表项
            if (membershipWrapper != null) {
                membershipWrapper.setVisibility(View.VISIBLE);
                TextView mTitle = membershipWrapper.findViewById(R.id.membershipItemTitle);
                android.widget.ImageView mIcon = membershipWrapper.findViewById(R.id.membershipItemIcon);
                TextView mSubtitle = membershipWrapper.findViewById(R.id.membershipItemSubtitle);
                if (mTitle != null) mTitle.setText(R.string.member_benefits);
                if (mIcon != null) mIcon.setImageResource(R.drawable.ic_vip_crown);
                if (mSubtitle != null) mSubtitle.setVisibility(View.GONE);
                membershipWrapper.setOnClickListener(v -> {
                    startActivity(new Intent(getActivity(), MembershipBenefitsActivity.class));
                });
            }
            if (logoutWrapper != null) logoutWrapper.setVisibility(View.GONE);
            if (deleteAccountWrapper != null) deleteAccountWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * A non-cancelable dialog that shows a bundled HTML asset in a WebView. Back presses and
     * outside taps do nothing, so only the close icon, the finish button or the copy button can
     * dismiss it.
     */
    private void showIdeasDialog() {
        BaseDialog ideasDialog = new BaseDialog(getActivity())
                .setCustomerContent(R.layout.show_ideas_layout);
        TextView yijingzhi = ideasDialog.findViewById(R.id.yijingzhidaole);

        View mIvCloseDialog = ideasDialog.findViewById(R.id.mIvCloseDialog);
        View tv_finish_exit = ideasDialog.findViewById(R.id.tv_finish_exit);
        WebView webview = ideasDialog.findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/ideas.html");
        ideasDialog.setCanceledOnTouchOutside(false);
        ideasDialog.setCancelable(false);
        ideasDialog.show();
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ideasDialog.dismiss();
            }
        });
        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ideasDialog.dismiss();
            }
        });
        // The copy button puts a fixed plain-text value labelled "wechat" on the clipboard, shows
        // a toast and closes the dialog.
        yijingzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取剪贴板管理器
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建剪贴数据
                ClipData clip = ClipData.newPlainText("wechat", "sample_wechat_id");
                // 设置剪贴数据
                clipboard.setPrimaryClip(clip);
                ToastNativeLayoutUtils.toast(getActivity(), R.string.wechat_success);
                ideasDialog.dismiss();
            }
        });
    }

    /**
     * The close icon is hidden and cancelling is disabled, so the user must choose tv_finish_exit,
     * which only dismisses, or tv_goto_door, which confirms.
     */
    private void showDeleteDialog() {
        BaseDialog deleteDialog = new BaseDialog(getActivity())
                .setCustomerContent(R.layout.show_tip_layout);
        TextView yijingzhi = deleteDialog.findViewById(R.id.tv_goto_door);
        View mIvCloseDialog = deleteDialog.findViewById(R.id.mIvCloseDialog);
        View tv_finish_exit = deleteDialog.findViewById(R.id.tv_finish_exit);
        mIvCloseDialog.setVisibility(View.GONE);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.show();
        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        yijingzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then calls each clearing helper in turn before the success
                // toast. Nothing here refreshes the header or the list, so the page keeps showing
                // its current state until the next refresh.
                deleteDialog.dismiss();
                MyApplication.instance.clearData();
                SPUtils.clear(getActivity());
                StoreLongClickDataManager.getInstance().deleteUnitDataFile(getActivity());
                SharedPreferencesUtils.clear(getActivity());
                StoreDataManager.getInstance().deleteData(getActivity());
                ToastNativeLayoutUtils.toast(getActivity(), R.string.qingchuchenggong);
            }
        });
    }

    /**
     * Overwrites any listener already on the item with one that opens the store page for
     * item.packageName.
     */
    private void doSome(AboutItem item) {

        item.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no app handles market: URIs, startActivity throws
                // ActivityNotFoundException. The catch turns that, or any other failure, into a
                // "cannot open" toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + item.packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastNativeLayoutUtils.toast(getActivity(), getString(R.string.bunengdakai));
                }
            }
        };
    }

    /**
     * Adds nothing beyond the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs the refresh on every resume. This catches changes made while another screen was in
     * front and the receiver was unregistered, such as a login, a logout or a VIP purchase.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshProfileHeader();
    }

    /**
     * Registration here is paired with unregistration in onStop, so the receiver exists only while
     * the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.zenviria.workshop.WECHAT_LOGIN_SUCCESS");
        filter.addAction("com.zenviria.workshop.VIP_PURCHASE_SUCCESS");
        // From API 33, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_EXPORTED also lets broadcasts from other apps reach it. Older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(weChatLoginReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(weChatLoginReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // any exception here is swallowed so onStop always completes.
        try {
            requireActivity().unregisterReceiver(weChatLoginReceiver);
        } catch (Exception ignored) {}
    }
}
