/*
 * Builds one row per profile question. Each row shows the question title and the user's answer,
 * found in Application.instance.answers by matching questionId. Date answers are reformatted into
 * year/month/day form. Date rows hide the next arrow and show a "未設定" hint while the answer is
 * empty.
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
import com.midetro.applist.Application;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.struct.StProfileList;

import java.util.List;

public class Adapter_Question extends ArrayAdapter<StProfileList>

{
	public Adapter_Question(Context context, int resource, List<StProfileList> objects)
	{
		super(context, resource, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		StProfileList item = getItem(position);

		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			//初期化処理
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.adapter_question, null);
			viewHolder = new ViewHolder();
			viewHolder.text_title = (TextView)convertView.findViewById(R.id.text_title);
			viewHolder.text_answer = (TextView)convertView.findViewById(R.id.text_answer);
			viewHolder.image_next = (ImageView)convertView.findViewById(R.id.image_next);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.text_title.setText(item.questionTitle);
		// The answer is cleared first so a recycled row shows nothing when no answer matches.
		viewHolder.text_answer.setText("");


		//回答結果を見つける
		for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers)
		{
			if (item.questionId == stAnswers.questionId)
			{
				if (item.questionType.compareTo("date") == 0 && stAnswers.display.length() != 0)
				{
					// Only the first two hyphens are replaced, so "1990-04-05" becomes
					// "1990年04月05日".
					String strDate = stAnswers.display.replaceFirst("-", "年");
					strDate = strDate.replaceFirst("-", "月");
					strDate += "日";
					viewHolder.text_answer.setText(strDate);
				}
				else{
					viewHolder.text_answer.setText(stAnswers.display);
				}
			}
		}

		// The hint appears only while the answer text is empty.
		if (item.questionType.compareTo("date") == 0)
		{
			viewHolder.image_next.setVisibility(View.INVISIBLE);
			viewHolder.text_answer.setHint("未設定");
		}
		else
		{
			viewHolder.image_next.setVisibility(View.VISIBLE);
			viewHolder.text_answer.setHint("");
		}

		return convertView;
	}

	class ViewHolder
	{
		TextView text_title;;
		TextView text_answer;
		ImageView image_next;
	}
}
