package com.lordenix.model;

import java.util.List;

/** A game network (line) with its areas, from assets/game_data.xml. */
public class GameNetworkModel {

	private String name;
	private List<GameAreaModel> areaList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GameAreaModel> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<GameAreaModel> areaList) {
		this.areaList = areaList;
	}
}
