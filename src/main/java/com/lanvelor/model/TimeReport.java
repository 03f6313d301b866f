package com.lanvelor.model;

/**
 * EventBus event posted by the player once it has played for a while.
 */
public class TimeReport {
}
