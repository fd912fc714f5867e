/*
 * Serves as the application entry point. It makes the input and output folders, reads each
 * readable image in input once as a source entry, then opens the window. Each export re-extracts
 * icons from all sources with the current settings and hands the combined list to the exporter.
 */
package me.elnolix.IconsExtractor;

import java.io.File;
import java.util.ArrayList;

import me.elnolix.IconsExtractor.gui.IconsExtractorWindow;

public class IconsExtractor {

	public static void main(String[] args) {
		new IconsExtractor();
	}
		
	private File 					input 			= new File("input");
	private File 					output 			= new File("output");
	private ExtractorSettings 		settings;
	private ArrayList<IconsSourceEntry>		iconSources;
	private IconsExportProcess 		exporter;
	private IconsExtractorWindow 	gui;

	public IconsExtractor() {

		input.mkdirs();
		output.mkdirs();
		
		// Settings must exist before findIcons, which reads them for each file.
		this.settings 	= new ExtractorSettings();

		IconsExtractorProcess extractor = new IconsExtractorProcess(input.listFiles(), this);
		this.iconSources = extractor.findIcons();
		
		this.exporter	 	= new IconsExportProcess(output, this);
		
		gui = new IconsExtractorWindow(this);
		gui.setVisible(true);
	}
	
	public void export() {
		System.out.println("SAVING");
		// Re-extraction picks up changed settings and merge points, and the icon lists are rebuilt
		// from scratch.
		for (IconsSourceEntry se : iconSources) {
			se.recalculateIcons();
		}
		exporter.export(getAllIcons());
	}
	
	public ArrayList<Icon> getAllIcons() {
		ArrayList<Icon> icons = new ArrayList<Icon>();
		for(IconsSourceEntry se : iconSources) {
			ArrayList<Icon> ics = se.getIcons();
			// A source that was never extracted holds null and adds nothing.
			if(ics != null) {
				icons.addAll(ics);
			}
		}
		return icons;
	}
	
	public File getInput() {
		return input;
	}
	
	public File getOutput() {
		return output;
	}
	
	public ExtractorSettings getSettings() {
		return settings;
	}

	public IconsExtractorWindow getGui() {
		return gui;
	}

	public ArrayList<IconsSourceEntry> getIconSources() {
		return iconSources;
	}

	public IconsExportProcess getExporter() {
		return exporter;
	}

	public void preview() {
		gui.selectFile(null);
	}
}
