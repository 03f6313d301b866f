/*
 * Modal notice with a single OK button that only closes it, so the follow-up action lives entirely
 * in whatever dismiss listener the caller sets before show().
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvelor.R;

/**
 * Warns before a Dolby (AC-3/E-AC-3) audio track is chosen; OK dismisses it, and the player
 * switches the track in its dismiss listener.
 */
public class DolbyWarningDialog extends Dialog {

    public DolbyWarningDialog(Context context) {
        super(context, R.style.ViewsDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dolby_warning);
        Button okButton = findViewById(R.id.dolby_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back-key cancel also ends in a dismiss, so the dismiss listener fires on
                // either path.
                dismiss();
            }
        });
    }
}
