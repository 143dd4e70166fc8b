package com.jalsalix.plusgps.gui.drag;

import android.view.View;

/**
 * Interface defining an object that is the source of a drag / drop.
 */
public interface DragSource {
    /**
     * Returning false here reports that this source cannot be dragged at the moment.
     */
    boolean allowDrag();

    void setDragController(DragController dragger);

    /**
     * success tells the source whether the drop on target took effect.
     */
    void onDropCompleted(View target, boolean success);
}
