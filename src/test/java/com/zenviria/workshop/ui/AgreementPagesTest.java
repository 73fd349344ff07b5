/*
 * Opens each agreement page under Robolectric and checks two things: that its WebView was pointed
 * at a bundled asset, and that the asset itself exists and contains a fixed marker phrase.
 */
package com.zenviria.workshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ui.membership.MemberServiceAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

    /**
     * setup runs the activity up to resumed and visible, so its WebView has already issued its
     * load; the shadow records the last URL it was given.
     */
    private static void assertLoads(Class<? extends Activity> page, String asset) throws Exception {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView web = activity.findViewById(R.id.wv_prorocol);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open(asset)) {
            // Reads the whole asset as UTF-8. open throws if the file is missing, so this step
            // also proves the file is bundled.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("一个工坊"));
        }
    }

    @Test
    public void pagesLoadTheirBundledText() throws Exception {
        assertLoads(UserXIEYIActivity.class, "yonghuxieyi.html");
        assertLoads(MemberServiceAgreementActivity.class, "member_service_agreement.html");
    }
}
