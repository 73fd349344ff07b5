/*
 * Reads and writes the quit-smoking data through greenDAO. There is a single profile row and many
 * daily records keyed by profile id and int date key. The save operations each load the profile,
 * upsert today's record under today's key in the given zone, update the profile's best streak and
 * then store the profile again. A relapse also moves the streak start to the relapse instant.
 * Every public write does nothing when no profile exists yet.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenviria.workshop.dao.DaoSession;
import com.zenviria.workshop.dao.GreenDaoHelper;
import com.zenviria.workshop.dao.QuitSmokingDailyRecordBean;
import com.zenviria.workshop.dao.QuitSmokingDailyRecordBeanDao;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;
import com.zenviria.workshop.dao.QuitSmokingProfileBeanDao;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 戒烟数据仓库，封装 ProfileBean / DailyRecordBean 的读写
 */
public class QuitSmokingRepository {

    private final QuitSmokingProfileBeanDao profileDao;
    private final QuitSmokingDailyRecordBeanDao dailyDao;

    /**
     * Fails fast when the shared DaoSession is not ready, so any screen that creates a repository
     * needs the database set up first.
     */
    public QuitSmokingRepository() {
        DaoSession session = GreenDaoHelper.getInstance().getDaoSession();
        if (session == null) {
            throw new IllegalStateException("DaoSession null, database not inited");
        }
        this.profileDao = session.getQuitSmokingProfileBeanDao();
        this.dailyDao = session.getQuitSmokingDailyRecordBeanDao();
    }

    @Nullable
    public QuitSmokingProfileBean loadProfile() {
        // The app keeps only one profile, always stored under id 1; this returns null until one
        // has been saved.
        return profileDao.load(1L);
    }

    public void insertOrReplaceProfile(@NonNull QuitSmokingProfileBean bean) {
        // Forcing id 1 makes every save overwrite the single profile row instead of adding a new
        // one.
        bean.setId(1L);
        profileDao.insertOrReplace(bean);
    }

    @Nullable
    public QuitSmokingDailyRecordBean loadDaily(long profileId, int dateKey) {
        QueryBuilder<QuitSmokingDailyRecordBean> qb = dailyDao.queryBuilder();
        // Matches on both profile id and date key, and returns null when no record exists for that
        // day.
        qb.where(QuitSmokingDailyRecordBeanDao.Properties.ProfileId.eq(profileId),
                QuitSmokingDailyRecordBeanDao.Properties.DateKey.eq(dateKey));
        return qb.unique();
    }

    @NonNull
    public List<QuitSmokingDailyRecordBean> loadDailyRange(long profileId, int startKey, int endKey) {
        return dailyDao.queryBuilder()
                .where(QuitSmokingDailyRecordBeanDao.Properties.ProfileId.eq(profileId))
                .where(QuitSmokingDailyRecordBeanDao.Properties.DateKey.ge(startKey))
                .where(QuitSmokingDailyRecordBeanDao.Properties.DateKey.le(endKey))
                .orderAsc(QuitSmokingDailyRecordBeanDao.Properties.DateKey)
                .list();
    }

    public void insertOrReplaceDaily(@NonNull QuitSmokingDailyRecordBean bean) {
        dailyDao.insertOrReplace(bean);
    }

    /**
     * 今日无烟打卡
     */
    public void saveTodayCheckIn(@NonNull ZoneId zone) {
        QuitSmokingProfileBean profile = loadProfile();
        if (profile == null) {
            return;
        }
        int key = QuitSmokingDateUtils.toDateKey(LocalDate.now(zone));
        QuitSmokingDailyRecordBean daily = loadDaily(profile.getId(), key);
        if (daily == null) {
            daily = new QuitSmokingDailyRecordBean();
            daily.setProfileId(profile.getId());
            daily.setDateKey(key);
        }
        daily.setHadRelapse(false);
        daily.setCigarettesSmoked(0);
        insertOrReplaceDaily(daily);
        // The profile is saved after the best streak is refreshed, so the new best value is
        // stored.
        refreshBestStreakIfNeeded(profile, zone);
        insertOrReplaceProfile(profile);
    }

