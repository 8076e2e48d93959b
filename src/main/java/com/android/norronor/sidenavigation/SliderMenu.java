package com.android.norronor.sidenavigation;

import android.graphics.drawable.Drawable;

/**
 * An entry of the side navigation drawer: its name and icon.
 */
public class SliderMenu {
	private String name;
	private Drawable img;

	public SliderMenu(String name, Drawable img) {
		this.name = name;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public Drawable getImg() {
		return img;
	}
}
