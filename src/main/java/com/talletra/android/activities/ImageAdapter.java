/*
 * Grid adapter that builds one tile per thumbnail resource and pairs each image with the caption
 * at the same index in the content array. Tile size depends on the screen width passed in at
 * construction. The tile whose position equals rythpos[0] gets a gray background and all others
 * are black. The count follows the image array, so content must be at least as long as images.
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

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private Integer[] mThumbIds;
	private String[] categorycontent;
	int screenwidth=500;
	/**
	 * Kept by reference; element 0 is read on every getView, so changing it moves the highlight
	 * the next time tiles are built.
	 */
	int[] rythpos;

	public ImageAdapter(Context c, Integer[] images,String[] content,int screenwidth,int[] rythpos) 
	{
		mInflater = LayoutInflater.from(c);
		mContext = c;
		mThumbIds=images;
		categorycontent=content;
		this.screenwidth=screenwidth;
		this.rythpos=rythpos;
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new view on every call and ignores convertView; tiles are 90×150, or 60×100 when
	 * the screen width is below 450.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int width=90;
		int height=150;
		if (screenwidth<450)
		{
			width=60;
			height=100;
		}
		View newview=null;
		newview = mInflater.inflate(R.layout.categorycontent, null);

		newview.setLayoutParams(new AbsListView.LayoutParams(width, height));
		ViewHolder holder=new ViewHolder();

		holder.title=(TextView)newview.findViewById(R.id.categoryText);

		holder.icon=(ImageView)newview.findViewById(R.id.categoryimage);
		newview.setTag(holder);

		holder.icon.setAdjustViewBounds(true);
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.icon.setPadding(0, 0, 0, 0);

		holder.title.setText(categorycontent[position]);
		holder.icon.setImageResource(mThumbIds[position]);
		// 16 raw pixels regardless of density.
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
		//showing selected item
		if (position==rythpos[0]){
			newview.setBackgroundColor(Color.GRAY);
		}
		else{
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
