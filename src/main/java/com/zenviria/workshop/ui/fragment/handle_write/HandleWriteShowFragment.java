package com.zenviria.workshop.ui.fragment.handle_write;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.LifecycleObserver;

import com.bumptech.glide.Glide;
import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.base.weight.MultipleStatusView;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.eventbusactivityscope.EventBusActivityScope;
import com.zenviria.workshop.eventbusactivityscope.EventRefreshData;
import com.zenviria.workshop.eventbusactivityscope.EventSaveData;
import com.zenviria.workshop.ui.fragment.data.EventDeleteDataBean;
import com.zenviria.workshop.ui.fragment.data.FileUtils;
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData;
import com.zenviria.workshop.ui.fragment.data.ToDoItem;
import com.zenviria.workshop.ui.view.photoview.PhotoView;
import com.zenviria.workshop.utils.JsonUtils;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.TimeConverter;

import pub.devrel.easypermissions.EasyPermissions;

public class HandleWriteShowFragment extends BaseSaveImageFragment {

    private TextView time;
    /**
     * Entry being shown. The important toggle mutates this same object, so it is what
     * onDestroyView persists and what the delete event carries.
     */
    private ToDoItem toDoItem;
    private TextView userToDoDescription;
    private PhotoView mImageView;
    private Toolbar mToolBarAddList;
    private String name;
    private MenuItem teBie;
    private MenuItem mABoutMe;
    /**
     * Set by every important toggle and never reset, so marking and then unmarking an entry still
     * triggers a save in onDestroyView.
     */
    private boolean isDataChange = false;

    public static HandleWriteShowFragment newInstance(ToDoItem toDoItem) {
        Bundle args = new Bundle();
        args.putSerializable("ToDoItem", toDoItem);
        HandleWriteShowFragment fragment = new HandleWriteShowFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.handle_write_show_layout;
    }

