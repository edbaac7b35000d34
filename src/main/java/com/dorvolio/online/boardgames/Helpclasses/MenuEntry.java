/*
 * Data for one menu item: a title, a description, int ids for icon, colour and text, and an order
 * value. The fields are set only in the constructor and read through getters, since there are no
 * setters.
 */
package com.dorvolio.online.boardgames.Helpclasses;

public final class MenuEntry {
	private String title;
	private String description;
	private int iconId;
	private int colorId;
	private int textId;
	private int order;
	public MenuEntry(String title, String description, int iconId, int colorId, int textId, int order) {
		this.title = title;
		this.description = description;
		this.iconId = iconId;
		this.colorId = colorId;
		this.textId = textId;
		this.order = order;
	}
	public final int getIconId() {
		return this.iconId;
	}
	public final int getColorId() {
		return this.colorId;
	}
	public final String getDescription() {
		return this.description;
	}
	public final int getOrder() {
		return this.order;
	}
	public final int getTextId() {
		return this.textId;
	}
	public final String getTitle() {
		return this.title;
	}
}
