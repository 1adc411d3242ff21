/*
 * Adapter that lists white-list contacts by name, one row per WhiteList. Items go into an internal
 * list through addItems and come out through removeItem or clear, and only the first two of these
 * refresh the view. Row views are recycled, with their child views cached in a holder kept in the
 * view's tag.
 */
package com.fendara.guanaibao.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.WhiteList;

import java.util.ArrayList;
import java.util.List;

/**
 * 白名单联系人adapter
 */
public class WhiteListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<WhiteList> whiteLists;
	
	public WhiteListAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.whiteLists=new ArrayList<WhiteList>();
	}
	/**
	 * Empties the list without notifying observers, so the ListView keeps stale rows until the
	 * next notifyDataSetChanged, for example one triggered by addItems.
	 */
	public void clear()
	{
		this.whiteLists.clear();
	}
	public void removeItem(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside the current list.
		whiteLists.remove(index);
		this.notifyDataSetChanged();
	}
	public void addItems(List<WhiteList> items)
	{
		// Appends the given items after any existing ones, so adding the same list twice shows
		// each contact twice.
		this.whiteLists.addAll(items);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return whiteLists.size();
	}

	@Override
	public Object getItem(int position) {
		return whiteLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so the same contact gets a new id once rows before it are
		// removed.
		return position;
	}

	
	class WhiteListViewHolder{
		ImageView headView;
		TextView nameView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WhiteListViewHolder contentViewHolder;
		// Holder lookups run only when a new row is inflated; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			contentViewHolder = new WhiteListViewHolder();
			convertView = inflater.inflate(R.layout.item_whitelists, null);
			contentViewHolder.headView=(ImageView)convertView.findViewById(R.id.iv_baby_head);
			contentViewHolder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(contentViewHolder);
		} else {

			contentViewHolder = (WhiteListViewHolder) convertView.getTag();
		}
		WhiteList item=whiteLists.get(position);
		contentViewHolder.nameView.setText(item.Name);		
		return convertView;
	}

}
