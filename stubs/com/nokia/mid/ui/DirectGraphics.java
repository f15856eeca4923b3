/*
 * Stand-in for the Nokia UI API, which phones supply: only the members this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;

	/**
	 * Draws img at (x, y) with the MIDP anchor, mirrored left to right when manipulation holds
	 * FLIP_HORIZONTAL.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
