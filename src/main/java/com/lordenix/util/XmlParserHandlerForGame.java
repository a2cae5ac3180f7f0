package com.lordenix.util;

import com.lordenix.model.GameAreaModel;
import com.lordenix.model.GameNetworkModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser for game network.
 */
public class XmlParserHandlerForGame extends DefaultHandler {

    /** a list collection of information data. */
    private List<GameNetworkModel> gameNetworkList = new ArrayList<GameNetworkModel>(); // store the information data.

    /** information data model. */
    GameNetworkModel gameNetworkModel = new GameNetworkModel();
    GameAreaModel    gameAreaModel    = new GameAreaModel();
    /**
     * gets the information data stored in the list collection.
     *
     * @return gameNetworkList list collection including the game network data.
     */
    public List<GameNetworkModel> getDataList() {
        return gameNetworkList;
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Elements are matched by qName. The name is read from the first attribute whatever that
        // attribute is called, so attribute order in the XML matters.
        if (qName.equals("network")){
            gameNetworkModel = new GameNetworkModel();
            gameNetworkModel.setName(attributes.getValue(0));
            gameNetworkModel.setAreaList(new ArrayList<GameAreaModel>());

        } else if (qName.equals("areaServer")){
            gameAreaModel = new GameAreaModel();
            gameAreaModel.setName(attributes.getValue(0));
        }
    }

    /**
     * Text content is ignored; all data comes from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // group the information data together.
        if (qName.equals("areaServer")) {
            // An areaServer joins the network currently open, so it must be nested inside a
            // network element. The network is added to the list only when it closes, after its
            // areas.
            gameNetworkModel.getAreaList().add(gameAreaModel);
        } else if(qName.equals("network")){
            gameNetworkList.add(gameNetworkModel);
        }
    }

}
