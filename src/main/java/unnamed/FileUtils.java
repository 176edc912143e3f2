/*
 * These helpers handle UTF-8 text in files and streams, plus an API-level check. readStream is the
 * shared reader: readFromFile and other classes hand it a stream, and it closes that stream on
 * every path. No error escapes: writes are only logged and reads return null.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Overwrites the file with the text in UTF-8. A failure is only logged.
     */
    public static void writeToFile(String dirPath, String fileName, String content) {
        try {
            // FileOutputStream truncates an existing file, and the finally closes it even when the
            // write fails.
            OutputStream output = new FileOutputStream(new File(dirPath, fileName));
            try {
                output.write(content.getBytes("UTF-8"));
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or unreadable.
     */
    public static String readFromFile(String dirPath, String fileName) {
        try {
            return readStream(new FileInputStream(new File(dirPath, fileName)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it; null on failure.
     */
    static String readStream(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            // Decoding once at the end keeps a multi-byte character intact even when it straddles
            // two 8192-byte reads.
            return output.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean supportsTranslucentStatus() {
        // KitKat (API 19) is the first level with translucent status bars.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
