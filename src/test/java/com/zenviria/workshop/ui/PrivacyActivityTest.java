/*
 * Starts the privacy activity and checks that its WebView loads a bundled HTML asset that really
 * exists, and that the toolbar's navigation button closes the page.
 */
package com.zenviria.workshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy policy page that the first-launch dialog opens. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void showsTheBundledPolicyAndBackCloses() throws Exception {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wv_prorocol);
        assertEquals("file:///android_asset/aworkshop.html", shadowOf(webView).getLastLoadedUrl());
        // Opening and closing the asset throws if it is not bundled; nothing about its content is
        // checked.
        activity.getAssets().open("aworkshop.html").close();

        Toolbar toolbar = activity.findViewById(R.id.mToolBar);
        // The Toolbar holds its navigation icon as an ImageButton child, so every ImageButton
        // child is clicked rather than one being looked up by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
