/*
 * Builds the list of provinces, each with its cities, from the SAX events of one parse.
 * startElement opens a province with an empty city list and adds each city element to the province
 * that is open, and endElement adds the province to the result when it closes. getDataList is read
 * after the parse. Elements are matched by qName only.
 */
package com.lordenix.android.utils;

import com.lordenix.android.models.CityModel;
import com.lordenix.android.models.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler of assets/province_data.xml, the address picker's provinces and their cities:
 * &lt;province name=".."&gt;&lt;city name=".."/&gt;..&lt;/province&gt;.
 */
public class XmlParserHandler extends DefaultHandler {

    /**
     * Provinces in document order. The list is filled only as each province closes.
     */
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

    private ProvinceModel provinceModel;

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            provinceModel = new ProvinceModel();
            provinceModel.setName(attributes.getValue("name"));
            provinceModel.setCityList(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            CityModel cityModel = new CityModel();
            cityModel.setName(attributes.getValue("name"));
            // A city element has to come after a province start tag, because it is added to
            // provinceModel.
            provinceModel.getCityList().add(cityModel);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("province")) {
            // The province is added at its end tag, so its city list is already complete.
            provinceList.add(provinceModel);
        }
    }
}
