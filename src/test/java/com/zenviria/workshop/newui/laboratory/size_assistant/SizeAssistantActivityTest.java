/*
 * Opens the size assistant with the extras a size entry passes and reads its size table back row
 * by row. Rows are found by the text of their first cell. The gender setting is saved before the
 * screen starts because it decides which shoe table is drawn first.
 */
package com.zenviria.workshop.newui.laboratory.size_assistant;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;
import com.zenviria.workshop.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SizeAssistantActivityTest {

    /** The Intent StartActivityUtils.onSizeClick builds for a size entry. */
    private static SizeAssistantActivity open(int id, String title) {
        // The title goes under "unitDataBeanTitle" and the id under "unitDataBean". setup() runs
        // create, start and resume, so the table exists before any lookup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SizeAssistantActivity.class);
        intent.putExtra("unitDataBeanTitle", title);
        intent.putExtra("unitDataBean", id);
        return Robolectric.buildActivity(SizeAssistantActivity.class, intent).setup().get();
    }

    private static List<String> row(SizeAssistantActivity screen, String firstCell) {
        TableLayout table = screen.findViewById(R.id.tl_size_table);
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            // The first row whose first cell matches wins. The header row is found the same way,
            // by its first label.
            if (firstCell.contentEquals(((TextView) row.getChildAt(0)).getText())) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < row.getChildCount(); c++) {
                    cells.add(((TextView) row.getChildAt(c)).getText().toString());
                }
                return cells;
            }
        }
        // A missing row fails the test and names the text it looked for.
        throw new AssertionError("no row " + firstCell);
    }

    @Test
    public void aShoeRowListsEachCountrysSizeForTheSavedGender() {
        // Storing is_nan as true picks the table this test expects first.
        SPUtils.saveValue(SPUtils.SP_FILE_NAME, SPUtils.is_nan, true);
        SizeAssistantActivity screen = open(UnitConstants.xiezi, "鞋子");
        assertEquals(List.of("中国", "欧洲", "美国", "英国"), row(screen, "中国"));
        assertEquals(List.of("250", "40", "7", "6.5"), row(screen, "250"));

        ((RadioGroup) screen.findViewById(R.id.rg_size_gender)).check(R.id.rb_size_female);
        assertEquals(List.of("250", "41", "9.5", "7"), row(screen, "250"));
    }

    @Test
    public void aCoatHasOneTableForAll() {
        SizeAssistantActivity screen = open(UnitConstants.waiyi, "外衣");
        assertEquals(View.GONE, screen.findViewById(R.id.rg_size_gender).getVisibility());
        // Coats have no gender choice, so the radio group is hidden and a row spans all five
        // columns.
        assertEquals(List.of("170/88A", "M", "38", "38", "48"), row(screen, "170/88A"));
    }
}
