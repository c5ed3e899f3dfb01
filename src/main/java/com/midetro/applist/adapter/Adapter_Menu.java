/*
 * Builds each menu row with a title, an optional icon, and a "New" label. The icon is loaded at
 * 18dp and bypasses the cache. The label shows unless a stored click record for the item's sid has
 * a click time at or after the item's lastModified. Settings and intro rows never show it. Click
 * records are read from DBManager each time a row is bound.
 */
package com.midetro.applist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StMenu;
import com.midetro.applist.struct.StMenu_LastModified;
import com.midetro.applist.utiles.Utility;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Adapter_Menu extends ArrayAdapter<StMenu> {

	public Adapter_Menu(Context context, int resource, List<StMenu> objects)
	{
		super(context, resource, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		StMenu item = getItem(position);

		ViewHolder viewHolder = null;
		// Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
		// findViewById calls.
		if(convertView == null) {
			//初期化処理
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.adapter_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView)convertView.findViewById(R.id.textView);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.imageView);
			viewHolder.textView_new = (TextView)convertView.findViewById(R.id.textView_new);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.text.setText(item.realmGet$menuTitle());

		//画像
		if (item.realmGet$icon().length() > 0)
		{
			try
			{
				int sSize = (int)Utility.dp2px(18);
				viewHolder.image.setVisibility(View.VISIBLE);
				// NO_CACHE skips the disk cache, so the icon is fetched again each time the row is
				// bound.
				Picasso.with(getContext()).load(item.realmGet$icon()).centerInside().resize(sSize, sSize).networkPolicy(NetworkPolicy.NO_CACHE).into(viewHolder.image);
			} catch (Exception _e)
			{
				_e.printStackTrace();
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		else
		{
			viewHolder.image.setVisibility(View.GONE);
		}

		//New表示
		viewHolder.textView_new.setVisibility(View.INVISIBLE);
		RealmResults<StMenu_LastModified> stMenuCheckList = (RealmResults<StMenu_LastModified>) DBManager.getInstance().getList(StMenu_LastModified.class);
		// An item with no matching click record counts as new, and so does one whose dates fail to
		// parse.
		boolean bNew = true;
		for (StMenu_LastModified stData : stMenuCheckList)
		{
			if (stData.realmGet$id() != item.realmGet$sid())
				continue;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				Date dateClick = sdf.parse(stData.realmGet$clickTime());
				Date dateLastModiied = sdf.parse(item.realmGet$lastModified());
				// 以前
				if(dateClick.before(dateLastModiied))
				{
					bNew = true;
				}
				else
				{
					bNew = false;
				}

			} catch (ParseException _e) {
				_e.printStackTrace();
			}
			// Only the first record whose id matches is used.
			break;
		}


		if (   item.realmGet$moduleType().compareTo("setting") == 0
				|| item.realmGet$moduleType().compareTo("intro") == 0)
		{
			bNew = false;
		}

		if (bNew)
		{
			viewHolder.textView_new.setVisibility(View.VISIBLE);
		}


		return convertView;
	}

	class ViewHolder
	{
		TextView text;
		TextView textView_new;
		ImageView image;
	}
}
