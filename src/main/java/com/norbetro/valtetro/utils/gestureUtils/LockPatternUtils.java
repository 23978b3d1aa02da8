package com.norbetro.valtetro.utils.gestureUtils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * The app's gesture password: only a SHA-1 hash of the pattern is kept, in the app's private file
 * gesture.key.
 */
public class LockPatternUtils {

    private static final String LOCK_PATTERN_FILE = "gesture.key";

    private final File mLockPatternFile;

    public LockPatternUtils(Context context) {
        mLockPatternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
    }

    /** The pattern as bytes, one per cell: row * 3 + column. */
    public static byte[] patternToBytes(List<LockPatternView.Cell> pattern) {
        byte[] res = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return res;
    }

    /** SHA-1 of the pattern's bytes. */
    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(patternToBytes(pattern));
        } catch (NoSuchAlgorithmException e) {
            return patternToBytes(pattern);
        }
    }

    /** True when a gesture password has been set. */
    public boolean savedPatternExists() {
        return mLockPatternFile.exists() && mLockPatternFile.length() > 0;
    }

    /** Sets the gesture password. */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        byte[] hash = patternToHash(pattern);
        try {
            FileOutputStream out = new FileOutputStream(mLockPatternFile);
            try {
                out.write(hash);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** True when pattern is the saved gesture password; false when none is saved. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || !savedPatternExists()) {
            return false;
        }
        try {
            FileInputStream in = new FileInputStream(mLockPatternFile);
            try {
                byte[] stored = new byte[(int) mLockPatternFile.length()];
                int read = 0;
                while (read < stored.length) {
                    int n = in.read(stored, read, stored.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return Arrays.equals(stored, patternToHash(pattern));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Removes the gesture password. */
    public void clearLock() {
        if (mLockPatternFile.exists()) {
            mLockPatternFile.delete();
        }
    }
}
