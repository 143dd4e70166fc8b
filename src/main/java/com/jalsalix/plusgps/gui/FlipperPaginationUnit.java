/*
 * One pagination indicator, inflated from a layout holding a selected and an unselected image
 * whose drawables are set by the constructor. Selection only changes the selected image's
 * visibility; the unselected image is never hidden.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;

/**
 * Item to be draw in a FlipperPagination
 */
public class FlipperPaginationUnit extends RelativeLayout {

    /**
     * Member Variables
     */
    private ImageView selectedImage;
    private ImageView unselectedImage;

    /**
     * @param context
     */
    public FlipperPaginationUnit(Context context) {
        // Defaults: the off icon for the unselected image and the on icon for the selected one.
        this(context, R.drawable.pagination_off_icon, R.drawable.pagination_on_icon);
    }

    /**
     * @param context
     */
    public FlipperPaginationUnit(Context context, int idNotSelectedImg, int idSelectedImg) {
        super(context);
        inflate(context, R.layout.flipper_pagination_unit, this);
        selectedImage = (ImageView) this.findViewById(R.id.records_pagination_selected);
        unselectedImage = (ImageView) this.findViewById(R.id.records_pagination_unselected);
        unselectedImage.setImageResource(idNotSelectedImg);
        selectedImage.setImageResource(idSelectedImg);
    }

    public void setItemSelected(boolean selected) {
        // GONE rather than INVISIBLE, so the hidden image takes no layout space.
        selectedImage.setVisibility(selected ? VISIBLE : GONE);
    }
}
