/*
 * Adapts a mixed list of areas to rows that each show one name in bold Roboto. getView picks the
 * name by the item's runtime type, so one adapter serves locality, state and city lists.
 */
package com.android.norronor.segnala;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norronor.CityModel;
import com.norronor.R;
import com.norronor.StateModel;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {
	private ArrayList listData;
	private LayoutInflater layoutInflater;
	private Context context;
	private Typeface typeface;

	/**
	 * The font is loaded from assets once here and shared by all rows.
	 */
	public AreaListAdapter(Context context, ArrayList listData) {
		this.context = context;
		this.listData = listData;

		layoutInflater = LayoutInflater.from(this.context);
		typeface = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/Roboto-Bold.ttf");
	}

	@Override
	public int getCount() {
		if (listData.size() == 0)
			return 0;
		else
			return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is not reused. An item of any other
	 * type keeps whatever text the layout gives the row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.area_list_item_layout,
				null);
		ViewHolder holder = new ViewHolder();
		holder.areaTitle = (TextView) convertView.findViewById(R.id.singleItem);
		convertView.setTag(holder);

		if (listData.get(position) instanceof LocalityItem)
			holder.areaTitle.setText(((LocalityItem) listData.get(position))
					.getAreaName());
		else if (listData.get(position) instanceof StateModel) {
			holder.areaTitle.setText(((StateModel) listData.get(position))
					.getStateName());
		} else if (listData.get(position) instanceof CityModel) {
			holder.areaTitle.setText(((CityModel) listData.get(position))
					.getCityName());
		}

		holder.areaTitle.setTypeface(typeface);
		return convertView;
	}

	static class ViewHolder {
		TextView areaTitle;
	}
}
