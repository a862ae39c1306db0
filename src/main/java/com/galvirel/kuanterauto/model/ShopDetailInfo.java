/*
 * Pairs one shop's info with the list of service category tree nodes it offers.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;
import java.util.List;

public class ShopDetailInfo implements Serializable {
	private static final long serialVersionUID = 5357832760084658231L;
	private ShopInfo shopInfo;
	private List<ServiceCategotyTreeNode> shopSeriveList;
	public ShopInfo getShopInfo() {
		return shopInfo;
	}
	public void setShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}
	public List<ServiceCategotyTreeNode> getShopSeriveList() {
		return shopSeriveList;
	}
	/**
	 * Keeps the given list itself rather than a copy, so later changes to that list are seen
	 * through the getter.
	 */
	public void setShopSeriveList(List<ServiceCategotyTreeNode> shopSeriveList) {
		this.shopSeriveList = shopSeriveList;
	}
	
}
