/*
 * Turns each readable input image into a source entry and finds the icons in it. An icon is the
 * bounding box of a group of non-background pixels joined through their eight neighbours, and
 * merge-map points count as non-background. With connectIntersectingIcons, the box also absorbs
 * every group reaching inside it, repeated until the box stops growing. Boxes grow one pixel at a
 * time as pixels are visited, using inclusive extents that createIcon turns into sizes at the end.
 */
package me.elnolix.IconsExtractor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class IconsExtractorProcess {
	
	private File[] 			input;
	private IconsExtractor 	iconsExtractor;
	
	public IconsExtractorProcess(File[] input, IconsExtractor iconsExtractor) {
		this.input 				= input;
		this.iconsExtractor 	= iconsExtractor;
	}
		
	public ArrayList<IconsSourceEntry> findIcons() {
		
		ArrayList<IconsSourceEntry> iconSources = new ArrayList<IconsSourceEntry>();
		
		for(File image : input) {
			IconsSourceEntry source = getIconsSource(image, iconsExtractor.getSettings());
			// files that could not be read as images are skipped
			if(source != null) {
				iconSources.add(source);
			}
		}
		
		return iconSources;
	}
	
	private IconsSourceEntry getIconsSource(File imageFile, ExtractorSettings settings) {
		System.out.println("Extracting image "+imageFile);
				
		try {
			// ImageIO.read returns null when no reader handles the file, and that case is treated
			// like a read error.
			BufferedImage image = ImageIO.read(imageFile);
			
			if(image == null) {
				return null;
			}
			
			return new IconsSourceEntry(this, image, imageFile.getName());
		} catch (IOException e) {
			System.out.println("Cant open image "+imageFile+", ignoring.");
		}
		
		return null;
	}

	/**
	 * Scans column by column. Each non-background pixel that is not inside a found icon starts a
	 * new icon.
	 */
	public void extractImageIcons(IconsSourceEntry source) {
		BufferedImage image = source.getInputImage();
		
		Raster raster = image.getData();
		
		ArrayList<Icon> icons = new ArrayList<Icon>();
		// Because the scan runs column by column, icons are listed by the column of the first
		// pixel the scan finds for them, and that is the order they take on the sheet.
		for(int x = 0; x < image.getWidth(); x++) {
			for(int y = 0; y < image.getHeight(); y++) {
				if(!isBackgroundColor(x, y, raster)) {
					// Any pixel inside an existing box is skipped, even one of a separate shape
					// that merely overlaps that box.
					if(!isIconAt(x, y, icons)) {
						icons.add(createIcon(x, y, raster, source));
					}
				}
			}
		}
		
		source.setIcons(icons);
	}
		
	private boolean isIconAt(int x, int y, ArrayList<Icon> icons) {
		for(Icon icon : icons) {
			Rectangle ib = icon.getInputBounds();
			if(x >= ib.x && x < (ib.x+ib.width) && y >= ib.y && y < (ib.y+ib.height)) {
				return true;
			}
		}
		return false;
	}

	private Icon createIcon(int x, int y, Raster raster, IconsSourceEntry source) {
		
		Rectangle icon = new Rectangle(x, y, 0, 0);
		
		// Every flood for this icon shares this map, so each pixel, background included, is
		// examined once and the repeat loop below can settle.
		boolean[][] checkedMap = new boolean[raster.getBounds().width][raster.getBounds().height];
		
		startFlooding(x, y, raster, icon, checkedMap, source.getIconsMergeMap());
				
		boolean noChange = false;
		while(!noChange) {
			Rectangle iconBefore = (Rectangle) icon.clone();
			
			if(iconsExtractor.getSettings().connectIntersectingIcons) {
				for(int ix = icon.x; ix <= (icon.x+icon.width); ix++) {
					for(int iy = icon.y; iy <= (icon.y+icon.height); iy++) {
						startFlooding(ix, iy, raster, icon, checkedMap, source.getIconsMergeMap());
					}
				}
			}
			
			noChange = iconBefore.equals(icon);
		}
		
		// During flooding, width and height hold the last pixel's offset from x and y. A single
		// pixel at (5, 7) stays (5, 7, 0, 0) until these lines make it (5, 7, 1, 1).
		icon.width++;
		icon.height++;
		
		return new Icon(source.getInputImage(), icon);
	}
	
	private void startFlooding(int sx, int sy, Raster raster, Rectangle icon, boolean[][] checkedMap, boolean[][] mergeMap) {
		boolean[][] toCheckMap = new boolean[raster.getWidth()][raster.getHeight()];
		
		toCheckMap[sx][sy] = true;
		
		// toCheckMap is the pending set. Each round takes the first marked pixel in column-major
		// order, and an accepted pixel marks its in-bounds neighbours, which flood rejects later
		// if they are already checked.
		while(!isBooleanMapDone(toCheckMap)) {
			Integer[] mp = choseBooleanMapPoint(toCheckMap);
			if(mp == null) {
				continue;
			}
			int x = mp[0];
			int y = mp[1];
			toCheckMap[x][y] = false;
			if(flood(x, y, raster, icon, checkedMap, mergeMap)) {
    			if(x > 0 && y > 0) 						toCheckMap[x-1][y-1] = true;
    			if(y > 0)          						toCheckMap[x  ][y-1] = true;
    			if(x < raster.getWidth()-1 && y > 0)    toCheckMap[x+1][y-1] = true;
    			if(x > 0) 		   						toCheckMap[x-1][y  ] = true;
    			if(x < raster.getWidth()-1) 	    	toCheckMap[x+1][y  ] = true;
    			if(x > 0 && y < raster.getHeight()-1)   toCheckMap[x-1][y+1] = true;
        		if(y < raster.getHeight()-1)        	toCheckMap[x  ][y+1] = true;
        		if(x < raster.getWidth()-1&& y < raster.getHeight()-1)	toCheckMap[x+1][y+1] = true;
    		}
		}
	}
	
	private boolean isBooleanMapDone(boolean[][] toCheckMap) {
		for(int x = 0; x < toCheckMap.length; x++) {
			for(int y = 0; y < toCheckMap[x].length; y++) {
				if(toCheckMap[x][y]) {
					return false;
				}
			}
		}
		return true;
	}
	
	private Integer[] choseBooleanMapPoint(boolean[][] toCheckMap) {
		for(int x = 0; x < toCheckMap.length; x++) {
			for(int y = 0; y < toCheckMap[x].length; y++) {
				if(toCheckMap[x][y]) {
					return new Integer[]{x, y};
				}
			}
		}
		
		return null;
	}
	
	private boolean flood(int x, int y, Raster raster, Rectangle icon, boolean[][] checkedMap, boolean[][] mergeMap) {
		if(x < 0) { return false;}
    	if(y < 0) { return false;}
		if(x >= raster.getBounds().width) { return false;}
		if(y >= raster.getBounds().height) { return false;}
    	if(checkedMap[x][y]) { return false;}
    	
    	checkedMap[x][y] = true;
    	
		// A merge point counts as icon even on background, so merge points can join shapes that do
		// not touch.
		if(isBackgroundColor(x, y, raster) && !mergeMap[x][y]) {
			return false;
		}
	    
		if(x < icon.x) {
			icon.x--;
			icon.width++;
		}
		
		if(y < icon.y) {
			icon.y--;
			icon.height++;
		}
		
		if(x > (icon.x+icon.width)) {
			icon.width++;
		}
		
		if(y > (icon.y+icon.height)) {
			icon.height++;
		}
		
		return true;
	}

	/**
	 * A zero alpha sample counts as background, and so does a pixel of the settings'
	 * backgroundColor.
	 */
	private boolean isBackgroundColor(int x, int y, Raster raster) {
		int[] vals = new int[4];
		raster.getPixel(x, y, vals);
		
		// Color.equals compares the packed RGBA value, so alpha must match too; with the default
		// backgroundColor, whose alpha is 0, only the first test can hold.
		if(vals[3] == 0 || new Color(vals[0], vals[1], vals[2], vals[3]).equals(iconsExtractor.getSettings().backgroundColor)) {
			return true;
		}
		 
		return false;
	}
}
