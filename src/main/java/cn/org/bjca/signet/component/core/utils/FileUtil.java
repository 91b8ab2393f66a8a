/*
 * Static file helpers: create each directory along a slash-separated path, write a byte array to a
 * file, and read a whole asset into a byte array.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static void createDirectories(String outPath) {
        // For "/data/app/x" the split gives ["", "data", "app", "x"]; the loop starts at 1 and
        // prefixes element 0, so it makes /data, /data/app and /data/app/x in turn.
        String[] directories = outPath.split("/");
        String currPath = "";

        for (int i = 1; i < directories.length; i++) {

            currPath += "/" + directories[i];
            File file = new File(directories[0] + currPath);

            if (!file.exists())
                file.mkdir();
        }
    }

    public static void writeBytes(byte[] bytes, String path) throws Exception {
        FileOutputStream outputStream = null;

        try {
            File file = new File(path);
            // FileOutputStream truncates an existing file and fails with an exception when the
            // parent directory is missing.
            outputStream = new FileOutputStream(file.getCanonicalPath());
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static byte[] readAssetBytes(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        byte[] buffer = null;

        try {
            InputStream inputStream = assetManager.open(path);
            // available() sizes the buffer and one read() fills it; on IOException the result is
            // null, or a zero-filled buffer if the failure came after allocation.
            int size = inputStream.available();
            buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

}
