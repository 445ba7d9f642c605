package com.raltafen.taskkers.objects;

/**
 * An id and a display text: an area (pincode search) or, in the advanced search, a country. The
 * text starts empty because the city list filters on it.
 */
public class Area {
	private String areaId;
	private String text = "";

	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
