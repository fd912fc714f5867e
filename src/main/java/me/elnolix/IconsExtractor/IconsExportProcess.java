/*
 * Packs the extracted icons onto one sprite sheet saved as icons.png, and writes data.txt with
 * each icon's placement and a SCSS snippet. calculateIconPositions fills every Icon's output
 * bounds and grows the export size in the shared settings; generateImage and saveData only read
 * those values. Icons are placed left to right in list order. A row wraps below its tallest icon
 * once the next icon would pass exportWidth.
 */
package me.elnolix.IconsExtractor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class IconsExportProcess {

	private File outputFolder;
	private IconsExtractor iconsExtractor;
	
	public IconsExportProcess(File output, IconsExtractor iconsExtractor) {
		this.outputFolder 		= output;
		this.iconsExtractor 	= iconsExtractor;
	}

	/**
	 * calculateIconPositions must run first, because the other two read the output bounds and
	 * export size it writes.
	 */
	public void export(ArrayList<Icon> icons) {

		System.out.println("Calculating output positions..");
		calculateIconPositions(icons);
		
		System.out.println("Creating output image..");
		saveImage(new File(outputFolder, "icons.png"), icons);
		
		System.out.println("Creating output coordinates file..");
		saveData(new File(outputFolder, "data.txt"), icons);
	}
	
	public void calculateIconPositions(ArrayList<Icon> icons) {
		
		// The settings' rectangle is grown in place, so its size carries into later exports.
		// Example: starting from 30 by 30, icons of 20 by 40 and 35 by 10 give 35 by 40.
		Rectangle sameIconSize 	= iconsExtractor.getSettings().sameIconSize;
		if(sameIconSize == null) {
			sameIconSize = new Rectangle();
		}
		
		if(iconsExtractor.getSettings().allIconsSameSize) {
			for(Icon icon : icons) {
				if(icon.getInputBounds().width > sameIconSize.width) {
					sameIconSize.width = icon.getInputBounds().width;
				}
				if(icon.getInputBounds().height > sameIconSize.height) {
					sameIconSize.height = icon.getInputBounds().height;
				}
			}
		}
		// Widening the sheet to the widest icon lets each icon, at its own size, fit in a row.
		for(Icon icon : icons) {
			if(icon.getInputBounds().width > iconsExtractor.getSettings().exportWidth) {
				iconsExtractor.getSettings().exportWidth = icon.getInputBounds().width;
			}
			if(icon.getInputBounds().height > iconsExtractor.getSettings().exportHeight) {
				iconsExtractor.getSettings().exportHeight = icon.getInputBounds().height;
			}
		}
		
		// Maps each row's starting y to the height of its tallest icon; row 0 is seeded with 0 for
		// the first lookup.
		HashMap<Integer, Integer> rowSizes 		= new HashMap<Integer, Integer>();
		rowSizes.put(0, 0);
		
		Point outputCursor 						= new Point(0, 0);

		for(Icon icon : icons) {
			Rectangle outr = new Rectangle();
			if(iconsExtractor.getSettings().allIconsSameSize) {
				outr.width 	= sameIconSize.width;
				outr.height = sameIconSize.height;
			} else {
				outr.width 	= icon.getInputBounds().width;
				outr.height = icon.getInputBounds().height;
			}
			findOutputPosition(outr, rowSizes, outputCursor);
			icon.setOutputBounds(outr);
			// Grows the sheet down to the bottom of the lowest placed icon.
			if(outr.y + outr.height > iconsExtractor.getSettings().exportHeight) {
				iconsExtractor.getSettings().exportHeight = outr.y + outr.height;
			}
		}
	}
	
	private void saveImage(File imageOutputFile, ArrayList<Icon> icons) {
		
		BufferedImage outputImage = generateImage(icons);
				
		//save image
		imageOutputFile.delete();
		// Failures here and in the write are printed and not rethrown, so export carries on to the
		// data file.
		try {
			imageOutputFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			ImageIO.write(outputImage, "PNG", imageOutputFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	public BufferedImage generateImage(ArrayList<Icon> icons) {
		BufferedImage outputImage = new BufferedImage(iconsExtractor.getSettings().exportWidth, iconsExtractor.getSettings().exportHeight, BufferedImage.TYPE_INT_ARGB);

		//copy icons to output image
		for(Icon icon : icons) {
			// getData copies the icon's region and keeps its source coordinates as the origin.
			Raster			data 	= icon.getInputImage().getData(icon.getInputBounds());
			
			int mx = 0;
			int my = 0;
			
			// Centres the icon in a larger cell; integer division floors, so a 35 wide cell around
			// a 20 wide icon gives an offset of 7.
			if(icon.getInputBounds().width < icon.getOutputBounds().width) {
				mx = Math.round((icon.getOutputBounds().width - icon.getInputBounds().width)/2);
			}
			
			if(icon.getInputBounds().height < icon.getOutputBounds().height) {
				my = Math.round((icon.getOutputBounds().height - icon.getInputBounds().height)/2);
			}
			
			int rx = icon.getOutputBounds().x+mx;
			int ry = icon.getOutputBounds().y+my;

			// Wraps the copied samples at the output position so that setData writes them there;
			// uncovered pixels stay transparent, as in any new TYPE_INT_ARGB image.
			WritableRaster dataMoved 	= Raster.createWritableRaster(data.getSampleModel(), data.getDataBuffer(), new Point(rx, ry));
						
			outputImage.setData(dataMoved);
		}
		return outputImage;
	}

	private void saveData(File outputFile, ArrayList<Icon> icons) {
		outputFile.delete();
		try {
			outputFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			for(Icon icon : icons) {
				Rectangle ob = icon.getOutputBounds();
				// Gives the top left, the exclusive bottom right, then the size, e.g. 60, 20 =>
				// 90, 35 (30, 15).
				writer.write(ob.x+", "+ob.y+" => "+(ob.x+ob.width)+", "+(ob.y+ob.height)+" ("+ob.width+", "+ob.height+")");
				writer.newLine();
			}
			
			writer.newLine();
			writer.newLine();
			
			StringBuilder names = new StringBuilder();
			for(int i = 1; i <= icons.size(); i++) {
				if(names.length() > 0) {
					names.append(", ");
				}
				names.append("name-"+i);
			}
			
			StringBuilder offsets = new StringBuilder();
			for(Icon icon : icons) {
				Rectangle ob = icon.getOutputBounds();
				// Offsets are negated positions, with a bare 0 for a zero coordinate, so an icon
				// at (60, 0) gives -60px 0.
				String lineCoords = (ob.x > 0 ? "-"+ob.x+"px" : "0")+" "+(ob.y > 0 ? "-"+ob.y+"px" : "0");
				if(offsets.length() > 0) {
					offsets.append(", ");
				}
				offsets.append(lineCoords);
			}
			
			StringBuilder sizes = new StringBuilder();
			for(Icon icon : icons) {
				Rectangle ob = icon.getOutputBounds();
				String lineSizes = ob.width+" "+ob.height;
				if(sizes.length() > 0) {
					sizes.append(", ");
				}
				sizes.append(lineSizes);
			}
			
			writer.write(".icon {");							writer.newLine();
			writer.write("  background-image: url(icons.png);"); writer.newLine();
			writer.write("  display: inline-block;"); 			writer.newLine();
			writer.write("  font-size: 0;"); 		   			writer.newLine();
			writer.newLine();
			writer.write("  a {"); 								writer.newLine();
			writer.write("    font-size: 0;"); 		   		writer.newLine();
			writer.write("    height: 100%;"); 		   		writer.newLine();
			writer.write("    display: block;"); 	   			writer.newLine();
			writer.write("  }"); 				 				writer.newLine();
			writer.newLine();
			writer.write("  @include icons-generator(");		writer.newLine();
			writer.write("    ("+names.toString()+"),");			writer.newLine();
			writer.write("    ("+offsets.toString()+"),");			writer.newLine();
			writer.write("    ("+sizes.toString()+")");			writer.newLine();
			writer.write("  );");								writer.newLine();
			writer.write("}");									writer.newLine();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps before the row height is updated, so the height counts the icon in the row it is
	 * placed in and the next row starts below the tallest of them. The cursor then moves past the
	 * placed icon.
	 */
	private void findOutputPosition(Rectangle outr, HashMap<Integer, Integer> rowSizes, Point outputCursor) {
		// At width 150, icons of 60 by 10, 60 by 20 and 60 by 15 land at (0,0) and (60,0). The
		// third would end at 180, so it wraps to y 20, the first row's tallest height.
		if(outputCursor.x + outr.width > iconsExtractor.getSettings().exportWidth) {
			outputCursor.y+=rowSizes.get(outputCursor.y);
			outputCursor.x = 0;
		}
		if(!rowSizes.containsKey(outputCursor.y) || rowSizes.get(outputCursor.y) < outr.height) {
			rowSizes.put(outputCursor.y, outr.height);
		}
		outr.y = outputCursor.y;
		outr.x = outputCursor.x;
		
		outputCursor.x+=outr.width;
	}
}
