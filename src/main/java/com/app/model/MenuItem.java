/*
 * One options menu row: a drawable resource id and its label.
 */
package com.app.model;

public class MenuItem {

	public int iconId;
	public String label;

	public MenuItem(int iconId, String label) {
		super();
		this.iconId = iconId;
		this.label = label;
	}
}
