package com.welretra.diafeel.activity;

/** The goods of an activity in two columns; extras as SalesBestSingleActivity. */
public class SalesBestDoubleActivity extends SalesBestSingleActivity {

	@Override
	protected int getNumColumns() {
		return 2;
	}
}
