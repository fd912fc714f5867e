/*
 * Holds one input image with its file name and the icons last extracted from it, which stay null
 * until recalculateIcons runs. It also holds a merge map of the image's size, indexed [x][y],
 * whose set points the flood fill treats as icon pixels.
 */
package me.elnolix.IconsExtractor;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class IconsSourceEntry {

	private BufferedImage inputImage;
	private String fileName;
	private ArrayList<Icon> icons;
	private boolean[][] iconsMergeMap;
	private IconsExtractorProcess iconsExtractorProcess;
	
	public IconsSourceEntry(IconsExtractorProcess iconsExtractorProcess, BufferedImage inputImage, String fileName) {
		this.iconsExtractorProcess 	= iconsExtractorProcess;
		this.inputImage 			= inputImage;
		this.fileName 				= fileName;
		this.iconsMergeMap 			= new boolean[inputImage.getWidth()][inputImage.getHeight()];
	}
	
	public BufferedImage getInputImage() {
		return inputImage;
	}
	
	public boolean[][] getIconsMergeMap() {
		return iconsMergeMap;
	}
	
	public ArrayList<Icon> getIcons() {
		return icons;
	}

	public void setIcons(ArrayList<Icon> icons) {
		this.icons = icons;
	}
	
	public void recalculateIcons() {
		iconsExtractorProcess.extractImageIcons(this);
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Replaces the array, so a reference taken earlier from getIconsMergeMap keeps the old points.
	 */
	public void clearMergeMap() {
		iconsMergeMap = new boolean[inputImage.getWidth()][inputImage.getHeight()];
	}

	public void addMergePoint(int x, int y) {
		// Points outside the image are ignored.
		if(x >= 0 && x < inputImage.getWidth()) {
			if(y >= 0 && y < inputImage.getHeight()) {
				iconsMergeMap[x][y] = true;
			}
		}
	}
}
