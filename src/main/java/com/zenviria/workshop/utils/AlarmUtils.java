package com.zenviria.workshop.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.dao.LifeListItemBean;

public class AlarmUtils {


    public static void createAlarm(AppCompatActivity mContext, Intent refreshAlarm, long millis,LifeListItemBean item) {
        try {
            // 获取AlarmManager系统服务
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
            // The same item always gives the same request code and therefore the same
            // PendingIntent. set() then replaces that item's earlier alarm instead of adding a
            // second one. The rows of one list share their uniqueTime, so the row id is part of it.
            int requestCode = (item.getUniqueTime() + item.getId()).hashCode();

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent sender = PendingIntent.getService(mContext, requestCode, refreshAlarm, flags);

            // millis is wall-clock epoch time, and RTC_WAKEUP wakes the device when it is reached.
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, sender);
        } catch (Exception e) {
        }
    }


    public static void createAlarm1(FragmentActivity mContext, Intent refreshAlarm, int alarmTag, long calendar) {
        try {
            // 获取AlarmManager系统服务
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }

            // alarmTag is used as the request code, so each distinct tag keeps its own alarm.
            PendingIntent sender = PendingIntent.getService(mContext, alarmTag, refreshAlarm, flags);

            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar, sender);
        } catch (Exception e) {
        }
    }


}
