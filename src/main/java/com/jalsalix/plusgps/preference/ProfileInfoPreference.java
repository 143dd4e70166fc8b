package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.util.ImageManager;

/**
 * Header row of the profile settings: the user's photo and screen name. The screen sets
 * profileDao and imageManager, and hands over a newly picked photo with setAvatar while it
 * uploads. Every setter rebinds the row, so it can be called before or after the view exists.
 */
public class ProfileInfoPreference extends Preference {

    private ProfileDao profileDao;
    private ImageManager imageManager;
    private Bitmap avatar;
    private boolean avatarLoading;

    public ProfileInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.login_preference_signedin);
    }

    /**
     * A photo set with setAvatar wins over the stored photo URL. While the photo uploads, it is
     * hidden and the second line reads loading.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView photo = (ImageView) view.findViewById(R.id.profile_user_photo);
        TextView name = (TextView) view.findViewById(R.id.login_pref_profile_screename);
        TextView status = (TextView) view.findViewById(R.id.login_pref_profile_stats);

        if (avatar != null) {
            photo.setImageBitmap(avatar);
        } else if (profileDao != null && imageManager != null && !TextUtils.isEmpty(profileDao.getUserPhoto())) {
            imageManager.displayImage(profileDao.getUserPhoto(), photo);
        }
        photo.setVisibility(avatarLoading ? View.INVISIBLE : View.VISIBLE);
        status.setText(avatarLoading ? getContext().getString(R.string.loading) : "");

        if (profileDao != null) {
            name.setText(profileDao.getScreenName());
        }
    }

    public void setProfileDao(ProfileDao profileDao) {
        this.profileDao = profileDao;
        notifyChanged();
    }

    public void setImageManager(ImageManager imageManager) {
        this.imageManager = imageManager;
        notifyChanged();
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
        notifyChanged();
    }

    public void setAvatarLoading(boolean avatarLoading) {
        this.avatarLoading = avatarLoading;
        notifyChanged();
    }
}
