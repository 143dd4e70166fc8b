/*
 * Install states of a content package, each carrying a fixed integer code.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public enum PackageStatus {
	NOT_INSTALLED(0), INSTALLING(1), INSTALLED(2), INSTALLED_HAS_UPDATE(4), INSTALLED_AND_UPDATING(8);

	private int value;

	private PackageStatus(int value) {
		this.value = value;
	}
}
