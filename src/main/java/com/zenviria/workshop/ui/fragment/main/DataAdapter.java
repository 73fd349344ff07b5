/*
 * Shows to-do items in a RecyclerView and lets each row be ticked done, retitled, deleted, copied,
 * opened in a detail dialog or given a reminder. Each edit is written through
 * LifeListItemBeanDaoDt and most are reported to the single OnItemClickListener, which must be set
 * before rows are ticked, retitled or deleted. The reminder dialog keeps its views and the chosen
 * Date in fields, because the date and time pickers call back into this adapter through onDateSet
 * and onTimeSet, and setDate and setTime then refresh those views. Confirming stores the Date on
 * the item and schedules an alarm, which reads the description field handed in by the two-argument
 * setNewData.
 */
package com.zenviria.workshop.ui.fragment.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.ui.fragment.ShiMingNotificationService;
import com.zenviria.workshop.utils.AlarmUtils;
import com.zenviria.workshop.utils.DialogUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * The adapter's own list; the constructor and setNewData fill it, but getData hands out this
     * same object.
     */
    private ArrayList<LifeListItemBean> mData;
    public OnItemClickListener mOnItemClickListener;
    /**
     * Pattern for the date field after a pick and for the date part of the reminder text.
     */
    String dateFormat = "yyyy\u5e74MM\u6708d\u65e5";
    private SupportActivity mContext;
    LifeListItemBeanDaoDt mItemBeanDt;

    /**
     * Editable field for when the user wants to create a new reminder
     */
    private EditText mDateEditText;

    /**
     * These reminder-dialog views are reassigned each time showTimeSetting runs, so picker
     * callbacks write into the dialog opened most recently.
     */
    private EditText mTimeEditText;

    /**
     * Set only by the two-argument setNewData; setAlarms reads its text for the notification
     * detail.
     */
    private EditText userToDoDescription;

    /**
     * The Reminder textview, updated on date set, etc
     */
    private TextView mReminderTextView;


    /**
     * Time and dates set by the user
     */
    private Date mUserReminderDate;
    /**
     * Text color of unfinished rows only; setAllTextColor replaces it, while done rows use
     * textGrayish.
     */
    private int color_2;

    /**
     * Copies the given items, so later changes to the caller's list do not reach the adapter; a
     * null or empty list gives an empty adapter.
     */
    public DataAdapter(SupportActivity context, List<LifeListItemBean> data, LifeListItemBeanDaoDt itemBeanDt) {
        this.mContext = context;
        mItemBeanDt = itemBeanDt;
        mData = new ArrayList<>();
        if (null != data && !data.isEmpty()) {
            mData.addAll(data);
        }
        // Default text color of unfinished items
        color_2 = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MyViewHolder.
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final LifeListItemBean bean = mData.get(position);
        // A null or empty title is not written to the view.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            viewHolder.tv_item.setText(bean.getTitle());
        }

        // Done rows get grayish struck-through text; setFlags(0) on the other branch clears both
        // the strike-through and anti-alias flags a recycled holder may carry.
        if (bean.getIsDone()) {
            viewHolder.mItemCheckBox.setChecked(true);
            viewHolder.tv_item.setTextColor(ContextCompat.getColor(mContext, R.color.textGrayish));
            viewHolder.tv_item.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            viewHolder.mItemCheckBox.setChecked(false);
            viewHolder.tv_item.setTextColor(color_2);
            viewHolder.tv_item.getPaint().setFlags(0);
        }
        copyText(viewHolder);
        viewHolder.mItemCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when the click arrives, so isChecked gives the
                // new state. Ticking stores the current time as yyyy-MM-dd HH:mm:ss inside a
                // string resource as the completion text; unticking empties it.
                if (viewHolder.mItemCheckBox.isChecked()) {
                    viewHolder.mItemCheckBox.setChecked(true);
                    viewHolder.tv_item.setTextColor(ContextCompat.getColor(mContext, R.color.textGrayish));
                    viewHolder.tv_item.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    bean.setIsDone(true);
                    String completeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            .format(new Date());
                    bean.setItemCompleteTime(mContext.getString(R.string.daibanxiangqingwanchengyu, completeTime));
                    LifeListItemBeanDaoDt.update(bean);

                } else {
                    viewHolder.mItemCheckBox.setChecked(false);
                    viewHolder.tv_item.setTextColor(color_2);
                    viewHolder.tv_item.getPaint().setFlags(0);
                    bean.setIsDone(false);
                    bean.setItemCompleteTime("");
                    LifeListItemBeanDaoDt.update(bean);

                }
                // An empty message tells the listener that a done state changed; the edit dialog
                // sends the new title instead, and delete sends et.
                mOnItemClickListener.msg("");
            }
        });
        showDetailDialog(viewHolder, bean);


        /** Edit the item title */
        viewHolder.mFlagIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens holding the row's shown title with the cursor placed at its
                // end.
                final BaseDialog dialog = new BaseDialog(mContext).setCustomerContent(R.layout.edtext_layout);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                final EditText mEditText = dialog.findViewById(R.id.et_show_msg);
                final ImageView closeIcon = dialog.findViewById(R.id.mIvCloseDialog);
                final CardView sureCard = dialog.findViewById(R.id.mSureCardView);
                mEditText.requestFocus();
                mEditText.setText(viewHolder.tv_item.getText());
                mEditText.setSelection(mEditText.getText().length());

                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Confirm the edit
                sureCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = mEditText.getText().toString();
                        // Empty input shows a toast and leaves the dialog open.
                        if (TextUtils.isEmpty(s)) {
                            ToastNativeLayoutUtils.INSTANCE.toast(mContext,R.string.meiyoushururenheneirong);
                        } else {
                            // The listener gets the new title first, then the view, the bean and
                            // the database are updated.
                            mOnItemClickListener.msg(s);
                            viewHolder.tv_item.setText(s);
                            bean.setTitle(s);
                            LifeListItemBeanDaoDt.update(bean);
                            mEditText.getText().clear();
                            mEditText.clearFocus();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });


        /** Delete the item after confirmation */
        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BaseDialog dialg = new BaseDialog(mContext).setCustomerContent(R.layout.sure_layout);
                TextView mTitle = dialg.findViewById(R.id.mTitle);
                View mCancleCardView = dialg.findViewById(R.id.mIvCloseDialog);
                View mSureCardView = dialg.findViewById(R.id.mSureCardView);
                dialg.setCanceledOnTouchOutside(true);
                dialg.setCancelable(true);
                dialg.show();
                mCancleCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialg.dismiss();
                    }
                });

                mSureCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bean is deleted through the instance DAO and removed from the list
                        // by equals; no position is tracked, so notifyDataSetChanged redraws every
                        // row.
                        mOnItemClickListener.msg("et");
                        mItemBeanDt.delete(bean);
                        boolean remove = mData.remove(bean);
                        notifyDataSetChanged();
                        System.out.println("  adapter remove " + remove);
                        dialg.dismiss();
                    }
                });
            }
        });


        viewHolder.mTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSetting(bean);
            }
        });
    }

    /**
     * The detail dialog shows the row's current text and the completion text stored on the bean.
     */
    private void showDetailDialog(MyViewHolder viewHolder, LifeListItemBean bean) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDaiBanItemDetailDialog(mContext, viewHolder.tv_item.getText().toString(),
                        bean.getItemCompleteTime());
            }
        });
    }

    /**
     * Copies the row's current text, not the bean's title, as plain text.
     */
    private void copyText(final MyViewHolder myViewHolder) {
        myViewHolder.copyclipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String t = myViewHolder.tv_item.getText().toString();
                ClipboardManager clipboard =
                        (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", t);
                clipboard.setPrimaryClip(clipData);
                Toasty.success(mContext, mContext.getString(R.string.fuzhichenggong)).show();
            }
        });
    }

    /**
     * Starts from the item's stored Date, which may be null; after setDateAndTimeEditText runs it
     * is never null, because the no-reminder branch puts a default Date in its place.
     */
    private void showTimeSetting(LifeListItemBean bean) {
        mUserReminderDate = bean.getMToDoDate();
        final BaseDialog dialog = new BaseDialog(mContext).setCustomerContent(R.layout.time_layout);
        final View mCancleCardView = dialog.findViewById(R.id.mIvCloseDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        mCancleCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Kept in fields so onDateSet and onTimeSet, which reach this adapter rather than the
        // dialog, can update them.
        mDateEditText = dialog.findViewById(R.id.newTodoDateEditText);
        mTimeEditText = dialog.findViewById(R.id.newTodoTimeEditText);
        mReminderTextView = dialog.findViewById(R.id.newToDoDateTimeReminderTextView);
        // Init the date picker, time picker and reminder fields
        mDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(mDateEditText);
                Date date;
                // The picker opens on the chosen Date, or on today if there is none;
                // Calendar.MONTH is zero-based and comes back to setDate in the same form.
                if (mUserReminderDate != null)
                    date = mUserReminderDate;
                else
                    date = new Date();
                Calendar now = Calendar.getInstance();
                now.setTime(date);
                int year = now.get(Calendar.YEAR);
                int monthOfYear = now.get(Calendar.MONTH);
                int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        DataAdapter.this,
                        year,
                        monthOfYear,
                        dayOfMonth
                );
                dpd.show(mContext.getFragmentManager(), "DateFragment");
            }
        });

        mTimeEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(mTimeEditText);
                Date date;
                if (mUserReminderDate != null)
                    date = mUserReminderDate;
                else
                    date = new Date();
                Calendar now = Calendar.getInstance();
                now.setTime(date);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);

                com.wdullaer.materialdatetimepicker.time.TimePickerDialog dpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                        DataAdapter.this, hour, minute, android.text.format.DateFormat.is24HourFormat(mContext)
                );
                dpd.show(mContext.getFragmentManager(), "TimeFragment");
            }
        });

        setDateAndTimeEditText(bean);
        setReminderTextView();
        CardView mSureCardView = dialog.findViewById(R.id.mSureCardView);
        mSureCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Date in the past gets a warning, closes the dialog and saves nothing.
                // Otherwise seconds are zeroed, e.g. 15:00:42 becomes 15:00:00; the default Date
                // from setDateAndTimeEditText still carries the seconds of the moment it was made.
                if (mUserReminderDate != null) {

                    if (mUserReminderDate.before(new Date())) {
                        Toasty.warning(mContext, mContext.getString(R.string.shezhicuowu)).show();
                        dialog.dismiss();
                        return;
                    }

                    // Not needed on this instance are the seconds
                    Calendar now = Calendar.getInstance();
                    now.setTime(mUserReminderDate);
                    now.set(Calendar.SECOND, 0);
                    mUserReminderDate = now.getTime();
                }
                // The reminder is stored before scheduling, and setAlarms takes its trigger time
                // from the stored Date.
                bean.setMHasReminder(true);
                bean.setMToDoDate(mUserReminderDate);
                LifeListItemBeanDaoDt.update(bean);

                setAlarms(bean);
                dialog.dismiss();
            }
        });
    }

    /**
     * Needs a non-null mUserReminderDate, which setDate sets just before calling this.
     */
    public void setDateEditText() {
        mDateEditText.setText(formatDate(dateFormat, mUserReminderDate));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * An item with a reminder shows its Date as d MMM, yyyy with a 12- or 24-hour time. Without
     * one, the date field shows a default string and the Date becomes the next full hour.
     */
    private void setDateAndTimeEditText(LifeListItemBean bean) {
        if (bean.getMHasReminder() && mUserReminderDate != null) {
            String dateString = formatDate("d MMM, yyyy", mUserReminderDate);

            String timeString;
            if (!android.text.format.DateFormat.is24HourFormat(mContext))
                // If 12 hours format
                timeString = formatDate("h:mm a", mUserReminderDate);
            else
                // If 24 hours format
                timeString = formatDate("k:mm", mUserReminderDate);

            mTimeEditText.setText(timeString);
            mDateEditText.setText(dateString);
        } else {
            // If reminder is null you can use this to set it as default
            mDateEditText.setText(mContext.getString(R.string.date_reminder_default));

            String timeString;
            boolean is24 = android.text.format.DateFormat.is24HourFormat(mContext);

            //add 1 hour to the current time and use that as the default time
            Calendar calendar = Calendar.getInstance();

            // Adding one relies on Calendar's lenient rollover: 14:37 gives 15:00; 23:37 in
            // 24-hour mode gives 00:00 the next day; 11:37 AM in 12-hour mode sets HOUR to 12,
            // which becomes 12:00 PM.
            if (is24) {
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
            } else {
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 1);
            }
            calendar.set(Calendar.MINUTE, 0);

            mUserReminderDate = calendar.getTime();
            Log.d("OskarSchindler", "Imagined Date: " + mUserReminderDate);

            if (is24)
                // If 24 hours format
                timeString = formatDate("k:mm", mUserReminderDate);
            else
                timeString = formatDate("h:mm a", mUserReminderDate);

            mTimeEditText.setText(timeString);
        }
    }

    /**
     * A day before today is ignored. dateToCmp keeps the current time of day and is made after
     * currentCalendar, so picking today is not before it and is accepted.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        // Don't try and set the date to the past
        Calendar currentCalendar = Calendar.getInstance();
        Calendar dateToCmp = Calendar.getInstance();
        dateToCmp.set(year, monthOfYear, dayOfMonth);
        if (dateToCmp.before(currentCalendar)) {
            return;
        }

        // Reuses currentCalendar, moved to the chosen Date if there is one, and keeps that hour
        // and minute: a 15:00 reminder moved to another day stays at 15:00.
        Calendar calendar = currentCalendar;
        if (mUserReminderDate != null)
            calendar.setTime(mUserReminderDate);

        // Keep the time of day already chosen; set() below takes a 24-hour value
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);

        mUserReminderDate = calendar.getTime();
        setReminderTextView();
        setDateEditText();
    }

    /**
     * A past Date shows a red error. A future one is formatted with dateFormat and the time, with
     * the AM/PM marker passed separately in 12-hour mode. A null Date hides the view.
     */
    public void setReminderTextView() {
        if (mUserReminderDate != null) {
            if (mUserReminderDate.before(new Date())) {
                Log.d("OskarSchindler", "DATE is " + mUserReminderDate);
                mReminderTextView.setText(mContext.getString(R.string.date_error_check_again));
                mReminderTextView.setTextColor(Color.RED);
            } else {
                Date todoDate = mUserReminderDate;
                String reminderString;
                String dateString = formatDate(dateFormat, todoDate);
                String timeString = "";
                String ampm = "";
                if (android.text.format.DateFormat.is24HourFormat(mContext))
                    timeString = formatDate("k:mm", todoDate);
                else {
                    timeString = formatDate("h:mm", todoDate);
                    ampm = formatDate("a", todoDate);
                }
                // Text to set into the reminder text view, also holding the hour
                reminderString = String.format(mContext.getResources().getString(R.string.remind_date_and_time), dateString, timeString, ampm);

                mReminderTextView.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                mReminderTextView.setText(reminderString);
            }
        } else {
            mReminderTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the default locale on each call; pattern k counts hours 1 to 24, so 00:30 prints as
     * 24:30.
     */
    public static String formatDate(String format, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public void hideKeyboard(EditText mEditText) {
        InputMethodManager imm =
                (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    /**
     * The alarm starts ShiMingNotificationService at the reminder time; its notification shows the
     * list title over the row text.
     */
    private void setAlarms(LifeListItemBean item) {
        // userToDoDescription must already be set by the two-argument setNewData, and the item
        // must hold a Date, whose milliseconds are passed as the trigger time.
        Intent intent = new Intent(mContext, ShiMingNotificationService.class);
        intent.putExtra(ShiMingNotificationService.TODOTEXT_DETAIL, userToDoDescription.getText().toString());
        intent.putExtra(ShiMingNotificationService.TODOTEXT, item.getTitle());
        AlarmUtils.createAlarm(mContext, intent, item.getMToDoDate().getTime(), item);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Redraws all rows, but only unfinished ones use this color.
     */
    public void setAllTextColor(int color) {
        color_2 = color;
        notifyDataSetChanged();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        setTime(hourOfDay, minute);
    }

    /**
     * With no chosen Date it starts from today, so picking 18:05 at 20:00 gives today at 18:05:00,
     * which setReminderTextView then shows as the red error.
     */
    public void setTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        if (mUserReminderDate != null)
            calendar.setTime(mUserReminderDate);

        // Keep the chosen date, replace the time and reset the seconds
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Log.d("OskarSchindler", "Time set: " + hourOfDay);
        calendar.set(year, month, day, hourOfDay, minute, 0);
        mUserReminderDate = calendar.getTime();
        setReminderTextView();
        setTimeEditText();
    }

    /**
     * Chooses k:mm or h:mm a to match the device's 24-hour setting.
     */
    public void setTimeEditText() {
        String dateFormat = "h:mm a";
        if (android.text.format.DateFormat.is24HourFormat(mContext)) {
            dateFormat = "k:mm";
        }
        mTimeEditText.setText(formatDate(dateFormat, mUserReminderDate));
    }


    /**
     * Undone items are put at the front, so they come first in reverse input order while done
     * items keep their order at the end: A done, B, C done, D gives D, B, A, C.
     */
    public void setNewData(List<? extends LifeListItemBean> mData, EditText userToDoDescription) {
        this.mData.clear();
        for (LifeListItemBean item : mData) {
            if (item.getIsDone()) {
                this.mData.add(item);
            } else {
                this.mData.add(0, item);
            }
        }
        notifyDataSetChanged();
        // Stored after the refresh; this overload must have run before a reminder is confirmed,
        // since setAlarms reads this field.
        this.userToDoDescription = userToDoDescription;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void msg(String s);
    }

    /**
     * Row views are looked up once per inflated row; onBindViewHolder sets new listeners on them
     * at each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item;
        public CheckBox mItemCheckBox;
        private View mFlagIV;
        private View mTip;
        private View mDelete;
        private View copyclipboard;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_item = itemView.findViewById(R.id.tv_item);
            mFlagIV = itemView.findViewById(R.id.mFlagIV);
            mTip = itemView.findViewById(R.id.mTip);
            mDelete = itemView.findViewById(R.id.mDelete);
            copyclipboard = itemView.findViewById(R.id.copyclipboard);
            mItemCheckBox = itemView.findViewById(R.id.mItemCheckBox);
        }
    }

    /**
     * Empties the list and redraws; the database is not touched.
     */
    public void setNullData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends at the end without the done/undone ordering of the two-argument setNewData.
     */
    public void addData(LifeListItemBean bean) {
        mData.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so edits to it change what getItemCount reports without any refresh.
     */
    public ArrayList<LifeListItemBean> getData() {
        return mData;
    }

    /**
     * Keeps the given order, unlike the two-argument overload, and leaves userToDoDescription
     * unchanged.
     */
    public void setNewData(List<LifeListItemBean> queryList) {
        mData.clear();
        mData.addAll(queryList);
        notifyDataSetChanged();
    }
}
