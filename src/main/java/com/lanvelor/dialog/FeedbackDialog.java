/*
 * Builds one clickable row per entry of the reasons string array when the dialog is created, and
 * turns a click into an EventBus event. optionList exists only after onCreate, which runs during
 * the first show(), so show(int) is the entry point that also places focus.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.FeedbackInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Problem report picker of the player. It lists five reasons; the reason at index i has the code
 * baseCode + i. Choosing one posts a FeedbackInfo (code and reason text) on EventBus, which the
 * player sends to the report server, and dismisses the dialog.
 */
public class FeedbackDialog extends Dialog {
    /**
     * Code of the first reason. With baseCode 200, the third row (i = 2) reports 202.
     */
    private final int baseCode;
    private LinearLayout optionList;

    public FeedbackDialog(Context context, int baseCode) {
        super(context, R.style.ViewsDialog);
        this.baseCode = baseCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        optionList = findViewById(R.id.feedback_list);
        String[] reasons = getContext().getResources().getStringArray(R.array.views_feedback_reasons);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < reasons.length; i++) {
            // Copied into finals on each iteration so that each row's listener keeps its own code
            // and text.
            final int code = baseCode + i;
            final String reason = reasons[i];
            // Inflated with the list as parent only for layout params and not attached; addView
            // below attaches it.
            TextView option = (TextView) inflater.inflate(R.layout.item_dialog_option, optionList, false);
            option.setText(reason);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackInfo feedbackInfo = new FeedbackInfo();
                    feedbackInfo.setId(code);
                    feedbackInfo.setText(reason);
                    EventBus.getDefault().post(feedbackInfo);
                    dismiss();
                }
            });
            optionList.addView(option);
        }
    }

    /**
     * Shows the dialog with the reason at position selected focused; -1 focuses the first.
     */
    public void show(int selected) {
        show();
        // Focused once the window is attached (earlier, touch mode could refuse the focus).
        View option = optionList.getChildAt(selected == -1 ? 0 : selected);
        option.post(() -> option.requestFocus());
    }
}
