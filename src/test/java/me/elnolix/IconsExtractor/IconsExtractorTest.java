/*
 * Runs the whole extractor end to end: each test empties input and output, draws
 * red-on-transparent sheets, writes them into input as PNGs and builds an IconsExtractor, then
 * acts through the window's controls, its file list or mouse events and checks the data.txt lines
 * and icons.png pixels that export writes. Every helper reads the extractor field, so start must
 * come first, and closeWindow disposes the window after each test.
 */
package me.elnolix.IconsExtractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import me.elnolix.IconsExtractor.gui.ImageDisplayer;

/**
 * Runs the program as main builds it, in surefire's working folder (target/work), with sheets
 * drawn here and written to input/ before it starts.
 */
public class IconsExtractorTest {

	/**
	 * Set by start; it stays null if a test fails before start, which closeWindow checks.
	 */
	private IconsExtractor extractor;

	@Before
	public void clearFolders() {
		// Emptying both folders keeps sheets and export files of an earlier test out of this one.
		for(String folder : new String[]{"input", "output"}) {
			File[] files = new File(folder).listFiles();
			// listFiles gives null while the folder does not exist yet, as on a first run.
			if(files != null) {
				for(File f : files) {
					f.delete();
				}
			}
		}
		// Only input is created here; the first test checks that the extractor makes output
		// itself.
		new File("input").mkdirs();
	}

	@After
	public void closeWindow() {
		if(extractor != null) {
			extractor.getGui().dispose();
		}
	}

