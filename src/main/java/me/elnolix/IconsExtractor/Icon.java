/*
 * Pairs one icon's rectangle in its source image with the rectangle it gets on the exported sheet;
 * the output bounds stay null until IconsExportProcess.calculateIconPositions sets them, and each
 * icon cut from an image holds that same image.
 */
package me.elnolix.IconsExtractor;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class Icon {

	private BufferedImage 	inputImage;
	private Rectangle 		inputBounds;
	private Rectangle 		outputBounds;
	
	public Icon(BufferedImage inputImage, Rectangle inputBounds) {
		this.inputImage 	= inputImage;
		this.inputBounds 	= inputBounds;
	}
	
	public BufferedImage getInputImage() {
		return inputImage;
	}
	
	public Rectangle getInputBounds() {
		return inputBounds;
	}
	
	public void setInputBounds(Rectangle inputBounds) {
		this.inputBounds = inputBounds;
	}
	
	public Rectangle getOutputBounds() {
		return outputBounds;
	}
	
	public void setOutputBounds(Rectangle outputBounds) {
		this.outputBounds = outputBounds;
	}
}
