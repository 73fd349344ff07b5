package com.zenviria.workshop.eventbusactivityscope

/**
 * Field-less event class whose type is its whole message.
 */
class EventNoData
