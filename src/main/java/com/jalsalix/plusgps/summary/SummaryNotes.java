/*
 * Compound layout for a run's notes screen. It passes run data, shoe updates and the tags listener
 * to a child SummaryHowNotes and drives a child SummaryShareButton. Both children are looked up
 * when inflation finishes, so setRun, configShareButton and the other forwarding calls only work
 * after onFinishInflate. Taps on the share button go to a listener that the host registers.
 * configShareButton pushes the language, social and WeChat flags into the button and then rebuilds
 * its label. The view can also build a list of ShareOption values from an XML resource and check
 * each one against SocialProvider for a connection.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.SocialNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class SummaryNotes extends LinearLayout {

    private SummaryShareButton shareButton;
    private SummaryHowNotes summaryHowNotes;
    private SocialProvider socialProvider;
    /**
     * Stays null until setOnChangeShareOptionsListener is called; the share button's click handler
     * calls it without a check, so it must be set before the button can be tapped.
     */
    OnChangeShareOptionsListener onChangeShareOptionsListener = null;

    public SummaryNotes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init runs here and not in the constructor because findViewById finds the child views
        // only once inflation is complete.
        init();
    }

    private void init() {
        shareButton = (SummaryShareButton) findViewById(R.id.summary_notes_share_button);
        summaryHowNotes = (SummaryHowNotes) findViewById(R.id.summary_notes_hownotes);
        socialProvider = SocialProvider.getInstance(getContext());
        
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeShareOptionsListener.onShareButtonClick();
            }
        });
    }

    /**
     * Configure the run shown in the notes view
     */
    public void setRun(Run run, int totalRuns, boolean isAfterRun) {
        summaryHowNotes.setRun(run, totalRuns, isAfterRun);
    }

    /**
     * reload the run specs
     * 
     * @param run
     */
    public void refreshRunSpecs(Run run) {

        summaryHowNotes.refreshRunSpecs(run);
    }

    public void configShareButton(boolean s1Complete, boolean s1AutoShared, boolean s1Visible, boolean s2Complete,
            boolean s2AutoShared, boolean s2Visible, boolean chineseUser, boolean wechatClicked) {
        // The language flag must be set before the social configs, because they pick their images
        // from it. configText goes last, since it reads the flags those configs set.
        shareButton.setIsChinese(chineseUser);
        shareButton.setSocial1Config(s1AutoShared, s1Complete, s1Visible);
        shareButton.setSocial2Config(s2AutoShared, s2Complete, s2Visible);
        shareButton.setIsWeChatShared(wechatClicked);
        shareButton.configText();
    }

    public void updateShoeButton(Shoe shoe) {
        summaryHowNotes.updateShoeButton(shoe);
    }
    
    /**
     * Builds the list of share options from the share_options XML resource.
     * 
     * @return
     */
    private ArrayList<ShareOption> prepareShareOptionsFromXml() {
        ArrayList<ShareOption> shareOptions = new ArrayList<ShareOption>();
        
        // eventType starts at -1, which matches no parser event, so the first pass skips the item
        // check and only advances to the first event.
        XmlResourceParser parser = getResources().getXml(R.xml.share_options);
        int eventType = -1;
        try {
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            // Each item start tag becomes one option. name and id are copied from attributes, and
            // icon is resolved by drawable name within this package, which gives 0 when no
            // drawable has that name.
            if (eventType == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
                ShareOption option = new ShareOption();
                option.name = parser.getAttributeValue(null, "name");
                option.icon = getResources().getIdentifier(parser.getAttributeValue(null, "icon"), "drawable", getContext().getPackageName());
                option.id = parser.getAttributeValue(null, "id");
                // The id is upper-cased with the English locale so the result does not depend on
                // the device language, and it must name a SocialNetwork constant, because valueOf
                // throws IllegalArgumentException otherwise.
                option.connected = socialProvider.isConnectedTo(SocialNetwork.valueOf(option.id.toUpperCase(Locale.ENGLISH)));
                shareOptions.add(option);
            }
            // A parse or read error is printed and then treated as the end of the document, so the
            // options collected so far are still returned.
            try {
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlResourceParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlResourceParser.END_DOCUMENT;
            }
        }
        } finally {
            // The parser is closed on every path, including when an option lookup throws.
            parser.close();
        }
        
        return shareOptions;
    }

    /**
     * Data holder for one share option; posted and selected stay false in options built by the XML
     * parser above.
     */
    public class ShareOption {
        String name;
        int icon;
        String id;
        boolean connected;
        boolean posted;
        boolean selected;
    }

    public interface OnChangeShareOptionsListener {
        public void onShareButtonClick();
    }

    public void setOnChangeShareOptionsListener(OnChangeShareOptionsListener listener) {
        onChangeShareOptionsListener = listener;
    }
    
    /**
     * The listener is kept by the SummaryHowNotes child, so this call also needs the view to be
     * inflated first.
     */
    public void setOnChangeTagsListener(SummaryHowNotes.OnChangeTagsListener listener) {
        summaryHowNotes.setOnChangeTagsListener(listener);
    }
}
