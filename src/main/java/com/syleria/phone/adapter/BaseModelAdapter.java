/*
 * Supplies the list-backed half of an Android adapter: subclasses hand in a list through setItems
 * and build rows in getView, while count, item lookup and ids come from that list. A null list
 * counts as empty.
 */
package com.syleria.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseModelAdapter<Model> extends BaseAdapter {
	
	private List<Model> items = null;
	
	private Context context;
	
	private LayoutInflater inflater = null;
	
	public BaseModelAdapter( Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public Context getContext(){
		return context;
	}
	
	public void setItems(List<Model> data){this.items = data;};
	
	public LayoutInflater getInflater() {
		return inflater;
	}
	
	@Override
	public int getCount() {
		return items == null? 0 : items.size();
	}

	@Override
	public Model getItem(int position) {
		// Out-of-range positions give null instead of throwing; with 3 items, getItem(3) and
		// getItem(-1) both return null.
		if(items==null || position <= -1 || position >= items.size())
			return null;
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
