package com.raltafen.taskkers.objects;

/**
 * One work category. image_name is the picture's file name under the category image folder;
 * selected marks it in the multiple-choice category list.
 */
public class Category {
	private String category_id;
	private String category_name;
	private String image_name;
	private boolean selected;

	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getImage_name() {
		return image_name;
	}
	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
