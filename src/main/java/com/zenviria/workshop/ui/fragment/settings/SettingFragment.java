/*
 * Settings screen that restores saved choices when it opens and writes each change back through
 * SPUtils. Two checkboxes form an either-or choice for the list mode, stored as "1" or "2", and
 * each change posts EventRefreshData on the activity-scoped event bus. Three switches store ints
 * in a second preferences file, where 0 means on. The toolbar back arrow pops the fragment, and
 * the fragment supplies no status view and no presenter.
 */
package com.zenviria.workshop.ui.fragment.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleObserver;

import com.zenviria.base.BaseFragment;
import com.zenviria.base.weight.MultipleStatusView;
import com.zenviria.workshop.R;
import com.zenviria.workshop.eventbusactivityscope.EventBusActivityScope;
import com.zenviria.workshop.eventbusactivityscope.EventRefreshData;
import com.zenviria.workshop.utils.SPUtils;

import me.yokeyword.fragmentation.ISupportFragment;

public class SettingFragment extends BaseFragment {

    private static boolean flagTag;

    /**
     * Stores the flag in a static field, shared by every instance, before it creates the fragment.
     */
    public static ISupportFragment newInstance(boolean boo) {
        flagTag = boo;
        return new SettingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_fragment_layout;
    }

    @Override
    public void initListener() {
        Toolbar goToolbar = getView().findViewById(R.id.mToolBarAddList);
        goToolbar.setTitle(getString(R.string.shezhi));
        goToolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        goToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        CheckBox checkbox_1 = getView().findViewById(R.id.checkbox_1);
        CheckBox checkbox_2 = getView().findViewById(R.id.checkbox_2);
        View need_data_layout_title = getView().findViewById(R.id.need_data_layout_title);
        View need_data_layout = getView().findViewById(R.id.need_data_layout);
        View need_data_layout_line = getView().findViewById(R.id.need_data_layout_line);
        // The three views are always made visible here, whatever their state in the layout.
        need_data_layout_title.setVisibility(View.VISIBLE);
        need_data_layout.setVisibility(View.VISIBLE);
        need_data_layout_line.setVisibility(View.VISIBLE);
        // When nothing has been saved the default "2" applies, and any value other than "1" checks
        // checkbox_2.
        String liebiaoMode = SPUtils.getString(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2");
        if ("1".equals(liebiaoMode)) {
            checkbox_1.setChecked(true);
            checkbox_2.setChecked(false);
        } else {
            checkbox_1.setChecked(false);
            checkbox_2.setChecked(true);
        }

        // The listeners are added after the initial setChecked calls, so restoring the saved state
        // neither writes a value nor posts a refresh. Only the side that becomes checked writes
        // its value; the other box is set to the opposite state. For example, checking checkbox_1
        // saves "1" and unchecks checkbox_2, whose listener posts once. Control then returns here
        // and posts again, so one tap sends two refresh events.
        checkbox_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "1");
                }
                checkbox_2.setChecked(!isChecked);
                EventBusActivityScope.getDefault(_mActivity).post(new EventRefreshData());
            }
        });
        checkbox_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2");
                }
                checkbox_1.setChecked(!isChecked);
                EventBusActivityScope.getDefault(_mActivity).post(new EventRefreshData());
            }
        });

        Switch needData = getView().findViewById(R.id.need_data);
        Switch needTitle = getView().findViewById(R.id.need_title);
        Switch needTag = getView().findViewById(R.id.need_tag);
        // These three values come from SPUtils.fileName, not from the file that holds the list
        // mode. The default 0 shows each switch as on.
        int data = SPUtils.getInt(SPUtils.fileName, SPUtils.need_data, 0);
        int title = SPUtils.getInt(SPUtils.fileName, SPUtils.need_title, 0);
        int tag = SPUtils.getInt(SPUtils.fileName, SPUtils.need_tag, 0);
        needData.setChecked(data == 0);
        needTitle.setChecked(title == 0);
        needTag.setChecked(tag == 0);
        // Writes 0 when the switch is on and 1 when it is off, the same mapping used to restore it
        // above; changing a switch posts no refresh event.
        needTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.saveValue(SPUtils.fileName, SPUtils.need_tag, isChecked ? 0 : 1);
            }
        });
        needData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.saveValue(SPUtils.fileName, SPUtils.need_data, isChecked ? 0 : 1);
            }
        });
        needTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.saveValue(SPUtils.fileName, SPUtils.need_title, isChecked ? 0 : 1);
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public MultipleStatusView getMultipleStatusView() {
        return null;
    }

    @Override
    public LifecycleObserver getPresenter() {
        return null;
    }
}
