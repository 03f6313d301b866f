/*
 * Mutable event built by FeedbackDialog, which sets id to baseCode plus the reason index and sets
 * text to that reason before posting it.
 */
package com.lanvelor.model;

/**
 * EventBus event: a playback problem report, reason code and text.
 */
public class FeedbackInfo {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
