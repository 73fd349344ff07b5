/*
 * Tests the star map: its bundled star and constellation tables, aiming the phone with a synthetic
 * rotation vector, tapping stars, location refresh, and the reward lock on advanced layers. Frame
 * callbacks are delayed 16 ms for every test, so idling the looper advances through frames instead
 * of spinning on a map that redraws each frame. `open` polls until the worker-loaded tables
 * announce themselves by toast. The aiming test computes star positions with the same
 * `StarProjector` helpers and the same default place the screen uses, then checks that the screen
 * shows those stars where the phone points.
 */
package com.zenviria.workshop.newui.laboratory.starmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;
import com.zenviria.workshop.newui.laboratory.starmap.model.Constellation;
import com.zenviria.workshop.newui.laboratory.starmap.model.Star;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The star tables load on a worker thread in real time, so tests mix `Thread.sleep` with looper
 * idling rather than relying on the paused looper alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StarMapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The map redraws on every frame: frames come 16 ms apart, so idling doesn't loop on them. */
    @Before
    public void framesFollowTheClock() {
        // The delay is static Robolectric state, so the @After method puts it back to zero for
        // later test classes.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    @After
    public void restoreFrames() {
        ShadowChoreographer.setPostFrameCallbackDelay(0);
    }

    /** Opens the map and waits for the star tables, which load on a worker thread. */
    private StarMapActivity open() throws InterruptedException {
        StarMapActivity a = LabScreens.start(StarMapActivity.class, 1034, "星空图");
        // Up to 3000 sleeps of 10 ms give the worker about 30 s of real time; idling in between
        // lets its posted toast show. If the toast never comes, the assertion below fails.
        for (int i = 0; i < 3000 && !"星表已加载".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            settle();
        }
        assertEquals("星表已加载", ShadowToast.getTextOfLatestToast());
        return a;
    }

    /** Runs the next frames: a drawn frame lifts the view tree's barrier that holds other posts. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(StarMapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void starTables_holdBrightStarsAndResolvableFigures() throws Exception {
        // Loaded synchronously on the test thread, independently of any screen.
        StarDatabase db = new StarDatabase();
        db.loadBlocking(app);
        // The entry with HR number 2491 must be Sirius, with right ascension in hours and
        // declination in degrees.
        Star sirius = db.getByHr(2491);
        assertEquals("Sirius", sirius.name);
        assertEquals(-1.44f, sirius.mag, 0.01f);
        assertEquals(6.75, sirius.ra, 0.01);
        assertEquals(-16.7, sirius.dec, 0.1);
        // A lower magnitude is brighter, so this counts the stars of magnitude 4.0 or brighter.
        assertTrue(db.getStars().stream().filter(s -> s.mag <= 4.0f).count() > 400);
        assertEquals(88, db.getConstellations().size());
        for (Constellation c : db.getConstellations()) {
            // Every segment's two ends must resolve to a star; the message names the constellation
            // and segment that failed.
            for (List<Integer> seg : c.lines) {
                assertNotNull(c.id + " " + seg, db.getByHr(seg.get(0)));
                assertNotNull(c.id + " " + seg, db.getByHr(seg.get(1)));
            }
        }
    }

    /** A rotation vector whose device -Z axis, the rear camera's view, points at altitude/azimuth. */
    private static float[] aimedAt(double altDeg, double azDeg) {
        // Tilted up about east by 90° + altitude from lying flat, then turned clockwise by azimuth.
        double x = Math.toRadians(90 + altDeg) / 2;
        // Negative because a clockwise turn seen from above is a negative rotation about the
        // upward axis.
        double z = Math.toRadians(-azDeg) / 2;
        // The product of the azimuth turn with the tilt turn, in (x, y, z, w) order, with the tilt
        // applied first. For altitude 0 and azimuth 0 it gives (0.707, 0, 0, 0.707): a quarter
        // turn about east that swings -Z from straight down to the northern horizon.
        return new float[]{(float) (Math.cos(z) * Math.sin(x)), (float) (Math.sin(z) * Math.sin(x)),
                (float) (Math.cos(x) * Math.sin(z)), (float) (Math.cos(z) * Math.cos(x))};
    }

    @Test
    public void aimedAtAStar_showsItAtTheCentreAndTappingItShowsItsCard() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The rotation sensor must exist before `open`, so the screen registers for it when it
        // starts.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        StarMapActivity a = open();
        View overlay = a.findViewById(R.id.starOverlay);
        View card = a.findViewById(R.id.cardStarDetail);
        StarDatabase db = new StarDatabase();
        db.loadBlocking(app);
        // Where the screen itself places the stars for its default place, Beijing, now; the phone's
        // azimuth is magnetic, so it is aimed by the declination the screen reads on resuming.
        double lst = StarProjector.localSiderealTimeHours(StarProjector.julianDayUtc(System.currentTimeMillis()), 116.4);
        float declination = new GeomagneticField(39.9f, 116.4f, 50f, System.currentTimeMillis()).getDeclination();
        Function<Star, double[]> place =
                s -> StarProjector.equatorialToHorizontal(s.ra, s.dec, 39.9, lst);
        List<Star> bright = new ArrayList<>(db.getStars());
        // `place` returns altitude first, so this keeps stars of magnitude 1.5 or brighter that
        // stand at least 10° up.
        bright.removeIf(s -> s.mag > 1.5f || place.apply(s)[0] < 10);
        bright.sort((s, t) -> Float.compare(s.mag, t.mag));
        // The two brightest stars above 10°, each tapped at the centre; then the phone lies flat,
        // screen down, and a star tapped along the middle line stands high overhead.
        for (int i = 0; i <= 2; i++) {
            double[] hor = i < 2 ? place.apply(bright.get(i)) : new double[]{90, 0};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(rotation).setValues(aimedAt(hor[0], hor[1] - declination)).setTimestamp(i + 1L).build());
            settle();
            // Two settle rounds give the new orientation and the redraw that follows it time to
            // run before tapping.
            settle();
            // For the two chosen stars there is one tap at the centre. For the zenith pass the tap
            // moves right in 20 px steps across the overlay's width until a card opens.
            for (int r = 0; card.getVisibility() != View.VISIBLE && r <= (i < 2 ? 0 : overlay.getWidth()); r += 20) {
                long t = SystemClock.uptimeMillis();
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                        overlay.getWidth() / 2f + r, overlay.getHeight() / 2f, 0));
            }
            assertEquals(View.VISIBLE, card.getVisibility());
            String name = text(a, R.id.tvStarName);
            // Near the zenith, any star named by its Chinese or plain name counts, as long as it
            // stands above 40°.
            assertTrue(name, i < 2 ? name.equals(bright.get(i).name_cn) : db.getStars().stream().anyMatch(
                    s -> (name.equals(s.name_cn) || name.equals(s.name)) && place.apply(s)[0] > 40));
            assertTrue(text(a, R.id.tvStarInfo), text(a, R.id.tvStarInfo).startsWith("星等 "));
            // Tapping the card hides it, so the next pass starts hidden and its tap loop can run.
            card.performClick();
            assertEquals(View.GONE, card.getVisibility());
        }
        assertTrue(text(a, R.id.tvHudLst).startsWith("恒星时 "));
    }

    @Test
    public void refreshLocation_takesTheLastFixOrKeepsTheDefault() throws Exception {
        StarMapActivity a = open();
        assertEquals("纬度 39.90° 经度 116.40°", text(a, R.id.tvLocationSubtitle));

        // The permission and a last known GPS fix are both in place before the refresh menu item
        // is chosen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_starmap_refresh_loc));
        assertEquals("纬度 31.23° 经度 121.47°", text(a, R.id.tvLocationSubtitle));
    }

    @Test
    public void advancedLayers_areLockedUntilTheRewardVideo() throws Exception {
        StarMapActivity a = open();
        SwitchCompat lines = a.findViewById(R.id.switchLines);
        assertEquals("\uD83D\uDD12 星座连线", lines.getText().toString());
        lines.setChecked(true);
        // The switch refuses to turn on while locked and opens the members' dialog instead.
        assertTrue(!lines.isChecked());
        assertEquals("高级功能为会员专属", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rewardDialogTitle)).getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(a).getNextStartedActivity();
        while (reward.getComponent() == null || !reward.getComponent().getClassName().equals(MediationRewardActivity.class.getName())) {
            reward = shadowOf(a).getNextStartedActivity(); // the permission request comes first
        }
        MediationRewardActivity video = Robolectric.buildActivity(MediationRewardActivity.class, reward).setup().get();
        // Up to 20 settle rounds let the reward video finish; the extra round delivers its result
        // back to the map.
        for (int i = 0; i < 20 && !video.isFinishing(); i++) settle();
        settle();
        assertEquals("星座连线", lines.getText().toString());
        lines.setChecked(true);
        assertTrue(lines.isChecked());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_starmap_constellations));
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list holds one entry per constellation, each labelled with its Chinese name and
        // abbreviation.
        assertEquals(88, list.getListView().getAdapter().getCount());
        boolean orion = false;
        for (int i = 0; i < 88; i++) orion |= "猎户座 (Ori)".equals(list.getListView().getAdapter().getItem(i));
        assertTrue(orion);
    }
}
