/*
 * A dialog without a title bar that records whether to show the level. Each button saves its
 * choice through ProfileDao, reports RESULT_SHOW or RESULT_DONT_SHOW to the listener and then
 * closes the dialog. setResultListener must be called before a button is tapped, because the click
 * handlers call the listener without a null check.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.util.Constants;

public class RunInColorPopUpDialog extends Dialog {
    public static final int RESULT_DONT_SHOW = 0;
    public static final int RESULT_SHOW = 1;

    RunInColorDialogResultListener resultListener;
    ProfileDao profileDao;
    public interface RunInColorDialogResultListener{
        void onResult(int result);
    }

    public RunInColorPopUpDialog(Context context) {
        super(context, R.style.RunInColorDialogStyle);
        profileDao = ProfileDao.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Window features have to be requested before content is added, so this call comes
            // before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.run_in_color_dialog);

        // Saves the choice first, then notifies the listener, then dismisses.
        findViewById(R.id.run_in_color_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDao.setShowLevelState(Constants.SHOW_LEVEL_STATE_SHOW);
                resultListener.onResult(RESULT_SHOW);
                dismiss();
            }
        });
        findViewById(R.id.run_in_color_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDao.setShowLevelState(Constants.SHOW_LEVEL_STATE_NO_SHOW);
                resultListener.onResult(RESULT_DONT_SHOW);
                dismiss();
            }
        });

    }

    public void setResultListener(RunInColorDialogResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
