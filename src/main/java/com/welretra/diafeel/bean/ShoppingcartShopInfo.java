/*
 * A mutable bean for one shop in the cart. It holds the shop's name, its tick state and its list
 * of cart goods, which ShoppingcardAdapter uses as the group's children.
 */
package com.welretra.diafeel.bean;

import java.util.ArrayList;
import java.util.List;

/** A shop of the cart (a group of the cart's list) with its goods. */
public class ShoppingcartShopInfo {
	private int storeid;
	private String storeName;
	private double totalPrice;
	/**
	 * ShoppingcardAdapter keeps this true exactly when all of the shop's goods are ticked, after
	 * any tap on a box.
	 */
	private boolean checked;
	/**
	 * Starts as an empty list, so a fresh shop has zero children; setProductsList replaces the
	 * list by reference.
	 */
	private List<ShoppingcartProductInfo> productsList = new ArrayList<ShoppingcartProductInfo>();

	public void setStoreid(int storeid) {
		this.storeid = storeid;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<ShoppingcartProductInfo> getProductsList() {
		return productsList;
	}

	public void setProductsList(List<ShoppingcartProductInfo> productsList) {
		this.productsList = productsList;
	}
}
