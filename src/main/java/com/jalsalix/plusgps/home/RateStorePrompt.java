/*
 * Title-less dialog asking the user to rate the app, with a positive and a negative button. Each
 * button reports to the listener and then closes the dialog, so the listener must be set before
 * either button can be tapped.
 */
package com.jalsalix.plusgps.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalsalix.plusgps.R;

public class RateStorePrompt extends Dialog {

	OnRateStorePromptListener onOnRateStorePromptListener;

	public RateStorePrompt(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be requested before setContentView, because Android rejects window features
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.prompt_app_rate_layout);

        findViewById(R.id.prompt_negative_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
		                onOnRateStorePromptListener.negativeButtonClicked();
		                dismiss();
					}
				
				});

        findViewById(R.id.prompt_positive_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
		                // The listener is called before dismiss, so its work runs while the dialog
		                // is still showing.
		                onOnRateStorePromptListener.positiveButtonClicked();
		                dismiss();
					}
				
				});
        // Dims the content behind the dialog by 0.8. FLAG_NOT_TOUCH_MODAL lets touches outside the
        // dialog reach the windows behind it instead of being held by the dialog.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

	/**
	 * Set the listener to be used when the button is tapped.
	 * 
	 * @param onRateStorePromptListener
	 */
	public void setOnRateStorePromptListener(OnRateStorePromptListener onRateStorePromptListener) {
		this.onOnRateStorePromptListener = onRateStorePromptListener;
	}

	/**
	 * Interface definition for a callback to be invoked when the button is
	 * tapped.
	 */
	public interface OnRateStorePromptListener {
		/**
		 * Called when a button is tapped.
		 * 
		 */
		void positiveButtonClicked();
		void negativeButtonClicked();
	}
	
}
