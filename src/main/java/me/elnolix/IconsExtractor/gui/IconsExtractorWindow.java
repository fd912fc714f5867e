/*
 * Builds the main Swing window, which edits the shared settings of an IconsExtractor and shows
 * either a source image or the composed output. A list on the left names every icon source, plus a
 * final Output.png entry. Choosing an entry calls selectFile, which hands a source image, or a
 * freshly generated output image, to the ImageDisplayer in the centre. The checkboxes, four number
 * fields and colour chooser on the right write straight into the settings object while the user
 * edits them, with no apply step. Preview and Export delegate to the extractor, which reads those
 * same settings.
 */
package me.elnolix.IconsExtractor.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import me.elnolix.IconsExtractor.Icon;
import me.elnolix.IconsExtractor.IconsExtractor;
import me.elnolix.IconsExtractor.IconsSourceEntry;

public class IconsExtractorWindow extends JFrame {

	private static final long serialVersionUID = 4153237018249671098L;

	/**
	 * Name of the extra last list entry. selectFile matches it by identity, which works because
	 * getFilesList stores this very constant in the list.
	 */
	private static final String OUTPUT_FILE_NAME = "Output.png";
	
	private JPanel contentPane;
	private JTextField txtIconsWidth;
	private JTextField txtIconsHeight;
	private JTextField txtOutputwidth;
	private JTextField txtOutputheight;
	/**
	 * Export and preview only delegate to the extractor, which reads the settings the controls
	 * below have already written.
	 */
	private class ActionExport extends AbstractAction {
		private static final long serialVersionUID = 2249136075388382023L;

		public ActionExport() {
			putValue(NAME, "Export");
			putValue(SHORT_DESCRIPTION, "export image with icons and coordinates");
		}
		public void actionPerformed(ActionEvent e) {
			iconsExtractor.export();
		}
	}
	private class ActionPreview extends AbstractAction {
		private static final long serialVersionUID = 2249134075388382023L;

		public ActionPreview() {
			putValue(NAME, "Preview");
			putValue(SHORT_DESCRIPTION, "preveiw result in "+OUTPUT_FILE_NAME);
		}
		public void actionPerformed(ActionEvent e) {
			iconsExtractor.preview();
		}
	}
	
	private class ActionChooseBackground extends AbstractAction {
		private static final long serialVersionUID = 4019529299397938283L;

		public ActionChooseBackground() {
			putValue(NAME, "Change");
			putValue(SHORT_DESCRIPTION, "change backgroud color");
		}
		public void actionPerformed(ActionEvent e) {
			
			// The chooser runs on its own thread, so actionPerformed returns at once. Cancel makes
			// showDialog return null, which keeps the colour that was set.
			new Thread(new Runnable() {
				public void run() {
					Color c = JColorChooser.showDialog(contentPane, "Choose Background Color", iconsExtractor.getSettings().backgroundColor);
					if(c != null) {
						iconsExtractor.getSettings().backgroundColor = c;
					}
				}
			}).start();
			
		}
	}
	

	/**
	 * This action is set on the Change button, and its NAME becomes the button's text.
	 */
	private final Action actionChooseBackground = new ActionChooseBackground();
	private JList<String> filesList;
	private JCheckBox chckbxAllIconsSameSize;
	private JCheckBox chckbxConnectIntersectingIcons;
	private final Action actionExport = new ActionExport();
	private final Action actionPreview = new ActionPreview();
	private ImageDisplayer imageDisplayer;
	
	/**
	 * Supplies the settings, icon sources and exporter. Every listener reads and writes its
	 * settings object directly, so each edit takes effect at once.
	 */
	private IconsExtractor iconsExtractor;
	
