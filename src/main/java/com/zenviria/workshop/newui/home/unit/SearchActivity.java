/*
 * Live search screen. Each change to the text box runs AllDataUtils.findUnit on the whole current
 * text and shows the matches in a three-column grid, or shows a tip view when nothing matches.
 * Tapping a result records it through RecentlyUsedUtils and then opens the screen chosen by its
 * unit ID. The keyboard opens on create with the box focused and is closed in onDestroy.
 */
package com.zenviria.workshop.newui.home.unit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.home.uitls.AllDataUtils;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.newui.laboratory.UnitItemAdapter;
import com.zenviria.workshop.utils.KeyboardUtils;
import com.zenviria.workshop.utils.RecentlyUsedUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {


    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private View mDeleteEditText;
    private UnitItemAdapter unitItemAdapter;
    private View tipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mEditText = (EditText) findViewById(R.id.mEditText);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mDeleteEditText = findViewById(R.id.mDeleteEditText);
        tipLayout = findViewById(R.id.tipLayout);
        mEditText.requestFocus();
        KeyboardUtils.openKeyBoard(mEditText);
        // The grid and the tip both stay hidden until the first text change, so an untouched
        // screen shows neither of them.
        tipLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mDeleteEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, so clearing the box also reruns the
                // search with an empty query.
                mEditText.setText("");
            }
        });

        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim.lib_res_anim_list_fall_down);
        mRecyclerView.setLayoutAnimation(lac);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The adapter starts with no data and is filled by findUnit through setData. Long presses
        // do nothing on this screen.
        unitItemAdapter = new UnitItemAdapter(this, null, new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {

            }
        });
        mRecyclerView.setAdapter(unitItemAdapter);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit with the full current text, not just the changed characters.
                findUnit(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void allOnClick(UnitDataBean unitDataBean) {

        // The unit is saved before the intent is built, so it is recorded on every tap whichever
        // branch below is taken.
        RecentlyUsedUtils.saveRecentlyUsedData(this, unitDataBean);

        // Three fixed unit IDs open their own activities, and every other ID goes to
        // ItemDetailActivity. The -104 branch passes only the title, while the other branches also
        // pass the unit ID under the key unitDataBean.
        if (unitDataBean.getUnitID() == -104) {
            Intent intent = new Intent(this, JinzhiZhuanhuanrActivity.class);
            intent.putExtra("unitDataBeanTitle", unitDataBean.getUnitName());
            startActivity(intent);
        } else if (unitDataBean.getUnitID() == -100) {
            Intent intent = new Intent(this, BiaoZunCalculatorActivity.class);
            intent.putExtra("unitDataBean", unitDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", unitDataBean.getUnitName());
            startActivity(intent);
        } else if (unitDataBean.getUnitID() == -101) {
            Intent intent = new Intent(this, KexueCalculatorActivity.class);
            intent.putExtra("unitDataBean", unitDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", unitDataBean.getUnitName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ItemDetailActivity.class);
            intent.putExtra("unitDataBean", unitDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", unitDataBean.getUnitName());
            startActivity(intent);
        }
    }


    private void findUnit(CharSequence s) {
        ArrayList<UnitDataBean> findUnit = AllDataUtils.findUnit(s);
        // A null or empty result hides the grid and shows the tip. The adapter keeps its previous
        // results, hidden, until the next non-empty match replaces them.
        if (findUnit == null || findUnit.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
            unitItemAdapter.setData(findUnit);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the keyboard tied to the text box as the screen goes away.
        KeyboardUtils.closeKeyBoardNow(mEditText);
    }
}
