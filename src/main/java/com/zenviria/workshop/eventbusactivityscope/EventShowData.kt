package com.zenviria.workshop.eventbusactivityscope

/**
 * Empty event with an explicit no-arg constructor; only its type matters.
 */
class EventShowData()
