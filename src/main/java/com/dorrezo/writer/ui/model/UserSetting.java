/*
 * Holds font, light and style indexes. Light starts at -1, and the other two start at 0.
 */
package com.dorrezo.writer.ui.model;

public class UserSetting {
	public int fontIndex = 0;
	public int lightIndex = -1;
	public int styleIndex = 0;

	@Override
	public String toString() {
		return "UserSetting{" + "fontIndex=" + fontIndex + ", lightIndex=" + lightIndex + ", styleIndex=" + styleIndex + '}';
	}
}
