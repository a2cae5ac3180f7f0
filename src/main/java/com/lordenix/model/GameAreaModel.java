package com.lordenix.model;

/** A game area (server) of a network. */
public class GameAreaModel {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
