/*
 * List adapter that shows one text cell per string in the content array. The cell whose position
 * equals currpos[0] is gray and the rest are black. setCategoryContentArray swaps in a new label
 * array, and from then on both the count and the texts come from it.
 */
package com.talletra.android.activities;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletra.android.R;

public class NoteListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private String[] categorycontent;
	int screenwidth=500;
	/**
	 * Shared array; only element 0, the selected position, is read, once per getView.
	 */
	int[] currpos;

	public NoteListAdapter(Context c, String[] content,int screenwidth,int[] currposition) 
	{
		mInflater = LayoutInflater.from(c);
		categorycontent=content;
		mContext=c;
		this.screenwidth=screenwidth;
		this.currpos=currposition;
	}
	
	public void setCategoryContentArray(String[] content)
	{
		categorycontent=content;
	}

	public int getCount() {
		return categorycontent.length;
	}

	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		
		return 0;
	}

	/**
	 * Inflates a fresh cell on every call; cells are 60 px high and 90 px wide, or 60 px wide when
	 * screenwidth is below 500.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
			int width=90;
			int height=60;

			if (screenwidth<500)
			{
				width=60;
			}
			
			View newview=null;
			newview = mInflater.inflate(R.layout.categorycontent2, null);

			newview.setLayoutParams(new AbsListView.LayoutParams(width, height));
			ViewHolder holder=new ViewHolder();

			holder.title=(TextView)newview.findViewById(R.id.categoryText);

			holder.icon=(ImageView)newview.findViewById(R.id.categoryimage);
			newview.setTag(holder);

			holder.title.setText(categorycontent[position]);
			
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
			
			if (position==currpos[0])
			{
				newview.setBackgroundColor(Color.GRAY);
			}
			else
			{
				newview.setBackgroundColor(Color.BLACK);
			}

			return newview;
	}
	
class ViewHolder
{
	TextView title;
	ImageView icon;
}
}
