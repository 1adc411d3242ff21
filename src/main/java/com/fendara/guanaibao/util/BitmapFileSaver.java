/*
 * Saves a bitmap as a JPEG at quality 30 in the folder of the given path, named by the current
 * time in milliseconds. Returns the new file's path, or null if writing fails.
 */
package com.fendara.guanaibao.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapFileSaver {

	public static String saveBitmap(String path, Bitmap bm) {
		// path must contain a slash: "/a/b/p.png" yields the folder "/a/b/". A path without one
		// throws here, before the try.
		String folder = path.substring(0, path.lastIndexOf("/")) + "/";
		String name = folder+System.currentTimeMillis() + ".jpg";

		Logger.logDetailed("111", "namefile+" + name + ",w:" + bm.getWidth() + ",h:" + bm.getHeight());
		try {
			File myCaptureFile = new File(name);
			if (!myCaptureFile.exists()){
				myCaptureFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myCaptureFile);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 30, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}

		} catch (Exception e) {
			name=null;
		}
		return name;
	}
}
