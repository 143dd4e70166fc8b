/*
 * A dialog that explains what tagging friends means: a title and a description, both built from
 * HTML-formatted string resources, plus a close button that dismisses it. Without a theme argument
 * it uses the transparent custom dialog theme.
 */
package com.jalsalix.plusgps.share;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

/**
 * This popup shows information about what it means to tag friends.
 */
public class ShareTagFriendsWarningPopup extends Dialog {
    private Button closeButton;
    private TextView title;
    private TextView description;

    public ShareTagFriendsWarningPopup(Context context) {
        super(context, R.style.CustomDialogTransparentTheme);
    }
    public ShareTagFriendsWarningPopup(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_tag_friends_warning);
        // Sizes the window to its content instead of the theme's default size.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        closeButton = (Button)findViewById(R.id.tagfriends_warning_close_button);
        title = (TextView)findViewById(R.id.share_tag_friends_warning_title_textview);
        description = (TextView)findViewById(R.id.share_tag_friends_warning_description_textview);
    }

	@Override
    protected void onStart() {
        super.onStart();
		// The text and the button's listener are set in onStart, so they are applied again each
		// time the dialog is shown.
		Resources resources = getContext().getResources();
		String titleText = resources.getString(R.string.share_post_tag_friends_title);
		title.setText(Html.fromHtml(titleText));
		String descriptionText = resources.getString(R.string.share_post_tag_friends_warning);
		description.setText(Html.fromHtml(descriptionText));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
