/*
 * Builds rows for a side menu list, each showing a SliderMenu's name in the given font and its
 * drawable. getView inflates the row layout only when no recycled view is offered. It caches the
 * two child views in a holder stored as the row's tag, so recycled rows skip the lookups.
 */
package com.android.norronor.sidenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.R;

import java.util.ArrayList;

public class SliderMenuAdapter extends ArrayAdapter<SliderMenu> {
	Context context;
	int layoutResourceId;
	ArrayList<SliderMenu> data = new ArrayList<SliderMenu>();
	/**
	 * Static and shared by all instances, so each new adapter replaces it with an inflater from
	 * its own context.
	 */
	private static LayoutInflater inflater = null;
	private Typeface typeface;
	public SliderMenuAdapter(Context context, int layoutResourceId,
			ArrayList<SliderMenu> data,Typeface typeface) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.typeface = typeface;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RegardingTypeHolder holder = null;

		if (row == null) {
			row = inflater.inflate(R.layout.slideview_row, null);

			holder = new RegardingTypeHolder();
			holder.textName = (TextView) row.findViewById(R.id.tVMenuName);
			// The font is set only when a row is first inflated, because recycled rows keep it.
			holder.textName.setTypeface(typeface);

			holder.img = (ImageView) row.findViewById(R.id.iVSliderMenu);

			row.setTag(holder);
		} else {
			holder = (RegardingTypeHolder) row.getTag();
		}

		// data is the same list handed to the superclass, so positions line up with getCount.
		SliderMenu sliderMenu = data.get(position);
		holder.textName.setText(sliderMenu.getName());
		holder.img.setImageDrawable(sliderMenu.getImg());

		return row;

	}

	static class RegardingTypeHolder {
		TextView textName;
		ImageView img;
	}

}
