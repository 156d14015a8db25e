package com.welretra.diafeel.bean;

/** What is shared: a goods or a shop, with its picture, name and page. */
public class ShareInfo {
	private String imageUrl;
	private String title;
	private String url;

	public void setGoodsInfo(String imageUrl, String name, String url) {
		this.imageUrl = imageUrl;
		this.title = name;
		this.url = url;
	}

	public void setShopInfo(String logo, String name, String url) {
		setGoodsInfo(logo, name, url);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
