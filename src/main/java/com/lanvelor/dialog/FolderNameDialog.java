/*
 * Single text field plus an OK button. Validation happens in the click handler, and on success the
 * dialog hands itself to the listener instead of dismissing, so closing it is the listener's job.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvelor.R;

/**
 * Asks for the name of a new favourite folder. OK with an empty name shows a message and keeps
 * the dialog; otherwise the trimmed name goes to onFolderSelected, which dismisses.
 */
public class FolderNameDialog extends Dialog {
    /**
     * Called on every accepted OK press, so it must be non-null.
     */
    private final FolderNameListener listener;

    public FolderNameDialog(Context context, FolderNameListener listener) {
        super(context, R.style.ViewsDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder_name);
        final EditText nameEdit = findViewById(R.id.folder_name_edit);
        Button okButton = findViewById(R.id.folder_name_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name made only of spaces counts as empty, and "  Kids "
                // is delivered as "Kids".
                String folderName = nameEdit.getText().toString().trim();
                if (folderName.isEmpty()) {
                    Toast.makeText(getContext(), R.string.views_folder_name_empty, Toast.LENGTH_SHORT).show();
                    // Returning here keeps the dialog open so that the user can correct the name.
                    return;
                }
                listener.onFolderSelected(FolderNameDialog.this, folderName);
            }
        });
    }

    public interface FolderNameListener {
        /** A non-empty name was entered; the listener dismisses dialog. */
        void onFolderSelected(Dialog dialog, String folderName);
    }
}
