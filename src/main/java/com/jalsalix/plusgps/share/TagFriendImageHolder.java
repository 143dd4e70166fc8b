/*
 * A compound view that inflates a layout holding one avatar ImageView into itself and loads an
 * image from a URL into that avatar through ImageManager.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.ImageManager;

public class TagFriendImageHolder extends LinearLayout {

    
    private ImageView avatar;
    /**
     * Both constructors call init, and this guard keeps the layout from being inflated twice into
     * the same instance.
     */
    private boolean initiated = false;

    public TagFriendImageHolder(Context context) {
        super(context);
        init();
    }

    public TagFriendImageHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        if (!initiated) {
            initiated = true;
            inflate(getContext(), R.layout.tag_friend_photo_holder, this);
            avatar = (ImageView) findViewById(R.id.tag_friend_avatar);
        }
    }
    
    /**
     * avatar is found during construction, so this can be called as soon as the view exists.
     */
    public void setImage(final String url) {
        ImageManager.getInstance(getContext()).displayImage(url, avatar);
    }

}
