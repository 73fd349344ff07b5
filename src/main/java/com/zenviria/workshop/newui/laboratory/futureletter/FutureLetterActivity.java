/*
 * Lists future letters from LetterStorage. Each one shows as locked, with its remaining time,
 * until its unlock date, and can be read after that; detail, share, delete and help dialogs hang
 * off the list. Writing a letter needs VIP status or a reward unlock that lasts for this instance,
 * and it opens WriteLetterActivity, whose OK result triggers a refresh and a server sync. When a
 * login token exists, syncFromServer pulls FUTURE_LETTER entries through AnniversaryApiClient on
 * every resume and saves those with no local apiId match. Creates and deletes write to local
 * storage first and then mirror the change to the server; refreshList rebuilds the rows from
 * storage afterwards.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 给未来的信 主界面
 * 用户写一封信，锁定到指定日期，到时解锁阅读。
 */
public class FutureLetterActivity extends AppCompatActivity {

    /**
     * Only source for the rows: every refreshList reads it afresh, and server data reaches the
     * screen only after it has been saved here.
     */
    private LetterStorage localStorage;
    private LinearLayout layoutLetterList;
    private View layoutEmpty;
    /**
     * Set only by the reward callback in showVipDialog and never written to a saved state, so it
     * lasts only as long as this Activity instance; isUnlocked ORs it with VIP status.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_future_letter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("给未来的信");
        }
        // Up navigation just closes the screen; it needs no result because storage already holds
        // every change.
        toolbar.setNavigationOnClickListener(v -> finish());
        styleToolbar(toolbar);

        localStorage = new LetterStorage(this);
        layoutLetterList = findViewById(R.id.layoutLetterList);
        layoutEmpty = findViewById(R.id.layoutEmpty);

        findViewById(R.id.iv_letter_help).setOnClickListener(v -> showHelpDialog());

        View btnWriteLetter = findViewById(R.id.btnWriteLetter);
        btnWriteLetter.setOnClickListener(v -> {
            // Checked at tap time rather than in onCreate, so a reward unlock or a VIP change
            // since launch is honoured.
            if (!isUnlocked()) {
                showVipDialog();
                return;
            }
            // The request code lets onActivityResult recognise this launch; only a RESULT_OK
            // return refreshes and syncs.
            startActivityForResult(new android.content.Intent(this, WriteLetterActivity.class), REQ_WRITE_LETTER);
        });

        // The tag is set before the first list build, and the list at this point shows local data
        // only until the resume sync returns.
        refreshVipTag();
        refreshList();
    }

    /**
     * Paints the toolbar and status bar the same light tone and tints the navigation arrow. The
     * light-status-bar flag switches status icons to dark so they stay visible on that background.
     */
    private void styleToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor("#FDFBF7"));
        toolbar.setTitleTextColor(Color.parseColor("#4A4A4A"));
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.parseColor("#4A4A4A"));
        }
        getWindow().setStatusBarColor(Color.parseColor("#FDFBF7"));
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void refreshVipTag() {
        View vipTag = findViewById(R.id.tv_vip_tag);
        // findViewById returns null when the current layout has no view with this id, so the tag
        // is optional; it is hidden once writing is unlocked.
        if (vipTag != null) vipTag.setVisibility(isUnlocked() ? View.GONE : View.VISIBLE);
    }

    private static final int REQ_WRITE_LETTER = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored, which leaves the list as it was.
        if (requestCode == REQ_WRITE_LETTER && resultCode == RESULT_OK) {
            refreshList();
            syncFromServer();
        }
    }

    private boolean isUnlocked() {
        // Either condition unlocks writing; the reward flag resets when this Activity is
        // recreated.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private boolean isLoggedIn() {
        String token = UserManager.getInstance().getToken();
        // A null or empty token counts as logged out; this gates every server call in the class.
        return token != null && !token.isEmpty();
    }

    private void showVipDialog() {
        // Passes three actions: the first opens MediationRewardActivity, the second sets the
        // temporary unlock and updates the tag, and the third opens the membership page.
        DialogUtils.showRewardVideoDialog(this,
                "解锁「给未来的信」",
                "开通会员即可使用给未来的信功能\n" +
                        "写一封信锁定到指定日期，到时解锁阅读",
                v -> startActivity(new android.content.Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshVipTag();
                    Toast.makeText(this, "已临时解锁", Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new android.content.Intent(this, MembershipBenefitsActivity.class))
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so server letters appear after the first sync
        // completes.
        syncFromServer();
    }

    // ===================== 后端同步 =====================

    private final AnniversaryApiClient apiClient = AnniversaryApiClient.getInstance();
    /**
     * Replaced whole on each successful fetch; a null result becomes an empty list, so the merge
     * loop then does nothing.
     */
    private List<Anniversary> apiLetters = new ArrayList<>();
    private boolean isSyncing = false;

    private void syncFromServer() {
        // Without a token no request is made and the list stays local-only.
        if (!isLoggedIn()) return;
        isSyncing = true;
        apiClient.getList("FUTURE_LETTER", new AnniversaryApiClient.ApiCallback<List<Anniversary>>() {
            @Override
            public void onSuccess(List<Anniversary> result) {
                isSyncing = false;
                apiLetters = result != null ? result : new ArrayList<>();
                mergeApiToLocal();
                refreshList();
            }

            @Override
            public void onError(String message) {
                isSyncing = false;
                // A failed fetch still redraws, so local letters keep showing.
                refreshList();
            }
        });
    }

    /**
     * Only inserts. A local letter that already carries the server id is left unchanged even if
     * the server copy differs, and local letters absent from the server are kept. Each lookup
     * re-reads storage, so letters saved earlier in this loop are found.
     */
    private void mergeApiToLocal() {
        for (Anniversary a : apiLetters) {
            FutureLetter existing = findLocalByApiId(a.getId());
            if (existing == null) {
                FutureLetter letter = anniversaryToLetter(a);
                localStorage.save(letter);
            }
        }
    }

    private FutureLetter findLocalByApiId(long apiId) {
        List<FutureLetter> all = localStorage.getAll();
        for (FutureLetter l : all) {
            // Matches on the server id, not on the local id.
            if (l.apiId == apiId) return l;
        }
        return null;
    }

    private FutureLetter anniversaryToLetter(Anniversary a) {
        FutureLetter l = new FutureLetter();
        // A null server id maps to 0.
        l.apiId = a.getId() != null ? a.getId() : 0;
        l.title = a.getTitle() != null ? a.getTitle() : "";
        l.content = a.getNote() != null ? a.getNote() : "";
        l.recipient = a.getEmail() != null ? a.getEmail() : "";
        l.status = 0;
        try {
            if (a.getTargetDate() != null) {
                // Parsing yyyy-MM-dd in the default time zone gives the start of that day as local
                // time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                l.unlockAt = sdf.parse(a.getTargetDate()).getTime();
            }
        } catch (Exception e) {
            // An unparsable date sets the unlock moment to the time of this merge.
            l.unlockAt = System.currentTimeMillis();
        }
        // Both id and createdAt take the server id, so a later save replaces this entry by id and
        // the storage sort orders these entries by server id. When the id is null or not positive,
        // both keep FutureLetter's own values.
        if (a.getId() != null && a.getId() > 0) {
            l.id = a.getId();
            l.createdAt = a.getId();
        }
        return l;
    }

    private Anniversary letterToAnniversary(FutureLetter l) {
        Anniversary a = new Anniversary();
        // The id is set only for letters the server already knows; a new letter is sent without
        // one.
        if (l.apiId > 0) a.setId(l.apiId);
        a.setTitle(l.title);
        a.setType("FUTURE_LETTER");
        a.setNote(l.content);
        a.setEmail(l.recipient);
        a.setRemindEnabled(true);
        // Asks the server to remind on the unlock day itself at 09:00.
        a.setRemindDaysBefore(0);
        a.setRemindTime("09:00");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Only the calendar day of unlockAt is sent. The time of day is dropped, so a round trip
        // through anniversaryToLetter yields the start of that day.
        a.setTargetDate(sdf.format(l.unlockAt));
        return a;
    }

    // ===================== 增删改查 =====================

    private void createLetter(FutureLetter letter) {
        // The local save comes before the network call, so the letter shows at once and is kept
        // even if the request fails.
        localStorage.save(letter);
        refreshList();
        Toast.makeText(this, "信件已封存 💌", Toast.LENGTH_SHORT).show();

        if (isLoggedIn()) {
            Anniversary a = letterToAnniversary(letter);
            apiClient.create(a, new AnniversaryApiClient.ApiCallback<Anniversary>() {
                @Override
                public void onSuccess(Anniversary result) {
                    if (result != null && result.getId() != null) {
                        // The server id is stored on the same object. save matches on letter.id,
                        // so this replaces the entry rather than adding a second one; deleteLetter
                        // and the merge rely on apiId to recognise it.
                        letter.apiId = result.getId();
                        localStorage.save(letter);
                    }
                }

                // A failure leaves apiId as it was, so deleteLetter later skips the server call
                // for this letter.
                @Override
                public void onError(String message) {
                }
            });
        }
    }

    private void deleteLetter(FutureLetter letter) {
        // The local row goes first so the list updates without waiting for the network.
        localStorage.delete(letter.id);
        refreshList();

        // Only letters with a server id are deleted remotely. If this remote delete does not
        // succeed, the next sync finds no local match for that id and saves the letter again.
        if (isLoggedIn() && letter.apiId > 0) {
            apiClient.delete(letter.apiId, new AnniversaryApiClient.ApiCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    // ===================== UI 刷新 =====================

    private void refreshList() {
        List<FutureLetter> letters = localStorage.getAll();
        // Old rows are cleared first because every call inflates one row per stored letter.
        layoutLetterList.removeAllViews();

        TextView tvCount = findViewById(R.id.tv_letter_count);
        if (tvCount != null) {
            // The count includes both locked and unlocked letters.
            tvCount.setText(letters.size() + " 封");
        }

        if (letters.isEmpty()) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutLetterList.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            layoutLetterList.setVisibility(View.VISIBLE);

            for (FutureLetter letter : letters) {
                // Inflated with attachToRoot false and then added by addView at the end of the
                // loop, so the row keeps its layout params.
                View item = LayoutInflater.from(this).inflate(R.layout.item_future_letter, layoutLetterList, false);

                TextView tvStatus = item.findViewById(R.id.tvLetterStatus);
                TextView tvTitle = item.findViewById(R.id.tvLetterTitle);
                TextView tvPreview = item.findViewById(R.id.tvLetterPreview);
                TextView tvRecipient = item.findViewById(R.id.tvLetterRecipient);
                TextView tvTime = item.findViewById(R.id.tvLetterTime);

                tvTitle.setText(letter.title);

                if (letter.isUnlocked()) {
                    tvStatus.setText("已解锁");
                    tvStatus.setTextColor(0xFF4A4A4A);
                    tvStatus.setBackgroundResource(R.drawable.bg_letter_status_unlocked);

                    String content = letter.content;
                    // Example: content of 75 characters shows its first 60 followed by "...",
                    // while content of exactly 60 is shown whole.
                    if (content.length() > 60) {
                        content = content.substring(0, 60) + "...";
                    }
                    tvPreview.setText(content);
                } else {
                    tvStatus.setText("锁定中");
                    tvStatus.setTextColor(0xFF4A4A4A);
                    tvStatus.setBackgroundResource(R.drawable.bg_letter_status_locked);

                    // A locked row shows the remaining-time text in place of the content.
                    tvPreview.setText(letter.getRemainingTime());
                }

                // An empty or null recipient is shown as the default addressee label.
                String recipient = (letter.recipient == null || letter.recipient.isEmpty())
                        ? "未来的自己" : letter.recipient;
                tvRecipient.setText("致: " + recipient);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                tvTime.setText(sdf.format(letter.unlockAt));

                // Each listener captures its own letter, so a tap opens that row's details.
                item.setOnClickListener(v -> showDetailDialog(letter));

                layoutLetterList.addView(item);
            }
        }
    }

    // ===================== 写信 Dialog =====================

    private long selectedUnlockTime = 0;

    /**
     * Builds a write form with title, recipient, content and unlock date. When a letter is passed,
     * the form starts filled from it. Sending validates the input and then hands a new
     * FutureLetter to createLetter.
     */
    private void showWriteDialog(FutureLetter editingLetter) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_write_letter);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog takes 90% of the screen width; for example, 1080 px gives 972 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        EditText etTitle = dialog.findViewById(R.id.etLetterTitle);
        EditText etRecipient = dialog.findViewById(R.id.etLetterRecipient);
        EditText etContent = dialog.findViewById(R.id.etLetterContent);
        TextView tvDate = dialog.findViewById(R.id.tvUnlockDate);

        // 0 means no date has been chosen yet; the send handler rejects it.
        selectedUnlockTime = 0;

        if (editingLetter != null) {
            etTitle.setText(editingLetter.title);
            etRecipient.setText(editingLetter.recipient);
            etContent.setText(editingLetter.content);
            selectedUnlockTime = editingLetter.unlockAt;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            tvDate.setText(sdf.format(editingLetter.unlockAt));
            tvDate.setTextColor(0xFF4A4A4A);
        }

        tvDate.setOnClickListener(v -> {
            Calendar now = Calendar.getInstance();
            // The picker starts on tomorrow's date.
            now.add(Calendar.DAY_OF_MONTH, 1);
            DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) -> {
                Calendar selected = Calendar.getInstance();
                // Chosen dates fall at the start of the day, so choosing today yields a time
                // before now, and that is rejected at send.
                selected.set(year, month, day, 0, 0, 0);
                selectedUnlockTime = selected.getTimeInMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                tvDate.setText(sdf.format(selected.getTime()));
                tvDate.setTextColor(0xFF4A4A4A);
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            picker.show();
        });

        // Quick buttons set the date 1, 7, 30 or 365 days from now through the shared
        // selectedUnlockTime.
        dialog.findViewById(R.id.btn1Day).setOnClickListener(v -> setQuickDate(1, tvDate));
        dialog.findViewById(R.id.btn7Days).setOnClickListener(v -> setQuickDate(7, tvDate));
        dialog.findViewById(R.id.btn30Days).setOnClickListener(v -> setQuickDate(30, tvDate));
        dialog.findViewById(R.id.btn365Days).setOnClickListener(v -> setQuickDate(365, tvDate));

        dialog.findViewById(R.id.btn_close_write).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.btnSendLetter).setOnClickListener(v -> {
            String title = etTitle.getText().toString().trim();
            String content = etContent.getText().toString().trim();
            String recipient = etRecipient.getText().toString().trim();

            if (title.isEmpty()) {
                Toast.makeText(this, "请输入信件标题", Toast.LENGTH_SHORT).show();
                return;
            }
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入信件内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both empty-text checks run after trimming, so input made only of spaces counts as
            // empty.
            if (selectedUnlockTime == 0) {
                Toast.makeText(this, "请选择解锁日期", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any unlock time at or before the moment of sending is refused.
            if (selectedUnlockTime <= System.currentTimeMillis()) {
                Toast.makeText(this, "解锁日期必须在今天之后", Toast.LENGTH_SHORT).show();
                return;
            }

            FutureLetter letter = new FutureLetter();
            letter.title = title;
            letter.content = content;
            letter.recipient = recipient;
            letter.unlockAt = selectedUnlockTime;

            // The dialog is closed before createLetter redraws the list and shows its toast.
            dialog.dismiss();
            createLetter(letter);
        });

        dialog.show();
    }

    /**
     * Adds the given number of days to the current time and keeps the clock time. For example, 7
     * means exactly now plus 7 days at the same hour and minute, which passes the future check at
     * send time.
     */
    private void setQuickDate(int days, TextView tvDate) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        selectedUnlockTime = cal.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        tvDate.setText(sdf.format(cal.getTime()));
        tvDate.setTextColor(0xFF4A4A4A);
    }

    // ===================== 信件详情 Dialog =====================

    private void showDetailDialog(FutureLetter letter) {
        // Shows the full content only when the letter is unlocked; otherwise it shows the
        // countdown and a locked panel. Delete and share act on this letter.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_letter_detail);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvStatus = dialog.findViewById(R.id.tvDetailStatus);
        TextView tvTitle = dialog.findViewById(R.id.tvDetailTitle);
        TextView tvRecipient = dialog.findViewById(R.id.tvDetailRecipient);
        TextView tvDate = dialog.findViewById(R.id.tvDetailDate);
        TextView tvCountdown = dialog.findViewById(R.id.tvDetailCountdown);
        TextView tvContent = dialog.findViewById(R.id.tvDetailContent);
        TextView tvLocked = dialog.findViewById(R.id.tvDetailLocked);

        tvTitle.setText(letter.title);

        String recipient = (letter.recipient == null || letter.recipient.isEmpty())
                ? "未来的自己" : letter.recipient;
        tvRecipient.setText("致: " + recipient);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日解锁", Locale.getDefault());
        tvDate.setText(sdf.format(letter.unlockAt));

        // An unlocked letter reveals its body and hides the locked panel; a locked one does the
        // reverse.
        if (letter.isUnlocked()) {
            tvStatus.setText("信件已解锁");
            tvCountdown.setText("这封信已到达解锁日期，可以阅读了");
            tvCountdown.setTextColor(0xFF4A4A4A);
            tvContent.setText(letter.content);
            tvContent.setVisibility(View.VISIBLE);
            tvLocked.setVisibility(View.GONE);
        } else {
            tvStatus.setText("信件锁定中");
            tvCountdown.setText(letter.getRemainingTime());
            tvCountdown.setTextColor(0xFF4A4A4A);
            tvContent.setVisibility(View.GONE);
            tvLocked.setVisibility(View.VISIBLE);
        }

        dialog.findViewById(R.id.btn_close_detail).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.btnDeleteLetter).setOnClickListener(v -> {
            showDeleteLetterDialog(letter, dialog);
        });

        // A share of an unlocked letter carries the title, recipient, full content and the written
        // and unlock dates. A share of a locked letter carries only the title and remaining time,
        // so the body is not exposed.
        dialog.findViewById(R.id.btnShareLetter).setOnClickListener(v -> {
            String shareContent;
            if (letter.isUnlocked()) {
                shareContent = "✉️ 来自「给未来的信」\n\n标题: " + letter.title
                        + "\n致: " + recipient
                        + "\n\n" + letter.content
                        + "\n\n—— 写于 " + new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(letter.createdAt)
                        + "\n解锁于 " + new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(letter.unlockAt);
            } else {
                shareContent = "✉️ 我写了一封给未来的信\n\n「" + letter.title + "」\n"
                        + letter.getRemainingTime() + "\n\n你也来写一封吧！";
            }
            android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
            // The chooser lets the user pick the target app for the plain-text share.
            startActivity(android.content.Intent.createChooser(shareIntent, "分享信件"));
        });

        dialog.show();
    }

    /**
     * A static help dialog at 88% of the screen width; both of its close controls dismiss it.
     */
    private void showHelpDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_future_letter_help);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.btn_close_letter_help).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_close_letter_help_dialog).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Asks for confirmation before deleting. The cancel and close controls dismiss only this
     * confirm dialog.
     */
    private void showDeleteLetterDialog(FutureLetter letter, Dialog detailDialog) {
        Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_delete_letter_confirm);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
        confirmDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmDialog.setCanceledOnTouchOutside(true);

        confirmDialog.findViewById(R.id.btn_close_delete_confirm).setOnClickListener(v -> confirmDialog.dismiss());
        confirmDialog.findViewById(R.id.btn_cancel_delete_letter).setOnClickListener(v -> confirmDialog.dismiss());
        confirmDialog.findViewById(R.id.btn_confirm_delete_letter).setOnClickListener(v -> {
            confirmDialog.dismiss();
            // The detail dialog is closed too, so it does not stay open over a letter that has
            // been removed; deleteLetter then redraws the list.
            detailDialog.dismiss();
            deleteLetter(letter);
        });
        confirmDialog.show();
    }
}