	/**
	 * A transparent sheet with each rectangle (x, y, width, height) filled in red.
	 */
	private static BufferedImage sheet(int width, int height, int... rects) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		// rects is read four values at a time, so it must hold a multiple of four values.
		for(int i = 0; i < rects.length; i += 4) {
			g.fillRect(rects[i], rects[i+1], rects[i+2], rects[i+3]);
		}
		g.dispose();
		return image;
	}

	private void start(BufferedImage... sheets) throws IOException {
		for(int i = 0; i < sheets.length; i++) {
			ImageIO.write(sheets[i], "PNG", new File("input", "sheet"+i+".png"));
		}
		// The constructor reads input at once, so the sheets must already be on disk here.
		extractor = new IconsExtractor();
	}

	private List<String> export() throws IOException {
		// Each call writes data.txt again, so the returned lines follow the settings at the moment
		// of the call.
		extractor.export();
		return Files.readAllLines(new File("output/data.txt").toPath());
	}

	/**
	 * The window's control with this text; for a label, the control placed after it.
	 */
	private Component control(String text) {
		// The list is in depth-first order, so the entry after a label is the control added just
		// after it.
		List<Component> all = components(extractor.getGui().getContentPane(), new ArrayList<Component>());
		for(int i = 0; i < all.size(); i++) {
			Component c = all.get(i);
			if(c instanceof JLabel && text.equals(((JLabel) c).getText())) {
				return all.get(i+1);
			}
			if(c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return c;
			}
		}
		throw new AssertionError("no control "+text);
	}

	/**
	 * The file list, which the window puts first in its content pane.
	 */
	private JList<?> filesList() {
		return (JList<?>) extractor.getGui().getContentPane().getComponent(0);
	}

	private static List<Component> components(Container container, List<Component> all) {
		for(Component c : container.getComponents()) {
			all.add(c);
			// The cast holds because Swing components extend Container; each child is visited
			// right after its parent.
			components((Container) c, all);
		}
		return all;
	}

	private static boolean isRed(BufferedImage image, int x, int y) {
		// The full ARGB value is compared, so a blended or half-transparent red does not count.
		return image.getRGB(x, y) == Color.RED.getRGB();
	}

	@Test
	public void startReadsEachSheetAndSkipsAFileThatIsNoImage() throws IOException {
		// A text file in input must be skipped, leaving one icon source and one sheet in the list.
		Files.write(new File("input", "notes.txt").toPath(), "no image".getBytes());
		start(sheet(10, 10, 1, 1, 4, 4));

		assertEquals(1, extractor.getIconSources().size());
		assertTrue(new File("output").isDirectory());
		assertEquals("Icons extractor by pixelsmith", extractor.getGui().getTitle());
		JList<?> list = filesList();
		// The list holds the sheet names and then an Output.png entry.
		assertEquals(2, list.getModel().getSize());
		assertEquals("sheet0.png", list.getModel().getElementAt(0));
		assertEquals("Output.png", list.getModel().getElementAt(1));
	}

	@Test
	public void pickingAFileInTheListShowsThatSheet() throws IOException {
		start(sheet(10, 10, 1, 1, 4, 4), sheet(12, 12, 2, 2, 3, 3));

		filesList().setSelectedIndex(1);

		// assertSame requires the displayed object to be the source's own image, not a copy.
		assertSame(extractor.getIconSources().get(1).getInputImage(), extractor.getGui().getImageDisplayer().getDisplayedImage());
	}

	@Test
	public void previewShowsThePackedSheetOfTheIconsFoundNow() throws IOException {
		// Two 4x4 squares with a two-pixel gap are packed side by side, so x = 4 is the second
		// square's first column.
		start(sheet(10, 4, 0, 0, 4, 4, 6, 0, 4, 4));

		((AbstractButton) control("Preview")).doClick();
		assertTrue(isRed(extractor.getGui().getImageDisplayer().getDisplayedImage(), 0, 0));
		assertTrue(isRed(extractor.getGui().getImageDisplayer().getDisplayedImage(), 4, 0));

		// After the merge point the squares pack as one 10-wide icon that keeps its gap, so
		// reselecting the output shows x = 4 transparent.
		extractor.getIconSources().get(0).addMergePoint(4, 0);
		filesList().setSelectedIndex(1);
		assertEquals(0, extractor.getGui().getImageDisplayer().getDisplayedImage().getRGB(4, 0) >>> 24);
	}

	@Test
	public void mergePointsDraggedAcrossAGapJoinTwoShapes() throws IOException {
		start(sheet(10, 4, 0, 0, 4, 4, 6, 0, 4, 4));
		assertEquals("0, 0 => 4, 4 (4, 4)", export().get(0));

		extractor.getGui().selectFile("sheet0.png");
		ImageDisplayer view = extractor.getGui().getImageDisplayer();
		// The drag from (4, 0) to (6, 4) crosses the gap, and the next export shows one 10x4 icon.
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 4, 0, 1, false, MouseEvent.BUTTON1));
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 6, 4, 1, false, MouseEvent.BUTTON1));

		List<String> data = export();
		assertEquals("0, 0 => 10, 4 (10, 4)", data.get(0));
		// The blank line ends the icon lines, so only one icon is left.
		assertEquals("", data.get(1));
	}

	@Test
	public void exportWritesThePackedSheetAndItsData() throws IOException {
		// Each data line reads packed position, far corner and size; the 6x3 shape packs at x = 4,
		// so its far corner is 4 + 6 = 10, 0 + 3 = 3.
		start(sheet(20, 10, 1, 1, 4, 4, 10, 2, 6, 3));

		List<String> data = export();

		assertEquals("0, 0 => 4, 4 (4, 4)", data.get(0));
		assertEquals("4, 0 => 10, 3 (6, 3)", data.get(1));
		assertEquals(".icon {", data.get(4));
		assertArrayEquals(new String[]{"    (name-1, name-2),", "    (0 0, -4px 0),", "    (4 4, 6 3)"}, data.subList(16, 19).toArray());
		BufferedImage icons = ImageIO.read(new File("output/icons.png"));
		// 150 is the value exportWidth keeps when its field holds no number, as the last test
		// shows.
		assertEquals(150, icons.getWidth());
		// The second icon spans x 4 to 9 and y 0 to 2, so (9, 2) is its last pixel.
		assertTrue(isRed(icons, 0, 0) && isRed(icons, 9, 2));
		// Row 3 lies below the 3-high second icon, so (4, 3) stays transparent.
		assertEquals(0, icons.getRGB(4, 3) >>> 24);
	}

	@Test
	public void sameSizeCellsTakeTheLargestSizeAndCentreSmallerIcons() throws IOException {
		start(sheet(20, 10, 1, 1, 4, 4, 10, 2, 6, 3));

		((AbstractButton) control("all icons have same size")).doClick();
		((JTextComponent) control("icons width")).setText("5");
		((JTextComponent) control("icons height")).setText("8");
		List<String> data = export();

		// The entered width 5 grows to the widest icon's 6, while the height 8 already exceeds
		// both icons and is kept.
		assertEquals("0, 0 => 6, 8 (6, 8)", data.get(0));
		assertEquals("6, 0 => 12, 8 (6, 8)", data.get(1));
		BufferedImage icons = ImageIO.read(new File("output/icons.png"));
		// The 4x4 icon is centred in a 6x8 cell at offset (1, 2), so it fills (1, 2) to (4, 5) and
		// (0, 2) and (1, 1) stay empty.
		assertTrue(isRed(icons, 1, 2) && isRed(icons, 4, 5));
		assertEquals(0, icons.getRGB(0, 2) >>> 24);
		assertEquals(0, icons.getRGB(1, 1) >>> 24);
	}

	@Test
	public void shapesWhoseRectanglesOverlapJoinOnlyWhileConnectIsTicked() throws IOException {
		// An L with a bar across its rectangle, and an L with a bar that reaches only its last
		// column.
		start(sheet(31, 21, 0, 0, 3, 21, 0, 18, 21, 3, 10, 5, 21, 3), sheet(31, 21, 0, 0, 3, 21, 0, 18, 21, 3, 20, 5, 11, 3));

		List<String> data = export();
		// The first export already joins each L with its bar, one 31x21 icon per sheet, so the box
		// starts ticked; in the second sheet the bar shares only column 20 with the L's rectangle.
		assertEquals("0, 0 => 31, 21 (31, 21)", data.get(0));
		assertEquals("31, 0 => 62, 21 (31, 21)", data.get(1));
		assertEquals("", data.get(2));

		((AbstractButton) control("connect intersecting icons")).doClick();
		export();
		// After the click unticks it, the two Ls and two bars are four separate icons.
		assertEquals(4, extractor.getAllIcons().size());
	}

	@Test
	public void pixelsOfTheBackgroundColourAreBackground() throws IOException {
		BufferedImage white = sheet(20, 10, 1, 1, 4, 4, 10, 2, 6, 3);
		Graphics2D g = white.createGraphics();
		// DstOver paints white only behind existing pixels, so the red stays and the transparent
		// rest turns white.
		g.setComposite(AlphaComposite.DstOver);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 20, 10);
		start(white);
		// With the default background the opaque white counts as content, so the whole sheet is
		// one 20x10 icon.
		assertEquals("0, 0 => 20, 10 (20, 10)", export().get(0));

		// The field is set directly, without the window, and the next export uses it.
		extractor.getSettings().backgroundColor = Color.WHITE;
		assertEquals("0, 0 => 4, 4 (4, 4)", export().get(0));
		assertEquals(2, extractor.getAllIcons().size());
	}

	@Test
	public void rowsWrapAtTheSheetWidthWhichGrowsToTheWidestIcon() throws IOException {
		start(sheet(30, 10, 1, 1, 4, 4, 10, 2, 6, 3, 20, 0, 9, 2));

		((JTextComponent) control("outptut widh")).setText("x");
		assertEquals(150, extractor.getSettings().exportWidth);
		((JTextComponent) control("outptut widh")).setText("7");
		((JTextComponent) control("output height")).setText("4");
		List<String> data = export();

		// The 6-wide icon does not fit beside the 4-wide one within width 7 and wraps to y = 4;
		// the 9-wide icon wraps to y = 7 and widens the sheet to 9.
		assertEquals("0, 0 => 4, 4 (4, 4)", data.get(0));
		assertEquals("0, 4 => 6, 7 (6, 3)", data.get(1));
		assertEquals("0, 7 => 9, 9 (9, 2)", data.get(2));
		BufferedImage icons = ImageIO.read(new File("output/icons.png"));
		assertEquals(9, icons.getWidth());
		// The height grows from the entered 4 to 4 + 3 + 2 = 9 to fit all rows.
		assertEquals(9, icons.getHeight());
	}
}
