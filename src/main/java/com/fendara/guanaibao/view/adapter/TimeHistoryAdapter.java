/*
 * Adapter that shows a list of plain strings, one TextView row per string. It keeps the caller's
 * list by reference rather than copying it, so the caller's own edits to that list are what the
 * rows display.
 */
package com.fendara.guanaibao.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendara.guanaibao.R;

import java.util.List;

public class TimeHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<String> items;
	
	public TimeHistoryAdapter(Context context,List<String> items)
	{
		mContext = context;
		// Only the reference is stored, so callers must call notifyDataSetChanged after changing
		// the list.
		this.items=items;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	
	public String getItemText(int index)
	{
		return items.get(index);
	}
	@Override
	public Object getItem(int position) {
		
		// Returns the same String that getItemText gives for that index.
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call, and the recycled convertView is not used.
		View view = inflater.inflate(R.layout.item_lv_selector_time_history_act, null);
		TextView tvContent = (TextView) view.findViewById(R.id.item_tv_content_select_time_history_act);
		tvContent.setText(items.get(position));
		return view;
	}

}
