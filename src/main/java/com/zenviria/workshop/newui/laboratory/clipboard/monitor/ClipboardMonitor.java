/*
 * Watches the system clipboard and keeps an in-memory, newest-first history of detected clipboard
 * items, which is saved to disk after each change. The constructor loads the saved history, trims
 * it to the current size cap and saves it back. startMonitoring registers a primary-clip listener
 * whose work is posted to the main looper; it reads the clip through readCurrentClipboard and
 * passes new content into addToHistory. Favorite, pin, delete and clear operations edit the same
 * list, notify the optional listener with it and persist it. The size cap depends on the VIP
 * status at the moment of each trim.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.monitor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.laboratory.clipboard.detector.ClipboardDetector;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardItem;
import com.zenviria.workshop.newui.laboratory.clipboard.persist.ClipboardHistoryPersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板监听器
 */
public class ClipboardMonitor {

    private static final int MAX_FREE_HISTORY = 10;
    private static final int MAX_VIP_HISTORY = 500;

    private final ClipboardManager clipboardManager;
    private final android.content.Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the content of the last clip taken in. The change callback ignores a clip whose
     * content equals it, so the same text copied twice in a row is recorded once.
     */
    private String lastContent = "";
    private boolean isMonitoring = false;
    /**
     * Index 0 is the newest entry, and trimming drops entries from the end.
     */
    private final List<ClipboardItem> history = new ArrayList<>();
    private OnClipboardChangeListener listener;

    public interface OnClipboardChangeListener {
        void onClipboardChanged(ClipboardItem item);
        void onClipboardHistoryUpdated(List<ClipboardItem> items);
    }

    /**
     * Loading, trimming and saving run in this order, so a non-VIP user with 30 saved entries is
     * cut to 10, and the shorter list is written straight back to the file.
     */
    public ClipboardMonitor(Context context) {
        appContext = context.getApplicationContext();
        clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        history.addAll(ClipboardHistoryPersistence.load(appContext));
        trimToMaxSize();
        persistHistory();
    }

    /** A VIP keeps MAX_VIP_HISTORY entries, everyone else MAX_FREE_HISTORY. */
    private static int maxHistory() {
        return UserManager.getInstance().isVip() ? MAX_VIP_HISTORY : MAX_FREE_HISTORY;
    }

    private void trimToMaxSize() {
        // maxHistory() is re-read on every pass, so the cap follows the VIP flag as it stands now.
        while (history.size() > maxHistory()) {
            history.remove(history.size() - 1);
        }
    }

    private void persistHistory() {
        ClipboardHistoryPersistence.save(appContext, history);
    }

