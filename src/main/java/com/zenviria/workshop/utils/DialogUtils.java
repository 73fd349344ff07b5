/*
 * Builds and shows the app's dialogs on top of BaseDialog: ad and reward prompts, an item detail
 * viewer, a long-press menu for collecting or pinning an entry, a removal confirmation, a "this
 * day" detail view fed by LiveData, and a Morse text input. Most methods inflate a layout, look up
 * its views, show the dialog and then wire click listeners that dismiss it and usually forward to
 * a caller's callback. Collected entries go through StoreLongClickDataManager as a whole list
 * matched by name: sureClick and removeCollect each load the stored list, rebuild it in memory and
 * save the full list back. The reward dialogs consult AdInitUtils with the application's channel
 * to decide whether the watch-ad button appears.
 */
package com.zenviria.workshop.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.ad.ObserverManager;
import com.zenviria.workshop.data.ClickDataBean;
import com.zenviria.workshop.newui.home.custom.CustomHomeItemManager;
import com.zenviria.workshop.newui.home.hz.utils.ToastUtils;
import com.zenviria.workshop.newui.laboratory.other.MorseCodeEffectActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dayhistory.HistoryViewModel;
import com.zenviria.workshop.newui.laboratory.other.api.dayhistory.ThisDayInHistoryActivity;
import com.zenviria.workshop.newui.laboratory.other.api.historyday.EventItemDetail;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DialogUtils {

    public static final String qiTa = "qita";
    public static final String changyong = "changyong";
    public static final String home = "home";
    public static final String size = "size";
    public static final String unit = "unit";


    /**
     * Reminder dialog on the shared ad_tip_layout; the title and tip text are set here, and the
     * second button simply closes it without calling back.
     */
    public static void showPingmuceshiDialog(Context mContext, View.OnClickListener onClickSure) {
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.ad_tip_layout);
        TextView mTitleTv = baseDialog.findViewById(R.id.mTitle);
        mTitleTv.setText(mContext.getString(R.string.tixing));

        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTipsTv = baseDialog.getContainerView().findViewById(R.id.ad_tip_tv);
        CardView mSureCardView = baseDialog.getContainerView().findViewById(R.id.mSureCardView);
        CardView mCancelCardView = baseDialog.getContainerView().findViewById(R.id.buzaitixing);
        mTipsTv.setText(mContext.getString(R.string.pingmuliangdu_des));

        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        // Listeners are attached after show(); this still works because clicks only arrive later
        // on the UI thread, after this method returns.
        baseDialog.show();
        mCancelCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mSureCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so onClickSure may open another dialog or
                // screen without this one lingering on top; the clicked view is passed through
                // unchanged.
                baseDialog.dismiss();
                onClickSure.onClick(v);

            }
        });
    }


    /**
     * 某一项的详情
     *
     * @param mContext
     * @param detail   详情
     * @param time     完成时间
     */

    public static void showDaiBanItemDetailDialog(Context mContext, String detail, String time) {
        // Built as cancelable, so back or an outside touch close it just like the close and
        // confirm controls, and neither path reports anything to the caller.
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.show_item_detail_layout);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        TextView mEtShowMsg_details = baseDialog.findViewById(R.id.show_detail_layout_et_show_msg);
        TextView mTextViewTime = baseDialog.findViewById(R.id.tv_item_complete_time);
        // ScrollingMovementMethod lets a long detail scroll inside the TextView instead of
        // stretching the dialog.
        mEtShowMsg_details.setMovementMethod(new ScrollingMovementMethod());
        ImageView mIvCloseDialog = baseDialog.findViewById(R.id.mIvCloseDialog);
        CardView mSureCardView = baseDialog.findViewById(R.id.mSureCardView);
        mEtShowMsg_details.setText(detail);
        // TextUtils.isEmpty is true for both null and "", so a missing completion time hides the
        // row instead of showing an empty line.
        if (TextUtils.isEmpty(time)) {
            mTextViewTime.setVisibility(View.GONE);
        } else {
            mTextViewTime.setVisibility(View.VISIBLE);
            mTextViewTime.setText(time);
        }
        mEtShowMsg_details.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled, so no copy happens and no toast
                // is shown.
                if (mContext == null) {
                    return false;
                }

                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager == null) {
                    return false;
                }
                // The copied text is read from the view at the moment of the long press, which
                // matches detail because it is set once above.
                ClipData clipData = ClipData.newPlainText("detail msg", mEtShowMsg_details.getText());
                clipboardManager.setPrimaryClip(clipData);
                String string = v.getContext().getString(R.string.daibanxiangqingyijingfuzhi);
                ToastNativeLayoutUtils.INSTANCE.toast(v.getContext(), string);

                // Returning true consumes the long press so no further long-click handling runs on
                // this view.
                return true;
            }
        });
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mSureCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        baseDialog.show();
    }

    /**
     * 文子识别的广告提示2
     *
     * @param mContext
     * @param onClickSure
     */
    public static void showWenZiADTipDialog2(FragmentActivity mContext, View.OnClickListener onClickSure) {
        // Variant on ad_tip_layout_modern that writes a preference when the user declines; the
        // views are typed as plain View because only click handling and visibility are needed.
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.ad_tip_layout_modern);

        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTipsTv = baseDialog.getContainerView().findViewById(R.id.ad_tip_tv);
        View mSureCardView = baseDialog.getContainerView().findViewById(R.id.mSureCardView);
        View mCancelCardView = baseDialog.getContainerView().findViewById(R.id.buzaitixing);
        mTipsTv.setText(mContext.getString(R.string.wenzi_shibie_ad_tips2));

        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();
        mCancelCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 2 under "tip_look_ad" in the "sp_file_name" file; close and cancel write
                // it, while confirm and a back or outside-touch cancel do not.
                SPUtils.saveValue("sp_file_name", "tip_look_ad", 2);
                baseDialog.dismiss();
            }
        });
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.saveValue("sp_file_name", "tip_look_ad", 2);
                baseDialog.dismiss();
            }
        });
        mSureCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                onClickSure.onClick(v);

            }
        });
    }

    /**
     * 文子识别的广告提示
     *
     * @param mContext
     * @param onClickSure
     */
    public static void showWenZiADTipDialog(Context mContext, View.OnClickListener onClickSure) {
        // Same flow as showPingmuceshiDialog with different title and tip strings; nothing is
        // persisted, so the callback only fires from the confirm button.
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.ad_tip_layout);
        TextView mTitleTv = baseDialog.findViewById(R.id.mTitle);
        mTitleTv.setText(mContext.getString(R.string.jiantushizhi));

        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTipsTv = baseDialog.getContainerView().findViewById(R.id.ad_tip_tv);
        CardView mSureCardView = baseDialog.getContainerView().findViewById(R.id.mSureCardView);
        CardView mCancelCardView = baseDialog.getContainerView().findViewById(R.id.buzaitixing);
        mTipsTv.setText(mContext.getString(R.string.wenzi_shibie_ad_tips));

        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();
        mCancelCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mSureCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                onClickSure.onClick(v);

            }
        });
    }


    /**
     * Only the tip text is set; the title view keeps whatever the layout supplies.
     */
    public static void showJDongTipDialog(FragmentActivity mContext, View.OnClickListener onClickSure) {
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.ad_tip_layout);
        TextView mTitleTv = baseDialog.findViewById(R.id.mTitle);
        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTipsTv = baseDialog.getContainerView().findViewById(R.id.ad_tip_tv);
        CardView mSureCardView = baseDialog.getContainerView().findViewById(R.id.mSureCardView);
        CardView mCancelCardView = baseDialog.getContainerView().findViewById(R.id.buzaitixing);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();

        mTipsTv.setText(mContext.getString(R.string.ad_tips_jd));
        mCancelCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();

            }
        });
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mSureCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                onClickSure.onClick(v);

            }
        });
    }

     /**
      * Long-press menu for one entry: the seven arguments are the fields of a ClickDataBean, which
      * the collect and add-to-home actions each build from them separately.
      */
     public static void onShowLongDialogClick(FragmentActivity mContext, int type, String name, int position, String mUrl, String originalUrl, String imageUrl) {
         BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.dialog_long_press_options);
         TextView titleTv = baseDialog.getContainerView().findViewById(R.id.tv_dialog_title);
         titleTv.setText(name);

         View closeBtn = baseDialog.getContainerView().findViewById(R.id.iv_close_dialog);
         View collectBtn = baseDialog.getContainerView().findViewById(R.id.btn_add_to_collect);
         View addToHomeBtn = baseDialog.getContainerView().findViewById(R.id.btn_add_to_home);
         View cancelBtn = baseDialog.getContainerView().findViewById(R.id.btn_cancel);

         baseDialog.setCanceledOnTouchOutside(true);
         baseDialog.setCancelable(true);
         baseDialog.show();

         // 收藏
         collectBtn.setOnClickListener(v -> {
             // Collecting goes through sureClick, which reports success or failure by its own
             // toast; the dialog closes either way.
             sureClick(mContext, type, name, position, mUrl, originalUrl, imageUrl);
             baseDialog.dismiss();
         });

         // 添加到首页
         addToHomeBtn.setOnClickListener(v -> {
             ClickDataBean item = new ClickDataBean(type, name, position, mUrl, originalUrl, imageUrl);
             // addItem returning false is treated as "already present", which picks the second
             // toast; the dialog closes in both cases.
             boolean success = CustomHomeItemManager.getInstance().addItem(item);
             if (success) {
                 ToastUtils.showShort(mContext, R.string.custom_home_add_success);
             } else {
                 ToastUtils.showShort(mContext, R.string.custom_home_add_exists);
             }
             baseDialog.dismiss();
         });

         // 取消
         closeBtn.setOnClickListener(v -> baseDialog.dismiss());
         cancelBtn.setOnClickListener(v -> baseDialog.dismiss());
    }

    /**
     * Puts the new entry first, then copies every stored entry whose name differs, so a same-named
     * entry is replaced and moved to the front. Example: stored [B, A, C] plus new A saves [A, B,
     * C]; stored [B, C] plus new A saves [A, B, C].
     */
    private static void sureClick(FragmentActivity mContext, int type, String name, int position, String mUrl, String originalUrl, String imageUrl) {
        ArrayList<ClickDataBean> items = new ArrayList<>();
        try {

            ClickDataBean clickDataBean = new ClickDataBean(type, name, position, mUrl, originalUrl, imageUrl);
            items.add(clickDataBean);
            // The whole stored list is loaded and rewritten on every add, so the cost grows with
            // the size of the collection.
            ArrayList<ClickDataBean> itemsNative = StoreLongClickDataManager.getInstance().loadFromUnitDataBeanFile();
            for (ClickDataBean mClickDataBean : itemsNative) {
                String name1 = mClickDataBean.getName();
                String name2 = clickDataBean.getName();
                // Matching is by exact, case-sensitive name only; entries with the same name but a
                // different url or position are still dropped.
                if (name1.equals(name2)) {
                    continue;
                }
                items.add(mClickDataBean);
            }
            StoreLongClickDataManager.getInstance().saveToFileUnitDataBean(mContext, items);
            ToastUtils.showShort(mContext, R.string.tianjiachenggong);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming(" JSONException  " + e.toString());
            ToastUtils.showShort(mContext, R.string.tianjiashibai);

        }

    }


    /**
     * Opens with the text hidden and the progress view shown until eventsEventItemDetail emits.
     * The three observers are bound to the activity's lifecycle rather than the dialog's, so they
     * are removed when the dialog is dismissed.
     */
    public static void showThisDayDetail(ThisDayInHistoryActivity mContext, HistoryViewModel mViewModel) {
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.this_item_day_detail_layout);
        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTvClose = baseDialog.getContainerView().findViewById(R.id.add_collet_layout_close);
        TextView mTitle = baseDialog.getContainerView().findViewById(R.id.this_item_day_detail_layout_title);
        TextView mData = baseDialog.getContainerView().findViewById(R.id.this_item_day_detail_layout_date);
        TextView mDetails = baseDialog.getContainerView().findViewById(R.id.this_item_day_detail_layout_detail);
        View progressBar = baseDialog.getContainerView().findViewById(R.id.progress);
        View copyclipboard = baseDialog.getContainerView().findViewById(R.id.copyclipboard);
        // Lets a long event description scroll within its view.
        mDetails.setMovementMethod(new ScrollingMovementMethod());
        baseDialog.setCanceledOnTouchOutside(true);
        // Cancelable is set false after the outside-touch flag, so closing is left to the two
        // close controls, both of which go through dismiss and the listener below.
        baseDialog.setCancelable(false);
        baseDialog.show();
        // Until the first non-null detail arrives, only the progress view is visible; the three
        // text views stay hidden.
        progressBar.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mDetails.setVisibility(View.GONE);
        mData.setVisibility(View.GONE);
        Observer<Boolean> loadingObserver = (aBoolean) -> {
            // A null value counts as not loading, so the spinner hides when the LiveData holds
            // nothing.
            progressBar.setVisibility(aBoolean != null && aBoolean ? View.VISIBLE : View.GONE);
        };
        mViewModel.loadingEventItemDetail.observe(mContext, loadingObserver);

        copyclipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence mTitleText = mTitle.getText();
                CharSequence mDataText = mData.getText();
                CharSequence mDetailsText = mDetails.getText();
                // Each part is trimmed and a null CharSequence becomes "", so the copy never
                // contains the word "null".
                String mTitleTextContent = mTitleText == null ? "" : mTitleText.toString().trim();
                String mDateContent = mDataText == null ? "" : mDataText.toString().trim();
                String mDetailsContent = mDetailsText == null ? "" : mDetailsText.toString().trim();

                // Example: title "A", date "B", details "C" gives "A\nB\n\nC"; pressed before any
                // detail loads, the three empty parts give "\n\n\n".
                String content = mTitleTextContent + "\n" + mDateContent + "\n\n" + mDetailsContent;

                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", content);
                cm.setPrimaryClip(mClipData);

                Toasty.success(mContext, mContext.getString(R.string.fuzhichenggong)).show();
            }
        });
        Observer<EventItemDetail> detailObserver = new Observer<EventItemDetail>() {


            @Override
            public void onChanged(EventItemDetail detail) {
                // A null detail is the cleared value of a new request; the text stays hidden.
                if (detail == null) {
                    return;
                }
                // Text is revealed and the spinner hidden here as well as by the loading observer,
                // so content shows even if the loading flag is never reset.
                mTitle.setVisibility(View.VISIBLE);
                mDetails.setVisibility(View.VISIBLE);
                mData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                String title = detail.title;
                String content = detail.content;
                String date = detail.date;
                mTitle.setText(title);
                mDetails.setText(content);
                mData.setText(date);
            }
        };
        mViewModel.eventsEventItemDetail.observe(mContext, detailObserver);

        Observer<CharSequence> errorObserver = (errorMessage) -> {
            // Null or empty messages are skipped, which lets the ViewModel clear its error value
            // without producing a blank toast.
            if (TextUtils.isEmpty(errorMessage)) {
                return;
            }
            Toasty.error(mContext, errorMessage).show();
        };
        mViewModel.errorEventItemDetail.observe(mContext, errorObserver);

        // This runs on every dismiss, whichever control triggers it, so each observer registered
        // above is removed exactly once per dialog.
        baseDialog.setOnDismissListener(dialog -> {
            mViewModel.loadingEventItemDetail.removeObserver(loadingObserver);
            mViewModel.eventsEventItemDetail.removeObserver(detailObserver);
            mViewModel.errorEventItemDetail.removeObserver(errorObserver);
        });


        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Callback that receives the Morse source text only after it has passed validation.
     */
    public interface ShowIntPutTextDialogInterface {
        void onShowIntPutText(String mText);
    }

    /**
     * 输入摩斯文本的dialog
     *
     * @param mContext
     * @param mInterface
     */
    public static void onShowIntPutTextDialog(MorseCodeEffectActivity mContext, ShowIntPutTextDialogInterface mInterface) {
        // Uses setContentView rather than setCustomerContent, so this layout replaces the dialog's
        // whole content instead of filling the shared container.
        BaseDialog baseDialog = new BaseDialog(mContext);
        baseDialog.setContentView(R.layout.add_text_bottom_dialog_layout);
        EditText mEtShowMsg = baseDialog.findViewById(R.id.et_show_msg_add_text_bottom_dialog_layout);
        View mTvCloseLayout = baseDialog.findViewById(R.id.guanbidaibai);
        View mTvSave = baseDialog.findViewById(R.id.baocundaiban);
        if (baseDialog.getWindow() != null) {
            // Asks for the soft keyboard to open with the window; the window is checked for null
            // before use.
            baseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        baseDialog.show();
        // Focus is requested after show() so the keyboard attaches to this field once the window
        // exists.
        mEtShowMsg.requestFocus();

        mTvCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEtShowMsg.getText().toString();
                // Empty input and invalid characters each show their own toast and keep the dialog
                // open so the user can correct the text.
                if (TextUtils.isEmpty(content)) {
                    ToastNativeLayoutUtils.INSTANCE.toast(mContext, R.string.meiyoushururenheneirong);
                    return;
                } else if (!isValidMorseInput(content)) {
                    ToastNativeLayoutUtils.INSTANCE.toast(mContext, R.string.bushizhengquedemoshima);
                    return;
                }
                // The callback gets the raw text, untrimmed and in its original case; the dialog
                // closes only after the callback returns.
                mInterface.onShowIntPutText(content);
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Checks that each character of the text can be encoded. Input is upper-cased first, so "sos
     * 1" passes, while "@" or a line break fails. An empty string returns true because the loop
     * never runs, and a null input throws on toUpperCase.
     */
    public static boolean isValidMorseInput(String input) {
        // The space is part of the allowed set, so words separated by spaces are accepted.
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.?!'\"=():; ";

        char[] chars = input.toUpperCase().toCharArray();
        for (char c : chars) {
            if (allowedChars.indexOf(c) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 验证摩斯代码
     *
     * @param input 输入的文本
     * @return true是
     */

    public static boolean isValidMorseCode(String input) {
        // Matches the whole string against dots, dashes, spaces and slashes only. "... --- ..."
        // and "/" pass, "..a" fails, and "" passes because of the star.
        return input.matches("[\\.\\- /]*");
    }

    /**
     * Called only after a removal has been saved, so the caller can refresh its list.
     */
    public interface OnShowRemoveLongDialogClick {
        void onSuccess();
    }

    /**
     * Confirmation before removing a collected entry; the message is formatted with the entry's
     * name, and only the confirm button changes stored data.
     */
    public static void onShowRemoveLongDialogClick(FragmentActivity mContext, ClickDataBean unitDataBean, OnShowRemoveLongDialogClick mOnShowRemoveLongDialogClick) {
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.add_collet_layout);
        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTitleTv = baseDialog.getContainerView().findViewById(R.id.mTitle);
        mTitleTv.setText(mContext.getString(R.string.yichushouchang));
        TextView mTvCloseLayout = baseDialog.getContainerView().findViewById(R.id.add_collet_layout_close);
        TextView mTvItemName = baseDialog.getContainerView().findViewById(R.id.bacitiaomu);
        View mTvCancelSure = baseDialog.getContainerView().findViewById(R.id.add_collet_layout_sure);
        mTvItemName.setText(mContext.getString(R.string.bacitiaomu_yichu, unitDataBean.getName()));
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(false);
        baseDialog.show();
        mTvCancelSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeCollect runs before dismiss, so its toast and the onSuccess callback
                // happen while the dialog is still showing.
                removeCollect(mContext, unitDataBean, mOnShowRemoveLongDialogClick);
                baseDialog.dismiss();
            }
        });
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        mTvCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the stored list without any entry whose name equals the given one, which removes
     * every same-named entry, not just the first. Example: stored [A, B, A] minus A saves [B].
     * When nothing matches, the same list is saved again and success is still reported.
     */
    private static void removeCollect(FragmentActivity mContext, ClickDataBean clickDataBean, OnShowRemoveLongDialogClick mOnShowRemoveLongDialogClick) {
        ArrayList<ClickDataBean> items = new ArrayList<>();
        try {
            ArrayList<ClickDataBean> itemsNative = StoreLongClickDataManager.getInstance().loadFromUnitDataBeanFile();
            for (ClickDataBean mClickDataBean : itemsNative) {
                String name1 = mClickDataBean.getName();
                String name2 = clickDataBean.getName();
                if (name1.equals(name2)) {
                    continue;
                }
                items.add(mClickDataBean);
            }
            StoreLongClickDataManager.getInstance().saveToFileUnitDataBean(mContext, items);
            ToastUtils.showShort(mContext, R.string.yichuchenggong);
            mOnShowRemoveLongDialogClick.onSuccess();
        } catch (IOException | JSONException e) {
            ToastUtils.showShort(mContext, R.string.yichushibai);

        }
    }

    /**
     * Plain reward prompt: watching starts MediationRewardActivity directly, and no result comes
     * back to the caller.
     */
    public static void showRewardVideoDialog(FragmentActivity mContext) {
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.dialog_reward_video);
        View closeIcon = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        View watchAdBtn = baseDialog.getContainerView().findViewById(R.id.btnWatchAd);
        View dismissBtn = baseDialog.getContainerView().findViewById(R.id.btnDismiss);

        // Decided once when the dialog opens; when ads are not allowed for the app's channel, the
        // watch button is hidden and only close and dismiss remain.
        boolean canShowAd = AdInitUtils.isCanShowAd(MyApplication.instance.getChannel());
        if (!canShowAd) {
            watchAdBtn.setVisibility(View.GONE);
        }

        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();

        closeIcon.setOnClickListener(v -> {
            baseDialog.dismiss();
        });

        dismissBtn.setOnClickListener(v -> {
            baseDialog.dismiss();
        });

        watchAdBtn.setOnClickListener(v -> {
            // Dismissed before starting the activity, so the dialog does not remain over the
            // activity that is being launched.
            baseDialog.dismiss();
            Intent intent = new Intent(mContext, MediationRewardActivity.class);
            mContext.startActivity(intent);
        });
    }

    /**
     * Null title or message leaves the layout's own text in place. Close and dismiss both call
     * oncickNoAd, watch-ad calls onClickAd, and either callback may be null.
     */
    public static void showRewardVideoDialog(FragmentActivity mContext, String title, String message, View.OnClickListener onClickAd, View.OnClickListener oncickNoAd) {
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.dialog_reward_video);
        View closeIcon = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        View watchAdBtn = baseDialog.getContainerView().findViewById(R.id.btnWatchAd);
        View dismissBtn = baseDialog.getContainerView().findViewById(R.id.btnDismiss);

        TextView rewardDialogTitle = baseDialog.getContainerView().findViewById(R.id.rewardDialogTitle);
        TextView rewardDialogMessage = baseDialog.getContainerView().findViewById(R.id.rewardDialogMessage);

        boolean canShowAd = AdInitUtils.isCanShowAd(MyApplication.instance.getChannel());
        if (title != null) {
            rewardDialogTitle.setText(title);
        }

        if (message != null) {
            rewardDialogMessage.setText(message);
        }
        if (!canShowAd) {
            watchAdBtn.setVisibility(View.GONE);
        }

        // A back press or outside touch cancels without invoking either callback, unlike the close
        // and dismiss buttons.
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();

        closeIcon.setOnClickListener(v -> {
            baseDialog.dismiss();
            if (oncickNoAd != null) {
                oncickNoAd.onClick(v);
            }

        });

        dismissBtn.setOnClickListener(v -> {
            baseDialog.dismiss();
            if (oncickNoAd != null) {
                oncickNoAd.onClick(v);
            }
        });

        watchAdBtn.setOnClickListener(v -> {
            baseDialog.dismiss();
            if (onClickAd != null) {
                onClickAd.onClick(v);
            }
        });
    }

    /**
     * Unlike the other overloads, onClickNoAd is not bound to a button. It is registered with
     * ObserverManager and runs once, on the UI thread, when that manager notifies its observers,
     * and only if ads can be shown and onClickNoAd is non-null. Close, dismiss, subscribe and
     * cancelling the dialog unregister it. Watch-ad leaves it registered.
     */
    public static void showRewardVideoDialog(FragmentActivity mContext, String title, String message, View.OnClickListener onClickAd, Runnable onClickNoAd, Runnable onClickSubscribe) {
        // Looks up an optional subscribe button; the null checks on it let a layout without that
        // view still work.
        BaseDialog baseDialog = new BaseDialog(mContext).setCustomerContent(R.layout.dialog_reward_video);
        View closeIcon = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        View watchAdBtn = baseDialog.getContainerView().findViewById(R.id.btnWatchAd);
        View dismissBtn = baseDialog.getContainerView().findViewById(R.id.btnDismiss);
        View subscribeBtn = baseDialog.getContainerView().findViewById(R.id.btnSubscribe);

        TextView rewardDialogTitle = baseDialog.getContainerView().findViewById(R.id.rewardDialogTitle);
        TextView rewardDialogMessage = baseDialog.getContainerView().findViewById(R.id.rewardDialogMessage);
        TextView btnWatchAdText = baseDialog.getContainerView().findViewById(R.id.btnWatchAdText);

        boolean canShowAd = AdInitUtils.isCanShowAd(MyApplication.instance.getChannel());
        if (title != null) {
            rewardDialogTitle.setText(title);
        }

        if (message != null) {
            rewardDialogMessage.setText(message);
        }
        // The subscribe button is shown only when the view exists and a handler was given;
        // otherwise it keeps its layout visibility.
        if (subscribeBtn != null && onClickSubscribe != null) {
            subscribeBtn.setVisibility(View.VISIBLE);
        }

        // With ads allowed, the caller's title and message stay as set; without them, the watch
        // button is hidden and both texts are replaced by fixed inline strings, overriding any
        // title or message passed in.
        if (canShowAd) {
            watchAdBtn.setVisibility(View.VISIBLE);
            if (subscribeBtn != null && onClickSubscribe != null) {
                subscribeBtn.setVisibility(View.VISIBLE);
            }
        } else {
            watchAdBtn.setVisibility(View.GONE);
            if (rewardDialogMessage != null) {
                rewardDialogMessage.setText("开通会员即可无限次使用全部功能\n解锁所有高级特性，享受专属特权");
            }
            if (rewardDialogTitle != null) {
                rewardDialogTitle.setText("开通会员");
            }
        }

        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();

        // Held in an array so the listener can unregister itself from inside its own callback
        ObserverManager.OnObserverListener[] listenerHolder = new ObserverManager.OnObserverListener[1];
        
        // Nothing is registered when ads are disabled or onClickNoAd is null, leaving the holder
        // null, so every removal below checks it first.
        if (onClickNoAd != null && canShowAd) {
            // runOnUiThread makes onClickNoAd run on the main thread even when the manager
            // notifies from another thread; the listener removes itself after running, so one
            // registration fires at most once.
            listenerHolder[0] = () -> mContext.runOnUiThread(() -> {
                onClickNoAd.run();
                ObserverManager.getInstance().removeObserver(listenerHolder[0]);
            });
            ObserverManager.getInstance().registerObserver(listenerHolder[0]);
        }

        // The cancel listener covers back presses and outside touches, which bypass the button
        // handlers below.
        baseDialog.setOnCancelListener(dialog -> {
            if (listenerHolder[0] != null) {
                ObserverManager.getInstance().removeObserver(listenerHolder[0]);
            }
        });

        closeIcon.setOnClickListener(v -> {
            if (listenerHolder[0] != null) {
                ObserverManager.getInstance().removeObserver(listenerHolder[0]);
            }
            baseDialog.dismiss();
        });

        dismissBtn.setOnClickListener(v -> {
            if (listenerHolder[0] != null) {
                ObserverManager.getInstance().removeObserver(listenerHolder[0]);
            }
            baseDialog.dismiss();
        });

        watchAdBtn.setOnClickListener(v -> {
            // Watch-ad dismisses without unregistering, so the pending listener can still fire
            // later through ObserverManager.
            baseDialog.dismiss();
            if (onClickAd != null) {
                onClickAd.onClick(v);
            }
        });
        
        // The click handler is attached under the same condition that made the button visible, so
        // a shown subscribe button always has an action.
        if (subscribeBtn != null && onClickSubscribe != null) {
             subscribeBtn.setOnClickListener(v -> {
                if (listenerHolder[0] != null) {
                    ObserverManager.getInstance().removeObserver(listenerHolder[0]);
                }
                // Unregisters before dismissing and runs onClickSubscribe last, so the no-ad
                // runnable cannot fire for this dialog afterwards.
                baseDialog.dismiss();
                onClickSubscribe.run();
            });
        }
    }


}
