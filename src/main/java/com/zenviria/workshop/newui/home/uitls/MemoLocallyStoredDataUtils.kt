/*
 * Forwards the memo and drawing screens' reads and writes to LocallyStoredDataUtils without
 * holding any state of its own; textData is a getter, so every read fetches the lists again.
 */
package com.zenviria.workshop.newui.home.uitls

import com.zenviria.workshop.ui.fragment.data.LocallyStoredDataUtils
import com.zenviria.workshop.ui.fragment.data.ToDoItem

/**
 * The memo and drawing screens' view of the stored lists; LocallyStoredDataUtils does the work.
 */
object MemoLocallyStoredDataUtils {

    /** Every stored list, important ones first. */
    val textData: ArrayList<ToDoItem>
        get() = LocallyStoredDataUtils.getTextData()

    /** The drawings (lists of type 1). */
    fun getDrawData(): ArrayList<ToDoItem> = LocallyStoredDataUtils.getImageItem()

    fun saveToNewOrderFile(items: ArrayList<ToDoItem>) {
        LocallyStoredDataUtils.saveToNewOrderFile(items)
    }
}
