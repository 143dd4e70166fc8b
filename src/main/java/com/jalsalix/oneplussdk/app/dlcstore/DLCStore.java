package com.jalsalix.oneplussdk.app.dlcstore;

import java.util.List;

/**
 * Entry point of the downloadable-content store. It refreshes the package list from the service,
 * lists packages by status, and starts, resumes and tracks package downloads.
 */
public interface DLCStore
{
    /**
     * Async method to use to initiate the download Content Packages from sdk service.
     * @param updateDelegate delegate to be called on download completion.
     */
    void updateStore(final UpdateStoreDelegate updateDelegate);

    /**
     * Method to get the list of packages from DLC store.
     * @param filterType Optional filter on PackageStatus.
     * @return List<ContentPackage> of packages
     */
	List<ContentPackage> getStorePackages(PackageStatus filterType);
	
	/**
	 * Starts or resumes a download of a specified package.
	 * @param contentPackage The package to start or resume a download.
     * @param installProgressDelegate delegate to be called on download progress.
	 */
	void startOrResumePackageUpdate(ContentPackage contentPackage, InstallProgressDelegate installProgressDelegate);
	
	/**
	 * Gets the progress of a currently downloading/in-progress package.
	 * @param packageToCheck The package to check progress.
     * @param installProgressDelegate delegate to be called on download progress.
	 * @return DownloadUpdateProgressInfo The progress of the package update.
	 */
	DownloadUpdateProgressInfo getProgress(ContentPackage packageToCheck, InstallProgressDelegate installProgressDelegate);
	
	/**
	 * Gets the status of a currently downloading/in-progress package.
	 * @param packageToCheck The package to check progress.
	 * @return PackageStatus The status of the package.
	 */
	PackageStatus getPackageStatus(ContentPackage packageToCheck);
	
	/**
	 * Checks if a specified package has pending updates.
	 * @param packageToCheck The package to check if there are pending updates.
	 * @return Boolean if package has updates available.
	 */
	Boolean isUpdatePackageAvailable(ContentPackage packageToCheck);

	/**
	 * Returns the stored detail record behind a package, such as checksum, sizes, minimum versions
	 * and the latest and installed versions, for the package passed in.
	 */
	ContentPackageInfo getContentPackageInfo(ContentPackage packageInfo);
	
	/**
	 * Gets the file location of where package is installed.
	 * @param packageToCheck The package to check location.
	 * @return String The installation location.
	 */
	String getPackageInstallationLocation(ContentPackage packageToCheck);

    /**
     * Get ContentPackageInfo by using the url .
     * @param url content package download url.
     * @return ContentPackageInfo
     */
    ContentPackageInfo getContentPackageByUrl(String url);
	
}
