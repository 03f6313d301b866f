/*
 * Two-button confirmation whose answer is carried in a flag rather than a callback. Confirm sets
 * confirmed before dismissing, and cancel leaves it false.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvelor.R;

/**
 * "Exit the app?" with confirm and cancel. Both buttons dismiss the dialog; the caller's dismiss
 * listener reads isConfirmed() to know which one was pressed.
 */
public class ExitDialog extends Dialog {
    /**
     * Starts false and is never reset, so a reused instance keeps reporting true after one
     * confirm. The back key leaves it false.
     */
    private boolean confirmed;

    public ExitDialog(Context context) {
        super(context, R.style.ViewsDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        Button confirmButton = findViewById(R.id.exit_confirm);
        Button cancelButton = findViewById(R.id.exit_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so that the dismiss listener already sees true.
                confirmed = true;
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focused once the window is attached (earlier, touch mode could refuse the focus).
        confirmButton.post(() -> confirmButton.requestFocus());
    }

    /**
     * True once the confirm button was pressed.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
