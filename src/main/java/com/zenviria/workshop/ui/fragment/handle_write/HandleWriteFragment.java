/*
 * Shows a drawing canvas for one to-do item and saves the drawing into that item. The item arrives
 * as a Serializable argument and is edited in place. The pen type, colour, width and alpha, and
 * the canvas background colour, are written to SPUtils whenever they change and read back each
 * time the view is built, so settings carry across sessions. Toolbar buttons switch to the eraser,
 * clear the canvas, share or export it, undo and redo, and load a gallery image as the background.
 * Menu items delete the item or toggle its importance mark. When the view is destroyed, a drawing
 * that has strokes and was not deleted is written as a PNG, linked to the item and announced
 * through an activity-scoped event.
 */
package com.zenviria.workshop.ui.fragment.handle_write;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.base.weight.MultipleStatusView;
import com.zenviria.pendemo.views.doodleview.DoodleEnum;
import com.zenviria.pendemo.views.doodleview.DoodleView;
import com.zenviria.pendemo.wigets.DrawToolAttribute;
import com.zenviria.pendemo.wigets.IDrawtoolsChanged;
import com.zenviria.pendemo.wigets.drawpickers.DrawToolsPicker;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.eventbusactivityscope.EventBusActivityScope;
import com.zenviria.workshop.eventbusactivityscope.EventSaveData;
import com.zenviria.workshop.ui.fragment.data.EventDeleteDataBean;
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData;
import com.zenviria.workshop.ui.fragment.data.ToDoItem;
import com.zenviria.workshop.ui.view.FABToolbarLayout;
import com.zenviria.workshop.utils.JsonUtils;
import com.zenviria.workshop.utils.SPUtils;

