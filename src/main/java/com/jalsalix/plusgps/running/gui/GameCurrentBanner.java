package com.jalsalix.plusgps.running.gui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.NumericAutoAdjustTextView;

/**
 * Banner with an image, a title and a subtitle area that shows either a logo or HTML text, never
 * both.
 */
public class GameCurrentBanner extends RelativeLayout {
    
    public static final int BANNER_ASSET_ID_RED = R.drawable.game_current_banner_red;
    public static final int BANNER_ASSET_ID_GRAY = R.drawable.game_current_banner_gray;
    public static final int TITLE_COLOR_DARK_GRAY = R.color.nike_darkgray;
    public static final int TITLE_COLOR_LIGHT_GRAY = R.color.nike_lightgray;
    
    private ImageView bannerImageView;
    
    private ImageView subtitleLogo;
    
    private NumericAutoAdjustTextView titleTextView;
    private NumericAutoAdjustTextView subtitleTextView;
    
    /**
     * Extra space width applied to the subtitle text view.
     */
    private static final int ADJUSTMENT_X = -2;
    
    /**
     * Creates a new banner.
     * 
     * @param context Context
     * @param attrs Attributes
     */
    public GameCurrentBanner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.game_current_banner, this);
        
        bannerImageView = (ImageView)findViewById(R.id.banner_image);
        subtitleLogo = (ImageView)findViewById(R.id.banner_logo);
        titleTextView = (NumericAutoAdjustTextView)findViewById(R.id.banner_title);
        subtitleTextView = (NumericAutoAdjustTextView)findViewById(R.id.banner_subtitle);
        
        subtitleTextView.setExtraSpaceWidth(ADJUSTMENT_X);
    }
    
    /**
     * bannerRes is a drawable id and titleColorRes is a color resource id, not a color value. Use
     * the constants above. subtitleText is ignored when showLogo is true.
     */
    public void update(final int bannerRes, final String title, final int titleColorRes, final boolean showLogo,
            final String subtitleText) {
        setBanner(bannerRes);
        setTitle(title, titleColorRes);
        setSubtitle(showLogo, subtitleText);
    }
    
    /**
     * Sets the banner image.
     * 
     * @param resourceId Drawable resource id for the banner.
     */
    private void setBanner(final int resourceId) {
        bannerImageView.setImageResource(resourceId);
    }
    
    /**
     * Sets the title.
     * 
     * @param title String for the title.
     * @param colorResourceId Color of the title text.
     */
    private void setTitle(final String title, final int colorResourceId) {
        titleTextView.setText(title);
        // The id is resolved through resources, so passing a raw color int here would be looked up
        // as a resource id.
        titleTextView.setTextColor(getResources().getColor(colorResourceId));
    }
    
    /**
     * Sets the subtitle.
     * 
     * @param showLogo True to show the logo in subtitle area, false to show text.
     * @param subtitleText String for the subtitle.
     */
    private void setSubtitle(final boolean showLogo, final String subtitleText) {
        // Both start hidden so that exactly one of them ends up visible.
        subtitleLogo.setVisibility(View.GONE);
        subtitleTextView.setVisibility(View.GONE);
        
        if (showLogo) {
            subtitleLogo.setVisibility(View.VISIBLE);
        } else {
            // The subtitle is parsed as HTML, so markup such as <b> is rendered and not shown as
            // text.
            subtitleTextView.setText(Html.fromHtml(subtitleText));
            subtitleTextView.setVisibility(View.VISIBLE);
        }
    }
}
