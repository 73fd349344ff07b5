/*
 * Holds an icon, a name, a selection flag that can change, and an index.
 */
package com.zenviria.workshop.ui.fragment.main

data class ItemSrcBean(
        val icon: String,
        val name:String,
        var isSelect:Boolean,
        val index:Int
)
