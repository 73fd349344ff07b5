package com.zenviria.workshop.eventbusactivityscope

/**
 * Event carrying a mutable from-position and to-position integer pair.
 */
class EventNotifyItemMovedData (
    var fromPosition : Int,
    var toPosition : Int
)
