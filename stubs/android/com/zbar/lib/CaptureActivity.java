// Stand-in for the zbar QR scanner screen (com.zbar.lib.CaptureActivity), a camera device that can't be had
// here: a plain screen where the code is typed; OK returns it as extra "result" (RESULT_OK).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText codeEdit = new EditText(this);
        codeEdit.setHint("扫描结果");
        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", codeEdit.getText().toString()));
                finish();
            }
        });
        root.addView(codeEdit);
        root.addView(okButton);
        setContentView(root);
    }
}
