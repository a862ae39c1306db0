/*
 * Shows shop markers on a map and, when one is tapped, fills and places a popup view held in
 * MerchantQueryActivity's static fields. Items live both in the base overlay and in mGeoList, so
 * addItem, removeItem and removeAll change both, while createItem and size read mGeoList. A marker
 * tap writes the chosen position to MerchantQueryActivity.index, sizes the popup by window width,
 * centres the map on the marker and paints it blue and the rest red. A tap on empty map hides the
 * popup.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.navisdk.util.common.StringUtils;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.MerchantQueryActivity;
import com.galvirel.kuanterauto.model.ShopInfo;
import com.galvirel.kuanterauto.utils.DimensUtil;

import java.util.ArrayList;
import java.util.List;

public class GalvirelOverlays extends ItemizedOverlay<OverlayItem>{
	
	private Context mContext;
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private MapView mMapView;
	/**
	 * tapCount and prePoint work together: the first tap seeds prePoint, and later taps compare
	 * against it to re-show a hidden popup when the same marker is tapped again.
	 */
	private int tapCount=0;
	private GeoPoint prePoint;
	
	/**
	 * Static, so it is shared by every instance and replaced by each new one; its click listener
	 * does nothing.
	 */
	private static PopupOverlay pop=null;

	public GalvirelOverlays(Drawable marker,MapView pMapView, Context pContext) {
		super(marker, pMapView);
		pop = new PopupOverlay(pMapView,new PopupClickListener() {
			
			@Override
			public void onClickedPopup(int index) {
			}
		});
		pMapView.refresh();
		this.mMapView = pMapView;
		this.mContext = pContext;
	}
	
	
	@Override
	protected boolean onTap(int index) {
		if(mMapView != null){			
			// The popup is detached before being added, because Android throws if a view that
			// already has a parent is added again.
			mMapView.removeView(MerchantQueryActivity.mPopView);
		}
		mMapView.addView(MerchantQueryActivity.mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
				null, MapView.LayoutParams.TOP_LEFT));
		// A title is either "my", for the user's own position, or the decimal index into
		// MerchantQueryActivity.mapData; Integer.valueOf throws NumberFormatException on any other
		// text.
		String title = mGeoList.get(index).getTitle(); 
		// 判断当前点击的是否为中心点 是则将全局index设置为-1
		if(!title.equals("my")){
			//title为当前点击的覆盖物 title在init时作为该点的index存放进去
			int  location = Integer.valueOf(title);
			MerchantQueryActivity.index = location;
			// This only checks that mapData is non-null and non-empty; location must still be
			// inside its range or get throws.
			if(MerchantQueryActivity.mapData != null && MerchantQueryActivity.mapData.size() >0){
				ShopInfo site = MerchantQueryActivity.mapData.get(location);
				String siteName = site.getName();
				MerchantQueryActivity.popviewTitle.setText(siteName) ;
				MerchantQueryActivity.addressTv.setText(site.getAddress());
				// The distance string is in metres and is shown in km to two places, e.g. "1234"
				// becomes 1.23km.
				MerchantQueryActivity.tv_distance.setText(getDoublePoint2(site.getDistance())+"km");
				MerchantQueryActivity.tv_distance.setVisibility(View.VISIBLE);				
				MerchantQueryActivity.serviceRating.setVisibility(View.VISIBLE);
				MerchantQueryActivity.gotoRoute.setVisibility(View.VISIBLE);
				//存放网点id
				MerchantQueryActivity.pop_site_id.setText(site.getId()+"");
				MerchantQueryActivity.orderQuality.setText("最近"+site.getOrderCount()+"单");
				// A shop with an empty or null score string is shown with the full rating of 5.
				float score= 5;
				if(StringUtils.isNotEmpty(site.getScore())){
					score=Float.valueOf(site.getScore());
				}
				MerchantQueryActivity.serviceRating.setRating(score);
			}
		}else{
			MerchantQueryActivity.index = -1;
			MerchantQueryActivity.popviewTitle.setText("我的位置") ;
			MerchantQueryActivity.tv_distance.setVisibility(View.GONE);	
			MerchantQueryActivity.serviceRating.setVisibility(View.GONE);
			MerchantQueryActivity.gotoRoute.setVisibility(View.GONE);
			MerchantQueryActivity.pop_site_id.setText("");
		}

		
		GeoPoint pt = mGeoList.get(index).getPoint(); 	
	
		// Popup size and upward offset in pixels step up with window width. Above 800 the size is
		// given in dip and converted.
		if(MerchantQueryActivity.windowWidth <= 480){
			mMapView.updateViewLayout(MerchantQueryActivity.mPopView, 
					new MapView.LayoutParams(350, 120, pt, 0, -50,
							MapView.LayoutParams.BOTTOM_CENTER));
		}else if(MerchantQueryActivity.windowWidth > 480 && MerchantQueryActivity.windowWidth <= 540){
			mMapView.updateViewLayout(MerchantQueryActivity.mPopView, 
					new MapView.LayoutParams(400, 120, pt, 0, -50,
						MapView.LayoutParams.BOTTOM_CENTER));
		}else if(MerchantQueryActivity.windowWidth > 540 && MerchantQueryActivity.windowWidth <= 640){
			mMapView.updateViewLayout(MerchantQueryActivity.mPopView, 
					new MapView.LayoutParams(420, 150, pt, 0, -50,
						MapView.LayoutParams.BOTTOM_CENTER));
		}else if(MerchantQueryActivity. windowWidth > 640 && MerchantQueryActivity.windowWidth <= 800){
			// E.g. a 720-pixel-wide window falls in this band: a 480×180 px popup whose bottom
			// centre is raised 65 px above the marker.
			mMapView.updateViewLayout(MerchantQueryActivity.mPopView, 
					new MapView.LayoutParams(480, 180, pt, 0, -65,
						MapView.LayoutParams.BOTTOM_CENTER));
		}else if(MerchantQueryActivity. windowWidth > 800){
			mMapView.updateViewLayout(MerchantQueryActivity.mPopView, 
					new MapView.LayoutParams(DimensUtil.dipTopx(mContext, 240),DimensUtil.dipTopx(mContext, 85),
							pt, 0, -100,
						MapView.LayoutParams.BOTTOM_CENTER));	
			mMapView.invalidate();
					
		}
		// Asks for a new layout pass so the new size and anchor take effect.
		MerchantQueryActivity.mPopView.requestLayout();

		//记录上次点击的覆盖物坐标，与本次点击的坐标比较
		//两次坐标相同表示点击的是同一覆盖物，则重新显示气泡
		//主要用于防止重复点击覆盖物但气泡不消失
		if(tapCount==0){
			prePoint=mGeoList.get(index).getPoint();
		}

		// Points are compared as integer microdegrees (E6), so only an exact match counts as the
		// same marker.
		if(prePoint.getLatitudeE6()==mGeoList.get(index).getPoint().getLatitudeE6()
				&&prePoint.getLongitudeE6()==mGeoList.get(index).getPoint().getLongitudeE6()){
			MerchantQueryActivity.mPopView.setVisibility(View.VISIBLE);
		}else{
			prePoint=mGeoList.get(index).getPoint();
		}

		mMapView.getController().animateTo(mGeoList.get(index).getPoint());

		MerchantQueryActivity.animation=true;
		tapCount++;

		for(int j=0;j<mGeoList.size();j++){
			if(j==index){
				// Every item's marker is reset on each tap so that only the latest one stays blue;
				// updateItem has to be called per item for the overlay to pick up the new drawable
				// before the refresh below.
				mGeoList.get(j).setMarker(MerchantQueryActivity.resources.getDrawable(R.drawable.mark_blue));
			}else{
				mGeoList.get(j).setMarker(MerchantQueryActivity.resources.getDrawable(R.drawable.mark_red));
			}
			updateItem(mGeoList.get(j));
			MerchantQueryActivity.tap=true;
		}
		
		mMapView.refresh();
		return true;
	}
	/**
	 * 点击到非覆盖物时 将弹出view消失
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {

		//判断mPopView是否为空  情况初始与回收时才为空 正常运行时均存在 
		if(MerchantQueryActivity.mPopView != null){
			MerchantQueryActivity.mPopView.setVisibility(View.GONE);

		}
		
		// Returning false reports the tap as not handled by this overlay.
		super.onTap(pt, mapView);
		return false;
	}


	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	@Override
	public void addItem(OverlayItem item){
		super.addItem(item);
		mGeoList.add(item);
	}
	
	public void removeItem(int index){
		// The item is looked up and removed from the base overlay before the list shifts; in the
		// reverse order the lookup would return the next item.
		super.removeItem(mGeoList.get(index));
		mGeoList.remove(index);
	}
	@Override
	public boolean removeAll(){
		mGeoList.clear();
		return super.removeAll();
	}
	
	/**
	 * This is the live list, not a copy; changes made through it skip the base overlay.
	 */
	public List<OverlayItem> getItem(){
		return mGeoList;
	}

	/**
	 * Metres to km rounded to two places, e.g. "2346" gives 2.346, then round(234.6) = 235, then
	 * 2.35; a non-numeric string throws NumberFormatException.
	 */
	public double getDoublePoint2(String distance){
		double d_dis=Double.valueOf(distance)/1000;
		long ll = Math.round(d_dis*100);
		return (double) ll/100;
	}

}
