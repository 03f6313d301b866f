package com.lanvelor.model;

/**
 * EventBus event of the live engine service.
 */
public class TVBusEvent {
}
