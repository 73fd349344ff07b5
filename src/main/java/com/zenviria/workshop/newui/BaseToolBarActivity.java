/*
 * Base activity that installs the layout's toolbar (id toolbar) as the support action bar, sets
 * its title and back arrow, and finishes the activity when that arrow is pressed. It also offers a
 * reusable permission dialog. Its close and exit buttons finish the activity, while its go button
 * passes control to a listener from the caller. The toolbar helpers look the view up by id, so
 * they need setContentView to have run first. The title and back-arrow setters do nothing when no
 * action bar is set.
 */
package com.zenviria.workshop.newui;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

public class BaseToolBarActivity extends AppCompatActivity {

    protected void needToolbar(String title) {
        setSupportActionBarAll(findViewById(R.id.toolbar),title);
    }


    /**
     * tip is a string resource id shown as the dialog message. Both closing controls dismiss the
     * dialog and finish the activity; only tv_goto_door keeps the activity alive and forwards its
     * click to onClickListener.
     */
    protected void showNeedPermissionsDialog(int  tip,View.OnClickListener onClickListener) {
        BaseDialog baseDialog = new BaseDialog(this).setCustomerContent(R.layout.need_perimisson_layout);
        View mIvCloseDialog =   baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tv_goto_door =  (TextView)   baseDialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tv_finish_exit =   baseDialog.getContainerView().findViewById(R.id.tv_finish_exit);
        TextView need_perimisson_layout_tip  =  baseDialog.getContainerView().findViewById(R.id.need_perimisson_layout_tip);

        need_perimisson_layout_tip.setText(tip);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(false);
        baseDialog.show();
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
                finish();
            }
        });
        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
                finish();
            }
        });
        tv_goto_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * Installs the toolbar and always shows the up arrow, which onOptionsItemSelected turns into
     * finish().
     */
    protected void setSupportActionBarAll(Toolbar toolbar,String title) {
        setSupportActionBar(toolbar);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(title);
    }

    protected void setDisplayHomeAsUpEnabled(boolean needBackMenu) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null){
            supportActionBar.setDisplayHomeAsUpEnabled(needBackMenu);
        }
    }

    /**
     * Same effect as setDisplayHomeAsUpEnabled; both toggle the up arrow on the current action
     * bar.
     */
    protected void setToolbarHomeNavigation(boolean needBackMenu) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null){
            supportActionBar.setDisplayHomeAsUpEnabled(needBackMenu);
        }
    }

    protected void setToolbarTitle(int resId) {

        if (getSupportActionBar() != null) getSupportActionBar().setTitle(resId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports; consuming it here gives every subclass
        // back navigation without any handling of its own.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;  // 表示已经处理了这个事件
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);

    }

    /**
     * Unlike setSupportActionBarAll, this sets neither a title nor the up arrow.
     */
    protected void setupToolbar() {
        // 获取 Toolbar 实例
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.Sming("  onResume  " + getClass().getSimpleName());

    }

}
