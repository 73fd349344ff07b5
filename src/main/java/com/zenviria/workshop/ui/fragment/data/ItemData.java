/*
 * Public fields map by name to the backup JSON; isDone is a boxed Boolean, so it is null when a
 * backup omits it.
 */
package com.zenviria.workshop.ui.fragment.data;

import java.io.Serializable;

/**
 * One item of a memo list in a backup file (see SaveItemData).
 */
public class ItemData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public Boolean isDone;
    //所属清单的唯一标识(时间)
    public String mUniqueTime;
}
