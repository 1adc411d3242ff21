/*
 * Copies one file's bytes to another path in 8 KB chunks, creating the destination's parent
 * directories first so a fresh output path can be opened.
 */
package com.calrolix.ffb.desnutilslib.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies the file at fromPath to toPath, creating toPath's directory. */
    public static void copyFile(String fromPath, String toPath) throws IOException {
        File to = new File(toPath);
        // The mkdirs result is ignored because it is false when the directory already exists.
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(fromPath);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop, and each pass writes
            // only the n bytes actually read into the buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
