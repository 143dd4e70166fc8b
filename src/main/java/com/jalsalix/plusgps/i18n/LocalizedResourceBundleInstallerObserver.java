/*
 * Callbacks that the installer sends on progress, completion and cancellation, each invoked
 * through notifyObservers.
 */
package com.jalsalix.plusgps.i18n;

import com.jalsalix.plusgps.util.IObserver;

public interface LocalizedResourceBundleInstallerObserver extends IObserver {

	public void onLocalizedResourceBundleInstallUpdate(LocalizedResourceBundleInstallUpdateInfo updateInfo);
	public void onLocalizedResourceBundleInstallComplete(LocalizedResourceBundleInstallCompleteInfo completeInfo);
	/**
	 * Called instead of the completion callback when the task was cancelled.
	 */
	public void onLocalizedResourceBundleInstallCancel();

}
