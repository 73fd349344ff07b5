package com.zenviria.workshop.eventbusactivityscope

/**
 * Empty event class; subscribers recognize it by type alone.
 */
class EventDeleteData