import es.dmoral.toasty.Toasty;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class HandleWriteFragment extends BaseSaveImageFragment {

    /**
     * Canvas that every button, picker callback and save path acts on; it also reports whether
     * anything has been drawn.
     */
    private DoodleView handle_write_layout_pen;
    private ImageView huabiyanseshezhi_png;
    private DrawToolsPicker drawToolsPicker;
    private Toolbar mToolBarAddList;
    private MenuItem teBie, mABoutMe;
    private EditText userToDoDescription;
    /**
     * Item read from the arguments; importance, title, image path and type are changed on this
     * object directly before it is stored or posted.
     */
    private ToDoItem toDoItem;
    /**
     * Set only when deletion is confirmed; it stops onDestroyView from saving and re-posting an
     * item that was just removed.
     */
    private boolean isDelete;


    public static HandleWriteFragment newInstance(ToDoItem toDoItem) {
        Bundle args = new Bundle();
        args.putSerializable("ToDoItem", toDoItem);
        HandleWriteFragment fragment = new HandleWriteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.handle_write_layout;
    }

    @Override
    public void initListener() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            toDoItem = (ToDoItem) bundle.getSerializable("ToDoItem");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        userToDoDescription = view.findViewById(R.id.userToDoDescription);
        userToDoDescription.setText(getString(R.string.shouxiebiji));
        FloatingActionButton fab = view.findViewById(R.id.fabtoolbar_fab);
        handle_write_layout_pen = view.findViewById(R.id.mDoodleView);
        // Temporary stroke type; the stored pen type applied further down replaces it.
        handle_write_layout_pen.setStrokeType(4);
        final FABToolbarLayout layout = view.findViewById(R.id.fabtoolbar);
        ImageView hideToolbarButton =view.findViewById(R.id.hideToolbarButton);

        /**
         * Setup FAB button onclick listener for replace FABToolbar view.
         * FAB插入点击响应事件，用于替换FABToolbar。
         */
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.show();
            }
        });

        /**
         * Setup hide toolbar button onclick listener.
         * 隐藏工具栏
         */
        hideToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.hide();
            }
        });

        LogUtils.Sming(" onView;Created " + JsonUtils.toJson(toDoItem));
        mToolBarAddList = view.findViewById(R.id.mToolBarAddList);
        mToolBarAddList.setTitle(getString(R.string.tuyan));
        // The menu must be inflated before initInflateMenu, which looks up its items by id.
        mToolBarAddList.inflateMenu(R.menu.menu_add_hand_list);
        initInflateMenu();


        mToolBarAddList.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        mToolBarAddList.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        drawToolsPicker = new DrawToolsPicker(_mActivity);
        drawToolsPicker.initDrawToolPicker();
        // Each picker change is applied to the canvas and then saved under four SPUtils keys, so
        // the next onViewCreated restores the same pen.
        drawToolsPicker.add(new IDrawtoolsChanged() {
            @Override
            public void onDrawToolChanged(DrawToolAttribute newToolAtt, DrawToolAttribute drawToolAtt, IDrawtoolsChanged.AttType[] attType) {
                handle_write_layout_pen.setStrokeAttrs(newToolAtt.type, newToolAtt.color, newToolAtt.width, newToolAtt.alpha);
                handle_write_layout_pen.setStrokeType(newToolAtt.type);
                SPUtils.saveValue(SPUtils.fileName, SPUtils.pen_type, newToolAtt.type);
                SPUtils.saveValue(SPUtils.fileName, SPUtils.pen_color, newToolAtt.color);
                SPUtils.saveValue(SPUtils.fileName, SPUtils.pen_width, newToolAtt.width);
                SPUtils.saveValue(SPUtils.fileName, SPUtils.pen_alpha, newToolAtt.alpha);

            }

            @Override
            public void drawToolInit(DrawToolAttribute newToolAtt) {
                LogUtils.Sming(" showPenConfigDialog newToolAtt  drawToolAtt " + newToolAtt.type);
            }
        });
        // Defaults for a first run with nothing stored: type 1, opaque grey 0xFF888888, width 20
        // and alpha 255 (fully opaque).
        int type = SPUtils.getInt(SPUtils.fileName, SPUtils.pen_type, 1);
        int color = SPUtils.getInt(SPUtils.fileName, SPUtils.pen_color, 0xFF888888);
        float width = SPUtils.getFloat(SPUtils.fileName, SPUtils.pen_width, 20);
        int alpha = SPUtils.getInt(SPUtils.fileName, SPUtils.pen_alpha, 255);
        handle_write_layout_pen.setStrokeAttrs(type, color, width, alpha);
        handle_write_layout_pen.setStrokeType(type);


        // The background colour has its own key and defaults to white, separate from the pen
        // settings.
        int huabuyanseDefault = SPUtils.getInt(SPUtils.fileName, SPUtils.huabuyanseshezhi, Color.WHITE);
        handle_write_layout_pen.setBackgroundColor(huabuyanseDefault);

        View pen_daxiao = view.findViewById(R.id.pen_daxiao);
        View huabiyanseshezhi = view.findViewById(R.id.huabiyanseshezhi);
        huabiyanseshezhi_png = view.findViewById(R.id.huabiyanseshezhi_png);
        pen_daxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPenConfigDialog(v);
            }
        });
        huabiyanseshezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPenYanseConfigDialog();
            }
        });
        view.findViewById(R.id.huabuyanse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHuabuYanseConfigDialog();
            }
        });
        view.findViewById(R.id.qingchuhuaban).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also resets the stored background to white, so the white background
                // survives the next view creation; undo history handling is left to
                // DoodleView.clear().
                SPUtils.saveValue(SPUtils.fileName, SPUtils.huabuyanseshezhi, Color.WHITE);
                handle_write_layout_pen.setBackgroundColor(Color.WHITE);
                handle_write_layout_pen.clear();
            }
        });
        view.findViewById(R.id.fenxiang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current text of the description field as the name passed along with the
                // bitmap.
                Bitmap bitmap = handle_write_layout_pen.newWholeBitmap(true);
                shareBitmap(bitmap, userToDoDescription.getText().toString(),true);
            }
        });
        view.findViewById(R.id.baocunhuabuxiang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = handle_write_layout_pen.newWholeBitmap(true);
                savedDCIM(bitmap, userToDoDescription.getText().toString(),true);
            }
        });

        view.findViewById(R.id.shangyibu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle_write_layout_pen.undo();
            }
        });
        view.findViewById(R.id.xiayibu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle_write_layout_pen.redo();
            }
        });
        view.findViewById(R.id.dakaixiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                Intent xiangce = new Intent("android.intent.action.PICK");

                xiangce.setType("image/*");

                startActivityForResult(xiangce, 1000);
            }
        });

    }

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
                // A fresh confirmation dialog is built on every tap; tapping outside it or
                // pressing back closes it without deleting.
                final BaseDialog deleteDialog = new BaseDialog(getActivity())
                        .setCustomerContent(R.layout.sure_layout);
                View mIvCloseDialog = deleteDialog.findViewById(R.id.mIvCloseDialog);
                CardView mSureCardView = deleteDialog.findViewById(R.id.mSureCardView);
                deleteDialog.setCanceledOnTouchOutside(true);
                deleteDialog.setCancelable(true);

                deleteDialog.show();
                mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                mSureCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before pop(), so by the time onDestroyView runs the drawing is not
                        // saved back for an item that no longer exists.
                        isDelete = true;
                        // 删除操作  跳回上个页面，并实现删除操作
                        EventDeleteDataBean eventDeleteDataBean = new EventDeleteDataBean();
                        eventDeleteDataBean.setToDoItem(toDoItem);
                        // The row keyed by the item's unique time is removed from the database
                        // first; the event then lets other subscribers in the same activity scope
                        // drop the item.
                        LifeListBeanDaoUtils.deleteByTime(toDoItem.getmUniqueTime());
                        EventBusActivityScope.getDefault(_mActivity).post(eventDeleteDataBean);
                        deleteDialog.dismiss();
                        pop();

                    }
                });

                return true;
            }
        });
        teBie.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Turning the mark off is immediate: the icon and flag change and no dialog is
                // built.
                if (toDoItem.isImportant()) {
                    teBie.setIcon(R.drawable.ic_baseline_favorite_border_24);
                    toDoItem.setIsImportant(false);
                    return true;
                } else {
                    // Turning the mark on skips the confirmation dialog once the user chose
                    // "don't remind again" (stored as "2"). When the flag is unset, the dialog is
                    // shown. Turning the mark off never asks.
                    String string = SPUtils.getString(SPUtils.sp_file_name, SPUtils.buzaitip, "");
                    // Only the exact string "2" skips the dialog; an empty default or any other
                    // stored value falls through to the confirmation below.
                    if (string.equals("2")) {
                        toDoItem.setIsImportant(true);
                        teBie.setIcon(R.drawable.ic_baseline_favorite_border_red_1);
                        return true;
                    }
                }
                final BaseDialog deleteDialog = new BaseDialog(getActivity())
                        .setCustomerContent(R.layout.tebei_sure_layout);
                deleteDialog.findViewById(R.id.mTitle);
                View mIvCloseDialog = deleteDialog.findViewById(R.id.mIvCloseDialog);
                CardView mSureCardView = deleteDialog.findViewById(R.id.mSureCardView);
                View buzaitixing = deleteDialog.findViewById(R.id.buzaitixing);
                deleteDialog.setCanceledOnTouchOutside(true);
                deleteDialog.setCancelable(true);

                deleteDialog.show();
                // This link only stores "2" and shows a toast; the dialog stays open and the item
                // is marked only through the confirm card.
                buzaitixing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.buzaitip, "2");
                        ToastNativeLayoutUtils.INSTANCE.toast(getActivity(), getString(R.string.buzaitixing_des));
                    }
                });
                mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                mSureCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDoItem.setIsImportant(true);
                        teBie.setIcon(R.drawable.ic_baseline_favorite_border_red_1);
                        deleteDialog.dismiss();

                    }
                });

                return true;
            }
        });
    }


    /**
     * Handles the gallery pick started with request code 1000: a non-null content URI is decoded
     * in full and becomes the canvas background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));

                            handle_write_layout_pen.setBackgroundBitmap(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

        }

    }

    /**
     * Opens a colour wheel preset to the stored background colour; the positive button saves and
     * applies the chosen colour, and the negative button changes nothing.
     */
    private void showHuabuYanseConfigDialog() {
        int huabuyanseshezhi = SPUtils.getInt(SPUtils.fileName, SPUtils.huabuyanseshezhi, Color.WHITE);
        AlertDialog dialog = ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle(getString(R.string.huabuyanseshezhi))
                .initialColor(huabuyanseshezhi)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(16)
                .setPositiveButton(getString(R.string.queding), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        SPUtils.saveValue(SPUtils.fileName, SPUtils.huabuyanseshezhi, selectedColor);
                        handle_write_layout_pen.setBackgroundColor(selectedColor);
                    }
                })
                .setNegativeButton(getString(R.string.quexiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build();
        dialog.show();
        // AlertDialog creates its buttons only once it is shown, so these lookups must come after
        // dialog.show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.clr_000000));
        negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.clr_000000));
    }

    @Override
    public void onDestroyView() {
        // The save runs only when the canvas reports drawn strokes and the item was not deleted;
        // an untouched canvas leaves the item unchanged.
        if (handle_write_layout_pen.getHasDraw() && !isDelete) {
            savedSD();
        }
        // Drops the picker listeners, including the one registered in onViewCreated that refers to
        // this view's canvas, before the view goes away.
        drawToolsPicker.removeAllListener();
        super.onDestroyView();
    }

    /**
     * Writes the whole canvas as a PNG into the app's hand-writing folder and turns the item into
     * an image item. It then saves the item to the store and posts it for activity-scope
     * subscribers.
     */
    private void savedSD() {
        String handPath = ViewUtils.getHandPath(requireActivity());
        Bitmap bitmap = handle_write_layout_pen.newWholeBitmap(true);
        LogUtils.Sming(" savedSD  handPath " + handPath);
        // Each save gets a new file name from the current milliseconds, for example
        // handWrite_1234.png; name is the inherited field that the permission callback also uses.
        name = "handWrite_" + System.currentTimeMillis() + ".png";
        ViewUtils.saveBitmapSd(bitmap, name, handPath);
        toDoItem.setItemType(1);
        // The path is built by joining the folder and the file name directly, so getHandPath must
        // return a folder ending in a separator.
        toDoItem.setImageUrl(handPath + name);
        // The title is taken from the description field at the moment of saving, so edits made up
        // to this point are kept.
        toDoItem.setmTitleName(userToDoDescription.getText().toString());
        EventSaveData eventSaveData = new EventSaveData();
        eventSaveData.setToDoItem(toDoItem);
        // The store is updated before the event is posted, so subscribers that reload from storage
        // see the new image path.
        StoreRetrieveData.updateToNewFile(toDoItem);
        LogUtils.Sming("  eventSaveData savedSD  " + JsonUtils.toJson(eventSaveData));
        EventBusActivityScope.getDefault(_mActivity).post(eventSaveData);
    }

    /**
     * 适应androidQ
     *
     * @param bitmap
     * @param imageName
     */
    public void saveImageToGallery1(Bitmap bitmap, String imageName) {
        // Add a specific media item.
        // 添加特定的媒体Item
        ContentResolver resolver = requireActivity().getContentResolver();
        // Creates a MediaStore image row in the shared collection, then streams the bitmap into it
        // as a JPEG at quality 100.
        Uri imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/AWorkShop");
        values.put(MediaStore.MediaColumns.TITLE, "MyPicture");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so the same clock reading is
        // divided by 1000 only here; for example, 5999 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }


        Uri uri = null;

        try {
            // A null URI means the provider refused the row; throwing turns that into the same
            // failure path as a bad write.
            uri = resolver.insert(imageCollection, values);

            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            // try-with-resources closes the stream even when compress fails; closing finishes the
            // file contents.
            try (OutputStream stream = resolver.openOutputStream(uri)) {

                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    throw new IOException("Failed to save bitmap.");
                }
            }
        } catch (IOException e) {

            // Cleanup happens only when the row was created; the method then returns normally with
            // no signal to the caller.
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                requireActivity().getContentResolver().delete(uri, null, null);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions receives every result first so its own callbacks run; the request-code
        // check below then handles the gallery save.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        LogUtils.Sming("  onRequestPermissionsResult requestCode " + requestCode);

        if (requestCode == 1000) {
            /* 判断是否取得权限，grantResults[0]是permission运行结果，这是PERMISSION_GRANTED:允许  或PERMISSION_DENIED:拒绝 */
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the gallery export with the inherited bitmap and name fields set by the
                // earlier save attempt, now that storage access was granted.
                saveImageToGallery(viewBitmap, name);
            } else {
                // An empty results array counts as a denial as well.
                Toast.makeText(getActivity(), getString(R.string.msg1), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The selected state of the pen icon stands for eraser mode. For example, an unselected icon
     * becomes selected and the canvas switches to ERASE; tapping again restores DRAW.
     */
    private void showPenYanseConfigDialog() {
        boolean isErase = huabiyanseshezhi_png.isSelected();
        huabiyanseshezhi_png.setSelected(!isErase);
        if (isErase) {
            handle_write_layout_pen.setInputMode(DoodleEnum.InputMode.DRAW);
            Toasty.success(getActivity(), getString(R.string.xiaingpichagongnengclose)).show();

        } else {
            handle_write_layout_pen.setInputMode(DoodleEnum.InputMode.ERASE);
            Toasty.success(getActivity(), getString(R.string.xiaingpichagongneng)).show();
        }
    }


    /**
     * Opens the pen picker anchored to the description field with offsets 10 and 50; the picker
     * can throw IllegalAccessException, which is only logged, so the tap then has no visible
     * effect.
     */
    private void showPenConfigDialog(View view) {

        try {
            drawToolsPicker.getDrawToolPickerControl().showPicker(userToDoDescription, 10, 50);
            LogUtils.Sming(" showPenConfigDialog printStackTrace 11  ");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.Sming(" showPenConfigDialog printStackTrace  " + e.toString());

        }

    }

    /**
     * No status view is supplied for this screen.
     */
    @Override
    public MultipleStatusView getMultipleStatusView() {
        return null;
    }

    /**
     * No presenter is attached; all work runs in this fragment.
     */
    @Override
    public LifecycleObserver getPresenter() {
        return null;
    }

}
