/*
 * Plain holder for install progress: how many phases there are, which phase is running and how far
 * it has got.
 */
package com.jalsalix.plusgps.i18n;

/**
 * Encapsulates information about the install progress of a localized
 * resource bundle.
 *
 */
public final class LocalizedResourceBundleInstallUpdateInfo {
    private int totalPhaseCount;
    private int currentPhase;
    /**
     * Nothing here enforces a 0 to 100 range or keeps currentPhase within totalPhaseCount. Any int
     * set is returned unchanged.
     */
    private int currentPhasePercentComplete;

    public int getTotalPhaseCount() {
        return totalPhaseCount;
    }

    public void setTotalPhaseCount(final int totalPhaseCount) {
        this.totalPhaseCount = totalPhaseCount;
    }

    public int getCurrentPhase() {
        return currentPhase;
    }

    public void setCurrentPhase(final int currentPhase) {
        this.currentPhase = currentPhase;
    }

    public int getCurrentPhasePercentComplete() {
        return currentPhasePercentComplete;
    }

    public void setCurrentPhasePercentComplete(final int currentPhasePercentComplete) {
        this.currentPhasePercentComplete = currentPhasePercentComplete;
    }

}
