/*
 * Serializable holder of a title, a time, a color and a list of ItemData. The fixed
 * serialVersionUID keeps earlier serialized copies readable as long as the fields stay compatible.
 */
package com.zenviria.workshop.ui.fragment.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveItemData implements Serializable {
    private static final long serialVersionUID = 1L;
    private  String title;
    private  String time;

    public int mColor;

    private ArrayList<ItemData> arrayList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Sets the list that getArrayList returns; toString leaves out mColor.
     */
    public void setItemTitle(ArrayList<ItemData> arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList<ItemData> getArrayList() {
        return arrayList;
    }

    @Override
    public String toString() {
        return "SaveItemData{" +
                "title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", arrayList=" + arrayList +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
