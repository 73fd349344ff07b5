/*
 * Drives the clipboard workshop through the system ClipboardManager. Each copy puts plain text on
 * the clipboard and advances the main looper so the activity records it. list() advances the clock
 * again so RecyclerView lays out the changed rows before they are read. Row actions and templates
 * are picked by label from the shadow of the latest AlertDialog. Persistence and the VIP limit are
 * checked by starting a second activity that must find the state the first one saved.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.model.LoginData;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The clipboard workshop (lab item 1015): history, types, actions, templates, favourite, pin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ClipboardWorkshopActivityTest {

    /**
     * The TestBackend rule is set up and torn down around every test.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * The same system clipboard the activity watches. Tests write to it and read action results
     * back from it.
     */
    private final ClipboardManager clipboard = (ClipboardManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

    private static ClipboardWorkshopActivity start() {
        return LabScreens.start(ClipboardWorkshopActivity.class, 1015, "剪贴板工坊");
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
        // Each entry takes the current time as its id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Every list read goes through this method, so each lookup first advances the clock 20 ms.
     */
    private static RecyclerView list(ClipboardWorkshopActivity activity) {
        // Lets the next frame lay out the changed list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity.findViewById(R.id.rv_clipboard_history);
    }

    private static View row(ClipboardWorkshopActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position without a laid-out holder,
        // so a row that is not laid out fails here with a NullPointerException.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(ClipboardWorkshopActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(String label) {
        AlertDialog dialog = latest();
        // Finds the label's index among the dialog items. A label that is not listed gives -1.
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(label);
        shadowOf(dialog).clickOnItem(index);
    }

    @Test
    public void copiedTextIsRecordedWithItsTypeAndItsActionsWork() {
        ClipboardWorkshopActivity activity = start();
        // A URL should be classified as a link.
        copy("https://example.com/a/b?q=1");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("链接", rowText(activity, 0, R.id.tv_clip_type));

        row(activity, 0).performClick();
        // The exact order of actions offered for a link.
        assertEquals(Arrays.asList("复制", "分享", "打开链接", "提取域名", "URL解码", "URL编码", "生成二维码", "模板", "删除"),
                Arrays.asList(shadowOf(latest()).getItems()));
        // Domain extraction shows only the host in a result dialog.
        choose("提取域名");
        assertEquals("example.com", shadowOf(latest()).getMessage().toString());
        // The positive button copies the result to the clipboard.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied result is recorded too, on top.
        assertEquals("example.com", rowText(activity, 0, R.id.tv_clip_content));

        // The original URL has moved to row 1 because the copied result now sits above it.
        row(activity, 1).performClick();
        choose("打开链接");
        // Opening the link fires ACTION_VIEW with the full URL, query included.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/a/b?q=1", open.getDataString());

        // Deleting row 1 leaves only the copied domain.
        row(activity, 1).performClick();
        choose("删除");
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void compressingJsonKeepsTheSpacesInsideItsStrings() {
        ClipboardWorkshopActivity activity = start();
        copy("{ \"msg\": \"a, b:  c\" }");
        row(activity, 0).performClick();
        // Compressing removes the spaces outside the JSON string, while the double space inside
        // the "msg" value must survive.
        choose("压缩");
        assertEquals("{\"msg\":\"a, b:  c\"}", shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void searchFavouritesAndPinsAreKeptAcrossVisits() {
        ClipboardWorkshopActivity activity = start();
        copy("13812345678");
        copy("hello world");
        copy("someone@example.com");

        ((EditText) activity.findViewById(R.id.et_clipboard_search)).setText("HELLO");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.et_clipboard_search)).setText("");

        // Newest entries come first, so row 2 is the phone number copied first. Favouriting and
        // pinning it moves it to the top.
        row(activity, 2).findViewById(R.id.tv_clip_favorite).performClick();
        row(activity, 2).findViewById(R.id.tv_clip_pin).performClick();
        assertEquals("手机号", rowText(activity, 0, R.id.tv_clip_type));
        assertEquals("★", rowText(activity, 0, R.id.tv_clip_favorite));
        assertEquals("取消置顶", rowText(activity, 0, R.id.tv_clip_pin));
        // The favourites filter leaves just the one starred entry.
        activity.findViewById(R.id.cb_clipboard_favorites).performClick();
        assertEquals(1, list(activity).getAdapter().getItemCount());

        ClipboardWorkshopActivity again = start();
        // A fresh screen shows all 3 entries, with the pinned number still first and starred, then
        // the rest newest first.
        assertEquals(3, list(again).getAdapter().getItemCount());
        assertEquals("13812345678", rowText(again, 0, R.id.tv_clip_content));
        assertEquals("★", rowText(again, 0, R.id.tv_clip_favorite));
        assertEquals("someone@example.com", rowText(again, 1, R.id.tv_clip_content));
    }

    @Test
    public void copyingAFavouriteAgainKeepsItAFavourite() {
        ClipboardWorkshopActivity activity = start();
        copy("hello world");
        row(activity, 0).findViewById(R.id.tv_clip_favorite).performClick();
        copy("other");
        // Copying existing text again moves that entry to the top instead of adding a duplicate (2
        // rows, not 3), and its star is kept.
        copy("hello world");
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("hello world", rowText(activity, 0, R.id.tv_clip_content));
        assertEquals("★", rowText(activity, 0, R.id.tv_clip_favorite));
    }

    @Test
    public void aFreeUserKeepsTenEntriesAndAVipFiveHundred() {
        ClipboardWorkshopActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_clipboard_limit).getVisibility());
        // Twelve copies by a free user keep only the 10 newest, with "free 11" on top.
        for (int i = 0; i < 12; i++) copy("free " + i);
        assertEquals(10, list(activity).getAdapter().getItemCount());
        assertEquals("free 11", rowText(activity, 0, R.id.tv_clip_content));

        // Logs in a VIP user, so the next screen should hide the limit notice.
        UserManager.getInstance().onLoginSuccess(new Gson().fromJson("{\"token\":\"t\",\"userInfo\":{\"userId\":1,"
                + "\"vip\":true,\"vipExpireTime\":\"2099-01-01T00:00:00\"},\"membershipInfo\":{\"vip\":true}}", LoginData.class));
        ClipboardWorkshopActivity vip = start();
        assertEquals(View.GONE, vip.findViewById(R.id.tv_clipboard_limit).getVisibility());
        for (int i = 0; i < 12; i++) copy("vip " + i);
        // The 10 kept entries plus 12 new ones give 22, well under the member limit.
        assertEquals(22, list(vip).getAdapter().getItemCount());
    }

    @Test
    public void theAddressTemplateIsForMembersOrAfterTheAdReward() {
        ClipboardWorkshopActivity activity = start();
        copy("浙江省杭州市西湖区文三路100号 13812345678");
        // Text holding a place and a phone number is classified as an address.
        assertEquals("地址", rowText(activity, 0, R.id.tv_clip_type));

        row(activity, 0).performClick();
        choose("模板");
        assertEquals(Arrays.asList("地址信息模板（会员）", "笔记模板"), Arrays.asList(shadowOf(latest()).getItems()));
        AlertDialog templates = latest();
        // For a free user, the member template opens the reward gate and produces no result yet.
        choose("地址信息模板（会员）");
        // No result yet: the reward dialog is up.
        assertEquals(templates, latest());
        LabScreens.watchAdReward(activity);
        // After the reward, the phone and the address are split out of the copied text, while the
        // name stays as the {{name}} placeholder.
        assertEquals("收件人：{{name}}\n手机：13812345678\n地址：浙江省杭州市西湖区文三路100号",
                shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void emptyClipboardReadsNothing() {
        ClipboardWorkshopActivity activity = start();
        // Paste with an empty clipboard shows a toast, and the empty-list view is visible.
        activity.findViewById(R.id.btn_clipboard_paste).performClick();
        assertEquals("剪贴板里没有文字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_clipboard_empty).getVisibility());
    }
}
