/*
 * Share button that shows two social-network icons, a chat-share icon and a text label. Each
 * social slot has a "complete" icon that replaces the plain one once the run has been shared.
 * Views are bound in onFinishInflate. The language flag picks between two icon sets, so
 * setIsChinese must come before the social config calls that load the icons. configText reads the
 * auto-shared and read-only flags that those config calls store, so it must run after them.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.share.WeChatShareHelper;
import com.jalsalix.temp.Log;

public class SummaryShareButton extends RelativeLayout {
    private static final String TAG = SummaryShareButton.class.getSimpleName();

    private ImageView social1Symbol;
    private ImageView social2Symbol;
    private ImageView weChatSymbol;
    private ImageView social1CompleteSymbol;
    private ImageView social2CompleteSymbol;
    private ImageView weChatCompleteSymbol;
    private TextView buttonLabel;
    private boolean isChinese;
    
    /**
     * The auto-shared and read-only flags are stored only when a slot is configured as visible. A
     * hidden slot keeps its earlier values, and configText still reads them.
     */
    private boolean social1AutoShared;
    private boolean social2AutoShared;
    /**
     * Comes from the complete argument; true means the run has already been shared on this slot.
     */
    private boolean social1ReadOnly;
    private boolean social2ReadOnly;

    public SummaryShareButton(Context context) {
        super(context);
    }

    public SummaryShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        social1Symbol = (ImageView) findViewById(R.id.summary_share_facebook);
        social2Symbol = (ImageView) findViewById(R.id.summary_share_twitter);
        weChatSymbol = (ImageView) findViewById(R.id.summary_share_wechat);
        social1CompleteSymbol = (ImageView) findViewById(R.id.summary_share_facebook_complete);
        social2CompleteSymbol = (ImageView) findViewById(R.id.summary_share_twitter_complete);
        weChatCompleteSymbol = (ImageView) findViewById(R.id.summary_share_wechat_complete);
        buttonLabel = (TextView) findViewById(R.id.summary_share_button_textview);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screens up to high density use a smaller font size.
        boolean isHiDPI = metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH;
        // For example, DENSITY_HIGH is 240 dpi, so a 240 dpi screen gets 13sp while a 320 dpi
        // screen keeps the size set in the layout.
        if (isHiDPI) {
            buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        }
    }

    public void setSocial1Config(boolean social1AutoShared, boolean social1Complete, boolean social1Visible) {
        
        Log.w(TAG, "SOCIAL 1 CONFIG " + social1AutoShared + " / " + social1Complete);
        // A hidden slot hides both of its icons and returns without storing any flags.
        if (!social1Visible) {
            social1Symbol.setVisibility(View.GONE);
            social1CompleteSymbol.setVisibility(View.GONE);
        } else {
            this.social1AutoShared = social1AutoShared;
            this.social1ReadOnly = social1Complete;
            // The icon is picked after the flags are stored because getSocial1Image reads
            // social1AutoShared and isChinese.
            social1Symbol.setImageResource(getSocial1Image());
            // When the slot is complete, only the complete icon shows. Otherwise only the complete
            // icon is hidden, and the plain icon keeps whatever visibility it already had.
            if (social1ReadOnly) {
                social1CompleteSymbol.setVisibility(View.VISIBLE);
                social1Symbol.setVisibility(View.GONE);
            } else {
                social1CompleteSymbol.setVisibility(View.GONE);
            }
        }
    }

    public void setSocial2Config(boolean social2AutoShared, boolean social2Complete, boolean social2Visible) {
        if (!social2Visible) {
            social2Symbol.setVisibility(View.GONE);
            social2CompleteSymbol.setVisibility(View.GONE);
        } else {
            this.social2AutoShared = social2AutoShared;
            this.social2ReadOnly = social2Complete;
            // Mirrors setSocial1Config for the second slot, and likewise never makes the plain
            // icon visible again.
            social2Symbol.setImageResource(getSocial2Image());
            if (social2Complete) {
                social2CompleteSymbol.setVisibility(View.VISIBLE);
                social2Symbol.setVisibility(View.GONE);
            } else {
                social2CompleteSymbol.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the on or off drawable from social1AutoShared, using the alternate icon set when
     * isChinese is true.
     */
    public int getSocial1Image() {
        /*
         * A - Facebook on or China QQ on B - Facebook off or China QQ off C -
         * China sina on D - China sina off E - twitter on F - twitter off
         */
        if (social1AutoShared) {
            return isChinese ? R.drawable.summary_sharebutton_qq_on : R.drawable.summary_sharebutton_facebook_on;

        } else {
            return isChinese ? R.drawable.summary_sharebutton_qq_off : R.drawable.summary_sharebutton_facebook_off;
        }
    }

    public int getSocial2Image() {
        /*
         * A - Facebook on or China QQ on B - Facebook off or China QQ off C -
         * China sina on D - China sina off E - twitter on F - twitter off
         */
        if (social2AutoShared) {
            return isChinese ? R.drawable.summary_sharebutton_weibo_on : R.drawable.summary_sharebutton_twitter_on;
        } else {
            return isChinese ? R.drawable.summary_sharebutton_weibo_off : R.drawable.summary_sharebutton_twitter_off;
        }

    }

    public void configText() {

        // Auto-sharing on either slot takes priority. For example, slot one auto-shared with both
        // slots complete still shows the sharing text; the shared text needs both slots read-only
        // and neither auto-shared.
        if (social2AutoShared || social1AutoShared) {
            buttonLabel.setText(R.string.summary_sharing);
        } else if (social1ReadOnly && social2ReadOnly) {
            buttonLabel.setText(R.string.summary_shared);
        } else {
            buttonLabel.setText(R.string.summary_share);
        }
    }
    
    public void setIsChinese(boolean isChinese) {
        this.isChinese = isChinese;
    }
    
    public void setIsWeChatShared(boolean isWeChatShareSelected) {
        // Nothing changes unless WeChatShareHelper.showWeChat() returns true. When it does,
        // exactly one of the two chat icons is visible, and it is the complete one when sharing
        // was selected.
        if(WeChatShareHelper.showWeChat()) {
            if(isWeChatShareSelected) {
                weChatSymbol.setVisibility(View.GONE);
                weChatCompleteSymbol.setVisibility(View.VISIBLE);
            } else {
                weChatSymbol.setVisibility(View.VISIBLE);
                weChatCompleteSymbol.setVisibility(View.GONE);
            }
        }
    }
}
