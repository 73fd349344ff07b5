/*
 * Checks that MyApplication.onCreate starts the SDKs only after consent. With first_start unset,
 * the ad code stays null. With first_start set to 1, the ad code is set and exactly one usage
 * record reaches the backend.
 */
package com.zenviria.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.utils.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void launchesAfterConsent_startTheSdksAndAreRecorded() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AdInitUtils.DouYinVideoADActivityCode = null;
        app.onCreate();
        assertNull(AdInitUtils.DouYinVideoADActivityCode);

        SPUtils.saveValue("sp_file_name", "first_start", 1);
        app.onCreate();
        assertEquals("YOUR_AD_SLOT_ID_2", AdInitUtils.DouYinVideoADActivityCode);
        TestBackend.await(() -> backend.server().accounts().usageRecordCount() > 0);
        // The pause after the first record gives a second report time to arrive, so a count of
        // exactly 1 shows there was only one.
        Thread.sleep(200);
        assertEquals(1, backend.server().accounts().usageRecordCount());
    }
}
