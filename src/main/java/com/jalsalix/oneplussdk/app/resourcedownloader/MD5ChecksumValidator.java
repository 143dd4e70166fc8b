/*
 * Checks a downloaded file against an expected checksum by reading the whole file into memory,
 * hashing it with MD5 and comparing the lowercase hex text.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class MD5ChecksumValidator implements ChecksumValidator {
    public final static String TAG = "MD5ChecksumValidator";

    @Override
    public boolean validate(File file, String checkSum) {
        String md5Normal = getHexString(file);

        // The comparison is case-sensitive, so an uppercase expected checksum never matches, and a
        // null expected checksum returns false.
        return md5Normal.equals(checkSum);
    }

    String getHexString(File file) {
        String md5;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            md5 = DigestUtils.md5Hex(IOUtils.toByteArray(inputStream));
        } catch (IOException e) {
            // A read failure is logged and returns an empty string rather than throwing.
            md5 = "";
            Log.e(TAG, "Couldn't open file: " + file, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Shouldn't usually happen
                    Log.e(TAG, "Couldn't close input stream", e);
                }
            }
        }

        return md5;
    }
}
