package com.raltafen.taskkers.objects;

/**
 * One subcategory of a category, as the server lists it (subcategory_id, subcategory_name).
 */
public class SubCategory {
	private String subcategory_id;
	private String subcategory_name;

	public String getSubcategory_id() {
		return subcategory_id;
	}
	public void setSubcategory_id(String subcategory_id) {
		this.subcategory_id = subcategory_id;
	}

	public String getSubcategory_name() {
		return subcategory_name;
	}
	public void setSubcategory_name(String subcategory_name) {
		this.subcategory_name = subcategory_name;
	}
}
