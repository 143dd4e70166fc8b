/*
 * A settings-style row that inflates the group_button layout and sets up its icon, label, value,
 * checkbox, info icon, dropdown arrow and separator line from XML attributes. The constructor runs
 * init, which finds the child views first and then applies the attributes. Then setPosition picks
 * the background and setType decides which children are shown. setChecked later recolors the label
 * and value, and it drives the checkbox widget only for the CHECKED type. setInfo stores a title
 * and body string resource, and showInfo displays them in an AlertDialog when the info icon is
 * tapped.
 */
package com.jalsalix.plusgps.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class GroupButton extends RelativeLayout {
	private ImageView iconImage;
	private TextView labelTv;
	private TextView valueTv;
	private CheckBox checkBox;
	private ImageView infoImage;
	private ImageView arrowDownImage;
	private View line;
	// info related variables
	private int infoResId;
	/**
	 * Title string resource for showInfo. Like infoResId, it stays 0 until setInfo is called.
	 */
	private int infoResTitleId;
	// type of button
	public static final int GROUP_BUTTON_TYPE_NORMAL = 0;
	public static final int GROUP_BUTTON_TYPE_CHECKED = 1;
	public static final int GROUP_BUTTON_TYPE_DROPDOWN = 2;

	/**
	 * Decides which children setType shows and whether setChecked also updates the checkbox
	 * widget.
	 */
	private int type = GROUP_BUTTON_TYPE_NORMAL;
	private Spinner spinner;

	// whether the button can be checked, and its checked state
	private boolean checkable = false;
	/**
	 * Kept separately from the checkbox widget, so for types other than CHECKED only this flag and
	 * the text colors change.
	 */
	private boolean checked = false;
	/**
	 * Raw groupbutton_check_value attribute, returned unchanged by getCheckValue. It is null when
	 * the attribute is absent.
	 */
	private String checkValue = null;

	// where this group button is
	public static final int GROUP_BUTTON_POSITION_TOP = 0;
	public static final int GROUP_BUTTON_POSITION_MIDDLE = 1;
	public static final int GROUP_BUTTON_POSITION_BOTTOM = 2;
	/**
	 * SINGLE removes the background entirely and shows the separator line instead of a shaped
	 * background.
	 */
	public static final int GROUP_BUTTON_POSITION_SINGLE = 3; // bottom and top

	public GroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	/**
	 * The value label in this case is defined by a resourceID
	 * 
	 * @param resourceId
	 *            The resourceID of the string that we want as value label
	 */
	public void setValue(int resourceId) {
		valueTv.setText(getContext().getString(resourceId));
	}

	/**
	 * Set the group button custom value label
	 * 
	 * @param value
	 *            that will be on the group button as the value label
	 */
	public void setValue(String value) {
		valueTv.setText(value);
	}

	public void setLabel(String label) {
		labelTv.setText(label);
	}

	public void setDrawable(int resourceId) {
		iconImage.setImageResource(resourceId);
	}

	public void removeInfo() {
		infoImage.setVisibility(View.GONE);
	}

	/**
	 * Shows the info icon and records which strings the dialog will use; nothing is loaded until
	 * the icon is tapped.
	 */
	public void setInfo(int titleResourceId, int bodyResourceId) {
		infoImage.setVisibility(View.VISIBLE);
		infoResId = bodyResourceId;
		infoResTitleId = titleResourceId;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/**
	 * The child lookups must come before the attribute handling, because setChecked, setPosition
	 * and setType all touch those children.
	 */
	protected void init(AttributeSet attrs) {
		// inflate layout
		inflate(getContext(), R.layout.group_button, this);
		labelTv = (TextView)findViewById(R.id.groupButtonLabel);
		iconImage = (ImageView)findViewById(R.id.groupButtonImage);
		arrowDownImage = (ImageView)findViewById(R.id.groupButtonArrowDown);
		infoImage = (ImageView)findViewById(R.id.groupButtonInfo);
		valueTv = (TextView)findViewById(R.id.groupButtonValue);
		checkBox = (CheckBox)findViewById(R.id.groupButtonCheckBox);
		spinner = (Spinner)findViewById(R.id.groupButtonSpinner);
		line = findViewById(R.id.groupButtonLine);

		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GroupButton);

		String label = ta.getString(R.styleable.GroupButton_groupbutton_label);

		Drawable drawable = ta.getDrawable(R.styleable.GroupButton_groupbutton_drawable);
		if (null == drawable) {
			iconImage.setVisibility(View.GONE);
		}

		String value = ta.getString(R.styleable.GroupButton_groupbutton_value);

		checkable = ta.getBoolean(R.styleable.GroupButton_groupbutton_checkable, false);
		// setType runs further down, so its checkbox visibility wins. For example, checkable with
		// the default NORMAL type ends with the checkbox GONE.
		if (checkable) {
			checkBox.setVisibility(View.VISIBLE);
			setChecked(false);
		}

		checkValue = ta.getString(R.styleable.GroupButton_groupbutton_check_value);

		// Position defaults to TOP and type to NORMAL when the attributes are missing.
		setPosition(ta.getInt(R.styleable.GroupButton_groupbutton_position, GROUP_BUTTON_POSITION_TOP));
		setType(ta.getInt(R.styleable.GroupButton_groupbutton_type, GROUP_BUTTON_TYPE_NORMAL));
		if (drawable != null) {
			iconImage.setImageDrawable(drawable);
		}

		labelTv.setText(label);
		valueTv.setText(value);

		// The info icon starts hidden; only setInfo makes it visible.
		removeInfo();
		infoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo();
			}
		});
		ta.recycle();
	}

	public void setType(int buttonType) {
		this.type = buttonType;

		// DROPDOWN hides the label and value and shows the arrow. No other case restores them or
		// hides the arrow again, so leaving DROPDOWN keeps that layout. An unknown value is still
		// stored in type but changes no view.
		switch (type) {
		case GROUP_BUTTON_TYPE_NORMAL:
			checkBox.setVisibility(View.GONE);
			break;
		case GROUP_BUTTON_TYPE_CHECKED:
			checkBox.setVisibility(View.VISIBLE);
			break;
		case GROUP_BUTTON_TYPE_DROPDOWN:
			arrowDownImage.setVisibility(View.VISIBLE);
			this.valueTv.setVisibility(View.GONE);
			this.labelTv.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialog from the ids stored by setInfo; the single OK button only dismisses it.
	 */
	protected void showInfo() {
		new AlertDialog.Builder(getContext()).setTitle(infoResTitleId).setMessage(infoResId)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	public boolean isCheckable() {
		return this.checkable;
	}

	/**
	 * Checked gives a dark gray label with a green value; unchecked turns both light gray.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;

		if (this.checked) {
			labelTv.setTextColor(getResources().getColor(R.color.nike_darkgray));
			valueTv.setTextColor(getResources().getColor(R.color.nike_green));
		} else {
			labelTv.setTextColor(getResources().getColor(R.color.nike_lightgray));
			valueTv.setTextColor(getResources().getColor(R.color.nike_lightgray));
		}

		// only change state of checkbox if the group button has a checkbox
		if (type == GROUP_BUTTON_TYPE_CHECKED) {
			checkBox.setChecked(checked);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public String getCheckValue() {
		return checkValue;
	}

	/**
	 * TOP, MIDDLE and BOTTOM pick matching background drawables. Any other value leaves the
	 * current background as it is.
	 */
	public void setPosition(int groupButtonPosition) {
		switch (groupButtonPosition) {
		case GROUP_BUTTON_POSITION_TOP:
			this.setBackgroundResource(R.drawable.gen_button_top);
			break;
		case GROUP_BUTTON_POSITION_MIDDLE:
			this.setBackgroundResource(R.drawable.gen_button_middle);
			break;
		case GROUP_BUTTON_POSITION_BOTTOM:
			this.setBackgroundResource(R.drawable.gen_button_bottom);
			break;
		case GROUP_BUTTON_POSITION_SINGLE:
			this.setBackgroundDrawable(null);
			line.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
