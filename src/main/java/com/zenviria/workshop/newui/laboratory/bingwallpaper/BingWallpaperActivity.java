/*
 * Shows a two-column staggered grid of Bing daily wallpapers, fetched page by page from the
 * archive endpoint, with a detail dialog that downloads one image in one of three qualities.
 * onCreate wires the adapter, pull-to-refresh and a scroll listener. The initial load, refresh and
 * load-more paths all go through doFetch, which requests and parses on a background executor and
 * posts results to the main thread. The isLoading flag is set before each fetch and cleared in the
 * posted callback, and currentOffset and hasMore decide the next page. Downloads run on the same
 * executor, and saveImage writes into the shared Pictures folder.
 */
package com.zenviria.workshop.newui.laboratory.bingwallpaper;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bing 每日壁纸列表页
 * 展示 Bing 近期壁纸，VIP 用户可下载 4K/8K 高清大图
 */
public class BingWallpaperActivity extends AppCompatActivity {

    /**
     * The %d placeholder is filled with the offset in doFetch. Each request asks for up to eight
     * images (n=8), the same count doFetch compares against to decide whether more pages exist.
     */
    private static final String BING_API_BASE =
            BingWallpaperBean.HOST + "/HPImageArchive.aspx?format=js&idx=%d&n=8&mkt=zh-CN";

    private RecyclerView rvWallpapers;
    private LinearLayout layoutLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BingWallpaperAdapter adapter;

    /**
     * Holds what the adapter shows: it is replaced on refresh and appended on load more. Whether
     * it is empty decides if doFetch shows the full-screen loading layout, and if a failure shows
     * a toast or a footer error.
     */
    private final List<BingWallpaperBean> allItems = new ArrayList<>();
    /**
     * This is the idx sent with the next request. It advances by the number of items received and
     * is reset by a successful refresh.
     */
    private int currentOffset = 0;
    /**
     * Guards against overlapping page requests. It is set on the main thread before doFetch and
     * cleared only in the callbacks doFetch posts back to the main thread, so the scroll listener
     * always reads it on that thread.
     */
    private boolean isLoading = false;
    /**
     * Turns false once a page returns fewer than eight items. While it is false, loadMore and the
     * scroll listener stop requesting; a later successful refresh recomputes it.
     */
    private boolean hasMore = true;

