package com.zenviria.workshop.eventbusactivityscope

/**
 * Empty event class; receivers match on its type, not content.
 */
class EventRefreshData
