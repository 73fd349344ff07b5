/*
 * Builds the image workshop home screen from two lists: tool rows and recent history rows.
 * onCreate sets up the toolbar, the guide button, the membership gate and the history repository,
 * then fills both lists. onResume reloads history and rebuilds the tool rows once features are
 * unlocked. Tapping a tool opens its screen. If the tool carries the member badge and the user is
 * neither VIP nor ad-unlocked, a dialog offers a rewarded ad or membership instead. The adUnlocked
 * flag is an instance field that nothing here persists; the reward callback sets it, and
 * buildTools, isFeatureUnlocked and refreshLockState read it.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.dao.ImageWorkshopHistoryBean;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.blur.BlurActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.compress.ImageCompressActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.membership.MembershipGate;
import com.zenviria.workshop.newui.laboratory.imageworkshop.longsplit.LongImageSplitActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.ninegrid.NineGridSplitActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.ocr.OcrActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.pdf.PdfActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.watermark.WatermarkActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.List;

public class ImageWorkshopMainActivity extends BaseTooBarUIActivity {

    private ImageWorkshopHistoryRepository historyRepo;
    private LinearLayout toolsContainer;
    private LinearLayout historyContainer;

    /**
     * Set only by the reward callback in showVipOrAdDialog. Together with VIP status it decides
     * both badge visibility and whether badged tools open.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_workshop_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.iw_title));
        }

        // 工具使用说明按钮
        View btnGuide = findViewById(R.id.btn_guide);
        // The guide button is looked up defensively, so a layout without it simply has no guide.
        if (btnGuide != null) {
            btnGuide.setOnClickListener(v -> showGuideDialog());
        }

        // The lambda reads VIP status at each call, so the gate sees the current value rather than
        // the one at startup.
        MembershipGate.init(() -> UserManager.getInstance().isVip());
        historyRepo = new ImageWorkshopHistoryRepository();
        toolsContainer = findViewById(R.id.iw_tools_container);
        historyContainer = findViewById(R.id.layout_history_container);

        // Both lists are filled here, and onResume fills the history again, so the first launch
        // loads history twice.
        buildTools();
        refreshHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here shows entries that tool screens added while this screen was in the
        // background.
        refreshHistory();
        // Picks up VIP status or an ad unlock gained on other screens, such as the membership or
        // reward activity.
        refreshLockState();
    }

    private void showGuideDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_workshop_guide);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setDimAmount(0.65f);
        }
        // The close button lives in the dialog's own layout, so it is found through the dialog
        // rather than the activity.
        View btnClose = dialog.findViewById(R.id.btn_guide_close);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 动态构建工具列表（彩色圆角 emoji 图标 + 标题 + 副标题 + VIP 角标 + 底部分隔线）。
     */
    private void buildTools() {
        // buildTools runs again after unlocks and on resume, so old rows must be cleared or every
        // rebuild would append duplicates.
        toolsContainer.removeAllViews();

        // Compress is the one tool built with memberBadge false, so it always opens. The other six
        // require VIP status or an ad unlock.
        ToolItem[] items = new ToolItem[]{
                new ToolItem("\uD83D\uDDDC\uFE0F", getString(R.string.iw_tool_compress), getString(R.string.iw_tool_compress_sub), ImageToolType.COMPRESS, false),
                new ToolItem("\uD83D\uDCD0", getString(R.string.iw_tool_nine), getString(R.string.iw_tool_nine_sub), ImageToolType.NINE_GRID, true),
                new ToolItem("\u2702\uFE0F", getString(R.string.iw_tool_long), getString(R.string.iw_tool_long_sub), ImageToolType.LONG_SPLIT, true),
                new ToolItem("\uD83D\uDCA7", getString(R.string.iw_tool_watermark), getString(R.string.iw_tool_watermark_sub), ImageToolType.WATERMARK, true),
                new ToolItem("\uD83C\uDF2B\uFE0F", getString(R.string.iw_tool_blur), getString(R.string.iw_tool_blur_sub), ImageToolType.PRIVACY_BLUR, true),
                new ToolItem("\uD83D\uDCC4", getString(R.string.iw_tool_pdf), getString(R.string.iw_tool_pdf_sub), ImageToolType.IMAGE_TO_PDF, true),
                new ToolItem("\uD83D\uDD24", getString(R.string.iw_tool_ocr), getString(R.string.iw_tool_ocr_sub), ImageToolType.OCR, true),
        };
        // Indexed by the same i as items, so it needs at least as many colors as there are tools,
        // or bgColors[i] throws.
        int[] bgColors = new int[]{
                Color.parseColor("#E3F2FD"),
                Color.parseColor("#E8F5E9"),
                Color.parseColor("#FFF3E0"),
                Color.parseColor("#E0F7FA"),
                Color.parseColor("#FCE4EC"),
                Color.parseColor("#E8EAF6"),
                Color.parseColor("#FFF8E1"),
        };

        for (int i = 0; i < items.length; i++) {
            ToolItem t = items[i];
            // Passing the container with attachToRoot false keeps the row's layout params; the row
            // is added explicitly after it is filled.
            View row = getLayoutInflater().inflate(R.layout.item_image_workshop_tool, toolsContainer, false);
            TextView emojiView = row.findViewById(R.id.iw_tool_emoji);
            TextView titleView = row.findViewById(R.id.iw_tool_title);
            TextView subView = row.findViewById(R.id.iw_tool_sub);
            TextView badgeView = row.findViewById(R.id.iw_tool_badge);

            // 设置 emoji
            emojiView.setText(t.emoji);
            // emoji 彩色圆角背景
            android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
            gd.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            gd.setCornerRadius(dp(10));
            gd.setColor(bgColors[i]);
            emojiView.setBackground(gd);

            // 标题/副标题
            titleView.setText(t.title);
            subView.setText(t.sub);

            // VIP 角标
            boolean unlocked = UserManager.getInstance().isVip() || adUnlocked;
            // For a non-VIP user before any ad unlock, the nine-grid row shows the badge and
            // compress does not. After unlocking, no row shows it.
            badgeView.setVisibility((t.memberBadge && !unlocked) ? View.VISIBLE : View.GONE);

            // 点击
            row.setOnClickListener(v -> onToolClick(t));

            toolsContainer.addView(row);

            // 底部分隔线（最后一项不显示）
            if (i < items.length - 1) {
                View divider = new View(this);
                divider.setBackgroundColor(Color.parseColor("#F0F0F0"));
                // Height is one raw pixel, not dp, and the 56dp start margin indents the line past
                // the icon column.
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                dlp.setMarginStart(dp(56));
                divider.setLayoutParams(dlp);
                toolsContainer.addView(divider);
            }
        }
    }

    private int dp(int value) {
        // Casting truncates. At density 2.75, dp(10) is 27.5, which becomes 27 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void refreshHistory() {
        // Asks the repository for recent entries with a limit of 30. The code treats the result as
        // non-null.
        List<ImageWorkshopHistoryBean> list = historyRepo.loadRecent(30);
        historyContainer.removeAllViews();

        // With no history, a single gray placeholder row with a clipboard icon replaces the list.
        if (list.isEmpty()) {
            View row = getLayoutInflater().inflate(R.layout.item_image_workshop_history, historyContainer, false);
            TextView txt = row.findViewById(R.id.iw_hist_text);
            TextView emoji = row.findViewById(R.id.iw_hist_emoji);
            txt.setText(R.string.iw_history_empty);
            txt.setTextColor(Color.parseColor("#9E9E9E"));
            emoji.setText("\uD83D\uDCCB");
            historyContainer.addView(row);
            return;
        }

        for (ImageWorkshopHistoryBean b : list) {
            View row = getLayoutInflater().inflate(R.layout.item_image_workshop_history, historyContainer, false);
            TextView txt = row.findViewById(R.id.iw_hist_text);
            TextView emoji = row.findViewById(R.id.iw_hist_emoji);
            // Each line reads as month-day and hour:minute from the entry's timestamp, a middle
            // dot, then the summary.
            String text = android.text.format.DateFormat.format("MM-dd HH:mm", b.getCreatedAt())
                    + " · " + b.getSummary();
            txt.setText(text);

            // 根据摘要关键词设置对应 emoji
            String sum = b.getSummary();
            if (sum != null && sum.contains("压缩")) emoji.setText("\uD83D\uDDDC\uFE0F");
            else if (sum != null && sum.contains("九宫格")) emoji.setText("\uD83D\uDCD0");
            else if (sum != null && sum.contains("切条")) emoji.setText("\u2702\uFE0F");
            else if (sum != null && sum.contains("水印")) emoji.setText("\uD83D\uDCA7");
            else if (sum != null && sum.contains("模糊")) emoji.setText("\uD83C\uDF2B\uFE0F");
            else if (sum != null && sum.contains("PDF")) emoji.setText("\uD83D\uDCC4");
            else if (sum != null && sum.contains("OCR")) emoji.setText("\uD83D\uDD24");
            else emoji.setText("\uD83D\uDDBC\uFE0F");

            historyContainer.addView(row);
        }
    }

    /**
     * Immutable description of one tool row, built only in buildTools.
     */
    private static final class ToolItem {
        final String emoji;
        final String title;
        final String sub;
        /**
         * Holds one of the ImageToolType constants; onToolClick matches it to choose the target
         * activity.
         */
        final String type;
        final boolean memberBadge;

        ToolItem(String emoji, String title, String sub, String type, boolean memberBadge) {
            this.emoji = emoji;
            this.title = title;
            this.sub = sub;
            this.type = type;
            this.memberBadge = memberBadge;
        }
    }

    private void onToolClick(ToolItem t) {
        // 工具若为 VIP 专属且未解锁则弹窗
        if (t.memberBadge && !isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }

        // Stays null when the type matches no branch, and then the tap does nothing.
        Intent intent = null;
        if (ImageToolType.COMPRESS.equals(t.type)) {
            intent = new Intent(this, ImageCompressActivity.class);
        } else if (ImageToolType.NINE_GRID.equals(t.type)) {
            intent = new Intent(this, NineGridSplitActivity.class);
        } else if (ImageToolType.LONG_SPLIT.equals(t.type)) {
            intent = new Intent(this, LongImageSplitActivity.class);
        } else if (ImageToolType.WATERMARK.equals(t.type)) {
            intent = new Intent(this, WatermarkActivity.class);
        } else if (ImageToolType.PRIVACY_BLUR.equals(t.type)) {
            intent = new Intent(this, BlurActivity.class);
        } else if (ImageToolType.IMAGE_TO_PDF.equals(t.type)) {
            intent = new Intent(this, PdfActivity.class);
        } else if (ImageToolType.OCR.equals(t.type)) {
            intent = new Intent(this, OcrActivity.class);
        }
        if (intent != null) startActivity(intent);
    }

    private boolean isFeatureUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void refreshLockState() {
        // The rebuild runs only when unlocked, so it hides badges that were built while locked. In
        // the locked state the existing rows are kept.
        if (isFeatureUnlocked()) {
            // 重新构建列表以更新角标状态
            buildTools();
        }
    }

    private void showVipOrAdDialog() {
        // Passes three callbacks: a click listener that opens MediationRewardActivity, an unlock
        // callback, and one that opens the membership benefits screen.
        DialogUtils.showRewardVideoDialog(
                this,
                getString(R.string.iw_vip_title),
                getString(R.string.iw_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // The flag is set before the rebuild so buildTools hides the badges, and later
                    // taps pass the check in onToolClick.
                    adUnlocked = true;
                    buildTools(); // 重新构建以更新角标
                    Toast.makeText(this, R.string.iw_unlocked_toast, Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }
}
