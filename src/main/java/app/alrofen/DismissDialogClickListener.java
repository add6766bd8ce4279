/*
 * Click handler that closes the dialog it was built with.
 */
package app.alrofen;

import android.app.Dialog;
import android.view.View;

/**
 * 点击后关闭对话框
 */
public class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
