/*
 * Shows a list of answers, each row with its title and a check image that is visible only when the
 * answer's bCheck is set. Rows are recycled: a new row is inflated and its views are kept in a
 * ViewHolder tag, and a reused row reads them back instead of searching again.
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
import com.midetro.applist.struct.StProfileList;

import java.util.List;

public class Adapter_ProfileDetail extends ArrayAdapter<StProfileList.StAnswers>
{
	public Adapter_ProfileDetail(Context context, int resource, List<StProfileList.StAnswers> objects)
	{
		super(context, resource, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		StProfileList.StAnswers item = getItem(position);

		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			//初期化処理
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.adapter_questiondetail, null);
			viewHolder = new ViewHolder();
			viewHolder.text_title = (TextView)convertView.findViewById(R.id.text_title);
			viewHolder.image_check = (ImageView)convertView.findViewById(R.id.image_check);
			// Storing the holder on the row lets a recycled row skip the findViewById calls.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.text_title.setText(item.answerTitle);
		// INVISIBLE rather than GONE keeps the image's space, so titles line up whether checked or
		// not.
		viewHolder.image_check.setVisibility(item.bCheck ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	class ViewHolder
	{
		TextView text_title;
		ImageView image_check;
	}
}
