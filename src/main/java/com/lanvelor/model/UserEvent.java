package com.lanvelor.model;

/**
 * EventBus event about the signed-in user.
 */
public class UserEvent {
}
