/*
 * Lets the user pick a province, then one of its cities, then one of that city's counties, from
 * the fixed AREAS table. The three chosen names live in fields in which an empty string means "not
 * chosen". Every list click sets its level, clears the levels below it and calls fill. fill
 * rebuilds all three lists from those fields and checks the chosen rows. The getters and
 * isFullArea read the same fields, so they can be called after OK to get the result.
 */
package com.welretra.diafeel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welretra.diafeel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a province, a city of it and a county of that city from three lists. The choice is full
 * when all three are picked (or, with withCounty false, province and city). OK and Cancel only
 * call the listeners the caller sets.
 */
public class ChoiseAreaDialog extends Dialog {

	/** province → city → counties */
	private static final Map<String, Map<String, List<String>>> AREAS = new LinkedHashMap<String, Map<String, List<String>>>();

	static {
		// LinkedHashMap keeps the order in which entries are put, so provinces, cities and
		// counties are listed in the order they are written here.
		Map<String, List<String>> gd = new LinkedHashMap<String, List<String>>();
		gd.put("广州市", Arrays.asList("天河区", "越秀区", "海珠区"));
		gd.put("深圳市", Arrays.asList("南山区", "福田区"));
		AREAS.put("广东省", gd);
		Map<String, List<String>> zj = new LinkedHashMap<String, List<String>>();
		zj.put("杭州市", Arrays.asList("西湖区", "滨江区"));
		zj.put("宁波市", Arrays.asList("海曙区", "鄞州区"));
		AREAS.put("浙江省", zj);
		Map<String, List<String>> bj = new LinkedHashMap<String, List<String>>();
		bj.put("北京市", Arrays.asList("东城区", "朝阳区", "海淀区"));
		AREAS.put("北京", bj);
	}

	/**
	 * When false, the county list is hidden and isFullArea does not require a county. fill still
	 * builds the hidden list.
	 */
	private final boolean withCounty;
	private String province, city, county;
	private ListView lv_province, lv_city, lv_county;
	private View.OnClickListener cancelListener, okListener;

	public ChoiseAreaDialog(Context context, String province, String city, String county, boolean withCounty) {
		super(context);
		this.withCounty = withCounty;
		// Each level is kept only if it exists under the level kept above it; otherwise it and
		// every level below it become "". A null name fails the lookup the same way, so these
		// fields are never null.
		this.province = AREAS.containsKey(province) ? province : "";
		// For example, a Guangdong province with a Hangzhou city gives city "" because that city
		// is not a key of that province's map, and the county then becomes "" as well.
		this.city = this.province.length() > 0 && AREAS.get(this.province).containsKey(city) ? city : "";
		this.county = this.city.length() > 0 && AREAS.get(this.province).get(this.city).contains(county) ? county : "";
	}

	public void setCancelBtnListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	public void setOkBtnListener(View.OnClickListener listener) {
		okListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choise_area_title);
		setContentView(R.layout.dialog_choise_area);
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_county = (ListView) findViewById(R.id.lv_county);
		// GONE also frees the county list's space in the layout, not just its drawing.
		lv_county.setVisibility(withCounty ? View.VISIBLE : View.GONE);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old city and county belonged to the previous province, so both are cleared
				// before the lists are redrawn.
				province = (String) parent.getItemAtPosition(position);
				city = "";
				county = "";
				fill();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing another city invalidates the county, but the province stays.
				city = (String) parent.getItemAtPosition(position);
				county = "";
				fill();
			}
		});
		lv_county.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				county = (String) parent.getItemAtPosition(position);
				fill();
			}
		});
		findViewById(R.id.btn_area_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		findViewById(R.id.btn_area_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		// The first fill shows the choices that survived the constructor's checks.
		fill();
	}

	/** Shows the provinces, the cities of the chosen province and the counties of the chosen city. */
	private void fill() {
		List<String> cities = province.length() > 0 ? new ArrayList<String>(AREAS.get(province).keySet()) : new ArrayList<String>();
		// With no city chosen, the county list is empty. The same holds for cities when no
		// province is chosen.
		List<String> counties = city.length() > 0 ? AREAS.get(province).get(city) : new ArrayList<String>();
		show(lv_province, new ArrayList<String>(AREAS.keySet()), province);
		show(lv_city, cities, city);
		show(lv_county, counties, county);
	}

	private void show(ListView list, List<String> items, String chosen) {
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Setting a new adapter drops the list's checked row, so show re-checks the chosen row
		// below after every fill.
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
		// "" is never an item, so a level that is not chosen shows no checked row.
		if (items.contains(chosen)) {
			list.setItemChecked(items.indexOf(chosen), true);
		}
	}

	public boolean isFullArea() {
		// With withCounty false, a province plus a city is enough. With true, a county must also
		// be chosen.
		return province.length() > 0 && city.length() > 0 && (!withCounty || county.length() > 0);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}
}
