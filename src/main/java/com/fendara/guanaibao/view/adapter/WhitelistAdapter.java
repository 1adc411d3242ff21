/*
 * Lists family numbers as item_whitelists rows that show each entry's Name. setNumbers replaces
 * the whole list and removeItem drops one entry, each followed by a refresh, and getView caches
 * row views in WhitelistViewHolder.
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
import com.fendara.guanaibao.bean.FamilyNumber;

import java.util.ArrayList;
import java.util.List;

public class WhitelistAdapter extends BaseAdapter {
    
    private Context context;
    private LayoutInflater inflater;
    private List<FamilyNumber> numbers;
    
    public WhitelistAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        numbers = new ArrayList<>();
    }
    
    /**
     * Empties the list without notifying; setNumbers relies on it and sends the refresh itself.
     */
    public void clear() {
        numbers.clear();
    }
    
    /**
     * Position is the same index that getView and getItemId use, since ids here are positions; the
     * rows after it shift up by one.
     */
    public void removeItem(int position) {
        numbers.remove(position);
        notifyDataSetChanged();
    }
    
    public void setNumbers(List<FamilyNumber> numbers) {
        clear();
        this.numbers.addAll(numbers);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WhitelistViewHolder holder = null;
        // New rows are inflated once, with their views looked up and stored in the tag; recycled
        // rows reuse them.
        if (convertView == null) {
            holder = new WhitelistViewHolder();
            convertView = inflater.inflate(R.layout.item_whitelists, null);
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_baby_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (WhitelistViewHolder) convertView.getTag();
        }
        FamilyNumber number = numbers.get(position);
        holder.nameView.setText(number.Name);
        return convertView;
    }
    
    class WhitelistViewHolder {
        ImageView headView;
        TextView nameView;
        
    }

}
