/*
 * Counts and extracts the entries of zip archives, read either from a stream or from a file on
 * disk. Both unzip paths create the output directory and walk the entries in archive order. They
 * create folders for directory entries and pass file entries to unpack, which copies the bytes
 * into a file. Every entry name first goes through resolveEntry, so a name that lands outside the
 * output directory stops extraction with an IOException, while entries already written stay on
 * disk. An optional listener hears about each directory and each finished file, and close failures
 * in finally blocks are only logged.
 */
package com.jalsalix.plusgps.util;

import com.jalsalix.temp.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

// Utilities for counting and extracting the entries of .zip files.
public final class ZipUtil {

    private static final String TAG = ZipUtil.class.getSimpleName();

    private ZipUtil() {

    }

    // Returns number of entries inside a .zip stream. Use this to get the total number of expected files for an extract.
    public static int countEntries(InputStream inputStream) throws IOException {
        int entryCount = 0;
        ZipInputStream zipIs = null;
        try {
            // Closing this ZipInputStream also closes the caller's stream, so the same stream
            // cannot be counted and then unzipped; the caller needs a fresh one for the extract.
            zipIs = new ZipInputStream(inputStream);

            // Each getNextEntry call skips any unread data of the previous entry, and directory
            // entries are counted along with files.
            while (zipIs.getNextEntry() != null) {
                entryCount++;
            }
        } finally {
            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }
        }
        return entryCount;
    }

    // Returns number of entries inside a .zip file. Use this to get the total number of expected files for an extract.
    public static int countEntries(File zipFile) throws IOException {
        int entryCount = 0;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);

            // Entries are listed from the zip file's central directory, so no entry data is read
            // while counting.
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                entries.nextElement();

                entryCount++;
            }
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }
        }
        return entryCount;
    }

    public static void unzip(InputStream inputStream, File outputDirectory) throws IOException {
        unzip(inputStream, outputDirectory, null);
    }

    // Resolves an entry name against the output directory and makes sure the result stays inside it.
    private static File resolveEntry(File outputDirectory, String entryName) throws IOException {
        final File target = new File(outputDirectory, entryName);
        // Canonical paths resolve ".." segments and symlinks, and the trailing "." makes the base
        // the directory itself.
        String basePath = new File(outputDirectory, ".").getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        // The separator stops a sibling such as "/data/outside" from passing a prefix check
        // against "/data/out".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // For example, with output "/data/out", entry "../x" resolves to "/data/x", which does not
        // start with "/data/out/" and throws. The second test accepts an entry such as "./" that
        // resolves to the output directory itself.
        if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
            throw new IOException("Zip entry is outside of the output directory: " + entryName);
        }
        return target;
    }

    // Takes a zip InputStream and writes it out as normal files. Overwrites old files if they exist. Creates directories for folder entries.
    public static void unzip(InputStream inputStream, File outputDirectory, ZipProcessListener zipProcessListener) throws IOException {
        final int MAX_BUFFER_SIZE = 8192;

        // make the output directory
        if (!outputDirectory.exists()) {
            // A failed mkdirs is only logged, and extraction goes on, so the first file write will
            // then fail with an IOException.
            final boolean mkdirSuccess = outputDirectory.mkdirs();
            if (!mkdirSuccess) {
                Log.e(TAG, "Failed to mkdirs: " + outputDirectory.getAbsolutePath());
            }
        }

        ZipInputStream zipIs = null;
        try {
            zipIs = new ZipInputStream(new BufferedInputStream(inputStream, MAX_BUFFER_SIZE));

            ZipEntry entry;
            while ((entry = zipIs.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    // Directory names are checked the same way as file names before anything is
                    // created.
                    final File newDir = resolveEntry(outputDirectory, entry.getName());
                    if (!newDir.exists()) {

                        boolean success = newDir.mkdirs();
                        if (!success) {
                            Log.e(TAG, "Failed to mkdirs: " + newDir.getAbsolutePath());
                        }
                    }
                    if (zipProcessListener != null) {
                        zipProcessListener.onEntryProcessed(newDir);
                    }
                } else {
                    // unpack reads through zipIs, which returns -1 at the end of the current
                    // entry, so only that entry's bytes are copied.
                    unpack(zipIs, outputDirectory, entry, zipProcessListener);
                }
            }
        } finally {
            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }
        }
    }

    // Writes the current entry to the output directory, dropping a trailing ".m4a" from its name.
    private static void unpack(InputStream zipIs, File outputDirectory, ZipEntry entry, ZipProcessListener zipProcessListener) throws IOException {
        BufferedOutputStream bos = null;
        try {
            final int MAX_BUFFER_SIZE = 8192;
            byte buffer[] = new byte[MAX_BUFFER_SIZE];


            String entryName = entry.getName();
            // Requiring more than four characters keeps a name that is exactly ".m4a". For
            // example, "track.m4a" becomes "track".
            if (entryName.length() > 4) {
                final String extension = entryName.substring(entryName.length() - 4, entryName.length());
                if (".m4a".equals(extension)) {
                    entryName = entryName.substring(0, entryName.length() - 4);
                }
            }
            // The suffix is removed before the path check, so the check covers the name actually
            // written.
            final File outputFile = resolveEntry(outputDirectory, entryName);
            // FileOutputStream truncates an existing file, which gives the overwrite. Parent
            // folders are not created here, so they must already exist or come from an earlier
            // directory entry.
            bos = new BufferedOutputStream(new FileOutputStream(outputFile), MAX_BUFFER_SIZE);
            int count;
            while ((count = zipIs.read(buffer, 0, MAX_BUFFER_SIZE)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.close();
            // The listener is told only after all bytes are written, flushed and the file is
            // closed.
            if (zipProcessListener != null) {
                zipProcessListener.onEntryProcessed(outputFile);
            }
        } finally {
            // On an exception mid-copy, the partial file is still flushed and closed but left on
            // disk.
            if (bos != null) {
                try {
                    bos.flush();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
                try {
                    bos.close();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }
        }
    }

    public static void unzip(File zipFile, File outputDirectory) throws IOException {
        unzip(zipFile, outputDirectory, null);
    }

    // Takes a zip File and writes it out as normal files. Overwrites old files if they exist. Creates directories for folder entries.
    public static void unzip(File zipFile, File outputDirectory, ZipProcessListener zipProcessListener) throws IOException {
        // make the output directory
        if (!outputDirectory.exists()) {
            final boolean mkdirSuccess = outputDirectory.mkdirs();
            if (!mkdirSuccess) {
                Log.e(TAG, "Failed to mkdirs: " + outputDirectory.getAbsolutePath());
            }
        }

        // One variable is reused for every entry. The finally block only closes the stream still
        // open when an exception stops the loop.
        BufferedInputStream bis = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);

            // Entries are visited in central-directory order, and a folder entry may come after
            // the files inside it.
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                if (entry.isDirectory()) {
                    final File newDir = resolveEntry(outputDirectory, entry.getName());
                    if (!newDir.exists()) {

                        boolean success = newDir.mkdirs();
                        if (!success) {
                            Log.e(TAG, "Failed to mkdirs: " + newDir.getAbsolutePath());
                        }
                    }
                    if (zipProcessListener != null) {
                        zipProcessListener.onEntryProcessed(newDir);
                    }
                } else {
                    // ZipFile gives a separate stream for each entry, limited to that entry's
                    // data.
                    bis = new BufferedInputStream(zip.getInputStream(entry), 8192);
                    unpack(bis, outputDirectory, entry, zipProcessListener);
                    // Each entry's stream is closed right after use so that open streams do not
                    // build up across a large archive.
                    bis.close();
                }
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ex) {
                    Log.w(TAG, ex.getMessage());
                }
            }
        }
    }

    /**
     * Runs on the thread that calls unzip, once for each directory entry and each completed file.
     * It receives the resolved path, which for files is the name after the ".m4a" stripping.
     */
    public interface ZipProcessListener {

        void onEntryProcessed(File output);

    }

}
