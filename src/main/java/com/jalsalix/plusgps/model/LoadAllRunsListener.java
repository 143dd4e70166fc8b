/*
 * Callbacks for a paged load of all runs: start, per-page progress, finish or error.
 */
package com.jalsalix.plusgps.model;

public interface LoadAllRunsListener
{
	public void onStart();

	public void onProgress(int page);

	public void onFinish();

	public void onError();
}
