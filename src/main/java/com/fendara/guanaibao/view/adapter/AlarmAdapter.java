/*
 * Feeds alarms to a list widget as item_monitoring rows. addAlarms runs each incoming alarm
 * through formatAlarm, which writes the icon, title resource and text onto the alarm object
 * itself, then appends it and asks the view to refresh. getView only reads those stored fields and
 * formats Ptime, so an alarm has to pass through addAlarms before it can be shown.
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
import com.fendara.guanaibao.bean.Alarm;
import com.fendara.guanaibao.enums.FlagEnums;
import com.fendara.guanaibao.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {
    
    private Context context;
    private LayoutInflater inflater;
    private List<Alarm> alarms;
    
    public AlarmAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        alarms = new ArrayList<>();
    }
    
    /**
     * Changes the given alarm in place and returns it. Classify picks the icon, title and text: 4,
     * 1 and 8 each have their own resources, and every other value uses the leave-school ones.
     */
    private Alarm formatAlarm(Alarm alarm) {
        // Content is reset here rather than appended to, so formatting the same object twice gives
        // the same text; for a BabyName of Lily it starts as [Lily] and the matching sentence
        // follows.
        alarm.content = "[" + alarm.BabyName + "]";
        if (alarm.Classify == 4) { 
            alarm.ic_img = R.drawable.icon_arrive;
            alarm.type = R.string.arrive_remind;
            alarm.content += context.getString(R.string.baby_arrived_at_the_cram_school);
        } else if (alarm.Classify == 1) { 
            alarm.ic_img = R.drawable.icon_sos;
            alarm.type = R.string.sos_alarm;
            alarm.content += context.getString(R.string.baby_sos_alarm_please_pay_attention_to);
        } else if (alarm.Classify == 3) { 
            alarm.ic_img = R.drawable.icon_leave;
            alarm.type = R.string.leave_alarm;
            alarm.content += context.getString(R.string.baby_has_left_school);
        } else if (alarm.Classify == 8) { 
            alarm.ic_img = R.drawable.btn_di_dian_alarm;
            alarm.type = R.string.ty_didian;
            alarm.content += context.getString(R.string.device_has_low_ele);
        } else { 
            alarm.ic_img = R.drawable.icon_leave;
            alarm.type = R.string.leave_alarm;
            alarm.content += context.getString(R.string.baby_has_left_school);
        }
        return alarm;
    }
    
    /**
     * Returns the adapter's own backing list, not the argument, so a caller that edits the result
     * changes what getCount and getView see.
     */
    public List<Alarm> addAlarms(List<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            this.alarms.add(formatAlarm(alarm));
        }
        notifyDataSetChanged();
        return this.alarms;
    }
    
    /**
     * Only empties the list; rows already on screen stay until the next notifyDataSetChanged, such
     * as the one addAlarms sends.
     */
    public void clear() {
        alarms.clear();
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmViewHolder holder = null;
        // A new row is inflated and its four child views are looked up once; recycled rows get
        // them back from the tag, which avoids findViewById on every scroll.
        if (convertView == null) {
            holder = new AlarmViewHolder();
            convertView = inflater.inflate(R.layout.item_monitoring, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_monitoring);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_monitoring);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }
        Alarm alarm = alarms.get(position);
        holder.iconView.setImageResource(alarm.ic_img);
        holder.typeView.setText(alarm.type);
        // Ptime is turned into a string first because TimeFormatter takes one, and it is passed
        // along with the FlagEnums.HOURN flag.
        holder.timeView.setText(TimeFormatter.formatTime(String.valueOf(alarm.Ptime), FlagEnums.HOURN));
        holder.contentView.setText(alarm.content);
        return convertView;
    }
    
    class AlarmViewHolder {
        ImageView iconView;
        TextView typeView;
        TextView timeView;
        TextView contentView;
    }

}
