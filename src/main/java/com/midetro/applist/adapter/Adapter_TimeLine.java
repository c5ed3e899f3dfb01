/*
 * Binds timeline posts to list rows. Each row shows a date, a favorite count, a body summary, a
 * main image at window width and 140dp high, and one of two favorite icons chosen by hasFavorite.
 * Tapping a row's like area sends a favorite registration for the post's timelineId. On success,
 * the stored record at the tapped position takes the server's count and id, its hasFavorite is
 * flipped, and the list is redrawn. The tapped position is kept in a field between the click and
 * the response.
 */
package com.midetro.applist.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.api.API_TimeLine;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StTimeLine;
import com.midetro.applist.utiles.Utility;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.util.List;

public class Adapter_TimeLine extends ArrayAdapter<StTimeLine>
		implements View.OnClickListener, HTTPConnection.ResponseCallback
{
	private Animation m_Animation;
	/**
	 * List position of the most recently tapped like area, read in onSuccess to choose which
	 * stored record to update.
	 */
	private int m_sSelectPosition;

	public Adapter_TimeLine(Context context, int resource, List<StTimeLine> objects)
	{
		super(context, resource, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final StTimeLine item = getItem(position);

		ViewHolder viewHolder = null;
		if(convertView == null) {
			//初期化処理
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.adapter_timeline, null);
			viewHolder = new ViewHolder();
			viewHolder.text_date = (TextView)convertView.findViewById(R.id.text_date);
			viewHolder.image_main = (ImageView)convertView.findViewById(R.id.image_main);
			viewHolder.image_favorite = (ImageView)convertView.findViewById(R.id.image_havorite);
			viewHolder.image_favorite_no = (ImageView)convertView.findViewById(R.id.image_havorite_no);
			viewHolder.image_loading = (ImageView)convertView.findViewById(R.id.image_loading);
			viewHolder.text_favorite = (TextView)convertView.findViewById(R.id.text_favorite);
			viewHolder.text_body = (TextView)convertView.findViewById(R.id.text_body);
			viewHolder.layout_iine = (LinearLayout)convertView.findViewById(R.id.layout_iine);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.text_date.setText(item.realmGet$lastModified());
		// Appending "" turns the count into a String, since setText with an int would treat it as
		// a resource id.
		viewHolder.text_favorite.setText(item.realmGet$favoriteCount() + "");;
		viewHolder.text_body.setText(item.realmGet$bodyOverview());;

		//画像
		if (item.realmGet$imageUrl().length() > 0)
		{
			Log.d("Picasso", item.realmGet$imageUrl()) ;
			try
			{
				// centerCrop after resize fills the full window width by 140dp and crops whatever
				// overflows.
				Picasso.with(getContext())
						.load(item.realmGet$imageUrl())
						.centerCrop()
						.resize(Utility.getWindowSize().x, (int)Utility.dp2px(140))
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.into(viewHolder.image_main);
			} catch (Exception _e)
			{
				_e.printStackTrace();
			}
		}
		else
		{
			// Cancelling the pending request stops an image meant for a previous item from landing
			// in this recycled row.
			Picasso.with(getContext()).cancelRequest(viewHolder.image_main);
			viewHolder.image_main.setImageDrawable(null);
		}

		//いいねボタンをタップ
		viewHolder.layout_iine.setOnClickListener(this);
		// The plain tag carries the timelineId and the keyed tag carries the position, and onClick
		// reads both. The listener and tags are reset on every bind because rows are recycled.
		viewHolder.layout_iine.setTag(item.realmGet$timelineId());
		viewHolder.layout_iine.setTag(R.id.layout_iine, position);

		// ローディングアニメ
		viewHolder.image_loading.setVisibility(View.GONE);

		//お気に入り登録してるかチェック
		if (item.realmGet$hasFavorite())
		{
			//お気に入り登録済み
			viewHolder.image_favorite.setVisibility(View.VISIBLE);
			viewHolder.image_favorite_no.setVisibility(View.GONE);
		}
		else
		{
			//お気に入り未登録
			viewHolder.image_favorite.setVisibility(View.GONE);
			viewHolder.image_favorite_no.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


	@Override
	public void onClick(final View v)
	{
		// Both tags must already have been set by getView, or the unboxing casts fail.
		m_sSelectPosition = (int)v.getTag(R.id.layout_iine);
		int sTimeLineID = (int)v.getTag();
		API_TimeLine api_TimeLine = new API_TimeLine(this);
		api_TimeLine.registFavorite(sTimeLineID);
	}

	class ViewHolder
	{
		TextView text_date;
		TextView text_favorite;;
		TextView text_body;
		ImageView image_main;
		ImageView image_favorite;
		ImageView image_favorite_no;
		ImageView image_loading;
		LinearLayout layout_iine;
	}

	//お気にいり登録
	@Override
	public void onSuccess(final HTTPConnection.StResponseData _stData, final HTTPConnection _api)
	{
		// The adapter position is used as an index into the whole stored StTimeLine list, so it
		// picks the tapped post only when that list has the adapter's order.
		RealmResults<StTimeLine> stList = (RealmResults<StTimeLine>)DBManager.getInstance().getList(StTimeLine.class);
		API_TimeLine.Response response = (API_TimeLine.Response)_api.getResponse();

		// All field changes are made between startUpdate and endUpdate.
		DBManager.getInstance().startUpdate();

		StTimeLine stData = stList.get(m_sSelectPosition);
		stData.realmSet$favoriteCount(response.favoriteCount);
		stData.realmSet$timelineId(response.timelineId);
		// This is a toggle, so a post with hasFavorite false becomes true and the reverse.
		stData.realmSet$hasFavorite(true != stData.realmGet$hasFavorite());

		DBManager.getInstance().endUpdate();

		notifyDataSetChanged();
	}

	/**
	 * On failure, nothing is changed and the row keeps its previous favorite state.
	 */
	@Override
	public void onFailed(final HTTPConnection.StResponseData _stData, final HTTPConnection _api)
	{
	}

	@Override
	public void onConnectionEnd(final HTTPConnection.StResponseData _stData, final HTTPConnection _api)
	{
	}

	private Animation createRoteAnimatino(int _sWidth, int _sHeight)
	{
		// The pivot is at half the width and height, so for a 48 by 48 view it turns around 24,24,
		// making one full turn per second with no end.
		RotateAnimation rotate = new RotateAnimation(0, 360, _sWidth / 2, _sHeight / 2);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());

		return rotate;
	}
}
