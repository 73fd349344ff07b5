/*
 * Holds one row of the LIFE_LIST_ITEM_BEAN table as a serializable Java object, with one field per
 * column. LifeListItemBeanDao fills it through the full constructor or the setters when reading a
 * cursor, and reads it through the getters when binding statements. Each field's type therefore
 * decides how its column is stored and whether that column can be NULL.
 */
package com.zenviria.workshop.dao;

import java.io.Serializable;
import java.util.Date;

public class LifeListItemBean implements Serializable {
    /**
     * Fixed value, so serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -713379676250231457L;
    /**
     * Leaves object fields null and int fields 0; title and uniqueTime still have to be set before
     * the DAO writes the object.
     */
    public LifeListItemBean(){

    }

    /**
     * Parameters follow the table's column order, which is the order in which
     * LifeListItemBeanDao.readEntity passes the cursor values.
     */
    public LifeListItemBean(Long id, String title,
            String uniqueTime, Boolean isDone, Date mToDoDate,
            boolean mHasReminder, String itemCompleteTime,
            String itemOtherFunction, String itemOtherFunction1,
            String itemOtherFunction2, int itemOtherIntFunction1,
            int itemOtherIntFunction2, Long itemOtherLongFunction) {
        this.id = id;
        this.title = title;
        this.uniqueTime = uniqueTime;
        this.isDone = isDone;
        this.mToDoDate = mToDoDate;
        this.mHasReminder = mHasReminder;
        this.itemCompleteTime = itemCompleteTime;
        this.itemOtherFunction = itemOtherFunction;
        this.itemOtherFunction1 = itemOtherFunction1;
        this.itemOtherFunction2 = itemOtherFunction2;
        this.itemOtherIntFunction1 = itemOtherIntFunction1;
        this.itemOtherIntFunction2 = itemOtherIntFunction2;
        this.itemOtherLongFunction = itemOtherLongFunction;
    }

    /**
     * Null until the row is inserted, when the DAO stores the generated row id here.
     */
    private Long id;
    private String title;
    /**
     * 唯一标识
     */
    private String uniqueTime;
    /**
     * A Boolean rather than a boolean, so a NULL IS_DONE column reads back as null instead of
     * false.
     */
    private Boolean isDone;
    /**
     * The DAO stores this as milliseconds since the epoch, taken from Date.getTime().
     */
    private Date mToDoDate;
    /**
     * A primitive, so it is always written as 0 or 1 into a NOT NULL column.
     */
    private boolean mHasReminder;
    //其他功能待定
    public String itemCompleteTime;//完成时间*

    /**
     * These public fields are also reached through the getters and setters below, and the getters
     * and setters are what the DAO uses.
     */
    public String itemOtherFunction;
    public String itemOtherFunction1;
    public String itemOtherFunction2;

    /**
     * Primitive ints map to NOT NULL columns and are written as 0 when never set.
     */
    public int itemOtherIntFunction1;
    public int itemOtherIntFunction2;

    /**
     * A nullable Long, so unlike the int fields it can be stored as NULL.
     */
    public Long itemOtherLongFunction;
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getUniqueTime() {
        return this.uniqueTime;
    }
    public void setUniqueTime(String uniqueTime) {
        this.uniqueTime = uniqueTime;
    }
    public Boolean getIsDone() {
        return this.isDone;
    }
    public void setIsDone(Boolean isDone) {
        this.isDone = isDone;
    }
    public Date getMToDoDate() {
        return this.mToDoDate;
    }
    public void setMToDoDate(Date mToDoDate) {
        this.mToDoDate = mToDoDate;
    }
    public boolean getMHasReminder() {
        return this.mHasReminder;
    }
    public void setMHasReminder(boolean mHasReminder) {
        this.mHasReminder = mHasReminder;
    }
    public String getItemCompleteTime() {
        return this.itemCompleteTime;
    }
    public void setItemCompleteTime(String itemCompleteTime) {
        this.itemCompleteTime = itemCompleteTime;
    }
    public String getItemOtherFunction() {
        return this.itemOtherFunction;
    }
    public void setItemOtherFunction(String itemOtherFunction) {
        this.itemOtherFunction = itemOtherFunction;
    }
    public String getItemOtherFunction1() {
        return this.itemOtherFunction1;
    }
    public void setItemOtherFunction1(String itemOtherFunction1) {
        this.itemOtherFunction1 = itemOtherFunction1;
    }
    public String getItemOtherFunction2() {
        return this.itemOtherFunction2;
    }
    public void setItemOtherFunction2(String itemOtherFunction2) {
        this.itemOtherFunction2 = itemOtherFunction2;
    }
    public int getItemOtherIntFunction1() {
        return this.itemOtherIntFunction1;
    }
    public void setItemOtherIntFunction1(int itemOtherIntFunction1) {
        this.itemOtherIntFunction1 = itemOtherIntFunction1;
    }
    public int getItemOtherIntFunction2() {
        return this.itemOtherIntFunction2;
    }
    public void setItemOtherIntFunction2(int itemOtherIntFunction2) {
        this.itemOtherIntFunction2 = itemOtherIntFunction2;
    }
    public Long getItemOtherLongFunction() {
        return this.itemOtherLongFunction;
    }
    public void setItemOtherLongFunction(Long itemOtherLongFunction) {
        this.itemOtherLongFunction = itemOtherLongFunction;
    }
}
