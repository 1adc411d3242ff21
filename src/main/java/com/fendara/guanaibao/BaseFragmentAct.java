/*
 * Registers each subclass screen with the shared activity stack in initialize, wires the back
 * button, and takes the screen off the stack when back is clicked.
 */
package com.fendara.guanaibao;

import android.os.Bundle;

import com.calrolix.ffb.baseacitylib.ActivityStackManager;

public abstract class BaseFragmentAct extends BaseFragmentActivity {
	public ActivityStackManager helper;

	@Override
	public void initialize(Bundle savedInstanceState) {
		helper = ActivityStackManager.getInstance();
		helper.addActivity(this);
		getBackButton();
	}

	@Override
	public void onBackClicked() {
		helper.removeActivity(this);
	}
}
