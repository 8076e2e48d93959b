/*
 * Adapter over the status models that uses the platform's stock spinner layouts for both the
 * closed spinner and its drop-down. It then overwrites each row's text with the status name and
 * applies the bold typeface loaded once in the constructor.
 */
package com.android.norronor.mytask;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the status spinner: each status name in the app's font.
 */
public class SpinnerItemAdapter extends ArrayAdapter<SpinnerModel> {
	private Typeface typeface;

	public SpinnerItemAdapter(Context context, ArrayList<SpinnerModel> models) {
		super(context, android.R.layout.simple_spinner_item, models);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setStatusName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setStatusName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The cast works because both stock layouts have a TextView as their root. The text set here
	 * replaces the item's toString text written by the superclass.
	 */
	private View setStatusName(View view, int position) {
		TextView textView = (TextView) view;
		textView.setText(getItem(position).getStatusName());
		textView.setTypeface(typeface);
		return view;
	}
}
