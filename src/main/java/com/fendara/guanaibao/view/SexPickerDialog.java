/*
 * Wraps a caller-supplied view in a plain Dialog through the builder's create; the dialog adds no
 * behaviour of its own.
 */
package com.fendara.guanaibao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 性别选择对话框：显示传入的选择布局，选中后由调用方关闭。
 */
public class SexPickerDialog extends Dialog {

    public SexPickerDialog(Context context) {
        super(context);
    }

    public static class SexPickerDialogBuilder {
        private Context context;

        public SexPickerDialogBuilder(Context context) {
            this.context = context;
        }

        public SexPickerDialog create(View content) {
            SexPickerDialog dialog = new SexPickerDialog(context);
            // The returned dialog is not yet shown.
            dialog.setContentView(content);
            return dialog;
        }
    }
}