    public void setListener(OnClipboardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The system callback only posts work to the main-thread handler, so reading the clip, editing
     * the history and notifying the listener all happen on the main thread.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = () ->
            handler.post(() -> {
                ClipboardItem item = readCurrentClipboard();
                if (item != null && !item.getContent().equals(lastContent)) {
                    lastContent = item.getContent();
                    addToHistory(item);
                    if (listener != null) {
                        listener.onClipboardChanged(item);
                        // The listener receives the live history list, not a copy.
                        listener.onClipboardHistoryUpdated(history);
                    }
                }
            });

    public void startMonitoring() {
        // The flag prevents a second registration of the same listener, and without a
        // ClipboardManager nothing is registered.
        if (isMonitoring || clipboardManager == null) return;
        isMonitoring = true;
        try {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        } catch (Exception ignored) {}
    }

    public void stopMonitoring() {
        if (!isMonitoring || clipboardManager == null) return;
        isMonitoring = false;
        try {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        } catch (Exception ignored) {}
    }

    /**
     * Only the first item of the primary clip is read, as text. A missing clip, an empty item
     * list, whitespace-only text or any exception yields null; otherwise ClipboardDetector.detect
     * builds the item.
     */
    public ClipboardItem readCurrentClipboard() {
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return null;
        }
        try {
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).getText();
                if (text != null && !text.toString().trim().isEmpty()) {
                    return ClipboardDetector.detect(text.toString());
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Unlike the change callback, this skips the lastContent check, so pasting the current text
     * again moves it back to the top. Updating lastContent stops the next clip-change event for
     * the same text from adding it again. Only the history callback fires.
     */
    public ClipboardItem pasteFromClipboardManual() {
        ClipboardItem item = readCurrentClipboard();
        if (item == null) return null;
        lastContent = item.getContent();
        addToHistory(item);
        if (listener != null) {
            listener.onClipboardHistoryUpdated(history);
        }
        return item;
    }

    public void addToHistory(ClipboardItem item) {
        if (item == null || item.getContent() == null || item.getContent().trim().isEmpty()) {
            return;
        }
        // Walking backwards allows removals inside the loop without skipping entries. Every older
        // copy of the same content is removed, and a favorite or pin on any of them is carried
        // over to the new item; for example, [A, B, A] plus a new A becomes [A, B] with the new A
        // first.
        for (int i = history.size() - 1; i >= 0; i--) {
            ClipboardItem old = history.get(i);
            if (old.getContent().equals(item.getContent())) {
                if (old.isFavorite()) item.setFavorite(true);
                if (old.isPinned()) item.setPinned(true);
                history.remove(i);
            }
        }
        // The id is the current time in milliseconds and replaces any earlier id. toggleFavorite,
        // togglePinned and deleteItem match against this id.
        item.setId(System.currentTimeMillis());
        item.setSource("clipboard");
        history.add(0, item);

        while (history.size() > maxHistory()) {
            history.remove(history.size() - 1);
        }
        persistHistory();
    }

    /**
     * Returns a copy, so callers can change the returned list without touching the history.
     */
    public List<ClipboardItem> getHistory() {
        return new ArrayList<>(history);
    }

    public List<ClipboardItem> getFavorites() {
        List<ClipboardItem> fav = new ArrayList<>();
        for (ClipboardItem item : history) {
            if (item.isFavorite()) fav.add(item);
        }
        return fav;
    }

    /**
     * Only the first item with a matching id is flipped. The listener is notified and the file is
     * rewritten even when no id matches.
     */
    public void toggleFavorite(long id) {
        for (ClipboardItem item : history) {
            if (item.getId() == id) {
                item.setFavorite(!item.isFavorite());
                break;
            }
        }
        if (listener != null) listener.onClipboardHistoryUpdated(history);
        persistHistory();
    }

    public void togglePinned(long id) {
        for (ClipboardItem item : history) {
            if (item.getId() == id) {
                item.setPinned(!item.isPinned());
                break;
            }
        }
        if (listener != null) listener.onClipboardHistoryUpdated(history);
        persistHistory();
    }

    /**
     * Removes at most one item, the first with that id.
     */
    public void deleteItem(long id) {
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getId() == id) {
                history.remove(i);
                break;
            }
        }
        if (listener != null) listener.onClipboardHistoryUpdated(history);
        persistHistory();
    }

    public void clearHistory() {
        history.clear();
        if (listener != null) listener.onClipboardHistoryUpdated(history);
        persistHistory();
    }

    /**
     * A null type or "all" returns a copy of everything. Otherwise items are matched by the key of
     * their primary type, and items with no primary type are left out.
     */
    public List<ClipboardItem> filterByType(String type) {
        if (type == null || type.equals("all")) {
            return new ArrayList<>(history);
        }
        List<ClipboardItem> filtered = new ArrayList<>();
        for (ClipboardItem item : history) {
            if (item.getPrimaryType() != null && item.getPrimaryType().getKey().equals(type)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public List<ClipboardItem> search(String query) {
        if (query == null || query.trim().isEmpty()) {
            return new ArrayList<>(history);
        }
        // Both sides are lowercased, so matching ignores case, but the query is not trimmed: "
        // abc" only matches content that has a space before "abc".
        String lq = query.toLowerCase();
        List<ClipboardItem> results = new ArrayList<>();
        for (ClipboardItem item : history) {
            if (item.getContent().toLowerCase().contains(lq)) {
                results.add(item);
            }
        }
        return results;
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    /**
     * Does nothing once the history holds any entry, including entries loaded from the saved file.
     */
    public void seedHistoryFromClipboardIfEmpty() {
        if (!history.isEmpty()) return;
        ClipboardItem item = readCurrentClipboard();
        if (item != null) {
            addToHistory(item);
            lastContent = item.getContent();
            if (listener != null) {
                listener.onClipboardHistoryUpdated(history);
            }
        }
    }
}
