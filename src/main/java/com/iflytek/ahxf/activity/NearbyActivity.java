/*
 * Finds offices matching a fixed keyword within a fixed radius of the user's current position and
 * shows them as numbered map markers and a list, with a detail panel and a link to route
 * navigation. onCreate sets up the map and listeners and starts locating. Each accepted fix is
 * stored in location, marks the map and calls search(). onGetPoiResult filters the results into
 * infos, which the list adapter, the marker overlay and showDetail all index by the same position.
 * Selecting a list row or a marker calls showDetail, which sets item, and the navigation button
 * reads item.
 */
package com.iflytek.ahxf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.adapter.NearByResultAdapter;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.ahxf.util.BDLocationUtil;
import com.iflytek.ahxf.util.Constants;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.List;

public class NearbyActivity extends RootActivity implements OnGetPoiSearchResultListener {

	private final String TAG = NearbyActivity.class.getSimpleName();
	@ViewInject(id = R.id.mapView)
	private MapView mapView;
	@ViewInject(id = R.id.rl_detail)
	private RelativeLayout rl_detail;
	@ViewInject(id = R.id.nearby_item_name)
	private TextView tv_name;
	@ViewInject(id = R.id.tv_address)
	private TextView tv_addr;
	@ViewInject(id = R.id.nearby_detail_go)
	private ImageView detail_go;
	@ViewInject(id = R.id.listView)
	private ListView listView;
	@ViewInject(id = R.id.ll_list)
	private LinearLayout ll_list;
	@ViewInject(id = R.id.back_btn)
	private ImageButton back;
	@ViewInject(id=R.id.location)
	private ImageButton locationView;
	@ViewInject(id=R.id.look)
	private TextView look;
	@ViewInject(id=R.id.nearby_total)
	private TextView nearby_total;
	
	/**
	 * Sent as the search keyword by search() for every search.
	 */
	private String keyword = "信访";
	/**
	 * Parallel to mBigMarkerIcons: the same index is the same result in normal and enlarged form.
	 * Their length of 10 bounds how many results can be drawn.
	 */
	private int[] mMarkerIcons = { R.drawable.marker_icon_01, R.drawable.marker_icon_02,
			R.drawable.marker_icon_03, R.drawable.marker_icon_04, R.drawable.marker_icon_05,
			R.drawable.marker_icon_06, R.drawable.marker_icon_07, R.drawable.marker_icon_08,
			R.drawable.marker_icon_09, R.drawable.marker_icon_10 };
	private int[] mBigMarkerIcons = { R.drawable.marker_icon_01_big, R.drawable.marker_icon_02_big,
			R.drawable.marker_icon_03_big, R.drawable.marker_icon_04_big, R.drawable.marker_icon_05_big,
			R.drawable.marker_icon_06_big, R.drawable.marker_icon_07_big, R.drawable.marker_icon_08_big,
			R.drawable.marker_icon_09_big, R.drawable.marker_icon_10_big };
	/**
	 * Shared by the list adapter, the map overlay and showDetail, so list row i, marker index i
	 * and icon i all refer to infos.get(i).
	 */
	private List<PoiInfo> infos = new ArrayList<PoiInfo>();

	private BaiduMap mBaiduMap;
	// 地图定位部分
	private BDLocationUtil bdLocationUtil;
	/**
	 * Last accepted fix. It is null until the first one arrives, and search(), showDetail and the
	 * navigation button all read it.
	 */
	private BDLocation location;
	// 位置图标窗口
	private Marker positionMarker;
	private PoiSearch mPoiSearch;
	private NearByResultAdapter resultAdapter;
	/**
	 * Created on the first successful result and reused after that, so later results go through
	 * the same overlay.
	 */
	private MyPoiOverlay nearOverlay;
	/**
	 * The single enlarged marker for the current selection, kept so that it can be removed before
	 * the next one is added.
	 */
	private Marker mMarker;
	/**
	 * Set by showDetail; the navigation button does nothing while it is null.
	 */
	private PoiInfo item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((RootApplication) getApplication()).initLazy();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		/**
		 * 显示数据适配器
		 */
		resultAdapter = new NearByResultAdapter(this, infos);
		listView.setAdapter(resultAdapter);

