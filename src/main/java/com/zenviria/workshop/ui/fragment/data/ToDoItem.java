/*
 * Holds one to-do entry: colour, title, unique time, a UUID identifier, an importance flag, a
 * numeric id, an item type and an image URL. Only the first five travel through toJSON and the
 * JSONObject constructor, under the key constants below; id, type and image URL are set and read
 * directly, as StoreRetrieveData does when it copies items into LifeListBean rows.
 */
package com.zenviria.workshop.ui.fragment.data;

import com.zenviria.base.LogUtils;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ToDoItem implements Serializable {
    /**
     * An item whose type was never set reads as ItemType_WORD, since the int field defaults to 0.
     */
    public static final int ItemType_WORD = 0;
    public static final int ItemType_IMAGE = 1;
    private static final String COLOR = "color";
    private static final String TITLENAME = "titleName";
    private static final String UNIQUETIME = "uniqueTime";
    private static final String TODOIDENTIFIER = "todoidentifier";
    private static final String IS_IMPORTANT = "important";
    private int mColor;
    private String mTitleName;
    private String mUniqueTime;
    private UUID mTodoIdentifier;

    /**
     * Public and never assigned in this class; it stays 0 unless a caller sets it.
     */
    public long id;
    private boolean isImportant = false;

    public boolean isImportant() {
        return isImportant;
    }

    public void setIsImportant(boolean isImportant) {
        this.isImportant = isImportant;
    }

    public int getmColor() {
        return mColor;
    }

    public void setmColor(int mColor) {
        this.mColor = mColor;
    }

    public String getmTitleName() {
        return mTitleName;
    }

    public void setmTitleName(String mTitleName) {
        this.mTitleName = mTitleName;
    }

    public String getmUniqueTime() {
        return mUniqueTime;
    }

    public UUID getmTodoIdentifier() {
        return mTodoIdentifier;
    }

    /**
     * Leaves the identifier null, so toJSON and the StoreRetrieveData writers throw
     * NullPointerException until setTodoIdentifier is called.
     */
    public ToDoItem() {
    }

    public ToDoItem(int mColor, String mTitleName, String mUniqueTime) {
        this.mColor = mColor;
        this.mTitleName = mTitleName;
        this.mUniqueTime = mUniqueTime;
        // Each item built this way gets a fresh random identifier.
        this.mTodoIdentifier = UUID.randomUUID();
    }

    /**
     * getInt and getString throw JSONException on a missing key; only the importance flag has a
     * fallback. A malformed identifier string makes UUID.fromString throw
     * IllegalArgumentException, which is not a JSONException.
     */
    public ToDoItem(JSONObject object) throws JSONException {
        this.mColor = object.getInt(COLOR);
        this.mTitleName = object.getString(TITLENAME);
        this.mUniqueTime = object.getString(UNIQUETIME);
        //缺少 important 字段时默认为 false
        try {
            this.isImportant = object.getBoolean(IS_IMPORTANT);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming("  Exception ToDoItem " + e.toString());
            this.isImportant = false;
        }
        this.mTodoIdentifier = UUID.fromString(object.getString(TODOIDENTIFIER));
    }

    /**
     * Writes the identifier in its string form, the format the JSONObject constructor parses back.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(COLOR, mColor);
        jsonObject.put(TITLENAME, mTitleName);
        jsonObject.put(UNIQUETIME, mUniqueTime);
        jsonObject.put(TODOIDENTIFIER, mTodoIdentifier.toString());
        jsonObject.put(IS_IMPORTANT, isImportant);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ToDoItem{" +
                "mColor=" + mColor +
                ", mTitleName='" + mTitleName + '\'' +
                ", mUniqueTime='" + mUniqueTime + '\'' +
                ", mTodoIdentifier=" + mTodoIdentifier +
                ", isImportant=" + isImportant +
                '}';
    }

    public void setUniqueTime(String s) {
        this.mUniqueTime = s;
    }

    /**
     * Parses with UUID.fromString, so a malformed value throws IllegalArgumentException and leaves
     * the old identifier in place.
     */
    public void setTodoIdentifier(String s) {
        this.mTodoIdentifier = UUID.fromString(s);
    }

    public void setItemType(int type) {
        this.type = type;
    }

    private int type;

    public int getItemType() {
        return type;
    }

    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
