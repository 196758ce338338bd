/*
 * Choices for font anti-aliasing, each carrying the value that apply writes to the
 * awt.useSystemAAFontSettings system property. toString returns a changeable display name, which
 * starts as the constant's name.
 */
package de.fenbebex.guitools;

import org.apache.commons.lang3.SystemUtils;

public enum AntiAliasingType {
	DEFAULT ("off"),
	ON ("on"),
	GASP ("gasp"),
	LCD ("lcd"),
	LCD_HBGR ("lcd_hbgr"),
	LCD_VRGB ("lcd_vrgb"),
	LCD_VBGR ("lcd_vbgr");

	private final String value;
	private String displayName;

	private AntiAliasingType(String value) {
		this.value = value;
		this.displayName = name();
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public void apply() {
		System.setProperty("awt.useSystemAAFontSettings", value);
		System.setProperty("sun.java2d.xrender", "true");
	}

	/**
	 * Windows gets LCD and every other system gets ON.
	 */
	public static AntiAliasingType getPlatformDefault() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return AntiAliasingType.LCD;
		}
		return AntiAliasingType.ON;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
