package com.norbetro.ydblesdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Private-file helpers of the SDK.
 */
public class FileUtils {

    /** Reads a HashMap saved with ObjectOutputStream in the app's files; empty when absent. */
    public static HashMap<?, ?> syncHashMapFromFile(Context context, String fileName) {
        File f = context.getFileStreamPath(fileName);
        if (f.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                Object o = in.readObject();
                if (o instanceof HashMap) {
                    return (HashMap<?, ?>) o;
                }
            } catch (IOException | ClassNotFoundException e) {
                MyLogger.ddLog("FileUtils").e("syncHashMapFromFile " + fileName + " e: " + e);
            }
        }
        return new HashMap<>();
    }

    /**
     * Writes a downloaded keypad package to savePath/keypad/keypad_ota.zip (the file the keypad
     * update reads), replacing an older one.
     */
    public static void writeKeypadOtaInFileByRdA(byte[] content, String savePath, Context context) {
        File dir = new File(savePath, "keypad");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "keypad_ota.zip");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(0);
            raf.write(content);
        } catch (IOException e) {
            MyLogger.ddLog("FileUtils").e("writeKeypadOtaInFileByRdA e: " + e);
            file.delete();
        }
    }
}