	public IconsExtractorWindow(IconsExtractor iconsExtractor) {
		
		this.iconsExtractor = iconsExtractor;
		
		setTitle("Icons extractor by pixelsmith");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 537, 481);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		
		filesList = new JList<String>();
		filesList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				// Only the last, non-adjusting event of a selection change reaches selectFile: the
				// arrow keys send only that one, the mouse sends it when the button is released.
				if(!event.getValueIsAdjusting()){
					String file = filesList.getSelectedValue();
					
					selectFile(file);
					
				}
			}
		});
		contentPane.add(filesList, BorderLayout.WEST);
		
		// Sources come first in their list order, and Output.png comes last, as built by
		// getFilesList.
		filesList.setListData(getFilesList(iconsExtractor.getIconSources()));
		
		JPanel right = new JPanel();
		contentPane.add(right, BorderLayout.EAST);
		// Odd columns and rows are gaps, and components sit in columns 2 and 4 on even rows from 2
		// to 20. Row 16 holds nothing, which leaves space between the background row and the
		// buttons. Each constraint string gives the column and row, then an optional column span,
		// row span and alignments.
		right.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormFactory.LINE_GAP_ROWSPEC,
				RowSpec.decode("23px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,}));
		
		chckbxAllIconsSameSize = new JCheckBox("all icons have same size");
		chckbxAllIconsSameSize.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				iconsExtractor.getSettings().allIconsSameSize = chckbxAllIconsSameSize.isSelected();
			}
		});
		// This runs after the listener is added, so a stored true value fires stateChanged, which
		// writes the same value back.
		chckbxAllIconsSameSize.setSelected(iconsExtractor.getSettings().allIconsSameSize);
		right.add(chckbxAllIconsSameSize, "2, 2, 3, 1, left, top");
		
		chckbxConnectIntersectingIcons = new JCheckBox("connect intersecting icons");
		chckbxConnectIntersectingIcons.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				iconsExtractor.getSettings().connectIntersectingIcons = chckbxConnectIntersectingIcons.isSelected();
			}
		});
		chckbxConnectIntersectingIcons.setSelected(iconsExtractor.getSettings().connectIntersectingIcons);
		right.add(chckbxConnectIntersectingIcons, "2, 4, 3, 1");
		
		JLabel lblIconsWidth = new JLabel("icons width");
		right.add(lblIconsWidth, "2, 6, right, default");
		
		txtIconsWidth = new JTextField();
		txtIconsWidth.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				change();
			}
			public void insertUpdate(DocumentEvent e) {
				change();
			}
			public void changedUpdate(DocumentEvent e) {
				change();
			}
			
			// Parses the whole field text on each edit. Text that is not an int, or a value of
			// zero or below, leaves the stored width unchanged. Typing "4" then "8" stores 4 and
			// then 48, while selecting all and deleting keeps 48.
			public void change(){
				
				int v = 0;
				
				try{
					v = Integer.valueOf(txtIconsWidth.getText());
				}catch(NumberFormatException e){
					// error
				}
				
				if( v > 0 ){
					iconsExtractor.getSettings().sameIconSize.width = v;
				}				
			}
		});
		// Seeding the field fires insertUpdate, which writes the same width back into the
		// settings.
		txtIconsWidth.setText(iconsExtractor.getSettings().sameIconSize.width+"");
		right.add(txtIconsWidth, "4, 6, fill, default");
		txtIconsWidth.setColumns(10);
		
		JLabel lblIconsHeight = new JLabel("icons height");
		right.add(lblIconsHeight, "2, 8, right, default");
		
		txtIconsHeight = new JTextField();
		txtIconsHeight.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				change();
			}
			public void insertUpdate(DocumentEvent e) {
				change();
			}
			public void changedUpdate(DocumentEvent e) {
				change();
			}
			
			// Follows the same rules as the width field: only a positive int replaces
			// sameIconSize.height.
			public void change(){
				
				int v = 0;
				
				try{
					v = Integer.valueOf(txtIconsHeight.getText());
				}catch(NumberFormatException e){
					// error
				}
				
				if( v > 0 ){
					iconsExtractor.getSettings().sameIconSize.height = v;
				}				
			}
		});
		txtIconsHeight.setText(iconsExtractor.getSettings().sameIconSize.height+"");
		txtIconsHeight.setColumns(10);
		right.add(txtIconsHeight, "4, 8, fill, default");
		
		JLabel lblOutptutWidh = new JLabel("outptut widh");
		right.add(lblOutptutWidh, "2, 10, right, default");
		
		txtOutputwidth = new JTextField();
		txtOutputwidth.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				change();
			}
			public void insertUpdate(DocumentEvent e) {
				change();
			}
			public void changedUpdate(DocumentEvent e) {
				change();
			}
			
			// Only a positive int replaces exportWidth. Inputs such as "abc", "0" or "-5" keep the
			// old value.
			public void change(){
				
				int v = 0;
				
				try{
					v = Integer.valueOf(txtOutputwidth.getText());
				}catch(NumberFormatException e){
					// error
				}
				
				if( v > 0 ){
					iconsExtractor.getSettings().exportWidth = v;
				}				
			}
		});
		txtOutputwidth.setText(iconsExtractor.getSettings().exportWidth+"");
		right.add(txtOutputwidth, "4, 10, fill, default");
		txtOutputwidth.setColumns(10);
		
		JLabel lblOutputHeight = new JLabel("output height");
		right.add(lblOutputHeight, "2, 12, right, default");
		
		txtOutputheight = new JTextField();
		txtOutputheight.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				change();
			}
			public void insertUpdate(DocumentEvent e) {
				change();
			}
			public void changedUpdate(DocumentEvent e) {
				change();
			}
			
			// Only a positive int replaces exportHeight; any other text keeps the previous value.
			public void change(){
				
				int v = 0;
				
				try{
					v = Integer.valueOf(txtOutputheight.getText());
				}catch(NumberFormatException e){
					// error
				}
				
				if( v > 0 ){
					iconsExtractor.getSettings().exportHeight = v;
				}			
			}
			
		});
		txtOutputheight.setText(iconsExtractor.getSettings().exportHeight+"");
		right.add(txtOutputheight, "4, 12, fill, default");
		txtOutputheight.setColumns(10);
		
		JLabel lblBackground = new JLabel("background");
		right.add(lblBackground, "2, 14, right, default");
		
		JButton btnChange = new JButton("change");
		// setAction replaces the button text with the action's NAME, so this button shows
		// "Change". Preview and Export below get their text the same way.
		btnChange.setAction(actionChooseBackground);
		right.add(btnChange, "4, 14");
		
		JButton btnPreview = new JButton("Preview");
		right.add(btnPreview, "2, 18, 3, 1");
		btnPreview.setAction(actionPreview);
		
		JButton btnExport = new JButton("Export");
		right.add(btnExport, "2, 20, 3, 1");
		btnExport.setAction(actionExport);
		
		// The crosshair cursor goes with ImageDisplayer's mouse handling, where dragging a
		// rectangle on a source image adds merge points.
		imageDisplayer = new ImageDisplayer();
		imageDisplayer.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		imageDisplayer.setBounds(new Rectangle(0, 0, 9999, 9999));
		imageDisplayer.setBorder(new LineBorder(new Color(0, 0, 0)));
		
		JPanel panel = new JPanel();
		panel.setBounds(0, 0, 9999, 9999);
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(imageDisplayer, BorderLayout.CENTER);
		imageDisplayer.setLayout(null);
		
		// Both scroll bars are always shown. The displayer fills the centre of a BorderLayout
		// panel, and the scroll pane wraps that panel.
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		
	}

	/**
	 * Receives the selected list value, which is null when the selection is cleared.
	 */
	public void selectFile(String file){
		
		// This branch handles the Output entry or no selection. Every source recomputes its icons
		// before all icons are gathered, positioned by the exporter and rendered into one image.
		// The displayer gets a null source, so its merge overlay and mouse marking stay off for
		// this image.
		if( file == OUTPUT_FILE_NAME || file == null ){
			
			for(IconsSourceEntry se : iconsExtractor.getIconSources()){
				se.recalculateIcons();
			}
			
			ArrayList<Icon> icons = iconsExtractor.getAllIcons();	
			
			iconsExtractor.getExporter().calculateIconPositions(icons);
			imageDisplayer.setDisplayedImage(null, iconsExtractor.getExporter().generateImage(icons));			
			
		}else{
			// Entries hold each source's full file name, so endsWith matches at least that source.
			// If several names end with the same text, each match replaces the displayed image,
			// and the last one stays shown.
			for(IconsSourceEntry se : iconsExtractor.getIconSources()){
				if( se.getFileName().endsWith(file) ){
					imageDisplayer.setDisplayedImage(se, se.getInputImage());
				}
			}		
		}
		
	}
	
	/**
	 * The array is one longer than the source list so that Output.png always comes last. With no
	 * sources, it is the only entry.
	 */
	private String[] getFilesList(ArrayList<IconsSourceEntry> iconSources){
		
		String[] list = new String[iconSources.size()+1];
		
		int i = 0;
		for(IconsSourceEntry se : iconSources){
			list[i++] = se.getFileName();
		}
		
		list[i] = OUTPUT_FILE_NAME;
		
		return list;
		
	}
	
	public ImageDisplayer getImageDisplayer() {
		return imageDisplayer;
	}
	
}
