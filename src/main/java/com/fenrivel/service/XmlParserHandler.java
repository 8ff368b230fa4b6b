/*
 * SAX callbacks that turn the province XML into a list of ProvinceModel, each holding its
 * CityModel children. startElement builds the current province and fills its city list, endElement
 * adds the finished province to provinceList, and getDataList returns that list once parsing ends.
 * The provinceModel field carries the open province between these callbacks.
 */
package com.fenrivel.service;

import com.fenrivel.models.CityModel;
import com.fenrivel.models.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX解析 province_data.xml：province 节点的 name，及其 city 子节点的 name、ids，按文档顺序保存。
 */
public class XmlParserHandler extends DefaultHandler {
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new list for each parse, so a handler used for a second document does not keep the
		// first one's provinces.
		provinceList = new ArrayList<ProvinceModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("province".equals(qName)) {
			provinceModel = new ProvinceModel();
			provinceModel.setName(attributes.getValue("name"));
			provinceModel.setCityList(new ArrayList<CityModel>());
		} else if ("city".equals(qName)) {
			CityModel cityModel = new CityModel();
			cityModel.setName(attributes.getValue("name"));
			cityModel.setIds(attributes.getValue("ids"));
			// The city goes to whichever province was opened last, so cities must sit inside a
			// province element.
			provinceModel.getCityList().add(cityModel);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("province".equals(qName)) {
			// Added only at its end tag, so the list fills in the order the provinces close.
			provinceList.add(provinceModel);
		}
	}
}
