// Stand-in for the command plug-in's screen (com.example.Command.view.act.MyActivity), which the plug-in
// holder loads and which is not part of this program: a plain screen showing the device and user it was
// opened for (DynamicLoadManager.userInfo).
package com.example.Command.view.act;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calrolix.dynamicload.entity.UserInfo;
import com.calrolix.dynamicload.internal.DynamicLoadManager;

public class MyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = DynamicLoadManager.userInfo;
        TextView text = new TextView(this);
        if (userInfo != null) {
            text.setText(userInfo.babyName + " " + userInfo.macid + " " + userInfo.vehicleType + "\n" + userInfo.username);
        }
        setContentView(text);
    }
}
