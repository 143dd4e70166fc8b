/*
 * One tour slide: it inflates its layout into itself and fills the image, title and description
 * from the resource ids passed in, which TourStandalone derives from each page name.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.ResizableImageView;

public class TourPage extends RelativeLayout {
	private ResizableImageView imageView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	
	public TourPage(Context context, int imageRId, int titleRId,
			int descriptionRId, int position, int total, boolean first) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tour_page_layout, this);
		titleTextView = (TextView) findViewById(R.id.tour_page_title);
		descriptionTextView = (TextView) findViewById(R.id.tour_page_description);
		imageView = (ResizableImageView) findViewById(R.id.tour_page_image);
		imageView.setImageResource(imageRId);
		titleTextView.setText(titleRId);
		descriptionTextView.setText(descriptionRId);
	}
}
