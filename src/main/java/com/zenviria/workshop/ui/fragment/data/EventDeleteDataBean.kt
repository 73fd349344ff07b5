/*
 * Holds the to-do item chosen for deletion, set through setToDoItem.
 */
package com.zenviria.workshop.ui.fragment.data

class EventDeleteDataBean {

    var mToDoItem: ToDoItem? = null

    fun setToDoItem(item: ToDoItem) {
        mToDoItem = item
    }

}
