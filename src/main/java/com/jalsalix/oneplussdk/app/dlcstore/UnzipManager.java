/*
 * Extracts a downloaded zip archive into a target directory, deletes the archive, and reports the
 * outcome to an InstallProgressDelegate. The constructor creates the target directory. Each
 * entry's path is resolved against that directory and rejected if it lands outside. Any failure
 * reports an extraction error with the package marked NOT_INSTALLED, and success reports
 * completion with the package marked INSTALLED along with the extraction directory.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class UnzipManager {
	private String zipFileName;
	private String unzipLocation;

	public static final String TAG = "UnzipManager";

	public UnzipManager(String zipFileName, String unzipLocation) {
		this.zipFileName = zipFileName;
		this.unzipLocation = unzipLocation;
		// Creates unzipLocation itself before any entry is written.
		dirChecker("");
	}

	private void dirChecker(String dir) {
		File f = new File(unzipLocation + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Joins unzipLocation and the entry name by plain string concatenation, so unzipLocation needs
	 * a trailing separator. Canonical paths resolve '..' parts and symbolic links, so a name that
	 * leads outside the directory throws instead of being written.
	 */
	private File entryTarget(String entryName) throws IOException {
		String basePath = new File(unzipLocation).getCanonicalPath();
		File target = new File(unzipLocation + entryName);
		String targetPath = target.getCanonicalPath();
		// The added separator keeps a sibling such as /data/out2 from passing the prefix check for
		// /data/out.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}

	/**
	 * Returns true only when every entry was written. The archive is deleted in every case, and
	 * the delegate gets one callback: an error from the catch block or completion from the finally
	 * block.
	 */
	public Boolean unzipAndDeleteZipFileAndNotify(ContentPackageInfo contentPackageInfo,
												  InstallProgressDelegate installProgressDelegate) {

		ZipInputStream zin = null;
		FileOutputStream fout = null;
		boolean unzipped = false;
		try {
			FileInputStream fin = new FileInputStream(zipFileName);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.d(TAG, "Unzipping.." + ze.getName());
				// Checked for directory entries too, so any path outside unzipLocation stops
				// extraction.
				File target = entryTarget(ze.getName());
				if (ze.isDirectory()) {
					dirChecker(ze.getName());
				} else {
					// Parent directories are made here because an archive may list a file before,
					// or without, its directory entry.
					target.getParentFile().mkdirs();
					fout = new FileOutputStream(target);
					for (int c = zin.read(); c != -1; c = zin.read()) {
						fout.write(c);
					}
					// Closing the entry positions the stream for the next getNextEntry call.
					zin.closeEntry();
					fout.close();
				}
			}
			zin.close();
			// Set before the return so the finally block knows to report completion.
			unzipped = true;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "unzip", e);
			ContentPackage contentPackage = new ContentPackage(contentPackageInfo.getContentId(),
					PackageStatus.NOT_INSTALLED,
					contentPackageInfo.getLatestVersion(),
					contentPackageInfo.getLocale(),
					contentPackageInfo.getUrl());
			installProgressDelegate.onInstallationError(this,
					new InstallErrorEventArgs(contentPackage,
							InstallErrorType.EXTRACT_CONTENT_ERROR,
							"Unable to unzip content file"));
		} finally {
			// closeQuietly ignores null and any close error, which covers failures that happen
			// before a stream is opened.
			IOUtils.closeQuietly(fout);
			IOUtils.closeQuietly(zin);
			Log.d(TAG, " unzipped " + zipFileName);
			File unzippedFile = new File(zipFileName);
			unzippedFile.delete();
			Log.d(TAG, " deleted downloaded " + zipFileName);


			if (unzipped) {
				ContentPackage contentPackage = new ContentPackage(contentPackageInfo.getContentId(),
						PackageStatus.INSTALLED,
						contentPackageInfo.getLatestVersion(),
						contentPackageInfo.getLocale(),
						contentPackageInfo.getUrl());
				installProgressDelegate.onInstallationComplete(this,
						new InstallationCompleteEventArgs(contentPackage,unzipLocation));
			}
		}


		return false;
	}
}
