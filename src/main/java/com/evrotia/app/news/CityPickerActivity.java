/*
 * Lets the user choose a city from a list of provinces. Tapping a province collapses the row that
 * was open before, loads that province's cities into the shared grid adapter and shows its grid. A
 * city saved earlier is found by prefix in the parallel provinceNames and cityNames arrays, and
 * its province and cell are preselected. Choosing a city saves it in the settings, updates the
 * label and marks the cell, then the activity finishes.
 */
package com.evrotia.app.news;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.adapter.CityAdapter;
import com.evrotia.app.adapter.ProvinceAdapter;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.view.CityItemView;
import com.evrotia.app.view.CityPickerView;

/**
 * 城市设定页
 */
public class CityPickerActivity extends BaseNewsActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Read once when the saved selection is restored, and written when a city is picked.
	 */
	private ContextSettingsManager citySettings;
	ListView provinceList;
	TextView selectedText;
	private ProvinceAdapter cityAdapter;
	/**
	 * A single grid adapter shared by every province's grid; expanding a province replaces its
	 * city list.
	 */
	private CityAdapter gridAdapter;
	View backgroundView;

	// save state
	private int selectedProvince = -1;
	/**
	 * Stays -1 until the first province tap records the height of the tapped row; collapsing later
	 * resets a row to this height.
	 */
	private int expandedHeight = -1;
	private CityPickerView expandedView = null;
	private CityItemView selectedCell = null;

	/**
	 * Indexes line up with cityNames: row i of cityNames holds the cities of provinceNames[i], so
	 * reordering one array without the other breaks every lookup.
	 */
	private String[] provinceNames = { "广东", "北京", "上海", "天津", "重庆", "湖北", "河北",
			"海南", "黑龙江", "湖南", "吉林", "江苏", "江西", "辽宁", "内蒙古", "宁夏", "青海",
			"四川", "山东", "陕西", "山西", "新疆", "西藏", "云南", "浙江", "福建", "甘肃",
			"广西", "贵州", "河南", "安徽", "台湾", "香港", "澳门" };

	private String[][] cityNames = {
			{ "广州", "汕尾", "潮阳", "阳江", "揭阳", "茂名", "江门", "韶关", "惠州", "梅州", "汕头", "深圳", "珠海", "佛山", "肇庆", "湛江", "中山", "河源", "清远", "顺德", "云浮", "潮州", "东莞" },// 广东
			{ "北京" },// 北京
			{ "上海" },// 上海
			{ "天津" },// 天津
			{ "重庆" },// 重庆
			{ "武汉", "襄樊", "鄂州", "孝感", "黄冈", "黄石", "咸宁", "荆州", "宜昌", "恩施", "十堰", "随州",
					"荆门", "江汉" },// 湖北
			{ "石家庄", "邯郸", "保定", "张家口", "承德", "唐山", "廊坊", "沧州", "衡水", "邢台", "秦皇岛" },// 河北
			{ "海口", "三亚", "儋州" },// 海南
			{ "哈尔滨", "齐齐哈尔", "牡丹江", "佳木斯", "绥化", "黑河", "大兴安岭", "伊春", "大庆", "七台河",
					"鸡西", "鹤岗", "双鸭山" },// 黑龙江
			{ "长沙", "岳阳", "湘潭", "株洲", "衡阳", "郴州", "常德", "益阳", "娄底", "邵阳", "吉首", "张家界",
					"怀化", "永州" },// 湖南
			{ "长春", "吉林", "延吉", "四平", "通化", "白城", "辽源", "松原", "白山", "珲春", "梅河口" },// 吉林
			{ "南京", "无锡", "镇江", "苏州", "南通", "扬州", "盐城", "徐州", "淮安", "连云港", "常州", "张家港",
					"泰州", "宿迁" },// 江苏
			{ "南昌", "鹰潭", "新余", "九江", "上饶", "抚州", "宜春", "吉安", "赣州", "景德镇", "萍乡" },// 江西
			{ "沈阳", "铁岭", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳", "朝阳",
					"盘锦", "葫芦岛" },// 辽宁
			{ "呼和浩特", "海拉尔", "包头", "乌海", "集宁", "通辽", "赤峰", "东胜", "临河", "锡林浩特", "乌兰浩特",
					"阿左旗" },// 内蒙古
			{ "银川", "石嘴山", "吴忠", "固原", "中卫" },// 宁夏
			{ "西宁", "海晏", "海东", "同仁", "共和", "玛沁", "玉树", "德令哈", "门源", "格尔木" },// 青海
			{ "成都", "攀枝花", "自贡", "绵阳", "南充", "达川", "遂宁", "广安", "巴中", "泸州", "宜宾", "内江",
					"乐山", "西昌", "雅安", "康定", "马尔康", "德阳", "广元" },// 四川
			{ "济南", "青岛", "淄博", "菏泽", "德州", "烟台", "潍坊", "济宁", "泰安", "临沂", "滨州", "东营",
					"威海", "枣庄", "日照", "莱芜", "聊城" },// 山东
			{ "西安", "咸阳", "延安", "榆林", "渭南", "商州", "安康", "汉中", "宝鸡", "铜川" },// 陕西
			{ "太原", "大同", "朔州", "忻州", "阳泉", "榆次", "长治", "晋城", "临汾", "离石", "运城" },// 山西
			{ "乌鲁木齐", "塔城", "哈密", "和田", "阿勒泰", "阿图什", "博乐", "喀会", "克拉玛依", "奎屯",
					"石河子", "昌吉", "吐鲁番", "库尔勒", "阿克苏", "喀什", "伊宁" },// 新疆
			{ "拉萨", "日喀则", "山南", "林芝", "昌都", "那曲", "阿里" },// 西藏
			{ "昆明", "大理", "西双版纳", "德宏", "昭通", "个旧", "曲靖", "保山", "文山", "玉溪", "楚雄", "思茅",
					"东川", "临沧", "六库", "迪庆", "丽江" },// 云南
			{ "杭州", "湖州", "衢州", "嘉兴", "宁波", "绍兴", "台州", "温州", "丽水", "金华", "舟山" },// 浙江
			{ "福州", "厦门", "宁德", "莆田", "泉州", "漳州", "龙岩", "三明", "南平" },// 福建
			{ "兰州", "临夏", "定西", "平凉", "西峰", "武威", "张掖", "酒泉", "天水", "武都", "甘南州", "白银" },// 甘肃
			{ "南宁", "柳州", "桂林", "防城港", "梧州", "玉林", "百色", "钦州", "河池", "北海" },// 广西
			{ "贵阳", "遵义", "安顺", "都匀", "凯里", "铜仁", "毕节", "六盘水", "兴义" },// 贵州
			{ "郑州", "安阳", "商丘", "新乡", "许昌", "平顶山", "信阳", "南阳", "开封", "洛阳", "焦作", "鹤壁",
					"濮阳", "周口", "漯河", "驻马店", "潢川", "三门峡" },// 河南
			{ "合肥", "蚌埠", "芜湖", "准南", "马鞍山", "安庆", "宿州", "阜阳", "黄山", "淮北", "铜陵", "宣城",
					"六安", "巢湖", "池州" },// 安徽
			{ "台北", "高雄" },// 台湾
			{ "香港" },// 香港
			{ "澳门" },// 澳门
	};

	/**
	 * provinceList and selectedText must already be set, because setupListeners and
	 * restoreSelection use them at once. Both adapters are built first for the same reason.
	 */
	void initData() {
		citySettings = SettingsManager.getInstance(getApplicationContext());
		gridAdapter = new CityAdapter(this);
		cityAdapter = new ProvinceAdapter(this);
		setupListeners();
	}

	void close() {
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * 恢复数据所选
	 */
	private void restoreSelection() {
		// With no saved city, no province is preselected and selectedProvince stays -1.
		String currentCity = citySettings.getCity();
		if (!TextUtils.isEmpty(currentCity)) {
			// The result is {province, city}. For example, a saved "重庆" resolves to {4, 0}.
			int[] index = findCityPosition(currentCity);
			// 根据省份快速定位
			gridAdapter.setCities(cityNames[index[0]]);
			gridAdapter.setSelected(index[1]);
			cityAdapter.setSelection(index[0], gridAdapter);
			selectedText.setText("已选择：" + currentCity);
			provinceList.setSelection(index[0]);
			selectedProvince = index[0];
		}
	}

	/**
	 * 按城市定位省份和城市位置
	 */
	private int[] findCityPosition(String currentCity) {
		// Scans provinces, then cities, in array order and returns the first entry that starts
		// with currentCity; "北" hits 北京 at {1, 0}. When nothing matches, the zero-filled array {0,
		// 0} comes back, which is the first city of the first province.
		int[] result = new int[2];
		for (int i = 0; i < cityNames.length; ++i) {
			for (int j = 0; j < cityNames[i].length; ++j) {
				String city = cityNames[i][j];
				if (city.startsWith(currentCity)) {
					result[0] = i;
					result[1] = j;
					return result;
				}
			}
		}
		return result;
	}

	private void setupListeners() {
		// Provinces are set before restoreSelection and setAdapter, so the adapter has its rows
		// when the selection is applied.
		cityAdapter.setProvinces(provinceNames);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				// The order matters. collapseExpanded still sees the previous selectedProvince,
				// and rememberExpandedView updates it only after the new grid is shown.
				collapseExpanded();
				cityAdapter.setSelection(position, gridAdapter);
				expandProvince(position);
				rememberExpandedView(view, position);
				// The row is resized for this province's number of cities.
				cityAdapter.adjustHeight(view, cityNames[position].length);
				provinceList.setSelection(position);
			}
		});

		cityAdapter.setItemClickListener(this);

		// Restoring runs before setAdapter, so the list's first binding already carries the saved
		// selection.
		restoreSelection();

		provinceList.setAdapter(cityAdapter);
	}

	private void rememberExpandedView(View view, int position) {
		expandedView = (CityPickerView) view;
		// Only the first measurement is kept, so every collapse uses the same base height.
		if (expandedHeight == -1) {
			expandedHeight = expandedView.getHeight();
		}
		selectedProvince = position;
	}

	private void expandProvince(int position) {
		GridView gridView = cityAdapter.getGrids()[position];
		TextView title = cityAdapter.getTitles()[position];
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show, 0);
		gridAdapter.setCities(cityNames[position]);
		gridView.setAdapter(gridAdapter);
		gridView.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(this);
	}

	private CityItemView getSelectedCell() {
		// Until a cell is tapped in this session, this falls back to the cell the adapter marked
		// as selected.
		return selectedCell == null ? gridAdapter.getSelectedView()
				: selectedCell;
	}

	private CityPickerView getExpandedView() {
		return expandedView == null ? cityAdapter.getSelectedView()
				: expandedView;
	}

	/**
	 * Does nothing when no row is expanded, either tapped here or restored through the adapter.
	 */
	private void collapseExpanded() {
		if (getExpandedGrid() != null) {
			getExpandedGrid().setVisibility(View.GONE);
			getExpandedTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hide, 0);
			ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, expandedHeight);
			getExpandedView().setLayoutParams(lp);
		}
	}

	private GridView getExpandedGrid() {
		// Indexes the grid by selectedProvince, so that field has to match whichever view is
		// treated as expanded.
		return getExpandedView() == null ? null : cityAdapter.getGrids()[selectedProvince];
	}

	private TextView getExpandedTitle() {
		return getExpandedView() == null ? null : cityAdapter.getTitles()[selectedProvince];
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CityItemView itemView = (CityItemView) view;
		String selectedCityName = (String) itemView.getName();
		selectedText.setText("已选择：" + selectedCityName);
		citySettings.setCity(selectedCityName);

		// The previously marked cell is cleared before the new one is marked, so at most one cell
		// shows as selected.
		if (getSelectedCell() != null)
			getSelectedCell().setSelected(false);

		itemView.setSelected(true);
		selectedCell = itemView;

		// The activity finishes only after the city has been saved in the settings.
		close();
	}

	@Override
	public void applyNightMode(boolean nightMode) {
		super.applyNightMode(nightMode);
		// Chooses the background drawable according to the night mode flag.
		ViewUtils.setBackgroundResource(this, backgroundView,
				nightMode ? R.drawable.night_bg : R.drawable.weather_night);
	}
}
