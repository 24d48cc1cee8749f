/*
 * Renders FilterItem rows as a name plus a check icon, marking the row whose tag equals the one
 * passed to setSelectedTag. Each getView call inflates a fresh row layout, and row ids and
 * enablement are read from the item itself rather than from the position.
 */
package com.syleria.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syleria.phone.R;

public class FilterAdapter extends BaseModelAdapter<FilterItem> {

	public FilterAdapter(Context context) {
		super(context);
	}

	/**
	 * 当前选中
	 */
	private String selectedTag = "";
	/**
	 * 选中后icon Id
	 */
	private int checkedIconResId = 0;
	/**
	 * 未选中后icon Id
	 */
	private int uncheckedIconResId = 0;

	public void setSelectedTag(String selectedTag) {
		this.selectedTag = selectedTag;
	}

	@Override
	public long getItemId(int position) {
		FilterItem item = getItem(position);
		// getItem gives null outside the list, so such positions report -1 instead of an item id.
		return item == null ? -1 : item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getInflater().inflate(R.layout.single_filter_item_template,
				null);
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) v.findViewById(R.id.tv_name);
		holder.checkIcon = (ImageView) v.findViewById(R.id.img_check);
		holder.root = v.findViewById(R.id.root);

		FilterItem item = getItem(position);

		// Selection is an exact string match on tag. An icon resource id of 0 or less falls back
		// to the blue check or the transparent drawable.
		if (item.getTag().equals(selectedTag)) {
			holder.checkIcon
					.setImageResource(checkedIconResId > 0 ? checkedIconResId
							: R.drawable.icon_checked_blue);
		} else {
			holder.checkIcon
					.setImageResource(uncheckedIconResId > 0 ? uncheckedIconResId
							: R.drawable.trans);
		}

		holder.nameView.setText(item.getName());
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		FilterItem item = getItem(position);
		return item.isEnable();
	}

	class ViewHolder {
		View root;
		TextView nameView;
		ImageView checkIcon;
	}
}
