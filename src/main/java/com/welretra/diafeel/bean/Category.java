/*
 * Holds a sub-category's numeric id and display name as plain public fields set by the
 * constructor.
 */
package com.welretra.diafeel.bean;

/** A sub-category of GoodsTypeFragment's menu. */
public class Category {
	public int categoryId;
	public String categoryName;

	public Category(int categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}
}
