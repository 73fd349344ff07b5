/*
 * Checks unit conversion screens opened the way the unit home opens them, and the ConversionTable
 * behind them. Screen tests type a value and read each unit's result from the view right after its
 * label through UnitScreens.valueNextTo. The fuel test calls ConversionTable.convert directly, and
 * the last test checks that every home entry of click type "unit" has a table.
 */
package com.zenviria.workshop.newui.home.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.uitls.AllDataUtils;
import com.zenviria.workshop.newui.home.unit.models.Conversion;
import com.zenviria.workshop.newui.home.unit.models.ConversionTable;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

    @Test
    public void oneKilometreIsOneThousandMetres() {
        ItemDetailActivity screen = UnitScreens.open(ItemDetailActivity.class, Conversion.LENGTH);
        ((EditText) screen.findViewById(R.id.et_unit_value)).setText("1");
        View root = screen.findViewById(R.id.ll_unit_results);
        // The input unit echoes the typed value, and the metre and centimetre rows scale it by
        // 1000 and 100000.
        assertEquals("1", UnitScreens.valueNextTo(root, "千米 (km)").getText().toString());
        assertEquals("1000", UnitScreens.valueNextTo(root, "米 (m)").getText().toString());
        assertEquals("100000", UnitScreens.valueNextTo(root, "厘米 (cm)").getText().toString());
        // Length needs no exchange-rate note; only currency shows it.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_unit_rate_note).getVisibility());
    }

    @Test
    public void zeroCelsiusIsThirtyTwoFahrenheit() {
        ItemDetailActivity screen = UnitScreens.open(ItemDetailActivity.class, Conversion.TEMPERATURE);
        ((EditText) screen.findViewById(R.id.et_unit_value)).setText("0");
        View root = screen.findViewById(R.id.ll_unit_results);
        assertEquals("32", UnitScreens.valueNextTo(root, "华氏度 (°F)").getText().toString());
        // 0 °C is 0 × 9/5 + 32 = 32 °F and 0 + 273.15 = 273.15 K.
        assertEquals("273.15", UnitScreens.valueNextTo(root, "开尔文 (K)").getText().toString());
    }

    @Test
    public void currencySaysItsRatesAreFixed() {
        ItemDetailActivity screen = UnitScreens.open(ItemDetailActivity.class, Conversion.CURRENCY);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_unit_rate_note).getVisibility());
    }

    @Test
    public void litresPerHundredKilometresIsTheInverseOfKilometresPerLitre() {
        Conversion fuel = ConversionTable.get(Conversion.FUEL);
        // An inverse, not a linear factor: 5 converted from unit 0 to unit 1 gives 100 / 5 = 20,
        // and 20 back gives 100 / 20 = 5.
        assertEquals(20, ConversionTable.convert(fuel.getUnitById(0), fuel.getUnitById(1), 5), 1e-9);
        assertEquals(5, ConversionTable.convert(fuel.getUnitById(1), fuel.getUnitById(0), 20), 1e-9);
    }

    @Test
    public void everyConversionEntryOfTheHomeHasATable() {
        UnitScreens.home();
        for (UnitDataBean bean : AllDataUtils.getAllUnit()) {
            // Entries of other click types, and negative ids, are skipped; the unit name is the
            // failure message, so a missing table names its entry.
            if ("unit".equals(bean.getClickType()) && bean.getUnitID() >= 0) {
                assertNotNull(bean.getUnitName(), ConversionTable.get(bean.getUnitID()));
            }
        }
    }
}
