/*
 * Shows an autoshare popup with icons and one sentence for the networks a caller passes to
 * setSocialNetworks, and reports the user's answer through a listener. The Yes button calls
 * setOnYes with the stored list. The No button and the close icon both call setOnNo with it. The
 * click handlers read the listener and the list at click time, so both are meant to be set before
 * the popup is used.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.social.SocialNetwork;

import java.util.List;

public class AutoshareDialog extends RelativeLayout {
    /**
     * Both callbacks receive the list last passed to setSocialNetworks, so the receiver knows
     * which networks the answer covers.
     */
    public interface OnAutoShareResponseListener {
        void setOnYes(List<SocialNetwork> socialNetworks);
        void setOnNo(List<SocialNetwork> socialNetworks);
    }

    /**
     * This is read when a button is clicked, not when the handlers are attached, so it can be set
     * or replaced at any time after construction.
     */
    OnAutoShareResponseListener autoShareResponseListener = null;

    private ImageView facebookImage;
    private ImageView twitterImage;
    private TextView descriptionTextView;
    private Button yesButton;
    private Button noButton;
    private ImageView closeButton;
    /**
     * This is set by setSocialNetworks and handed unchanged to the listener. It stays null until
     * setSocialNetworks is first called.
     */
    List<SocialNetwork> socialNetworkList;
    /**
     * This tracks only the current setSocialNetworks loop. A Twitter or Weibo entry seen after it
     * turns true gets " and" put before its phrase.
     */
    private boolean sharingToFacebook = false;

    public AutoshareDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.autoshare_popup, this);

        // In the layout editor this is true, and lookups and init are skipped. All view fields
        // then stay null, so setSocialNetworks can only be used at runtime.
        if (!isInEditMode()) {
            facebookImage = (ImageView) findViewById(R.id.autoshare_popup_facebook_image);
            twitterImage = (ImageView) findViewById(R.id.autoshare_popup_twitter_image);
            descriptionTextView = (TextView) findViewById(R.id.autoshare_popup_description_textview);
            yesButton = (Button) findViewById(R.id.autoshare_yes_button);
            noButton = (Button) findViewById(R.id.autoshare_no_button);
            closeButton = (ImageView) findViewById(R.id.autoshare_popup_close_button);
            
            init();
        }
    }
    
    /**
     * The text is the base string plus a space, then the Facebook or QQ phrase, then " and" and
     * the Twitter or Weibo phrase. For [FACEBOOK, TWITTER] it reads "<base> <facebook> and
     * <twitter>". " and" is added only if the Facebook or QQ entry comes earlier in the list,
     * because sharingToFacebook is cleared at the start of each call and set once one is seen.
     */
    public void setSocialNetworks(List<SocialNetwork> socialNetworks) {
        socialNetworkList = socialNetworks;
        sharingToFacebook = false;
        facebookImage.setVisibility(GONE);
        twitterImage.setVisibility(GONE);
        Resources res = getResources();
        String description = res.getString(R.string.share_popup_autoshare_description) + " ";
        
        for(SocialNetwork sn : socialNetworks) {
            // QQ takes the Facebook slot and shows the same image, with its own phrase in the
            // text.
            if (sn.equals(SocialNetwork.FACEBOOK) || sn.equals(SocialNetwork.QQ)) {
                sharingToFacebook = true;
                // Both images are hidden at the start of each call, so only this list's icons show.
                facebookImage.setVisibility(VISIBLE);
                if (sn.equals(SocialNetwork.FACEBOOK)) {
                    description += res.getString(R.string.share_popup_autoshare_facebook);
                } else {
                    description += res.getString(R.string.share_popup_autoshare_qq);
                }
            }
            
            // Weibo likewise shares the Twitter image. Because each network is checked with its
            // own if rather than else-if, a list holding both QQ and FACEBOOK appends both
            // phrases.
            if (sn.equals(SocialNetwork.TWITTER) || sn.equals(SocialNetwork.SINA)) {
                if (sharingToFacebook) {
                    description += " and";
                }
                twitterImage.setVisibility(VISIBLE);
                if (sn.equals(SocialNetwork.TWITTER)) {
                    description += " " + res.getString(R.string.share_popup_autoshare_twitter);
                } else {
                    description += " " + res.getString(R.string.share_popup_autoshare_weibo);
                }
            }
        }
        descriptionTextView.setText(description);
    }

    protected void init() {
        // set listener for Yes button
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoShareResponseListener.setOnYes(socialNetworkList);
            }
        });
        
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoShareResponseListener.setOnNo(socialNetworkList);
            }
        });
        
        // The close icon gives the same answer as No.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoShareResponseListener.setOnNo(socialNetworkList);
            }
        });
    }
    
    public void setOnAutoShareResponseListener(OnAutoShareResponseListener listener) {
        autoShareResponseListener = listener;
    }
}
