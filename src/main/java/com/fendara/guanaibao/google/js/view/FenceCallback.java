/*
 * Receiving side for a loaded fence and a device's newest location, implemented by the fence
 * screen.
 */
package com.fendara.guanaibao.google.js.view;

import com.fendara.guanaibao.bean.Fence;
import com.fendara.guanaibao.bean.NewestLoc;

public interface FenceCallback {

    void showFence(Fence fence);
    void showLoc(boolean isFirst, NewestLoc loc);
}
