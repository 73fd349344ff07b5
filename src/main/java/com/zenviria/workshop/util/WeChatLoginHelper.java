/*
 * Starts WeChat sign-in. showConfirmDialogThenLaunchWeChatLogin shows a custom confirmation dialog
 * whose links open the user agreement and privacy screens. Its confirm button closes the dialog
 * and calls launchWeChatLogin. That method checks that WeChat is installed, sends a SendAuth
 * request for the snsapi_userinfo scope with a fixed state string, shows a toast for each outcome
 * and returns whether the request was sent.
 */
package com.zenviria.workshop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.ui.PrivacyActivity;
import com.zenviria.workshop.ui.UserXIEYIActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatLoginHelper {

    public static void showConfirmDialogThenLaunchWeChatLogin(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated without a parent because the AlertDialog hosts it through setView.
        View dialogView = inflater.inflate(R.layout.dialog_wechat_login_confirm, null);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(true);

        dialogView.findViewById(R.id.tv_link_user_agreement).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, UserXIEYIActivity.class)));
        dialogView.findViewById(R.id.tv_link_privacy).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, PrivacyActivity.class)));
        dialogView.findViewById(R.id.tv_wechat_dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.tv_wechat_dialog_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            launchWeChatLogin(activity);
        });

        // The window is read after show(), and its background is then replaced with a fully
        // transparent color so only the custom layout's own background shows.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Takes any Context, so it can run without the dialog. Returns false when WeChat is missing or
     * sendReq rejects the request.
     */
    public static boolean launchWeChatLogin(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            ToastNativeLayoutUtils.toast(context, "您还未安装微信客户端");
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login_aworkshop";
        ToastNativeLayoutUtils.toast(context, "正在拉起微信授权...");
        boolean ok = api.sendReq(req);
        if (!ok) {
            ToastNativeLayoutUtils.toast(context, "拉起微信失败");
        }
        return ok;
    }
}
