/*
 * Shows a size conversion table for the garment id passed in the intent, building TableLayout rows
 * from a SizeChart. onCreate looks up the chart and finishes at once when the id has none. Charts
 * with two tables get a gender switch; its checked button starts from the saved preference, and
 * each change redraws the table.
 */
package com.zenviria.workshop.newui.laboratory.size_assistant;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;
import com.zenviria.workshop.utils.SPUtils;

/**
 * Size assistant: the size table of the garment whose id (-111..-117) comes in the extra
 * unitDataBean, one column per country. Garments sized by gender start on the gender the
 * laboratory's switch saved (SPUtils.is_nan, true = men).
 */
public class SizeAssistantActivity extends BaseActivity {

    private SizeChart chart;
    private ImageView ivIcon;
    private TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_assistant);
        setupToolbar();
        setToolbarHomeNavigation(true);
        setToolbarTitle(getIntent().getStringExtra(UnitConstants.unitDataBeanTitle));
        chart = SizeChart.of(getIntent().getIntExtra(UnitConstants.unitDataBean, 0));
        // For an unknown id, closes before any view code reads chart.
        if (chart == null) {
            finish();
            return;
        }
        ivIcon = findViewById(R.id.iv_size_icon);
        table = findViewById(R.id.tl_size_table);
        ((TextView) findViewById(R.id.tv_size_note)).setText(chart.noteRes);
        RadioGroup rgGender = findViewById(R.id.rg_size_gender);
        // Single-table charts hide the switch and always show the male table and icon.
        if (chart.female == null) {
            rgGender.setVisibility(View.GONE);
            show(true);
            return;
        }
        boolean male = SPUtils.getBoolean(SPUtils.SP_FILE_NAME, SPUtils.is_nan, false);
        rgGender.check(male ? R.id.rb_size_male : R.id.rb_size_female);
        // The listener is set after check(), so the initial check draws nothing; the show(male)
        // below draws once.
        rgGender.setOnCheckedChangeListener((group, checkedId) -> show(checkedId == R.id.rb_size_male));
        show(male);
    }

    private void show(boolean male) {
        ivIcon.setImageResource(male ? chart.iconMale : chart.iconFemale);
        // Each call rebuilds the whole table from scratch, header row first.
        table.removeAllViews();
        TableRow header = new TableRow(this);
        for (int column : chart.columns) {
            header.addView(cell(getString(column), true));
        }
        table.addView(header);
        for (String row : male ? chart.male : chart.female) {
            TableRow tableRow = new TableRow(this);
            // split takes a regex, so the bar is escaped; each row should have as many cells as
            // there are columns.
            for (String size : row.split("\\|")) {
                tableRow.addView(cell(size, false));
            }
            table.addView(tableRow);
        }
    }

    private TextView cell(String text, boolean header) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Vertical padding is 10dp and horizontal padding half that, so at density 2 that is 20 px
        // and 10 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padding / 2, padding, padding / 2, padding);
        view.setTextColor(header ? 0xFF1565C0 : 0xFF333333);
        if (header) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
