/*
 * Shows a dialog with a phone number and Call and Cancel buttons. Call closes it and opens the
 * system dialer with that number, and Cancel only closes it. The last dialog shown is kept in a
 * static field so that dismissDialog can close it from either button.
 */
package com.fendara.guanaibao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendara.guanaibao.R;

/**
 * @Description: 拨打电话 对话框
 */
public class CallDialog {
    static int defaultValue = 100;
    private static AlertDialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Each call builds a new dialog and replaces the stored one. The number is shown in tv_tip and
     * later read back from it, trimmed, so what is dialed is what was displayed.
     */
    public static void showCallDialog(String phone, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_util_relay, null);
        builder.setView(dialogView);
        final TextView tipText = (TextView) dialogView
                .findViewById(R.id.tv_tip);
        tipText.setText(phone);
        final Button cancel = (Button) dialogView.findViewById(R.id.btn_no);
        final Button ok = (Button) dialogView.findViewById(R.id.btn_call);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();

                String num = tipText.getText().toString().trim();
                dial(context,num);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog = builder.create();
        dialog.show();
    }
    private static void dial(Context context,String num) {
        // ACTION_DIAL only fills in the dialer, and the user still places the call.
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