    @Override
    public void initListener() {
        Bundle args = getArguments();
        if (args != null) {
            toDoItem = (ToDoItem) args.getSerializable("ToDoItem");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        userToDoDescription = view.findViewById(R.id.title);
        time = view.findViewById(R.id.time);
        mImageView = view.findViewById(R.id.mImageView);

        // Only the visibility depends on an empty title; the text below is set either way, as the
        // label followed by ": " and the title.
        if (TextUtils.isEmpty(toDoItem.getmTitleName())) {
            userToDoDescription.setVisibility(View.GONE);
        }
        userToDoDescription.setText(getString(R.string.biaoti)+": "+toDoItem.getmTitleName());
        // mUniqueTime serves both as the displayed time and as the key passed to deleteByTime when
        // the entry is deleted.
        time.setText(TimeConverter.convertTime(toDoItem.getmUniqueTime()));
        LogUtils.Sming(" onView;Created " + JsonUtils.toJson(toDoItem));

        mToolBarAddList = view.findViewById(R.id.mToolBarAddList);
        // The menu has to be inflated before initInflateMenu, which looks up the tebie and
        // mABoutMe items by id.
        mToolBarAddList.inflateMenu(R.menu.menu_add_hand_list);

        initInflateMenu();

        mToolBarAddList.setTitle(getString(R.string.tuyan_des));
        mToolBarAddList.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        mToolBarAddList.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        Glide.with(this).load(toDoItem.getImageUrl()).into(mImageView);

        view.findViewById(R.id.baocun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is kept in the inherited viewBitmap field, which
                // onRequestPermissionsResult also saves after code 1001 is granted. When need_data
                // is 0, getViewBitmap adds a 250 px white band under the image.
                viewBitmap = ViewUtils.getViewBitmap(mImageView);
                savedDCIM(viewBitmap, toDoItem.getmTitleName(), false);
            }
        });
        view.findViewById(R.id.sharePNG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing takes its own local snapshot and leaves viewBitmap unchanged.
                Bitmap bitmap = ViewUtils.getViewBitmap(mImageView);
                shareBitmap(bitmap, toDoItem.getmTitleName(), false);
            }
        });
    }

    /**
     * Sets the heart icon from the current important flag, then wires the delete item (behind a
     * confirmation dialog) and the important toggle.
     */
    private void initInflateMenu() {
        teBie = mToolBarAddList.getMenu().findItem(R.id.tebie);
        mABoutMe = mToolBarAddList.getMenu().findItem(R.id.mABoutMe);
        if (toDoItem.isImportant()) {
            teBie.setIcon(R.drawable.ic_baseline_favorite_border_red_1);
        } else {
            teBie.setIcon(R.drawable.ic_baseline_favorite_border_24);
        }

        mABoutMe.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BaseDialog dialog = new BaseDialog(getActivity())
                        .setCustomerContent(R.layout.sure_layout);
                final View close = dialog.findViewById(R.id.mIvCloseDialog);
                final CardView sure = (CardView) dialog.findViewById(R.id.mSureCardView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order on confirm: build the event around the item, delete the database
                        // row by mUniqueTime, delete the image file at getImageUrl, post the
                        // event, then dismiss and pop. Closing the dialog or tapping outside it
                        // leaves everything untouched.
                        EventDeleteDataBean eventDeleteDataBean=new EventDeleteDataBean();
                        eventDeleteDataBean.setToDoItem(toDoItem);
                        LifeListBeanDaoUtils.deleteByTime(toDoItem.getmUniqueTime());
                        FileUtils.deleteFile(toDoItem.getImageUrl());
                        EventBusActivityScope.getDefault(_mActivity).post(eventDeleteDataBean);
                        dialog.dismiss();
                        pop();
                    }
                });
                return true;
            }
        });
        teBie.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only marking an entry may need confirmation; unmarking switches the icon and
                // flag at once.
                if (toDoItem.isImportant()) {
                    teBie.setIcon(R.drawable.ic_baseline_favorite_border_24);
                    toDoItem.setIsImportant(false);
                    isDataChange = true;
                    return true;
                }

                // The confirmation dialog is skipped once "don't remind again" stored "2". A
                // missing value defaults to "" and shows the dialog.
                boolean buzaitip = SPUtils.getString(SPUtils.sp_file_name, SPUtils.buzaitip, "").equals("2");
                if (buzaitip) {
                    toDoItem.setIsImportant(true);
                    teBie.setIcon(R.drawable.ic_baseline_favorite_border_red_1);
                    isDataChange = true;
                    return true;
                }


                // The entry is marked only through the sure button. The close button and a tap
                // outside the dialog leave the flag and icon unchanged.
                BaseDialog dialog = new BaseDialog(getActivity())
                        .setCustomerContent(R.layout.tebei_sure_layout);
                final View title = dialog.findViewById(R.id.mTitle);
                final View close = dialog.findViewById(R.id.mIvCloseDialog);
                final CardView sure = (CardView) dialog.findViewById(R.id.mSureCardView);
                final View buzaitixing = dialog.findViewById(R.id.buzaitixing);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();

                // This stores the preference and shows a toast, but it neither marks the entry nor
                // closes the dialog. Only later marks skip the dialog.
                buzaitixing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.buzaitip, "2");
                        ToastNativeLayoutUtils.INSTANCE.toast(getActivity(), getString(R.string.buzaitixing_des));
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDoItem.setIsImportant(true);
                        teBie.setIcon(R.drawable.ic_baseline_favorite_border_red_1);
                        dialog.dismiss();
                        isDataChange = true;
                    }
                });
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        LogUtils.Sming("  eventSaveData savedSD  " + isDataChange);
        // This is the only place the important flag is saved. The item is written with
        // updateToNewFile, then EventSaveData and EventRefreshData are posted in that order, all
        // before super.onDestroyView.
        if (isDataChange) {
            EventSaveData eventSaveData = new EventSaveData();
            eventSaveData.setToDoItem(toDoItem);

            StoreRetrieveData.updateToNewFile(toDoItem);
            LogUtils.Sming("  eventSaveData savedSD  " + JsonUtils.toJson(eventSaveData));
            EventBusActivityScope.getDefault(_mActivity).post(eventSaveData);
            EventBusActivityScope.getDefault(_mActivity).post(new EventRefreshData());
        }
        super.onDestroyView();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions also receives the result. Request code 1001 is handled here: a first
        // grant saves viewBitmap to the gallery, while a denial or an empty result array shows the
        // msg1 toast.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImageToGallery(viewBitmap, name);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg1), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * This screen supplies no status view and no presenter, so both getters return null.
     */
    @Override
    public MultipleStatusView getMultipleStatusView() {
        return null;
    }

    @Override
    public LifecycleObserver getPresenter() {
        return null;
    }
}
