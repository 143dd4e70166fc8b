/*
 * A preference that has no behaviour of its own; its row is the share_settings_disconnect_info
 * layout. The context passed to a constructor is kept so onCreateView can get the layout inflater,
 * which inflates a new view on each call.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.R;

public class ShareDisconnectInfoPreference extends Preference {
    private Context context;

    private static final String TAG = "ShareDisconnectInfoPreference";

    public ShareDisconnectInfoPreference(Context context){
        super(context);
        this.context = context;
    }

    public ShareDisconnectInfoPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
    }

    public ShareDisconnectInfoPreference(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout parameters on the layout's root element are not applied
        // when it is inflated.
        return layoutInflater.inflate(R.layout.share_settings_disconnect_info, null);
    }
}
