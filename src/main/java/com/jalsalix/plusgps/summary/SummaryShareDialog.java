/*
 * Alert dialog that lists one SummaryShareDialogItem row per share option in a vertical container,
 * with a done button that only dismisses it. The constructor sets the title, button and cancel
 * behaviour first and then builds the rows. A connect listener can be attached to all current rows
 * at once.
 */
package com.jalsalix.plusgps.summary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;

import java.util.List;
import java.util.Vector;

public class SummaryShareDialog extends AlertDialog {
    private LinearLayout container;
    private List<SummaryNotes.ShareOption> shareOptions;
    private List<SummaryShareDialogItem> shareDialogItems;

    public SummaryShareDialog(Context context, List<SummaryNotes.ShareOption> shareOptions) {
        super(context);
        init();
        setShareOptions(shareOptions);
    }

    private void init() {
        setTitle(R.string.summary_share_modal);
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.done), closeListener);
        setCancelable(true);
        setIcon(0);
    }

    /**
     * Replaces all of the content: a new container and a new item list are built, so listeners
     * attached through setOnConnectClickedListener before this call are not on the new rows.
     */
    public void setShareOptions(List<SummaryNotes.ShareOption> options) {
        shareOptions = options;
        loadOptions();
    }

    private void loadOptions() {
        container = new LinearLayout(getContext());
        container.setBackgroundColor(Color.WHITE);
        container.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        container.setBackgroundResource(R.drawable.alert_dialog_back);

        shareDialogItems = new Vector<SummaryShareDialogItem>();

        SummaryShareDialogItem dialogItem;
        // Rows follow the order of the options list, and shareDialogItems keeps the same items so
        // that listeners can be attached to them later.
        for (SummaryNotes.ShareOption shareOption : shareOptions) {
            dialogItem = new SummaryShareDialogItem(getContext(), shareOption);
            container.addView(dialogItem);
            shareDialogItems.add(dialogItem);
        }
        setView(container);
    }

    private DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Reaches only the rows that exist now, so call it after the last setShareOptions.
     */
    public void setOnConnectClickedListener(SummaryShareDialogItem.OnConnectClickedListener listener) {
        for (SummaryShareDialogItem item : shareDialogItems) {
            item.setOnConnectClickedListener(listener);
        }
    }
}