		mBaiduMap = mapView.getMap();
		mBaiduMap.setCompassEnable(true);
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			
			@Override
			public boolean onMyLocationClick() {
				// Tapping the own-location dot restarts locating, and the next accepted fix
				// triggers a fresh search.
				if (null!=bdLocationUtil) {
					bdLocationUtil.start();
				}
				return false;
			}
		});
		// Zoom 14 is set once here; the later setMapStatus calls with newLatLng only recenter the
		// map.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(14f).build()));
		initBDLocation();

		// 创建 POI 检索
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		/**
		 * 重新定位
		 */
		locationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null!=bdLocationUtil) {
					bdLocationUtil.start();
				}
			}
		});
		
		//点击标注物
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Only markers with a z-index of zero or more are handed to the overlay; the
				// enlarged marker from onPoiClick carries its result index as its z-index.
				int zIndex=arg0.getZIndex();
				if (zIndex>=0) {
					if(null!=nearOverlay){
						nearOverlay.onMarkerClick(arg0);
					}		
				}
				return false;
			}
		});
		
		/**
		 * 点击列表查找单位
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The guard stops showDetail from running before the first fix, because it
				// measures distance from location.
				if (null != location && null != infos) {
					/**
					 * 显示细节
					 */
					showDetail(position);
				}
			}
		});
		/**
		 * 路径导航
		 */
		detail_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item==null) {
					return;
				}
				Intent intent=new Intent(NearbyActivity.this,NearbyNavigationActivity.class);
				// The navigation activity receives the keys start, end and dest: the current
				// position, the result's coordinates and its name.
				intent.putExtra("start", new LatLng(location.getLatitude(), location.getLongitude()));
				intent.putExtra("end", item.location);
				intent.putExtra("dest", item.name);
				startActivity(intent);
			}
		});
		
		// Brings back the result list that showDetail hid, for example after back was pressed on
		// the detail panel.
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				look.setVisibility(View.GONE);
				ll_list.setVisibility(View.VISIBLE);
				rl_detail.setVisibility(View.GONE);
				detail_go.setVisibility(View.GONE);
			}
		});
		/**
		 * 返回按钮
		 */
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 显示所选信访机构的名称、距离和地址，并移动地图
	 * 
	 * @param i
	 */
	private void showDetail(int i) {
		// Hides the list and shows the detail panel, the reverse of what the look button does.
		look.setVisibility(View.GONE);
		ll_list.setVisibility(View.GONE);
		rl_detail.setVisibility(View.VISIBLE);
		detail_go.setVisibility(View.VISIBLE);
		item = infos.get(i);
		tv_name.setText(item.name);
		// 移动地图
		LatLng dest = infos.get(i).location;
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(dest));
		// 计算距离
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		String dis = "";
		if (latLng != null && dest != null) {
			double distance = DistanceUtil.getDistance(latLng, dest);
			if (distance >= 1000) {
				distance = distance / 1000;
				dis = String.format(Constants.LOCALE, "%.1f公里", distance);
			} else {
				dis = String.format(Constants.LOCALE, "%.1f米", distance);
			}
		}
		// The panel's second line is the distance, two spaces, then the address.
		tv_addr.setText(dis + "  " + infos.get(i).address);
	}

	/************************************* 定位监听 ***************************************/
	
	/**
	 * 定位监听
	 */
	private void initBDLocation() {

		bdLocationUtil = new BDLocationUtil(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {

				// Stops after every callback, so each start() yields one fix; the location button
				// and location dot call start() again to relocate.
				bdLocationUtil.stop();

				if (bdLocation == null || bdLocation.getLocType() == 167) {
					return;
				}

				double locy = bdLocation.getLatitude();
				double locx = bdLocation.getLongitude();
				if (!BDLocationUtil.isLegalCoordinate(locx, locy))
					return;
				// Only a fix that passes the checks above replaces location, so a failed
				// relocation keeps the last good one.
				location = bdLocation;

				LatLng point = new LatLng(locy, locx);
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_position);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
						.position(point).icon(bitmap);
				// 在地图上添加Marker，并显示
				if (positionMarker != null) {
					// Removes the previous position marker so that only one is on the map.
					positionMarker.remove();
				}
				positionMarker = (Marker) mBaiduMap.addOverlay(option);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
				
				// Runs only after location has been assigned, because search() builds its centre
				// from it.
				search();
			}

		}, this);

		bdLocationUtil.start();

	}

	/*********************************** POI搜索 *************************************************/

	private void search() {
		PoiNearbySearchOption searchOption=new PoiNearbySearchOption();
		searchOption.keyword(this.keyword);
		searchOption.location(new LatLng(location.getLatitude(), location.getLongitude()));
		// Searches within a 20000-metre radius and asks only for the first page.
		searchOption.radius(20000);// 范围
		searchOption.pageNum(0);
		// Ten per page matches the ten icons in mMarkerIcons and mBigMarkerIcons, which are indexed by
		// list position.
		searchOption.pageCapacity(10);
		// Sorted nearest first, so marker icon 01 and list row 0 are the closest office.
		searchOption.sortType(PoiSortType.distance_from_near_to_far);
		mPoiSearch.searchNearby(searchOption);
	}

	/**
	 * 显示单位信息，显示列表，点击item得到详情和导航
	 */
	@Override
	public void onGetPoiResult(PoiResult mPoiResult) {
		// Switches back to list mode on every callback, even when the search failed.
		ll_list.setVisibility(View.VISIBLE);
		look.setVisibility(View.GONE);
		rl_detail.setVisibility(View.GONE);
		detail_go.setVisibility(View.GONE);
		// "Not found" empties the list. Errors other than NO_ERROR leave the previous list and
		// markers as they were.
		if (mPoiResult == null || mPoiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			BaseToast.showToastNotRepeat(getApplicationContext(),R.string.search_no_result, SysCode.TOAST_TIME);
			infos.clear();
			resultAdapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			return;
		}
		if (mPoiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			if ( mPoiResult.getAllPoi() != null) {
				// Walks backwards because remove(i) shifts the later elements down; a forward loop
				// would skip the element after each one removed.
				for (int i = mPoiResult.getAllPoi().size() - 1; i >=0; i--) {
					Log.d(TAG, "i : " + i);
					if (mPoiResult.getAllPoi().get(i).type != PoiInfo.POITYPE.POINT) {
						mPoiResult.getAllPoi().remove(i);
						continue;
					}
					// One result matched by exact name is renamed and given fixed coordinates
					// before it is shown.
					if ("天津市信访局".equals(mPoiResult.getAllPoi().get(i).name)) {
						mPoiResult.getAllPoi().get(i).name = "天津市信访办工作处";
						mPoiResult.getAllPoi().get(i).location = new LatLng(39.125687,
								117.218869);
					}
				}
			}
			
			LatLng point=new LatLng(location.getLatitude(),location.getLongitude());
			infos.clear();
			infos.addAll(mPoiResult.getAllPoi());
			// Passes the current position along with the refresh of the adapter's data.
			resultAdapter.notifyData(point);
			listView.setVisibility(View.VISIBLE);
			nearby_total.setText("附近共找到"+infos.size()+"处信访机构");
			
			/**
			 * 在地图上显示点
			 */
			if(nearOverlay==null){
				nearOverlay=new MyPoiOverlay(mBaiduMap);
			}
			// infos must be filled before addToMap, because the overridden getOverlayOptions
			// builds the markers from infos, not from the PoiResult.
			nearOverlay.setData(mPoiResult);
			nearOverlay.addToMap();
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		// Shows a toast when a detail search fails; successful results are ignored.
		if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
			BaseToast.showToastNotRepeat(getApplicationContext(),"详情搜索失败", SysCode.TOAST_TIME);
		}
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}
	/**
	 * 点击返回按键
	 */
	@Override
	public void onBackPressed() {
		// While the detail panel is open, the first back press closes it and shows the look
		// button; the next one leaves the activity.
		if(rl_detail.getVisibility() == View.VISIBLE){
			look.setVisibility(View.VISIBLE);
			rl_detail.setVisibility(View.GONE);
			detail_go.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	/*************************************** MapView管理 *************************************/
	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the map view and the search object and stops locating, so no location callback
		// reaches the views after destruction.
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}

		if(mPoiSearch != null){
			mPoiSearch.destroy();
		}

		if (bdLocationUtil != null) {
			bdLocationUtil.stop();
		}
	}

	private class MyPoiOverlay extends PoiOverlay {

		MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {

			super.onPoiClick(index);

			if (mMarker != null) {
				mMarker.remove();
			}
			// index is the result's position in infos, so the enlarged icon, the coordinates and
			// the detail panel all describe the same result.
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(mBigMarkerIcons[index]);
			// The zIndex of index, which is zero or more, routes clicks on this enlarged marker
			// back through the marker listener to the overlay.
			OverlayOptions oo = new MarkerOptions().icon(bd)
					.position(infos.get(index).location).zIndex(index);
			mMarker = (Marker) mBaiduMap.addOverlay(oo);
			showDetail(index);
			return true;
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			List<OverlayOptions> markerList = null;
			if (infos == null) {
				return null;
			}
			markerList = new ArrayList<OverlayOptions>();
			for (int i = 0; i < infos.size(); i++) {
				// Results without coordinates get no marker, but the loop still counts them, so
				// each marker's index and icon number keep matching its row in infos.
				if (null != infos.get(i).location) {
					Bundle bu = new Bundle();
					bu.putInt("index", i);
					MarkerOptions mO = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(mMarkerIcons[i]))
							.extraInfo(bu).position(infos.get(i).location);
					markerList.add(mO);
				}
			}
			return markerList;
		}
	}

	/************************************* MapView管理end ********************************/

}
