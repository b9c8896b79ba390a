/*
 * Shows a Baidu map centered on the GPS fix stored in the application and lets the user pick a
 * point, then returns that point's address to the caller. A single draggable marker is placed at
 * the fix, and a map tap moves it. Tapping the right-hand text view reverse-geocodes the marker's
 * position. The geocoder reports back through this activity's listener methods. On success the
 * activity puts the trimmed address and the coordinates into its launching intent, sets result
 * code 104 and finishes. The SDK must be initialized before setContentView, and setMap must run
 * before anything reads the marker field.
 */
package com.peldevo.fmd.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.net.GetAddressService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.LKLog;

public class BaiduMapActivity extends Activity implements
		OnGetGeoCoderResultListener {
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	GeoCoder mSearch = null; // 搜索模块
	private Context context;
	/**
	 * Created in setMap. Map taps and drags move it, and its position is both what gets
	 * reverse-geocoded and the lat/lnt that is returned.
	 */
	Marker marker;
	private TextView tv;
	private Button backButton;
	private MainApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidumap_layout);

		context = this;
		application = (MainApplication) getApplication();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Results come back asynchronously into onGetGeoCodeResult and onGetReverseGeoCodeResult
		// of this activity.
		mSearch.setOnGetGeoCodeResultListener(this);

		setMap();
		// The views must be looked up before setEvent attaches listeners to them.
		findById();
		setEvent();
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		tv.setOnClickListener(tvOnClickListener);
	}

	/**
	 * 查找界面上的控件
	 */
	private void findById() {
		backButton = (Button) findViewById(R.id.left_button);
		tv = (TextView) findViewById(R.id.right_button);
	}

	private void setMap() {
		// 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The center and the marker use the same fix, so the marker starts in the middle of the
		// map at zoom 18.
		LatLng cenpt = new LatLng(application.mGpsInfo.getLatitude(),
				application.mGpsInfo.getLontitude());
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		LatLng point = new LatLng(application.mGpsInfo.getLatitude(),
				application.mGpsInfo.getLontitude());
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		marker = (Marker) mBaiduMap.addOverlay(option);
		// Dragging only reports the new coordinates in a toast. The marker's own position is what
		// is read later.
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
				// 拖拽中
			}

			public void onMarkerDragEnd(Marker marker) {
				// 拖拽结束
				Toast.makeText(
						BaiduMapActivity.this,
						"拖拽结束，新位置："
								+ marker.getPosition().latitude
								+ ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
			}

			public void onMarkerDragStart(Marker marker) {
				// 拖拽开始
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param latLng
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng latLng) {
				// The next reverse-geocode request uses this tapped point.
				marker.setPosition(latLng);
				LKLog.i("setOnMapClickListener LatLng is " + latLng.latitude + latLng.longitude);

			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				// POI taps get no special handling here.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		LKLog.i("onDestroy");
		// Releases the geocoder and the map view before the activity is torn down.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		LKLog.i("onResume");
		// The MapView is told of each resume and pause so it can follow the activity lifecycle.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		LKLog.i("onPause");
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Only reverse geocoding is requested, so forward results are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a missing or failed result the user stays on the map and can try again.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		String address = result.getAddress();
		// Drops everything up to and including the first "省", so an address of the form "A省B市C"
		// becomes "B市C"; addresses without it are kept whole.
		if (address.indexOf("省") != -1) {
			address = address.substring(address.indexOf("省")+ 1);
		}
		// The result is sent back on the launching intent itself, with extras "address", "lat" and
		// "lnt" and result code 104.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putDouble("lat", marker.getPosition().latitude);
		bundle.putDouble("lnt", marker.getPosition().longitude);
		intent.putExtras(bundle);
		setResult(104, intent);
		finish();

	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Leaves through normal back handling; no result is set here, so the caller sees a
			// cancelled result.
			onBackPressed();
		}
	};
	
	View.OnClickListener tvOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 地理坐标转地址
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(marker.getPosition()));
		}
	};
	
	/**
	 * 获取地址时回调的方法
	 */
	InterfaceBase.OnServiceListener onGetAddressServiceListener = new InterfaceBase.OnServiceListener() {

		// Shows a toast when the service or its user object is null.
		@Override
		public void onSuccess(InterfaceBase request, String resultContent) {
			GetAddressService getAdressService = (GetAddressService) request;
			if (getAdressService == null
					|| getAdressService.getUserObject() == null) {
				CustomToast.showToast(context, "返回数据为空");
				return;
			}

		}

		@Override
		public void onError(int errorCode, String msg) {
			// The service's error message is shown to the user as is.
			CustomToast.showToast(context, msg);
		}
	};
}
