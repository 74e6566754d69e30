/*
 * SAX handler that rebuilds the province to city to district tree from element events.
 * startElement makes a fresh current object for each of the three tags and reads its attributes by
 * position. endElement attaches the finished object to its parent, so a district joins the city
 * opened most recently and a city joins the most recent province. Text content is ignored.
 */
package net.zenviza.android.widget.wheel.area;

import java.util.ArrayList;
import java.util.List;

import net.zenviza.android.widget.wheel.model.City;
import net.zenviza.android.widget.wheel.model.District;
import net.zenviza.android.widget.wheel.model.Province;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析省市区xml
 */
public class ProvinceXmlHandler extends DefaultHandler {
	/**
	 * 存储所有的解析对象
	 */
	private List<Province> provinces = new ArrayList<>();
	private Province currentProvince = new Province();
	private City currentCity = new City();
	private District currentDistrict = new District();

	public List<Province> getProvinces() {
		return provinces;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("province")) {
			currentProvince = new Province();
			// Attribute 0 is taken as the name whatever the attribute is called, so the XML must
			// list the name first.
			currentProvince.setName(attributes.getValue(0));
			currentProvince.setCityList(new ArrayList<City>());
		} else if (qName.equals("city")) {
			currentCity = new City();
			currentCity.setName(attributes.getValue(0));
			currentCity.setDistrictList(new ArrayList<District>());
		} else if (qName.equals("district")) {
			currentDistrict = new District();
			currentDistrict.setName(attributes.getValue(0));
			// A district needs its name at attribute index 0 and its zip code at index 1.
			currentDistrict.setZipCode(attributes.getValue(1));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Children are attached on their end tag, after their own children were added.
		if (qName.equals("district")) {
			currentCity.getDistrictList().add(currentDistrict);
		} else if (qName.equals("city")) {
			currentProvince.getCityList().add(currentCity);
		} else if (qName.equals("province")) {
			provinces.add(currentProvince);
		}
	}
}
