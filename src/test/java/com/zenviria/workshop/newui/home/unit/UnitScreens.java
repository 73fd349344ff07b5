/*
 * Helpers shared by the unit screen tests: build the unit home, find a home entry by id, open the
 * screen that entry starts, and search a view tree for a label. open chains the first three, so
 * every unit screen is reached through the home's own click handler, and a test fails if the home
 * starts a different screen.
 */
package com.zenviria.workshop.newui.home.unit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.workshop.newui.home.uitls.AllDataUtils;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens unit screens the way the unit home does: UnitMainActivity.allOnClick with AllDataUtils' entry. */
final class UnitScreens {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private UnitScreens() {
    }

    static UnitMainActivity home() {
        return Robolectric.buildActivity(UnitMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnitMainActivity.class)).setup().get();
    }

    /**
     * Linear search over AllDataUtils' list in which the first entry with the id wins; a missing
     * id fails with an AssertionError.
     */
    static UnitDataBean entry(int id) {
        for (UnitDataBean bean : AllDataUtils.getAllUnit()) {
            if (bean.getUnitID() == id) {
                return bean;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    /** Taps the home's entry with this id and starts the screen it asks for. */
    static <T extends Activity> T open(Class<T> screen, int id) {
        UnitMainActivity home = home();
        home.allOnClick(entry(id));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        // Compares class names because the intent carries only a component; a mismatch reports
        // which screen was started.
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs whatever the new screen posted during setup, so views it fills later are ready when
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The TextView right after the one showing label, in the same parent. */
    static TextView valueNextTo(View root, String label) {
        TextView found = findText(root, label);
        assertNotNull("no " + label, found);
        ViewGroup parent = (ViewGroup) found.getParent();
        // Assumes the value sits directly after the label among its siblings; if the label is the
        // last child, getChildAt returns null.
        return (TextView) parent.getChildAt(parent.indexOfChild(found) + 1);
    }

    static TextView findText(View view, String text) {
        // Depth-first and pre-order, so the first match in layout order wins; contentEquals
        // compares characters, so styled text still matches its plain label.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in the tree matches; callers assert on it.
        return null;
    }
}