    /**
     * Shared by page fetches and image downloads. A cached pool lets a download run while a page
     * request is still pending. It is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Background tasks post UI and state updates here, so views and the loading fields are only
     * touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Kept so that a new detail dialog can replace an open one, and so that onDestroy can dismiss
     * it.
     */
    private Dialog currentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_wallpaper);

        rvWallpapers = findViewById(R.id.rv_wallpapers);
        layoutLoading = findViewById(R.id.layout_loading);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        View layoutResInfo = findViewById(R.id.layout_resolution);
        if (layoutResInfo != null) layoutResInfo.setVisibility(View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        adapter = new BingWallpaperAdapter(this);
        adapter.setOnItemClickListener(this::showDetailDialog);
        // The footer's retry action reuses loadMore. That restarts from currentOffset, because a
        // failed fetch leaves that value unchanged.
        adapter.setOnRetryClickListener(v -> loadMore());

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvWallpapers.setLayoutManager(layoutManager);
        rvWallpapers.setAdapter(adapter);

        // SwipeRefresh
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#42A5F5"), Color.parseColor("#5C6BC0"));
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        // RecyclerView 滚动监听（瀑布流加载更多）
        rvWallpapers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger paging, so upward scrolls and
                // zero-delta callbacks never start requests.
                if (dy > 0) {
                    StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (lm != null) {
                        // With two spans this returns one last-visible position per column. The
                        // loop keeps the larger one, the furthest item on screen.
                        int[] lastVisible = lm.findLastVisibleItemPositions(null);
                        int maxPos = 0;
                        for (int pos : lastVisible) {
                            if (pos > maxPos) maxPos = pos;
                        }
                        int totalItem = lm.getItemCount();
                        // Loads the next page once the furthest visible item is within three
                        // positions of the end. Example: 17 items reported and columns ending at
                        // 12 and 14; since 14 >= 17 - 3, loadMore runs unless a request is active
                        // or hasMore is false.
                        if (maxPos >= totalItem - 3 && !isLoading && hasMore) {
                            loadMore();
                        }
                    }
                }
            }
        });

        // 首次加载
        fetchWallpapers();
    }

    // ========== SwipeRefresh 刷新 ==========

    private void doRefresh() {
        // A refresh during a pending fetch is dropped. The spinner is stopped so it doesn't keep
        // spinning with no request behind it.
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Fetching from offset 0 as a refresh replaces the list instead of appending. The current
        // offset is kept until the refresh succeeds.
        isLoading = true;
        doFetch(true, 0);
    }

    // ========== 加载更多（上拉加载） ==========

    private void loadMore() {
        // Same guards as the scroll listener, repeated here because the footer retry calls this
        // method directly.
        if (isLoading || !hasMore) return;
        isLoading = true;
        android.util.Log.d("BingWallpaper", "loadMore: currentOffset=" + currentOffset);
        adapter.setFooterState(0); // LOADING
        doFetch(false, currentOffset);
    }

    /**
     * Called once from onCreate. currentOffset is still 0 there, so the first page is handled as a
     * refresh that replaces the empty list.
     */
    private void fetchWallpapers() {
        if (isLoading) return;
        isLoading = true;
        doFetch(currentOffset == 0, currentOffset);
    }

    private void doFetch(boolean isRefresh, int offset) {
        // The full-screen loading view only covers an empty list. When items are already visible,
        // the footer or the swipe spinner shows progress instead.
        if (allItems.isEmpty()) {
            layoutLoading.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }

        android.util.Log.d("BingWallpaper", "doFetch: offset=" + offset + ", isRefresh=" + isRefresh);

        executor.execute(() -> {
            try {
                // Example: offset 8 produces a query with idx=8&n=8.
                String url = String.format(BING_API_BASE, offset);
                android.util.Log.d("BingWallpaper", "Request URL: " + url);
                Request request = new Request.Builder().url(url).build();
                Response response = httpClient.newCall(request).execute();
                // A missing body becomes an empty string, which the JSONObject constructor
                // rejects. That exception, a missing "images" array and any network failure all
                // end in the catch block below.
                String body = response.body() != null ? response.body().string() : "";
                response.close();

                JSONObject json = new JSONObject(body);
                JSONArray images = json.getJSONArray("images");
                List<BingWallpaperBean> newItems = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    JSONObject item = images.getJSONObject(i);
                    BingWallpaperBean bean = new BingWallpaperBean();
                    // url and thumbUrl are built the same way, by prefixing the relative url field
                    // with HOST. The dialog preview loads thumbUrl, while downloads use
                    // getDownloadUrl.
                    bean.url = BingWallpaperBean.HOST + item.optString("url");
                    bean.urlbase = item.optString("urlbase");
                    bean.copyright = item.optString("copyright");
                    bean.title = item.optString("title");
                    bean.startdate = item.optString("startdate");
                    bean.thumbUrl = BingWallpaperBean.HOST + item.optString("url");
                    newItems.add(bean);
                }

                android.util.Log.d("BingWallpaper", "Got " + newItems.size() + " items, first title: " + (newItems.isEmpty() ? "null" : newItems.get(0).title));

                // All state changes happen in this posted block on the main thread. So isLoading,
                // currentOffset and allItems are never written from the executor thread.
                mainHandler.post(() -> {
                    isLoading = false;
                    layoutLoading.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);

                    // 如果返回的数量小于请求的数量，说明没有更多了
                    currentOffset = offset + newItems.size();
                    hasMore = newItems.size() >= 8;

                    // A refresh swaps the whole list through setData. Loading more appends only
                    // the new page through addData, so existing rows keep their positions.
                    if (isRefresh) {
                        allItems.clear();
                        allItems.addAll(newItems);
                        adapter.setData(allItems);
                    } else {
                        allItems.addAll(newItems);
                        adapter.addData(newItems);
                    }

                    android.util.Log.d("BingWallpaper", "After update: allItems.size=" + allItems.size() + ", currentOffset=" + currentOffset + ", hasMore=" + hasMore);

                    if (!hasMore) {
                        adapter.setFooterState(3); // NO_MORE
                    } else {
                        adapter.setFooterState(1); // IDLE
                    }
                });

            } catch (Exception e) {
                // currentOffset and hasMore keep their values, so a retry asks for the same page
                // again.
                mainHandler.post(() -> {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // With nothing on screen there is no footer to show the error. A toast reports
                    // it instead, and the swipe layout is shown again so pull-to-refresh can
                    // retry.
                    if (allItems.isEmpty()) {
                        layoutLoading.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(this, R.string.bing_wp_load_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        adapter.setFooterState(2); // ERROR
                    }
                });
            }
        });
    }

    // ========== 详情弹窗 ==========

    private void showDetailDialog(BingWallpaperBean bean) {
        // Only one detail dialog stays open. Any previous one is dismissed before currentDialog
        // points at the new one.
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog = dialog;

        // The dialog content is built in code: a rounded white card holding the image area, the
        // info area and a row of three download buttons.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, 0);

        GradientDrawable rootBg = new GradientDrawable();
        rootBg.setCornerRadius(dp(24));
        rootBg.setColor(Color.WHITE);
        root.setBackground(rootBg);
        // Clipping to the card's rounded outline keeps the image's square corners inside the 24dp
        // corners.
        root.setClipToOutline(true);
        root.setElevation(dp(12));

        // ---- 图片区域（带渐变叠加） ----
        android.widget.FrameLayout imgContainer = new android.widget.FrameLayout(this);
        // 使用专门的 LinearLayout.LayoutParams
        root.addView(imgContainer, new LinearLayout.LayoutParams(-1, dp(280)));

        GradientDrawable imgBg = new GradientDrawable();
        imgBg.setCornerRadius(dp(0));
        imgBg.setColor(Color.parseColor("#EEEEEE"));
        imgContainer.setBackground(imgBg);

        ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, -1));
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(bean.thumbUrl)
                .placeholder(android.R.color.darker_gray)
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerCrop()
                .into(imgView);
        imgContainer.addView(imgView);

        // 底部渐变遮罩
        View gradientOverlay = new View(this);
        android.widget.FrameLayout.LayoutParams overlayLp = new android.widget.FrameLayout.LayoutParams(-1, dp(120));
        overlayLp.gravity = Gravity.BOTTOM;
        gradientOverlay.setLayoutParams(overlayLp);
        // The overlay fades from transparent to translucent black over the bottom 120dp, so the
        // light date text stays readable on bright images.
        GradientDrawable overlayDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0x88000000});
        gradientOverlay.setBackground(overlayDrawable);
        imgContainer.addView(gradientOverlay);

        // 日期标签（左下）
        String dateStr = bean.startdate;
        // Only an eight-character startdate is reformatted, e.g. "12345678" becomes "1234.56.78".
        // Any other value, including null or empty, is shown as it is.
        if (dateStr != null && dateStr.length() == 8) {
            dateStr = dateStr.substring(0, 4) + "." + dateStr.substring(4, 6) + "." + dateStr.substring(6, 8);
        }
        TextView tvDate = new TextView(this);
        android.widget.FrameLayout.LayoutParams dateLp = new android.widget.FrameLayout.LayoutParams(-2, -2);
        dateLp.gravity = Gravity.BOTTOM | Gravity.START;
        dateLp.setMargins(dp(16), 0, 0, dp(14));
        tvDate.setLayoutParams(dateLp);
        tvDate.setText("📅  " + dateStr);
        tvDate.setTextColor(Color.parseColor("#CCFFFFFF"));
        tvDate.setTextSize(12);
        tvDate.setShadowLayer(4f, 0f, 1f, 0x80000000);
        imgContainer.addView(tvDate);

        // 分辨率标签（右下）
        String resText = bean.urlbase != null ? "UHD" : "1080P";
        TextView tvBadge = new TextView(this);
        android.widget.FrameLayout.LayoutParams badgeLp = new android.widget.FrameLayout.LayoutParams(-2, -2);
        badgeLp.gravity = Gravity.BOTTOM | Gravity.END;
        badgeLp.setMargins(0, 0, dp(16), dp(14));
        tvBadge.setLayoutParams(badgeLp);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setCornerRadius(dp(10));
        badgeBg.setColor(0x995C6BC0);
        tvBadge.setBackground(badgeBg);
        tvBadge.setText(" " + resText + " ");
        tvBadge.setTextColor(Color.WHITE);
        tvBadge.setTextSize(11);
        tvBadge.setTypeface(null, Typeface.BOLD);
        tvBadge.setPadding(dp(10), dp(4), dp(10), dp(4));
        imgContainer.addView(tvBadge);

        // 关闭按钮（右上）
        TextView tvClose = new TextView(this);
        android.widget.FrameLayout.LayoutParams closeLp = new android.widget.FrameLayout.LayoutParams(dp(32), dp(32));
        closeLp.gravity = Gravity.TOP | Gravity.END;
        closeLp.setMargins(0, dp(12), dp(12), 0);
        tvClose.setLayoutParams(closeLp);
        GradientDrawable closeBg = new GradientDrawable();
        closeBg.setShape(GradientDrawable.OVAL);
        closeBg.setColor(0x99000000);
        tvClose.setBackground(closeBg);
        tvClose.setText("✕");
        tvClose.setTextColor(Color.WHITE);
        tvClose.setTextSize(13);
        tvClose.setGravity(Gravity.CENTER);
        tvClose.setClickable(true);
        tvClose.setFocusable(true);
        tvClose.setOnClickListener(v -> dialog.dismiss());
        imgContainer.addView(tvClose);

        // ---- 信息区域 ----
        LinearLayout infoArea = new LinearLayout(this);
        infoArea.setOrientation(LinearLayout.VERTICAL);
        infoArea.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        infoArea.setPadding(dp(22), dp(20), dp(22), dp(22));

        // 标题
        if (bean.title != null && !bean.title.isEmpty()) {
            TextView tvTitle = new TextView(this);
            tvTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            tvTitle.setText(bean.title);
            tvTitle.setTextColor(Color.parseColor("#1A1A2E"));
            tvTitle.setTextSize(17);
            tvTitle.setTypeface(null, Typeface.BOLD);
            tvTitle.setLineSpacing(dp(4), 1.0f);
            infoArea.addView(tvTitle);
        }

        // 版权
        TextView tvCopyright = new TextView(this);
        LinearLayout.LayoutParams cpLp = new LinearLayout.LayoutParams(-1, -2);
        cpLp.topMargin = dp(10);
        tvCopyright.setLayoutParams(cpLp);
        tvCopyright.setText(bean.copyright);
        tvCopyright.setTextColor(Color.parseColor("#78909C"));
        tvCopyright.setTextSize(13);
        tvCopyright.setLineSpacing(dp(5), 1.0f);
        infoArea.addView(tvCopyright);

        // 多种分辨率标签
        LinearLayout resTags = new LinearLayout(this);
        resTags.setOrientation(LinearLayout.HORIZONTAL);
        resTags.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams resTagsLp = new LinearLayout.LayoutParams(-1, -2);
        resTagsLp.topMargin = dp(16);
        resTags.setLayoutParams(resTagsLp);

        // These tags only display labels. Downloads are started by the buttons in the row below.
        resTags.addView(createResTag("1920×1080", 0));
        resTags.addView(createResTag("UHD 4K", dp(8)));
        resTags.addView(createResTag("UHD 8K", dp(8)));

        infoArea.addView(resTags);
        root.addView(infoArea);

        // ---- 分辨率底按钮区域 ----
        UserManager um = UserManager.getInstance();
        // isVipUser is read once, when the dialog is built, and only sets button labels and
        // colors. The 4K and 8K click handlers ask UserManager again, so the status at click time
        // decides.
        boolean isVipUser = um.isVip();

        // 分辨率选择行
        LinearLayout resRow = new LinearLayout(this);
        resRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams resRowLp = new LinearLayout.LayoutParams(-1, -2);
        resRowLp.leftMargin = dp(16);
        resRowLp.rightMargin = dp(16);
        resRowLp.bottomMargin = dp(22);
        resRow.setLayoutParams(resRowLp);

        // 1080P 按钮（免费）
        TextView btn1080 = new TextView(this);
        // Zero width with weight 1 on each of the three buttons splits the row into equal parts.
        btn1080.setLayoutParams(new LinearLayout.LayoutParams(0, dp(44), 1f));
        btn1080.setText("1080P");
        btn1080.setTextColor(Color.parseColor("#5C6BC0"));
        btn1080.setTextSize(13);
        btn1080.setTypeface(null, Typeface.BOLD);
        btn1080.setGravity(Gravity.CENTER);
        GradientDrawable btn1080Bg = new GradientDrawable();
        btn1080Bg.setCornerRadius(dp(12));
        btn1080Bg.setColor(Color.parseColor("#E8EAF6"));
        btn1080.setBackground(btn1080Bg);
        btn1080.setClickable(true);
        btn1080.setFocusable(true);
        // Available to every user. Quality code 0 goes to downloadWallpaper; the 4K and 8K buttons
        // pass 1 and 2.
        btn1080.setOnClickListener(v -> {
            downloadWallpaper(bean, 0);
            dialog.dismiss();
        });
        resRow.addView(btn1080);

        // 4K 按钮
        TextView btn4k = new TextView(this);
        LinearLayout.LayoutParams btn4kLp = new LinearLayout.LayoutParams(0, dp(44), 1f);
        btn4kLp.leftMargin = dp(6);
        btn4k.setLayoutParams(btn4kLp);
        btn4k.setText(isVipUser ? "4K" : "🔒 4K");
        btn4k.setTextColor(Color.WHITE);
        btn4k.setTextSize(13);
        btn4k.setTypeface(null, Typeface.BOLD);
        btn4k.setGravity(Gravity.CENTER);
        GradientDrawable btn4kBg = new GradientDrawable();
        btn4kBg.setCornerRadius(dp(12));
        btn4kBg.setColor(Color.parseColor(isVipUser ? "#5C6BC0" : "#BDBDBD"));
        btn4k.setBackground(btn4kBg);
        btn4k.setClickable(true);
        btn4k.setFocusable(true);
        btn4k.setOnClickListener(v -> {
            // A non-VIP user gets the VIP dialog instead, the detail dialog stays open, and
            // nothing is downloaded.
            if (!UserManager.getInstance().isVip()) {
                showVipDialog();
                return;
            }
            downloadWallpaper(bean, 1);
            dialog.dismiss();
        });
        resRow.addView(btn4k);

        // 8K 按钮
        TextView btn8k = new TextView(this);
        LinearLayout.LayoutParams btn8kLp = new LinearLayout.LayoutParams(0, dp(44), 1f);
        btn8kLp.leftMargin = dp(6);
        btn8k.setLayoutParams(btn8kLp);
        btn8k.setText(isVipUser ? "8K" : "🔒 8K");
        btn8k.setTextColor(Color.WHITE);
        btn8k.setTextSize(13);
        btn8k.setTypeface(null, Typeface.BOLD);
        btn8k.setGravity(Gravity.CENTER);
        GradientDrawable btn8kBg = new GradientDrawable();
        btn8kBg.setCornerRadius(dp(12));
        btn8kBg.setColor(Color.parseColor(isVipUser ? "#3949AB" : "#BDBDBD"));
        btn8k.setBackground(btn8kBg);
        btn8k.setClickable(true);
        btn8k.setFocusable(true);
        btn8k.setOnClickListener(v -> {
            if (!UserManager.getInstance().isVip()) {
                showVipDialog();
                return;
            }
            downloadWallpaper(bean, 2);
            dialog.dismiss();
        });
        resRow.addView(btn8k);

        root.addView(resRow);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Example: a 1080 px wide screen gives a 972 px wide dialog. The transparent window
            // background lets the card's rounded corners show.
            int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            window.setLayout(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.7f);
        }
        dialog.show();
    }

    /**
     * Builds one pill-shaped label. The first tag gets no left margin and the others 8dp, so they
     * sit apart in the horizontal row.
     */
    private TextView createResTag(String text, int leftMargin) {
        TextView tv = new TextView(this);
        tv.setText(" " + text + " ");
        tv.setTextColor(Color.parseColor("#5C6BC0"));
        tv.setTextSize(11);
        tv.setTypeface(null, Typeface.BOLD);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(6));
        bg.setColor(Color.parseColor("#E8EAF6"));
        tv.setBackground(bg);
        tv.setPadding(dp(10), dp(5), dp(10), dp(5));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = leftMargin;
        tv.setLayoutParams(lp);
        return tv;
    }

    // ========== VIP 弹窗 ==========

    private void showVipDialog() {
        // The three callbacks open the reward-ad screen, show the toast once the reward is earned,
        // and open the membership screen.
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.bing_wp_vip_title),
                getString(R.string.bing_wp_vip_message),
                view -> {
                    startActivity(new Intent(this, MediationRewardActivity.class));
                },
                () -> {
                    Toast.makeText(this, R.string.bing_wp_vip_unlocked, Toast.LENGTH_SHORT).show();
                },
                () -> {
                    startActivity(new Intent(this, MembershipBenefitsActivity.class));
                }
        );
    }

    // ========== 下载 ==========

    private void downloadWallpaper(BingWallpaperBean bean, int quality) {
        // The quality code selects both the URL and the label. The label also goes into the file
        // name, e.g. Bing_<startdate>_<label>.jpg.
        String downloadUrl = bean.getDownloadUrl(quality);
        String resLabel = BingWallpaperBean.getResolutionLabel(quality);
        String fileName = "Bing_" + bean.startdate + "_" + resLabel + ".jpg";

        // Shown before the request starts. The outcome comes in a second toast posted from the
        // worker.
        Toast.makeText(this, getString(R.string.bing_wp_downloading, resLabel), Toast.LENGTH_SHORT).show();

        executor.execute(() -> {
            try {
                Request request = new Request.Builder().url(downloadUrl).build();
                Response response = httpClient.newCall(request).execute();
                // A non-2xx status or a missing body counts as failure. The whole image is read
                // into memory before saveImage writes it.
                if (response.isSuccessful() && response.body() != null) {
                    byte[] bytes = response.body().bytes();
                    response.close();
                    saveImage(bytes, fileName);
                    // The toast is posted because it must be shown from the main thread, not the
                    // executor.
                    mainHandler.post(() -> Toast.makeText(BingWallpaperActivity.this,
                            getString(R.string.bing_wp_download_done, resLabel),
                            Toast.LENGTH_SHORT).show());
                } else {
                    response.close();
                    mainHandler.post(() -> Toast.makeText(BingWallpaperActivity.this,
                            R.string.bing_wp_download_fail, Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                mainHandler.post(() -> Toast.makeText(BingWallpaperActivity.this,
                        R.string.bing_wp_download_fail, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void saveImage(byte[] imageData, String fileName) throws Exception {
        // From Android 10 (API 29), the file is inserted through MediaStore with a relative path
        // under Pictures, with no direct file path. Older versions write a File and then ask the
        // media scanner to index it so galleries list it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/一个工坊");
            Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null Uri or a null stream skips the write without raising an exception.
            if (imageUri != null) {
                OutputStream os = getContentResolver().openOutputStream(imageUri);
                if (os != null) {
                    os.write(imageData);
                    os.close();
                }
            }
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "一个工坊");
            // mkdirs creates any missing parent folders, and its result is not checked. If the
            // folder can't be made, FileOutputStream throws, and downloadWallpaper turns that into
            // the failure toast.
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(imageData);
            fos.close();
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating. At density 2.75,
     * dp(24) is 66 and dp(14) is 38 (38.5 truncated).
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the open dialog so it doesn't outlive the activity window. shutdownNow then
        // interrupts running fetches and downloads and drops any queued ones.
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        executor.shutdownNow();
    }
}
