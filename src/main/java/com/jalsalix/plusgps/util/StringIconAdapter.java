/*
 * Supplies a spinner with label/icon items, each a Pair of drawable resource id and text built
 * once from parallel arrays. The closed view shows the label with its icon, or with the default
 * icon when the id is 0. Drop-down rows put a check mark on the position held in selected and hide
 * the icon when its id is 0. Only setSelection changes selected; nothing in the adapter ties it to
 * the spinner's own selection.
 */
package com.jalsalix.plusgps.util;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class StringIconAdapter extends ArrayAdapter<Pair<Integer, String>>
{
    /**
     * Set in the constructor before initialize, so it is ready when the views are first inflated.
     */
    private LayoutInflater inflater;

    /**
     * Selected item position.
     */
    private int selected;

    /**
     * Icon used by the closed view for items whose icon id is 0; it stays 0 until setDefaultIconId
     * is called.
     */
    private int defaultIconId;

    public StringIconAdapter(Context context, int textViewResourceId, String[] strings, int[] iconDrawables)
    {
        // The adapter starts with an empty list, which initialize then fills through add.
        super(context, textViewResourceId, new ArrayList<Pair<Integer, String>>());

        setInflater(LayoutInflater.from(context));
        initialize(strings, iconDrawables);
    }

    /**
     * Item i pairs iconDrawables[i] with strings[i]. A null icon array gives every item icon 0,
     * meaning no icon in the drop-down and the default icon in the closed view. Mismatched lengths
     * throw before any item is added.
     */
    protected void initialize(String[] strings, int[] iconDrawables)
    {
        if (strings == null)
        {
            throw new InvalidParameterException("labels cannot be null");
        }

        if (iconDrawables != null)
        {
            if (strings.length != iconDrawables.length)
            {
                throw new InvalidParameterException("labels and iconDrawables must have same number of items");
            }

            for (int i = 0; i < strings.length; i++)
            {
                add(new Pair<Integer, String>(iconDrawables[i], strings[i]));
            }
        }
        else
        {
            for (int i = 0; i < strings.length; i++)
            {
                add(new Pair<Integer, String>(0, strings[i]));
            }
        }
    }

    /**
     * Display the text and selected icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Pair<Integer, String> iconLabel = getItem(position);

        View view;
        // A recycled view is reused as is, so every layout used here must contain spinner_label
        // and spinner_icon.
        if (convertView == null)
        {
            view = getInflater().inflate(R.layout.run_setup_spinner, parent, false);
        }
        else
        {
            view = convertView;
        }

        TextView textView = (TextView) view.findViewById(R.id.spinner_label);
        ImageView imageView = (ImageView) view.findViewById(R.id.spinner_icon);

        textView.setText(iconLabel.second);
        imageView.setImageResource(iconLabel.first != 0 ? iconLabel.first : defaultIconId);

        return view;
    }

    /**
     * @return True if item selected position is selected, otherwise false.
     */
    public boolean isSelectedPosition(int position)
    {
        return (position == selected);
    }

    /**
     * Used to show drop down list when clicked.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        Pair<Integer, String> iconLabel = getItem(position);

        View view;
        if (convertView == null)
        {
            // Row layouts must contain spinner_row_label as a CheckedTextView and spinner_row_icon
            // as an ImageView, or the casts below fail.
            view = getInflater().inflate(R.layout.runsetup_spinner_row, null);
        }
        else
        {
            view = convertView;
        }

        CheckedTextView labelTextView = (CheckedTextView) view.findViewById(R.id.spinner_row_label);
        ImageView imageView = (ImageView) view.findViewById(R.id.spinner_row_icon);

        labelTextView.setText(iconLabel.second);
        // The check mark follows this adapter's selected field, not the position the spinner
        // reports.
        labelTextView.setChecked(isSelectedPosition(position));

        imageView.setImageResource(iconLabel.first);
        imageView.setVisibility(iconLabel.first != 0 ? View.VISIBLE : View.GONE);

        return view;
    }

    public int getSelection()
    {
        return selected;
    }

    public void setSelection(int selection)
    {
        // Only stores the position; rows already drawn keep their old check mark until the list
        // binds them again.
        this.selected = selection;
    }

    public int getDefaultIconId()
    {
        return defaultIconId;
    }

    public void setDefaultIconId(int defaultIconId)
    {
        this.defaultIconId = defaultIconId;
    }

    public LayoutInflater getInflater()
    {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater)
    {
        this.inflater = inflater;
    }

}
