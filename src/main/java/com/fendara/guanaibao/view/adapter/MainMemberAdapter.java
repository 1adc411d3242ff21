/*
 * Binds a list of babies into item_main_members rows holding the name, a bound or unbound label
 * and a picture. Data arrives only through addBabies, which appends and refreshes, and getView
 * caches each row's child views in MainMemberViewHolder.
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
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class MainMemberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BabyInfo> babies;
    
    public MainMemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        babies = new ArrayList<>();
    }
    
    /**
     * Empties the list without a refresh; rows stay on screen until the next notifyDataSetChanged.
     */
    public void clear() {
        babies.clear();
    }
    
    /**
     * Adds every given baby to the end, duplicates included, then notifies once for the whole
     * batch.
     */
    public void addBabies(List<BabyInfo> babies) {
        this.babies.addAll(babies);
        notifyDataSetChanged();
    }

    
    @Override
    public int getCount() {
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        return babies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMemberViewHolder holder = null;
        // Inflates with a null parent and looks up the three child views once; later binds read
        // them from the tag.
        if (convertView == null) {
            holder = new MainMemberViewHolder();
            convertView = inflater.inflate(R.layout.item_main_members, null);
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_baby_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.bindView = (TextView) convertView.findViewById(R.id.bind_tv);
            convertView.setTag(holder);
        } else {
            holder = (MainMemberViewHolder) convertView.getTag();
        }
        BabyInfo info = babies.get(position);
        holder.nameView.setText(info.BabyName);
        // Macid decides the label: empty means unbound, anything else means bound.
        if (AppHelper.isEmpty(info.Macid)) {
            holder.bindView.setText(context.getString(R.string.str_unbundding));
        } else {
            holder.bindView.setText(context.getString(R.string.str_bindding));
        }
        // Reloads BabyPic on each bind so a reused row is pointed at this baby's picture rather
        // than the one it held before.
        AppHelper.imageLoader.displayImage(info.BabyPic, holder.headView, AppHelper.displayOptions, AppHelper.loadingListener);
        return convertView;
    }
    
    class MainMemberViewHolder {
        ImageView headView;
        TextView nameView;
        TextView bindView;
    }

}
