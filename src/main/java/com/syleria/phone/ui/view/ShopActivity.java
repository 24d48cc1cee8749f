/*
 * Lists dealers from the bundled shop.json asset, filtered by the selected province and city.
 * initData parses the asset into a DealerDirectory, groups dealers under a "province#city" key,
 * sorts provinces and loads the cities of the default province. The province and city views open
 * dialogs built from the sorted lists. Picking a province reloads its cities and selects the first
 * one. Picking a city only changes the key, and showShops then builds a new adapter for the
 * dealers under the current key.
 */
package com.syleria.phone.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.adapter.BaseModelAdapter;
import com.syleria.phone.adapter.FilterAdapter;
import com.syleria.phone.adapter.FilterItem;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.core.App;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.model.CityInfo;
import com.syleria.phone.model.Dealer;
import com.syleria.phone.model.DealerDirectory;
import com.syleria.phone.model.ProvinceItem;
import com.syleria.phone.utility.AppUtils;
import com.syleria.phone.utility.DialogUtils;
import com.syleria.phone.utility.StreamUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopActivity extends ActivityWrapper implements
		View.OnClickListener {
	private TextView provinceView;
	private TextView cityView;
	private ListView shopList;
	private Dialog provinceDialog;
	private Dialog cityDialog;

	private ShopAdapter shopAdapter;

	class ShopAdapter extends BaseModelAdapter<Dealer> {

		/**
		 * Holds the five text views of a row so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView nameView;
			TextView addressView;
			TextView phone1View;
			TextView phone2View;
			TextView phone3View;
		}

		public ShopAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and tagged with its holder; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.template_shop_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.address);
				holder.phone1View = (TextView) convertView
						.findViewById(R.id.phone1);
				holder.phone2View = (TextView) convertView
						.findViewById(R.id.phone2);
				holder.phone3View = (TextView) convertView
						.findViewById(R.id.phone3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Dealer dealer = getItem(position);
			// Each field is set through setTextOrDefault with "--" as the fallback text.
			AppUtils.setTextOrDefault(holder.nameView, dealer.getName(), "--");
			AppUtils.setTextOrDefault(holder.addressView, dealer.getAddress(),
					"--");
			AppUtils.setTextOrDefault(holder.phone1View, dealer.getSalePhone(),
					"--");
			AppUtils.setTextOrDefault(holder.phone2View,
					dealer.getServicePhone(), "--");
			AppUtils.setTextOrDefault(holder.phone3View,
					dealer.getRescuePhone(), "--");
			return convertView;
		}
	}

	/**
	 * Dealers grouped by "province#city"; a dealer in 广东 and 广州 is stored under "广东#广州", in the
	 * order it appears in the file.
	 */
	private Map<String, List<Dealer>> shopsByRegion;
	private DealerDirectory shopData;
	private List<ProvinceItem> provinces;
	private List<CityInfo> cities;
	/**
	 * The default selection; the first list shows dealers only if these names match the data
	 * exactly.
	 */
	private String selectedProvince = "广东";
	private String selectedCity = "广州";
	private FilterAdapter provinceAdapter;
	private FilterAdapter cityAdapter;

	private void initData() {
		shopsByRegion = new HashMap<String, List<Dealer>>();
		try {
			shopData =
					new GsonBuilder().create().fromJson(
							StreamUtils.readToString(App.getAppContext().getAssets().open("shop.json")),
							new TypeToken<DealerDirectory>() {}.getType());

			// Returning here leaves shopsByRegion empty, so initContent shows the empty-data
			// toast.
			if (shopData == null) return;
			if (shopData.getShops() == null) return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Appends each dealer to its key's list, creating the list on first sight of that key.
		for (Dealer dealer : shopData.getShops()) {
			String key = String.format("%s#%s", dealer.getProvince(), dealer.getCity());
			if (!shopsByRegion.containsKey(key)) {
				shopsByRegion.put(key, new ArrayList<Dealer>());
			}
			shopsByRegion.get(key).add(dealer);
		}
		provinces = new ArrayList<ProvinceItem>();
		provinces.addAll(shopData.getProvinces());
		// Provinces are sorted with String.compareTo on their names, which is UTF-16 code order.
		Collections.sort(provinces, new Comparator<ProvinceItem>() {

			@Override
			public int compare(ProvinceItem provinceItem1, ProvinceItem provinceItem2) {
				return provinceItem1.getProvinceName().compareTo(provinceItem2.getProvinceName());
			}
		});
		// Fills cities for the default province before any view is wired.
		loadCities();
	}

	/**
	 * Refills the shared cities list with the cities whose province equals selectedProvince
	 * exactly, sorted by sort key; the list instance is kept.
	 */
	private void loadCities() {
		if (cities == null) {
			cities = new ArrayList<CityInfo>();
		} else {
			cities.clear();
		}
		for (CityInfo city : shopData.getCities()) {
			if (TextUtils.equals(city.getProvince(), selectedProvince)) {
				cities.add(city);
			}
		}
		Collections.sort(cities, new Comparator<CityInfo>() {

			@Override
			public int compare(CityInfo city1, CityInfo city2) {
				return city1.getSortKey().compareTo(city2.getSortKey());
			}
		});
	}

	private void initContent() {
		// Views are wired only if at least one dealer was grouped; otherwise only a toast appears.
		if (shopsByRegion != null && shopsByRegion.isEmpty() == false) {
			initViews();
		}else {
			AppUtils.showToast("店信息为空");
		}
	}

	private void initViews() {
		provinceView = (TextView) findViewById(R.id.province);
		cityView = (TextView) findViewById(R.id.city);
		shopList = (ListView) findViewById(R.id.items);

		provinceView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		showShops();
	}

	private void showShops() {
		// A missing key shows a toast and an empty list instead of leaving the old dealers on
		// screen.
		List<Dealer> shopList = shopsByRegion.get(String.format("%s#%s", selectedProvince,
												selectedCity));
		if (shopList == null) {
			AppUtils.showToast("没有查询到相关店信息！");
			shopList = new ArrayList<Dealer>();
		}
		// A new adapter is created on every call rather than updating the previous one.
		shopAdapter = new ShopAdapter(getAppContext());
		shopAdapter.setItems(shopList);
		this.shopList.setAdapter(shopAdapter);
	}

	private AdapterView.OnItemClickListener provinceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismisses the dialog, then reloads cities for the chosen province and picks its
			// first city by sort key.
			if (provinceDialog != null) {
				provinceDialog.dismiss();
			}
			FilterItem item = (FilterItem) parent.getItemAtPosition(position);
			// The tag holds the province name, set from it in showProvinceDialog.
			selectedProvince = item.getTag();
			provinceAdapter.setSelectedTag(selectedProvince);
			loadCities();
			provinceView.setText(selectedProvince);
			if (cities!=null&&!cities.isEmpty()) {
				selectedCity= cities.get(0).getCityName();
				cityView.setText(selectedCity);
				showShops();
			}else {
				// 清空上一个省的城市和店
				selectedCity = "";
				// With the city empty, the key becomes "province#", which finds no dealers, so the
				// list is emptied.
				cityView.setText(selectedCity);
				showShops();
				AppUtils.showToast("没有找到对于的城市");
			}
			
		}
	};
	private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (cityDialog != null) {
				cityDialog.dismiss();
			}
			// The tag is the city name, so the lookup key becomes "selectedProvince#cityName".
			FilterItem item = (FilterItem) parent.getItemAtPosition(position);
			selectedCity = item.getTag();
			cityAdapter.setSelectedTag(selectedCity);
			cityView.setText(selectedCity);
			showShops();
		}
	};

	/**
	 * The guard checks every city in the data, while the dialog lists only the cities of the
	 * selected province, so that list can be empty.
	 */
	private void showCityDialog() {
		if (shopData.getCities() == null || shopData.getCities().isEmpty()) {
			AppUtils.showToast("加载市失败");
			return;
		}
		List<FilterItem> filterItems = new ArrayList<FilterItem>();
		for (CityInfo city : cities) {
			String tag = city.getCityName();
			// The city name is passed as the first two arguments, and cityClickListener reads it
			// back with getTag.
			FilterItem filterItem = new FilterItem(tag, tag, false);
			filterItems.add(filterItem);
		}
		// A new adapter is made each time the dialog opens; cityClickListener marks the selection
		// on this latest one.
		cityAdapter = new FilterAdapter(getAppContext());
		cityAdapter.setItems(filterItems);
		cityAdapter.setSelectedTag(selectedCity);
		View view = LayoutInflater.from(getAppContext()).inflate(R.layout.dialog_listview_template, null);
		ListView filterList = (ListView) view.findViewById(R.id.lv_filter);
		filterList.setOnItemClickListener(cityClickListener);
		filterList.setAdapter(cityAdapter);
		// The dialog is kept in a field so the item listener can dismiss it.
		cityDialog = DialogUtils.createDialog(getActivity(), view);
		cityDialog.show();
	}
	private void showProvinceDialog() {
		if (shopData.getProvinces() == null || shopData.getProvinces().isEmpty()) {
			AppUtils.showToast("加载省失败");
			return;
		}
		List<FilterItem> filterItems = new ArrayList<FilterItem>();
		// Built from the sorted provinces list, so the dialog shows provinces in name order.
		for (ProvinceItem province : provinces) {
			String tag = province.getProvinceName();
			FilterItem filterItem = new FilterItem(tag, tag, false);
			filterItems.add(filterItem);
		}
		provinceAdapter = new FilterAdapter(getAppContext());
		provinceAdapter.setItems(filterItems);
		provinceAdapter.setSelectedTag(selectedProvince);
		View view = LayoutInflater.from(getAppContext()).inflate(R.layout.dialog_listview_template, null);
		ListView filterList = (ListView) view.findViewById(R.id.lv_filter);
		filterList.setOnItemClickListener(provinceClickListener);
		filterList.setAdapter(provinceAdapter);
		// Stored so provinceClickListener can dismiss it after a pick.
		provinceDialog = DialogUtils.createDialog(getActivity(), view);
		provinceDialog.show();
	}

	@Override
	public void onClick(View view) {
		// The province and city views each open their picker; any other view id does nothing.
		switch (view.getId()) {
		case R.id.province:
			showProvinceDialog();
			break;
		case R.id.city:
			showCityDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		applyConfig(new ActivityConfig(

		)
		.setTitle("特约店信息")
		.setBackgroundRes(R.id.root)
		.setSearchVisible(false)
		.setSettingVisible(true));

		// Builds the map and lists that initContent checks before wiring the views.
		initData();

		// init content
		initContent();

	}

}
