/*
 * Paints one image at its top-left corner and, when that image belongs to an icon source, lets the
 * user mark merge areas on it. A mouse press records the start point. The release adds every pixel
 * of the dragged rectangle to the source through addMergePoint, then repaints. Painting overlays a
 * translucent red box on each pixel the source's merge map flags. With a null source, as for the
 * generated output, marking and the overlay are both off.
 */
package me.elnolix.IconsExtractor.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import me.elnolix.IconsExtractor.IconsSourceEntry;

public class ImageDisplayer extends JPanel implements MouseListener{

	private static final long serialVersionUID = 8874254933415617050L;

	private Point drawFrom;	
	private BufferedImage displayedImage;
	private IconsSourceEntry displayedImageSource;
	
	public ImageDisplayer(){
		addMouseListener(this);
	}
	
	public void paintComponent(Graphics g){				
		
		if( displayedImage != null ){			
			
			g.clearRect(0, 0, getWidth(), getHeight());
			g.drawImage(displayedImage, 0, 0, null);
			g.setColor(new Color(255, 0, 0, 120));
			
			if( displayedImageSource != null ){
				// The merge map is read as [x][y] across the full image size, with one 1x1 red box
				// drawn per flagged pixel.
				for(int x = 0;x < displayedImage.getWidth();x++){
					for(int y = 0;y < displayedImage.getHeight();y++){
						if( displayedImageSource.getIconsMergeMap()[x][y] ){
							g.drawRect(x, y, 1, 1);
						}
					}
				}
			}
		}
		
	}

	public void mouseClicked(MouseEvent e) {
		
	}
	public void mouseEntered(MouseEvent e) {
		
	}
	public void mouseExited(MouseEvent e) {
		
	}

	public void mousePressed(MouseEvent event) {
		
		if( displayedImageSource != null ){
			
			drawFrom = event.getPoint();
			
		}
		
	}

	public void mouseReleased(MouseEvent event) {
		
		if( displayedImageSource != null ){
			
			Point drawTo = event.getPoint();	
			
			int minx = (int)Math.min(drawFrom.getX(), drawTo.getX());
			int miny = (int)Math.min(drawFrom.getY(), drawTo.getY());
			int maxx = (int)Math.max(drawFrom.getX(), drawTo.getX());
			int maxy = (int)Math.max(drawFrom.getY(), drawTo.getY());
			
			// The max edge is exclusive. Pressing at (2,3) and releasing at (5,4) adds x from 2 to
			// 4 at y 3, which is three points, and a click without a drag adds none.
			for(int x = minx;x < maxx;x++)for(int y = miny;y < maxy;y++){
				displayedImageSource.addMergePoint(x, y);
			}			
		
			repaint();
			
			drawFrom = null;
			
		}
		
	}

	public BufferedImage getDisplayedImage() {
		return displayedImage;
	}
	
	public void setDisplayedImage(IconsSourceEntry displayedImageSource,BufferedImage displayedImage) {		
		this.displayedImageSource = displayedImageSource;		
		this.displayedImage = displayedImage;
		repaint();
	}
	
}
