/*
 * Parses the province, city and district XML asset and flattens it into static lookup tables for
 * the area wheel pickers. loadData runs ProvinceXmlHandler over province_data.xml and takes the
 * first province, its first city and that city's first district as the defaults. It then fills
 * name arrays and maps keyed by name. All state is public static and shared, so loadData must run
 * before any field is read, and a second call puts into the same maps without clearing them.
 */
package net.zenviza.android.widget.wheel.area;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.zenviza.android.widget.wheel.model.City;
import net.zenviza.android.widget.wheel.model.District;
import net.zenviza.android.widget.wheel.model.Province;

/**
 * 地区数据加载器
 */
public class AreaDataLoader {

	public static String[] provinceNames;

	public static String[] cityNames;

	public static String[] districtNames;

	/**
	 * Each province name maps to its city names in XML order; if a province name repeats, the
	 * later entry's cities replace the earlier ones.
	 */
	public static Map<String, String[]> provinceToCities = new HashMap<>();

	/**
	 * Keyed by city name alone, so same-named cities in different provinces overwrite each other
	 * and the last one parsed wins.
	 */
	public static Map<String, String[]> cityToDistricts = new HashMap<>();

	/**
	 * District name to zip code; a repeated district name keeps the zip code of the last one
	 * parsed.
	 */
	public static Map<String, String> districtZipCodes = new HashMap<>();

	public static String defaultProvince;

	public static String defaultCity;

	public static String defaultDistrict = "";

	public static String defaultZipCode = "";

	public static void loadData(Context context) {
		AssetManager manager = context.getAssets();
		try {
			InputStream in = manager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			ProvinceXmlHandler handler = new ProvinceXmlHandler();
			parser.parse(in, handler);
			in.close();
			List<Province> provinceListData = handler.getProvinces();
			// The defaults come from the first entry at each level in document order.
			if (provinceListData != null && !provinceListData.isEmpty()) {
				defaultProvince = provinceListData.get(0).getName();
				List<City> cityList = provinceListData.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					defaultCity = cityList.get(0).getName();
					List<District> districtList = cityList.get(0).getDistrictList();
					defaultDistrict = districtList.get(0).getName();
					defaultZipCode = districtList.get(0).getZipCode();
				}
			}
			provinceNames = new String[provinceListData.size()];
			for (int i = 0; i < provinceListData.size(); i++) {
				provinceNames[i] = provinceListData.get(i).getName();
				List<City> cityList = provinceListData.get(i).getCityList();
				String[] cityNameArray = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNameArray[j] = cityList.get(j).getName();
					List<District> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					District[] districtArray = new District[districtList.size()];
					for (int k = 0; k < districtList.size(); k++) {
						District districtModel = new District(districtList.get(k).getName(), districtList.get(k).getZipCode());
						districtZipCodes.put(districtList.get(k).getName(), districtList.get(k).getZipCode());
						districtArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					cityToDistricts.put(cityNameArray[j], distrinctNameArray);
				}
				provinceToCities.put(provinceListData.get(i).getName(), cityNameArray);
			}
			// The city and district wheels start on the defaults' lists; if the defaults were
			// never set, these lookups return null.
			cityNames = provinceToCities.get(defaultProvince);
			districtNames = cityToDistricts.get(defaultCity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