    /**
     * 标记复吸并重置连续天数起点；当天自动记录一笔。
     *
     * @param cigarettesToday 今日吸烟支数
     * @param note            备注
     * @param relapseEpochMillis 复吸时刻
     */
    public void recordRelapseAndRestart(int cigarettesToday, @Nullable String note, long relapseEpochMillis, @NonNull ZoneId zone) {
        QuitSmokingProfileBean profile = loadProfile();
        if (profile == null) {
            return;
        }
        // Counts calendar days including both ends, so a streak that started today counts as 1 and
        // one that started yesterday counts as 2.
        LocalDate startDate = QuitSmokingDateUtils.toLocalDate(profile.getStreakStartMillis(), zone);
        LocalDate today = LocalDate.now(zone);
        int currentDays = (int) ChronoUnit.DAYS.between(startDate, today) + 1;
        // The streak that is ending is credited to the best streak before the start is moved
        // below; swapping these steps would lose it.
        if (currentDays > profile.getBestStreakDays()) {
            profile.setBestStreakDays(currentDays);
        }
        profile.setLastRelapseAtMillis(relapseEpochMillis);
        // The new streak begins at the relapse instant itself, not at the start of that day.
        profile.setStreakStartMillis(relapseEpochMillis);

        int key = QuitSmokingDateUtils.toDateKey(today);
        QuitSmokingDailyRecordBean daily = loadDaily(profile.getId(), key);
        if (daily == null) {
            daily = new QuitSmokingDailyRecordBean();
            daily.setProfileId(profile.getId());
            daily.setDateKey(key);
        }
        daily.setHadRelapse(true);
        // A negative count is stored as 0.
        daily.setCigarettesSmoked(Math.max(0, cigarettesToday));
        daily.setNote(note);
        insertOrReplaceDaily(daily);
        insertOrReplaceProfile(profile);
    }

    /**
     * Writes today's record with the given relapse flag, count and note. Unlike
     * recordRelapseAndRestart, it never moves the streak start, even when hadRelapse is true.
     */
    public void saveTodayRecord(boolean hadRelapse, int cigarettesSmoked, @Nullable String note, @NonNull ZoneId zone) {
        QuitSmokingProfileBean profile = loadProfile();
        if (profile == null) {
            return;
        }
        int key = QuitSmokingDateUtils.toDateKey(LocalDate.now(zone));
        QuitSmokingDailyRecordBean daily = loadDaily(profile.getId(), key);
        if (daily == null) {
            daily = new QuitSmokingDailyRecordBean();
            daily.setProfileId(profile.getId());
            daily.setDateKey(key);
        }
        daily.setHadRelapse(hadRelapse);
        daily.setCigarettesSmoked(Math.max(0, cigarettesSmoked));
        daily.setNote(note);
        insertOrReplaceDaily(daily);
        refreshBestStreakIfNeeded(profile, zone);
        insertOrReplaceProfile(profile);
    }

    /**
     * Updates the in-memory profile only; callers must store it afterwards, as both callers do
     * with insertOrReplaceProfile.
     */
    private void refreshBestStreakIfNeeded(@NonNull QuitSmokingProfileBean profile, @NonNull ZoneId zone) {
        LocalDate startDate = QuitSmokingDateUtils.toLocalDate(profile.getStreakStartMillis(), zone);
        LocalDate today = LocalDate.now(zone);
        // Uses the same inclusive day count as recordRelapseAndRestart, so a start on the same day
        // counts as 1.
        int currentDays = (int) ChronoUnit.DAYS.between(startDate, today) + 1;
        if (currentDays > profile.getBestStreakDays()) {
            profile.setBestStreakDays(currentDays);
        }
    }

    @NonNull
    public List<QuitSmokingDailyRecordBean> loadAllDailyDesc(long profileId, int limit) {
        return dailyDao.queryBuilder()
                .where(QuitSmokingDailyRecordBeanDao.Properties.ProfileId.eq(profileId))
                .orderDesc(QuitSmokingDailyRecordBeanDao.Properties.DateKey)
                .limit(limit)
                .list();
    }
}
