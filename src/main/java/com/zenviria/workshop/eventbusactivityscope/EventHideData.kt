package com.zenviria.workshop.eventbusactivityscope

/**
 * Data-less event; only its class identifies it to subscribers.
 */
class EventHideData
