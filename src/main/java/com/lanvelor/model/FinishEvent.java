package com.lanvelor.model;

/**
 * EventBus event: every screen finishes when it is posted.
 */
public class FinishEvent {
}
