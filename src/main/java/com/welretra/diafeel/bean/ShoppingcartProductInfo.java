/*
 * A mutable bean for one cart line, filled through setters. ShoppingcardAdapter reads the id,
 * title, picture, summary, unit price, quantity and tick state, and writes the tick state as the
 * user taps.
 */
package com.welretra.diafeel.bean;

/** A goods in the cart: how many of which goods (and spec) from which shop, at what price. */
public class ShoppingcartProductInfo {
	/**
	 * The cart line's id, which getDeleteId joins for the ticked goods.
	 */
	private int id;
	private int goodsid;
	private int skuid;
	/**
	 * The quantity; the total multiplies it by currentPrice, e.g. 3 × 19.9 = 59.7.
	 */
	private int goodsnum;
	private int storeid;
	private String title;
	private String img_url;
	private String zhaiyao;
	/**
	 * The price of one unit, not the line total.
	 */
	private double currentPrice;
	/**
	 * The tick state, changed only through setIsChecked and read by the cart's totals.
	 */
	private boolean isChecked;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}

	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}

	public int getGoodsnum() {
		return goodsnum;
	}

	public void setGoodsnum(int goodsnum) {
		this.goodsnum = goodsnum;
	}

	public void setStoreid(int storeid) {
		this.storeid = storeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getZhaiyao() {
		return zhaiyao;
	}

	public void setZhaiyao(String zhaiyao) {
		this.zhaiyao = zhaiyao;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
