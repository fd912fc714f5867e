package me.elnolix.IconsExtractor;

import java.awt.Color;
import java.awt.Rectangle;

public class ExtractorSettings {

	public boolean allIconsSameSize = false;
	public Rectangle sameIconSize = new Rectangle(0, 0, 30, 30);
	public Color backgroundColor = new Color(255, 255, 255, 0);
	public boolean connectIntersectingIcons = true;

	/**
	 * Starting sheet size in pixels; calculateIconPositions grows it to the widest icon and to the
	 * bottom of the last row.
	 */
	public int exportWidth	 = 150;
	public int exportHeight  = 150;
}
