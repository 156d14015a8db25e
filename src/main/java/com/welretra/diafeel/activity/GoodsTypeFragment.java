/*
 * Lists one category's goods in a grid beside a menu of its sub-categories, both loaded from the
 * server: onCreateView loads the menu, a successful menu load selects its first entry, and each
 * selection loads that entry's goods. A static version counter shared by all instances lets
 * setNeeRefreshGoods mark every page stale at once. Each page remembers the version it last loaded
 * for and reloads in onResume when the two differ. Requests carry a per-category tag, so each page
 * cancels only its own when its view is destroyed.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.GoodsCellAdapter;
import com.welretra.diafeel.adapter.CatgFMenuListAdapter;
import com.welretra.diafeel.bean.Category;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page of AddGoodsActivity: the goods of one category (argument "categoryId"), with a menu of its
 * sub-categories ("all" first). A goods opens its detail with launchActivity "AddNewGoodsActivity"; when goods
 * are added there, setNeeRefreshGoods makes every page reload its goods when shown again.
 */
public class GoodsTypeFragment extends BaseFragment {

	/**
	 * Bumped by each setNeeRefreshGoods call; being static, one bump marks every page stale.
	 */
	private static int goodsVersion = 0;

	/**
	 * The goodsVersion this page last loaded for, compared against goodsVersion in onResume.
	 */
	private int shownVersion;
	private int categoryId;
	private final ArrayList<Category> mCategories = new ArrayList<Category>();
	/**
	 * Index into mCategories of the entry whose goods are shown; 0 is the "all" entry.
	 */
	private int selected;
	private CatgFMenuListAdapter mMenuAdapter;
	private JSONArray mGoods = new JSONArray();
	private final GoodsCellAdapter mGoodsAdapter = new GoodsCellAdapter();
	private String mTag;

	/** Goods were added to the shop (id): the pages reload their goods when shown again. */
	public static void setNeeRefreshGoods(String id) {
		// The id is not used: any call marks all pages stale alike.
		goodsVersion++;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_type, container, false);
		categoryId = getArguments().getInt("categoryId");
		// Distinct per category, e.g. category 5 gives "GoodsTypeFragment5", so each page cancels
		// only its own requests.
		mTag = "GoodsTypeFragment" + categoryId;
		ListView lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		mMenuAdapter = new CatgFMenuListAdapter(mContext, mCategories);
		lv_menu.setAdapter(mMenuAdapter);
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectCategory(position);
			}
		});
		GridView gv_goods = (GridView) view.findViewById(R.id.gv_goods);
		gv_goods.setEmptyView(view.findViewById(R.id.tv_empty));
		gv_goods.setAdapter(mGoodsAdapter);
		gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// The position indexes mGoods, the same array handed to the grid's adapter in
				// loadGoods.
				intent.putExtra("id", mGoods.optJSONObject(position).optString("id"));
				intent.putExtra("launchActivity", "AddNewGoodsActivity");
				startActivity(intent);
			}
		});
		// Taking the current version here keeps the first onResume from loading again; the first
		// load comes through loadMenu.
		shownVersion = goodsVersion;
		loadMenu();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty mCategories means the menu hasn't loaded yet; loadGoods would then throw on
		// get(selected), and the menu load fetches the goods anyway.
		if (shownVersion != goodsVersion && !mCategories.isEmpty()) {
			shownVersion = goodsVersion;
			loadGoods();
		}
	}

	/** The sub-categories of this category, from the server. */
	private void loadMenu() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("showself", "0");
		params.put("showref", "0");
		VolleyHelper.post(mTag, "/ProductServer/Product/GetCategory", params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				if (!handleHttpResult2(result, true, true)) {
					return;
				}
				try {
					// The reply lists the top categories, each with its "Childs"; only the one
					// whose Id equals categoryId adds entries.
					JSONArray all = new JSONObject(result).getJSONArray("Data");
					mCategories.clear();
					// This entry carries the page's own categoryId, so position 0 asks for goods
					// by the parent category's id.
					mCategories.add(new Category(categoryId, getString(R.string.sub_category_all)));
					for (int i = 0; i < all.length(); i++) {
						JSONObject top = all.getJSONObject(i);
						if (top.getInt("Id") == categoryId) {
							JSONArray childs = top.getJSONArray("Childs");
							for (int j = 0; j < childs.length(); j++) {
								mCategories.add(new Category(childs.getJSONObject(j).getInt("Id"), childs.getJSONObject(j).getString("Name")));
							}
						}
					}
					// If no top category matched, the menu holds only "all" and its goods still
					// load.
					selectCategory(0);
				} catch (JSONException e) {
					// A malformed reply can leave mCategories partly filled, with nothing selected
					// and no goods loaded.
					showToast(R.string.common_network_timeout);
				}
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	private void selectCategory(int position) {
		selected = position;
		// The highlight moves before the goods request, so it changes even if that request fails.
		mMenuAdapter.setSelectedPosition(position);
		mMenuAdapter.notifyDataSetChanged();
		loadGoods();
	}

	private void loadGoods() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryId", String.valueOf(mCategories.get(selected).categoryId));
		params.put("pageSize", "100");
		VolleyHelper.post(mTag, "/ProductServer/Product/GetProductsByCategory", params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				try {
					// A refused reply and bad JSON both leave an empty array, so the grid shows
					// its empty view instead of the previous entry's goods.
					mGoods = handleHttpResult2(result, false, true) ? new JSONObject(result).getJSONArray("Data") : new JSONArray();
				} catch (JSONException e) {
					mGoods = new JSONArray();
				}
				mGoodsAdapter.setData(mGoods);
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The menu and goods requests share mTag, so this cancels both before the views they would
		// touch are released.
		VolleyHelper.cancelRequest(mTag);
		super.onDestroyView();
	}
}
