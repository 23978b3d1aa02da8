package com.norbetro.ydbleapi.util;

import java.io.File;

public class FileUtil {

    /**
     * Whole content of file; an empty array when it is missing or unreadable.
     */
    public static byte[] getBytesFromFile(File file) {
        return FileUtils.getBytesFromFile(file);
    }
}
