/*
 * Adapter that lists quiet-time periods in a ListView, one row per QuietTime. Each row shows the
 * begin and end times converted from "HHmm" to "HH:mm", plus the weekdays decoded from the item's
 * WeekRepeat bit mask. Rows are held in an internal list that only this adapter's methods change,
 * and inflated row views are reused through a view holder stored in each view's tag.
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
import com.fendara.guanaibao.bean.QuietTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 静默时间adapter
 *
 */
public class QuietTimeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<QuietTime> quietTimes;
	private String[] weekNames;
	/**
	 * One mask bit per weekday, index-aligned with weekNames, so bit 0 (0x1) is Monday and bit 6
	 * (0x40) is Sunday.
	 */
	private byte[] weekBits;
	
	public QuietTimeAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.quietTimes=new ArrayList<QuietTime>();
		weekBits=new byte[]{0x1,0x2,0x4,0x8,0x10,0x20,0x40};
		// Names are read from string resources once, here, so the Context must already be able to
		// resolve resources at construction.
		weekNames=new String[]{context.getString(R.string.str_mon),
				context.getString(R.string.str_tues),
				context.getString(R.string.str_wednesday),
				context.getString(R.string.str_thursday),
				context.getString(R.string.str_friday),
				context.getString(R.string.str_sat),
				context.getString(R.string.str_sun)
				};
		
	}
	/**
	 * Builds the repeat text by testing each of the seven bits and concatenating the matching day
	 * names with no separator; a mask of 0 gives "" and bits above 0x40 are ignored.
	 */
	private String formatWeekRepeat(int repeat)
	{
		String weekText="";
		boolean isSet=false;
		for(int i=0;i<weekBits.length;i++)
		{
			// Masking leaves either 0 or the single bit value 1<<i, and shifting back by i turns
			// that into 0 or 1; for example, repeat 0x05 gives 1 at i=0 and i=2, so Monday and
			// Wednesday are appended.
			isSet=((weekBits[i]&repeat)>>i)==1?true:false;
			if(isSet)
			{
				weekText+=weekNames[i];
			}
		}
		return weekText;
	}
	
	/**
	 * Turns a four-digit "HHmm" string into zero-padded "HH:mm", for example "0730" becomes
	 * "07:30".
	 */
	public String formatTime(String stime)
	{
		// falls back to the input when it cannot be parsed
		String reStr=stime;
		SimpleDateFormat sdf=new SimpleDateFormat("HHmm");
		try {
			Date date = sdf.parse(stime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Each field below 10 gets a leading "0" so that hours and minutes always print as two
			// digits.
			reStr=(calendar.get(Calendar.HOUR_OF_DAY)>=10?calendar.get(Calendar.HOUR_OF_DAY):"0"+calendar.get(Calendar.HOUR_OF_DAY))+":"+(calendar.get(Calendar.MINUTE)>=10?calendar.get(Calendar.MINUTE):"0"+calendar.get(Calendar.MINUTE));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return reStr;
	}
	/**
	 * Unlike the other mutators, this does not call notifyDataSetChanged, so the caller must
	 * refresh the list itself, typically by following it with addItems.
	 */
	public void clear()
	{
		this.quietTimes.clear();
	}
	public void removeItem(int index)
	{
		// An index outside 0..size-1 throws IndexOutOfBoundsException before any refresh happens.
		quietTimes.remove(index);
		this.notifyDataSetChanged();
	}
	public void addItems(List<QuietTime> quietTimes)
	{
		this.quietTimes.addAll(quietTimes);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return quietTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return quietTimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable after removeItem shifts later rows
		// up.
		return position;
	}

	class QuietTimeViewHolder{
		ImageView headView;
		TextView timeView;
		TextView repeatView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuietTimeViewHolder contentViewHolder;
		// A view is inflated only when there is no recycled one; the holder stored in its tag
		// saves repeating findViewById on reuse.
		if (convertView == null) {
			contentViewHolder = new QuietTimeViewHolder();
			convertView = inflater.inflate(R.layout.item_quiet_time, null);
			contentViewHolder.headView=(ImageView)convertView.findViewById(R.id.iv_baby_head);
			contentViewHolder.timeView=(TextView)convertView.findViewById(R.id.during_time_tv);
			contentViewHolder.repeatView=(TextView)convertView.findViewById(R.id.repeate_tv);
			convertView.setTag(contentViewHolder);
		} else {
			contentViewHolder = (QuietTimeViewHolder) convertView.getTag();
		}

		QuietTime item=quietTimes.get(position);
		contentViewHolder.timeView.setText(formatTime(item.BeginTime)+"-"+formatTime(item.EndTime));
		if(formatWeekRepeat(item.WeekRepeat)=="")
		{
			contentViewHolder.repeatView.setVisibility(View.GONE);
		}else
		{
			contentViewHolder.repeatView.setVisibility(View.VISIBLE);
			contentViewHolder.repeatView.setText(formatWeekRepeat(item.WeekRepeat));
		}
		return convertView;
	}

}
