/*
 * Hosts the run-tagging pager and routes the user's choices into the current run. Once the layout
 * is inflated, init builds the feel, terrain, shoe-question and final-notes pages and wires their
 * callbacks. Each callback writes a tag or the notes into the run, tells an outside listener, and
 * usually turns the pager after a one-second delay. setRun then loads a run into the pages and may
 * rebuild the adapter to add or drop the shoe page. Callbacks read run, so setRun must come before
 * the user can tag anything.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Tags.HowItFelt;
import com.jalsalix.plusgps.model.Tags.Terrain;
import com.jalsalix.temp.Log;

import java.util.ArrayList;

/**
 * Pager of the run tagging pages shown in the run summary: how the run felt, the terrain,
 * an optional shoe question and the final notes page.
 */
public class SummaryHowNotes extends LinearLayout {
    
    static final String TAG = SummaryHowNotes.class.getSimpleName();

    /**
     * Set only by setRun; the page callbacks and the adapter constructor read it.
     */
    com.jalsalix.plusgps.model.run.Run run;

    ViewPager viewPager;
    
    HowNotesPagerAdapter viewPagerAdapter;
    
    SummaryHowNotesFinalPage finalPageNotes;
    
    /**
     * Cleared once the shoe question is answered, so later setRun calls no longer ask for the shoe
     * page.
     */
    boolean showShoePage;
    
    private SummaryHowNotesShoe tagShoePage;
    
    private SummaryHowNotesFeel feelNotes;
    
    private SummaryHowNotesTerrain terrainNotes;

    private com.jalsalix.plusgps.model.Tags.HowItFelt howFeltSelected;
    
    private com.jalsalix.plusgps.model.Tags.Terrain terrainSelected;
    
    private OnChangeTagsListener onChangeTagsListener = null;

    private boolean isAfterRun;

    /**
     * The shoe page is asked for when totalRuns is a positive multiple of this: 15, 30 or 45
     * qualify, 31 does not.
     */
    private int SHOE_RUN_DIALOG_THRESHOLD = 15;

