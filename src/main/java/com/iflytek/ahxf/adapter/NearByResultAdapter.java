/*
 * Lists nearby search results as numbered rows showing name, address and distance. The list is
 * shared with the caller and read on each getView. Distances stay blank until notifyData supplies
 * an origin; after that, every visible row is redrawn with distances measured from that point.
 */
package com.iflytek.ahxf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.util.Constants;

import java.util.List;

/**
 * 附近信访机构列表
 */
public class NearByResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<PoiInfo> mList;
	private LatLng mPoint;

	public NearByResultAdapter(Context context, List<PoiInfo> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * 以point为起点计算距离并刷新
	 */
	public void notifyData(LatLng point) {
		mPoint = point;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycles rows: the holder caches the four TextViews, so findViewById runs only when a
		// new row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby, parent, false);
			holder = new ViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.item_nearby_num);
			holder.name = (TextView) convertView.findViewById(R.id.item_nearby_name);
			holder.distance = (TextView) convertView.findViewById(R.id.item_nearby_distance);
			holder.address = (TextView) convertView.findViewById(R.id.item_nearby_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiInfo info = mList.get(position);
		// Row numbers start at 1, so position 0 shows "1".
		holder.num.setText(String.valueOf(position + 1));
		holder.name.setText(info.name);
		holder.distance.setText(distance(info.location));
		holder.address.setText(info.address);
		return convertView;
	}

	/** 与NearbyActivity详情相同：1000米起显示公里 */
	private String distance(LatLng dest) {
		// Without an origin or a result location the distance cell is empty.
		if (mPoint == null || dest == null) {
			return "";
		}
		double distance = DistanceUtil.getDistance(mPoint, dest);
		// At 1000 m and above it shows kilometres to one decimal, so 1534.2 m gives "1.5公里" and
		// 820 m gives "820.0米". The fixed locale keeps the decimal point.
		if (distance >= 1000) {
			return String.format(Constants.LOCALE, "%.1f公里", distance / 1000);
		}
		return String.format(Constants.LOCALE, "%.1f米", distance);
	}

	static class ViewHolder {
		TextView num;
		TextView name;
		TextView distance;
		TextView address;
	}
}
