package com.zenviria.workshop.eventbusactivityscope

import com.zenviria.workshop.ui.fragment.data.ToDoItem

/**
 * mToDoItem stays null until setToDoItem is called, so receivers must handle null.
 */
class EventSaveData {
    var mToDoItem : ToDoItem? = null

    fun setToDoItem(toDoItem : ToDoItem){
        mToDoItem = toDoItem
    }
}