    public SummaryHowNotes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layout editors render in edit mode, where the sub-pages and pager wiring are skipped.
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.how_viewpager);

        feelNotes = new SummaryHowNotesFeel(getContext());
        terrainNotes = new SummaryHowNotesTerrain(getContext());
        tagShoePage = new SummaryHowNotesShoe(getContext());
        showShoePage = true;
        
        finalPageNotes = new SummaryHowNotesFinalPage(getContext());
        
        // run is still null here, so the adapter holds three pages: feel at 0, terrain at 1, final
        // at 2.
        viewPagerAdapter = new HowNotesPagerAdapter(false);
        viewPager.setAdapter(viewPagerAdapter);
        
        feelNotes.setOnChangeTagsListener(new SummaryHowNotesPage.OnChangeTagListener() {
            
            @Override
            public void onChangeEmotion(HowItFelt howITFelt) {
                
                finalPageNotes.setHowFeltButton(howITFelt);
                run.setHowItFelt(howITFelt.name());
                
                notifyOnChange();
                // After an emotion is chosen, move to the last page. An outdoor run whose terrain
                // is still AMPED, the untagged value, goes to the terrain page at 1 instead.
                int pageToChange = viewPagerAdapter.getCount() - 1;
                
                if (!run.isIndoor() && run.getTerrainTag() == Terrain.AMPED) { 
                    pageToChange = 1;
                }
                
                changeViewPager(pageToChange);
                
            }
            
            @Override
            public void onChangeTerrain(Terrain terrain) {

            }
        });
        
        terrainNotes.setOnChangeTagsListener(new SummaryHowNotesPage.OnChangeTagListener() {
            
            @Override
            public void onChangeEmotion(HowItFelt howITFelt) {
                
            }
            
            @Override
            public void onChangeTerrain(Terrain terrain) {
                Log.w(TAG, "CHANGING TERRAIN ------------- " );
                finalPageNotes.setTerrainButton(terrain);
                run.setTerrain(terrain.name());
                
                notifyOnChange();
                // A terrain change made while the feel page is showing does not move the pager.
                if (viewPager.getCurrentItem() != 0) {
                    changeViewPager(viewPagerAdapter.getCount() - 1);
                }
            }
        });
        
        tagShoePage.setShoeQuestionListener(new SummaryHowNotesShoe.OnShoeQuestionListener() {
            
            @Override
            public void onPositiveAnswer() {
                showShoePage = false;
                // A new adapter without the shoe page replaces the current one, so the last page
                // becomes the final notes page at index 2.
                viewPagerAdapter = new HowNotesPagerAdapter(false);
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);                
            }
            
            @Override
            public void onNegativeAnswer() {
                showShoePage = false;
                
                // A negative answer also opens the context menu for the final page's shoe button
                // before the shoe page is dropped.
                finalPageNotes.showContextMenuForChild(finalPageNotes.getShoeButton());
                viewPagerAdapter = new HowNotesPagerAdapter(false);
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
            }
        });
        
        finalPageNotes.setOnTagButtonsListener(new SummaryHowNotesFinalPage.OnTagButtonsClickListener() {
            
            @Override
            public void onTerrainClick() {
                // These indices rely on the adapter's fixed order: feel at 0, terrain at 1.
                changeViewPager(1);
            }
            
            @Override
            public void onEmotionClick() {
                changeViewPager(0);
            }

            @Override
            public void setNotes(String notes) {
                Log.w(TAG, "NOTE / / / / / / / / / / / / // / / / " + notes);
                run.setNotes(notes);
                notifyOnChange();
            }
            
        });
        
        // When not right after a run, start on the final page.
        if (!isAfterRun) {
            // isAfterRun is assigned only in setRun, so if init runs first it is still false and
            // this branch is taken.
            Log.w(TAG, "GETTING INTO HERE");
            viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
        } else {
            viewPager.setCurrentItem(0);
        }
        Log.w(TAG, "FINISHED CREATING VIEW PAGER");
    }

    /**
     * Posts the page change to the main thread with a 1000 ms delay. Each call posts its own
     * runnable, so quick successive changes run in order and the last one decides the page.
     */
    final void changeViewPager(final int page) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Log.w(TAG, "CHANGE VIEW PAGER " + page);
                viewPager.setCurrentItem(page);
            }
        }, 1000);
    }
    
    public void refreshRunSpecs(com.jalsalix.plusgps.model.run.Run run) {
        // Terrain choices depend on daylight and on whether this is an indoor run without GPS
        // data.
        boolean isIndoorNoGPS = run.isIndoor() && !run.hasGpsData();
        terrainNotes.setRunSpecs(run.isDaylight(), isIndoorNoGPS);
    }

    public void setRun(com.jalsalix.plusgps.model.run.Run run, int totalRuns, boolean isAfterRun) {
        this.run = run;

        this.finalPageNotes.setIsDayLight(run.isDaylight());
        Log.d(TAG, "TAGS - " + run.getHowItFeltTag() + " | " + run.getWeatherTag() + " | " + run.getTerrainTag());
        
        // Older feel tags are folded into the five that the feel page offers; for example HAPPY
        // becomes GREAT and SICK becomes INJURED. This must happen before howFeltSelected is read,
        // because the feel page finds a tag by its position in those five options.
        if (run.getHowItFeltTag() == HowItFelt.SUPERHERO || run.getHowItFeltTag() == HowItFelt.AWESOME) {
            run.setHowItFelt(HowItFelt.UNSTOPPABLE.name());
        }
                
        if (run.getHowItFeltTag() == HowItFelt.HAPPY || run.getHowItFeltTag() == HowItFelt.GOOD) {
            run.setHowItFelt(HowItFelt.GREAT.name());
        }
        
        if (run.getHowItFeltTag() == HowItFelt.OK ) {
            run.setHowItFelt(HowItFelt.SO_SO.name());
        }
        
        if (run.getHowItFeltTag() == HowItFelt.OFF || run.getHowItFeltTag() == HowItFelt.EXHAUSTED || 
            run.getHowItFeltTag() == HowItFelt.SAD || run.getHowItFeltTag() == HowItFelt.SLUGGISH) {
            run.setHowItFelt(HowItFelt.TIRED.name());
        }
        
        if (run.getHowItFeltTag() == HowItFelt.ANGRY || run.getHowItFeltTag() == HowItFelt.CRANKY || 
            run.getHowItFeltTag() == HowItFelt.SICK) {
            run.setHowItFelt(HowItFelt.INJURED.name());
        }
        
        howFeltSelected = run.getHowItFeltTag();
        terrainSelected = run.getTerrainTag();

        this.isAfterRun = isAfterRun;
        
        // Example: 45 runs, right after a run, question not yet answered: 45 % 15 == 0, so the
        // shoe page is requested.
        boolean shouldShowShoePage = (totalRuns > 0 && totalRuns % SHOE_RUN_DIALOG_THRESHOLD == 0 && isAfterRun && showShoePage); 
        
        // This parses as (count == 4) != shouldShowShoePage, so the adapter is rebuilt only when
        // the page count disagrees with the request. Index 2 is then the shoe page if it was
        // added, or otherwise the final page. The shoe page is added only when the run has a shoe,
        // so the count can stay at 3 and the rebuild repeats on the next call.
        if (viewPagerAdapter.getCount() == 4 != shouldShowShoePage) {
            viewPagerAdapter = new HowNotesPagerAdapter(shouldShowShoePage);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(2);
        }
        
        if (run.getShoe() != null) {
            finalPageNotes.setShoe(run.getShoe());
        }
        
        if (run.getNotes() != null && run.getNotes().trim().length() > 0) {
            finalPageNotes.setNote(run.getNotes());
        }
        
        // If both terrain and emotion are already tagged, go directly to the final notes page.
        if (run.getTerrain() != null && !run.getTerrainTag().equals(Terrain.AMPED)
          && run.getHowItFelt() != null && !run.getHowItFeltTag().equals(HowItFelt.AMPED)) {
            finalPageNotes.setTerrainButton(terrainSelected);
            finalPageNotes.setHowFeltButton(howFeltSelected);
            // AMPED counts as untagged. When both tags are set, this overrides any page chosen
            // above.
            viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
        }
        
        finalPageNotes.setWeather(run.getWeatherTag(), run.getTemperature());
        
        // The page selections are restored last, after the pager position has been settled.
        feelNotes.setTagSelected(howFeltSelected);
        terrainNotes.setTagSelected(terrainSelected);
        
    }

    public void updateShoeButton(Shoe shoe) {
        // finalPageNotes exists only after init, so a call made before inflation finishes does
        // nothing.
        if (finalPageNotes != null) {
            Log.w(TAG, "RUN HAS SHOE " + run.getShoe());
            Log.w(TAG, "TAG GET HOW IT FELT  " + run.getHowItFelt());
            finalPageNotes.setShoe(shoe);
        }
    }
    
    public void setOnChangeTagsListener(OnChangeTagsListener onChangeTagsListener) {
        this.onChangeTagsListener = onChangeTagsListener;
    }

    /**
     * The outside listener is optional, and null means nobody is told.
     */
    final void notifyOnChange() {
        if (onChangeTagsListener != null) {
            onChangeTagsListener.onChange();
        }
    }

    public interface OnChangeTagsListener {
        public void onChange();
    }
    
    /**
     * Builds its page list once, in the order feel, terrain, optional shoe, final. The same page
     * views are reused each time an adapter is rebuilt. Each construction replaces the pager's
     * page-change listener.
     */
    class HowNotesPagerAdapter extends PagerAdapter {

        private ArrayList<LinearLayout> contents;

        HowNotesPagerAdapter(boolean showShoePage) {

            contents = new ArrayList<LinearLayout>();
            contents.add(feelNotes);
            contents.add(terrainNotes);
            
            if (run != null) {
                Shoe shoe = run.getShoe();
                // The shoe page is added only when it is requested and the run has a shoe whose
                // name can fill the question.
                if (showShoePage && shoe != null) {
                    tagShoePage.setShoeName(shoe.getName());
                    contents.add(tagShoePage);
                }
            }
            
            contents.add(finalPageNotes);
            
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int page) {
                    Log.w(TAG, "PAGE SELECTED " + page);                    
                }
            });
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself serves as the item key returned to the pager.
            LinearLayout page = contents.get(position);
            ((ViewPager) container).addView(page, 0);

            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // Because instantiateItem returns the view as its key, an identity comparison is
            // enough.
            return container == (LinearLayout) object;
        }

        @Override
        public void finishUpdate(View arg) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public void startUpdate(View arg) {

        }

    }
    
}
