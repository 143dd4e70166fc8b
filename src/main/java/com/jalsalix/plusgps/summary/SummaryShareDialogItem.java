/*
 * Builds one row of a share dialog for a single SummaryNotes.ShareOption, showing its name and
 * icon with either a checkbox or a connect button. Tapping anywhere on the row calls toggle(),
 * which flips the local flag, the checkbox and the option's selected field together. The connect
 * button stays inert until setOnConnectClickedListener is called, and it then reports this row's
 * option.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class SummaryShareDialogItem extends LinearLayout {

	private boolean checked;

	private TextView label;
	private CheckBox checkBox;
	private ImageView icon;
	
	private Button connectButton;
	
	SummaryNotes.ShareOption shareOption;
	
	OnConnectClickedListener onConnectClickedListener;

	public SummaryShareDialogItem(Context context, SummaryNotes.ShareOption shareOption) {
		super(context);

		// The layout is inflated into this LinearLayout itself, so the findViewById calls below
		// search the children it just added.
		inflate(context, R.layout.summary_share_item, this);

		label = (TextView) findViewById(R.id.share_dialog_item_label);
		checkBox = (CheckBox) findViewById(R.id.share_dialog_item_checkbox);
		icon = (ImageView) findViewById(R.id.share_dialog_item_icon);
		connectButton = (Button) findViewById(R.id.share_dialog_item_button);

		this.shareOption = shareOption;
		
		this.label.setText(shareOption.name);
		this.icon.setImageResource(shareOption.icon);

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        
        updateStatus();
	}
	
	/**
	 * Reads shareOption.connected only when called, and only the constructor calls it, so a later
	 * change to the option does not update the row. A connected option shows its checkbox; any
	 * other shows the connect button.
	 */
	private void updateStatus() {
		connectButton.setVisibility(shareOption.connected ? View.GONE : View.VISIBLE);
		checkBox.setVisibility(shareOption.connected ? View.VISIBLE : View.GONE);
	}

    public void toggle() {
        checked = !checked;
        checkBox.setChecked(checked);
        shareOption.selected = checked;
    }
    
    /**
     * Sets only the flag that the next toggle() flips from; the checkbox and shareOption.selected
     * keep their current values.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
    
    /**
     * Listener that is called when user request to connnect to a specific external service
     */
    public interface OnConnectClickedListener {
		public void onConnect(SummaryNotes.ShareOption shareOption);
	}
	
	/**
	 * Calling this again replaces the button's click handler, so only the last listener receives
	 * onConnect.
	 */
	public void setOnConnectClickedListener(final OnConnectClickedListener onConnectClickedListener) {
		this.onConnectClickedListener = onConnectClickedListener;
		
		connectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onConnectClickedListener.onConnect(shareOption);				
			}
		});
	}
}
