/*
 * Checks the JD page activity. It loads one fixed union page URL with JavaScript on. When a link
 * in the WebView is tapped, it keeps the WebView on that page and starts an ACTION_VIEW intent for
 * the union page instead. The coupon entry in KeplerApiManagerUtils must open the same URL.
 */
package com.zenviria.workshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.utils.KeplerApiManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** The JD page (changyong 14) and the coupon entry (changyong 13), both on the union page. */
@RunWith(RobolectricTestRunner.class)
public class JDADNewActivityTest {

    private static final String UNION_PAGE =
            "https://jingfen.jd.com/item?u_act_p=union-activity&union_page_id=269997&utm_campaign=t_1001517474";

    /**
     * Builds a fake request that looks like a user tap on a main-frame GET, with no redirect and
     * no headers, to hand straight to the WebViewClient.
     */
    private static WebResourceRequest click(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void showsTheUnionPageAndOpensLinksThroughJd() {
        JDADNewActivity activity = Robolectric.buildActivity(JDADNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JDADNewActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.wv_prorocol);
        assertEquals(UNION_PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A tapped link stays out of the WebView; JD opens the union page instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, click("https://item.jd.com/1.html")));
        // The last loaded URL is still the union page, so returning true kept the tapped item link
        // out of the WebView.
        assertEquals(UNION_PAGE, shadowOf(web).getLastLoadedUrl());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(UNION_PAGE, opened.getDataString());

        // The coupon entry gets the activity as its context, so its intent shows up in that
        // activity's queue of started activities.
        KeplerApiManagerUtils.openJDYouhuiquan(activity);
        assertEquals(UNION_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
