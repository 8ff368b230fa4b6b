/*
 * Two-pane province and city picker whose data is parsed from the province_data.xml asset. The
 * constructor sizes the window to the display width and to a height that
 * FenriVelCommon.getScreenHeight computes from the anchor. initView wires both lists, then
 * initProvinceDatas fills mProvinceDatas, mCitiesDatasMap and mIdsMap. initView then simulates a
 * tap on the first province, so the city pane opens filled. Choosing a city writes the province,
 * city and looked-up ids into the three public result fields and dismisses. A tap on the outer
 * layout dismisses without touching the results.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.models.CityModel;
import com.fenrivel.models.ProvinceModel;
import com.fenrivel.service.XmlParserHandler;
import com.fenrivel.util.FenriVelCommon;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PopupWindowDistrictFilter extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	private View mView;	
	/**
	 * All three results stay empty strings until a city is tapped; mDistrictResult takes whatever
	 * mIdsMap holds for the pair, which can be null when the key is absent.
	 */
	public String mDistrictResult="";
	public String mProvinceResult="";
	public String mCityResult="";
	
	private CityListAdapter mCityListAdapter;
	private ProvinceListAdapter mProvinceListAdapter;
	private ArrayList<String> mProvinceArrayList = null;
	private ArrayList<String> mCityArrayList = null;
	private ListView mProvinceListView = null;
	private ListView mCityListView = null;
	/**
	 * Index of the highlighted province row, which ProvinceListAdapter.getView compares against
	 * each position to choose the background.
	 */
	private Integer mCurrentPosition=0;
	
	/**
	 * Maps each province name to its city names in XML order, so an index into this array matches
	 * a row in the city list.
	 */
	protected Map<String, String[]> mCitiesDatasMap = new HashMap<String, String[]>();
		
	private String[] mProvinceDatas;
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentIds;
	/**
	 * Keyed by the province name joined directly to the city name with no separator, e.g. "P" and
	 * "C" give "PC"; the city click handler rebuilds the key the same way.
	 */
	protected Map<String, String> mIdsMap = new HashMap<String, String>();

	public PopupWindowDistrictFilter(Activity context,LinearLayout anchor) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_district_filter, null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height=FenriVelCommon.getScreenHeight(dm,anchor);
		int width = dm.widthPixels;

		setContentView(mView);
		setWidth(width);
		setHeight(height);
		
		initView();

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
	}
	
	
	private void initView(){
		RelativeLayout popupArea = (RelativeLayout)mView.findViewById(R.id.popup_district_filter);
		popupArea.setOnClickListener(this);
		
		mProvinceListAdapter=new ProvinceListAdapter(mContext);
		mProvinceListView=(ListView) mView.findViewById(R.id.popup_district_select_province);
		mProvinceListView.setAdapter(mProvinceListAdapter);
		mProvinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mProvinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position is stored before notifyDataSetChanged so that the redraw moves the
				// highlight to the tapped row.
				mCurrentPosition=position;
				mProvinceListAdapter.notifyDataSetChanged();
				mCurrentProviceName = mProvinceDatas[position];
				String[] cities = mCitiesDatasMap.get(mCurrentProviceName);
				// A province with no entry in the map leaves the previous province's cities on
				// screen.
				if(cities!=null){
					mCityArrayList=new ArrayList<String>();
					for(int i=0;i<cities.length;i++){
						mCityArrayList.add(cities[i]);
					}
					freshCityListView(mCityArrayList);
				}
				
			}
		});
		
		mCityListAdapter=new CityListAdapter(mContext);
		mCityListView=(ListView) mView.findViewById(R.id.popup_district_select_city);
		mCityListView.setAdapter(mCityListAdapter);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes the same array that filled the city adapter, because
				// mCityArrayList copied it in order.
				mCurrentCityName = mCitiesDatasMap.get(mCurrentProviceName)[position];			
				String strIds= mIdsMap.get(mCurrentProviceName+mCurrentCityName);
				mDistrictResult=strIds;
				mProvinceResult=mCurrentProviceName;
				mCityResult=mCurrentCityName;
				dismiss();
			}
		});
		
		// The maps and mProvinceDatas must be filled before the copy loop and the first-row click
		// below read them.
		initProvinceDatas();
		mProvinceArrayList=new ArrayList<String>();
		for(int i=0;i< mProvinceDatas.length;i++){
			mProvinceArrayList.add(mProvinceDatas[i]);
		}
		freshProvinceListView(mProvinceArrayList);
		// Builds row 0 through getView and passes it to performItemClick, which runs the province
		// listener for position 0, so the first province is highlighted and its cities are loaded.
		if(mProvinceArrayList.size()!=0)
		{
			mProvinceListView.performItemClick(
					mProvinceListView.getAdapter().getView(0, null, null),
					0,
					mProvinceListView.getItemIdAtPosition(0));
		}		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.popup_district_filter:
			dismiss();
			break;
		default:
			break;
		}
	}	 
	
    /**
     * Replaces the adapter contents wholesale; a null list, or an adapter not yet created, leaves
     * the current rows unchanged.
     */
    public  void freshProvinceListView(ArrayList<String> matchDatas){
        if(matchDatas == null){
            return;
        }
        if(mProvinceListAdapter==null){
            return;
        }
        mProvinceListAdapter.removeAll();
        for(int i=0;i<matchDatas.size();i++){
            mProvinceListAdapter.addObject(matchDatas.get(i));
        }
        mProvinceListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Same wholesale replacement as the province refresh, applied to the city pane.
     */
    public  void freshCityListView(ArrayList<String> matchDatas){
        if(matchDatas == null){
            return;
        }
        if(mCityListAdapter==null){
            return;
        }
        mCityListAdapter.removeAll();
        for(int i=0;i<matchDatas.size();i++){
        	mCityListAdapter.addObject(matchDatas.get(i));
        }
        mCityListAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Parses the asset with a SAX handler and records the first province and its first city as the
	 * current ones. It then fills, for every province, its name, its city-name array and one ids
	 * entry per city. Any Throwable is caught and printed, so a failure partway through leaves the
	 * arrays and maps only partly filled.
	 */
	protected void initProvinceDatas() 
	{
		AssetManager asset = mContext.getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();

			List<ProvinceModel> provinceList = handler.getDataList();
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					mCurrentIds = cityList.get(0).getIds();
				}
			}
			// One slot per parsed province, filled in list order so that a row position maps
			// straight to a name.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getName();
					// Stores each city's ids under the joined province-plus-city key that the city
					// click handler looks up.
					mIdsMap.put(provinceList.get(i).getName()+cityList.get(j).getName(), cityList.get(j).getIds());
				}
				mCitiesDatasMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders city names as plain text rows, caching each row's TextView in a ViewHold tag so that
	 * recycled rows skip inflation and lookup.
	 */
	public class CityListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public CityListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_district_city, null);
				viewHold.city = (TextView) convertView.findViewById(R.id.listitem_district_city);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			String strCity=(String) getItem(position);
			viewHold.city.setText(strCity);
			return convertView;
		}

		class ViewHold {
			public TextView city;
		}
	}
	
	/**
	 * Renders province rows like the city adapter, but also paints the background by comparing the
	 * position with mCurrentPosition.
	 */
	public class ProvinceListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public ProvinceListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_district_province, null);
				viewHold.province = (TextView) convertView.findViewById(R.id.listitem_district_province);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			String strProvince=(String) getItem(position);
			viewHold.province.setText(strProvince);
			// mCurrentPosition is an Integer and is unboxed for this comparison; rows other than
			// the selected one are reset to white, because recycled views keep their old
			// background.
			if(position==mCurrentPosition){
				 convertView.setBackgroundResource(R.color.popup_district_select_focusbg);
			}
			else{
				 convertView.setBackgroundResource(R.color.white);
			}
			return convertView;
		}

		class ViewHold {
			public TextView province;
		}
	}
}
