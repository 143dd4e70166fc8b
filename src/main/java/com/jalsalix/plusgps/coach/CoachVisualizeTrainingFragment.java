/*
 * Shows a dialog with no title and a transparent background, holding a close control and a
 * reminder message rendered from HTML. The hosting activity must implement OnClose, because
 * onAttach casts it. The host is told to close when the close view is clicked, when it loses
 * focus, and when the dialog is cancelled, so it may be told more than once.
 */
package com.jalsalix.plusgps.coach;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class CoachVisualizeTrainingFragment extends DialogFragment {

    OnClose onClose;
    public interface OnClose { void onClose(); }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement OnClose.
        onClose = (OnClose) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater .inflate(R.layout.coach_visualize_training, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before content is added to the window, which is why it happens
        // while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void init(View rootView) {
        rootView.findViewById(R.id.coach_visualize_training_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClose != null) onClose.onClose();
            }
        });
        rootView.findViewById(R.id.coach_visualize_training_close).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus is handled like a click: the host is told to close.
                if (!hasFocus && onClose != null) onClose.onClose();
            }
        });

        // The resource text holds HTML markup, which Html.fromHtml turns into styled text.
        String htmlString = getString(R.string.coach_rotate_reminder_alert_subtext);
        ((TextView) rootView.findViewById(R.id.coach_visualize_training_subtext)).setText(Html.fromHtml(htmlString));

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with the back key, notifies the host just as a close click does.
        if (onClose != null) onClose.onClose();
    }
}
