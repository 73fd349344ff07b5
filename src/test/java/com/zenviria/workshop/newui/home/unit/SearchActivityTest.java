/*
 * Checks the unit search screen reached from the unit home's search button. Typing part of a name
 * filters the list, tapping a hit opens the conversion screen with that unit's id, and an
 * unmatched query hides the list behind a tip. The search activity is built from the intent the
 * home started.
 */
package com.zenviria.workshop.newui.home.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.unit.models.Conversion;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void findsAUnitByPartOfItsNameAndOpensIt() {
        UnitMainActivity home = UnitScreens.home();
        home.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.mEditText);
        RecyclerView results = search.findViewById(R.id.mRecyclerView);

        input.setText("梯");
        // Runs pending main looper work so the filtered list is in place before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        // Only one unit name holds that character, the temperature gradient entry.
        assertEquals(1, results.getAdapter().getItemCount());
        View hit = UnitScreens.findText(results, "温度梯度");
        assertNotNull(hit);

        ((View) hit.getParent().getParent()).performClick();
        // The click goes to the row two levels above the label; the intent it starts must name the
        // detail screen.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The unit id travels as an int extra under UnitConstants.unitDataBean; 0 is only the
        // fallback if the extra is missing.
        assertEquals(Conversion.wendutidu, opened.getIntExtra(UnitConstants.unitDataBean, 0));

        input.setText("不存在的单位");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tipLayout).getVisibility());
    }
}
