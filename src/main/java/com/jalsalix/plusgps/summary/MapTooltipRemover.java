package com.jalsalix.plusgps.summary;

/**
 * Posted as removeMapTooltip to hide the weak-GPS tooltip after a delay.
 */
class MapTooltipRemover implements Runnable {
    final SummaryBase summary;

    MapTooltipRemover(SummaryBase summary) {
        this.summary = summary;
    }

    @Override
    public void run() {
        // 0 is View.VISIBLE, so an already hidden tooltip doesn't replay the fade.
        if (this.summary.mapTooltip.getVisibility() == 0) {
            this.summary.hideMapTooltip();
        }
    }
}
