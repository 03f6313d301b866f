/*
 * Rebuilds the folder rows from the stored preference each time the dialog is created, one row per
 * comma-separated token in stored order. A click goes either to the new-folder path or to the
 * selection path, and the first row gets focus.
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
import com.lanvelor.util.PreferenceStore;

/**
 * Favourite folder picker of the detail page. It lists the folders of the comma-separated
 * preference "vod_fav_kinds" ("All,Add" at first). The entry "Add" dismisses the dialog and asks
 * for a new folder (onNewFolder); any other entry is handed to onFolderSelected, which dismisses.
 */
public class FolderPickerDialog extends Dialog {
    private final FolderPickerListener listener;

    public FolderPickerDialog(Context context, FolderPickerListener listener) {
        super(context, R.style.ViewsDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder_picker);
        LinearLayout folderList = findViewById(R.id.folder_list);
        // Default used when the key is absent: two rows, All and Add.
        String favKinds = new PreferenceStore(getContext()).getString("vod_fav_kinds", "All,Add");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // split drops trailing empty strings but keeps inner ones, so "All,,Add" yields a row with
        // an empty name. A name containing a comma would show as two rows.
        for (final String folderName : favKinds.split(",")) {
            TextView option = (TextView) inflater.inflate(R.layout.item_dialog_option, folderList, false);
            option.setText(folderName);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matching is exact and case-sensitive, so only the token Add takes the
                    // new-folder path, and a folder named Add cannot be chosen here.
                    if (folderName.equals("Add")) {
                        // Dismissed before onNewFolder so that the listener can open the next
                        // dialog while this one is no longer showing.
                        dismiss();
                        listener.onNewFolder();
                    } else {
                        listener.onFolderSelected(FolderPickerDialog.this, folderName);
                    }
                }
            });
            folderList.addView(option);
        }
        // Focused once the window is attached (earlier, touch mode could refuse the focus).
        View first = folderList.getChildAt(0);
        first.post(() -> first.requestFocus());
    }

    public interface FolderPickerListener {
        /** An existing folder was chosen; the listener dismisses dialog. */
        void onFolderSelected(Dialog dialog, String folderName);

        /** "Add" was chosen; this dialog is already dismissed. */
        void onNewFolder();
    }
}
