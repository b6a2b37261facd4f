package com.selvivex.kroneimmo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvivex.kroneimmo.model.Immos;

/**
 * One row of the listing results: bind fills the title, place, price, size and thumbnail from a
 * listing and styles the row by its special row style. The Checkable methods only change the
 * background colour when the row is checked or unchecked; isChecked reports false and toggle does
 * nothing.
 */
@EViewGroup(R.layout.immolistitem)
public class ResultItem extends RelativeLayout implements Checkable {

	public ResultItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResultItem(Context context) {
		super(context);
	}

	/**
	 * The inner view with this id, which gets the highlight colour, unlike the row itself, which
	 * setChecked colours.
	 */
	@ViewById(R.id.immolistitem)
	View background;
	
	@ViewById
	ImageView image;
	@ViewById
	TextView title;
	@ViewById
	TextView place;
	@ViewById
	TextView price;
	@ViewById
	TextView size;

	public void bind(ImageLoader il, Immos immo) {
		title.setText(immo.getTitle());
		place.setText(immo.getFormattedPlace());
		price.setText(immo.getFormattedPrice());
		size.setText(immo.getFormattedSize());
		il.displayImage(immo.getThumbnailURL(), image);

		String rowStyle = immo.getSpecialrowstyle();
		// The style "topDisplay" only colours the background, "highlight" only makes the title
		// bold and "highlightBold" does both.
		if ("topDisplay".equals(rowStyle) || "highlightBold".equals(rowStyle)) {
			background.setBackgroundResource(R.color.topDisplay);
		} else {
			// Both style branches set a value, so a view bound again to another listing does not
			// keep the previous listing's style.
			background.setBackgroundDrawable(null);
		}
		if ("highlightBold".equals(rowStyle) || "highlight".equals(rowStyle)) {
			title.setTypeface(null, Typeface.BOLD);
		} else {
			title.setTypeface(null, Typeface.NORMAL);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Checked and unchecked rows get two different fixed background colours on the row itself.
		if (checked) {
			setBackgroundColor(0xFFDDDDDD);
		} else {
			setBackgroundColor(0xFFFFFFFF);
		}

	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void toggle() {
	}

}
