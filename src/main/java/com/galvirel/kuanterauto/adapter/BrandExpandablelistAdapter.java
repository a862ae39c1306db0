/*
 * Expandable-list adapter for vehicle brands. groups holds one heading per group and children
 * holds the brands under each, matched by index, so both lists need the same length and order.
 * Group rows and the custom list's pinned header share configureHeader, so both show the group's
 * letter. showBrandIcon is static and is also used by the add and detail screens.
 */
package com.galvirel.kuanterauto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.model.VehicleBrand;
import com.galvirel.kuanterauto.utils.BrandStrToIconUtil;
import com.galvirel.kuanterauto.view.CustomExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 按首字母分组的品牌列表适配器, 同时为列表顶部的分组标题填写字母
 */
public class BrandExpandablelistAdapter extends BaseExpandableListAdapter implements CustomExpandableListView.HeaderAdapter {

	/**
	 * Static so that every call to the static showBrandIcon shares one lookup helper.
	 */
	private static BrandStrToIconUtil brandStrToIconUtil = new BrandStrToIconUtil();
	private Context mContext;
	private ArrayList<String> groups;
	private ArrayList<ArrayList<VehicleBrand>> children;

	public BrandExpandablelistAdapter(Context context, CustomExpandableListView listView,
			ArrayList<String> groups, ArrayList<ArrayList<VehicleBrand>> children) {
		this.mContext = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * 显示品牌图标: 本地有该品牌的图标就用本地的, 否则加载服务器上的图标
	 */
	public static void showBrandIcon(ImageView iv, String brandName, String iconUrl) {
		int icon = brandStrToIconUtil.getBrandIcon(brandName);
		// 0 means no bundled icon exists for that brand name.
		if (icon != 0) {
			iv.setImageResource(icon);
		} else if (iconUrl != null) {
			// Backslashes are turned into forward slashes before the path is appended to
			// BaseApi.image_url; for example, the path img\a.png becomes image_url + "img/a.png".
			ImageLoader.getInstance().displayImage(BaseApi.image_url + iconUrl.replace("\\", "/"), iv);
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group, and hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelist_group_item, parent, false);
		}
		// The same method fills the pinned header, so a group row and the header show identical
		// text.
		configureHeader(convertView, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.brand_expandablelist_child_item, parent, false);
		}
		VehicleBrand brand = children.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.brandNameTv)).setText(brand.getName());
		showBrandIcon((ImageView) convertView.findViewById(R.id.brandIconIv), brand.getName(), brand.getIcon());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void configureHeader(View header, int groupPosition) {
		((TextView) header.findViewById(R.id.groupLetter)).setText(groups.get(groupPosition));
	}
}
