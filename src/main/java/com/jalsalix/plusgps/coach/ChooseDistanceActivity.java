/*
 * The first screen of coach setup: it lists every CoachDistance value and opens
 * ChooseDifficultyActivity for the one tapped. The adapter and the click handler both index
 * CoachDistance.values() by list position, so rows and choices stay in enum order. Labels follow
 * the imperial setting, and rows are stretched so they share the list's height.
 */
package com.jalsalix.plusgps.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class ChooseDistanceActivity extends CoachSelectionActivity
{
    /**
     * Created when the field is initialised, but getView needs inflater, which onCreate assigns
     * before the list gets this adapter.
     */
    DistanceListAdapter la = new DistanceListAdapter();
    LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_choose_distance);
        setupActionBar(getString(R.string.coach_choose_a_distance));

        inflater = getLayoutInflater();
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(la);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,
                View view, int position, long id)
            {
                Intent intent =
                    new Intent(ChooseDistanceActivity.this,
                        ChooseDifficultyActivity.class);
                // The position maps to the enum in the same order the adapter uses, so the tapped
                // row and the chosen distance always match.
                CoachDistance distance = CoachDistance.values()[position];
                intent.putExtra(CoachDistance.KEY, distance.name());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_start,
                    R.anim.slide_left_end);

            }
        });
    }

    class DistanceListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return CoachDistance.values().length;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            CoachDistance distance = CoachDistance.values()[position];
            if (view == null)
            {
                view =
                    inflater.inflate(R.layout.coach_distance_listitem, parent,
                        false);
            }
            TextView label = (TextView) view.findViewById(R.id.distance);
            label.setText(getString(distance.getDistanceValue(isImperial())));

            TextView title = (TextView) view.findViewById(R.id.title);
            // A title shows for every distance in imperial units, and only for the half marathon
            // and marathon otherwise; INVISIBLE keeps the space it takes, so all rows stay the
            // same layout.
            if (isImperial()
                || distance == CoachDistance.COACH_DISTANCE_HALF_MARATHON
                || distance == CoachDistance.COACH_DISTANCE_MARATHON)
            {
                title.setText(getString(distance.titleId).toUpperCase());
                title.setVisibility(View.VISIBLE);
            }
            else
            {
                title.setVisibility(View.INVISIBLE);
            }

            TextView desc = (TextView) view.findViewById(R.id.description);
            desc.setText(getString(distance.descriptionId).toUpperCase());

            // Splits the list's measured height evenly, so with four distances in an 800-pixel
            // list each row is at least 200 pixels tall.
            view.setMinimumHeight(parent.getMeasuredHeight() / getCount());
            return view;
        }
    }
}
