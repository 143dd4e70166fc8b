/*
 * Runnable held by SummaryBase as removeMapTooltip. When run, it fades out the summary's map
 * tooltip, but only if the tooltip is still visible.
 */
package com.jalsalix.plusgps.summary;

import android.view.View;

class MapTooltipRemover implements Runnable {
    final SummaryBase summary;

    MapTooltipRemover(SummaryBase summary) {
        this.summary = summary;
    }

    @Override
    public void run() {
        // An already hidden tooltip doesn't replay the fade.
        if (this.summary.mapTooltip.getVisibility() == View.VISIBLE) {
            this.summary.hideMapTooltip();
        }
    }
}
