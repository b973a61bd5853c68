/*
 * Modal dialog for picking a font from the installed font names, an even point size from 6 to 70,
 * and italic and bold flags. Every list selection or checkbox click rebuilds theFont from the
 * current choices, shows it on the sample text and grows the dialog to fit; OK hides the dialog
 * keeping that font, while Cancel or closing clears it first. chooseFont ties this together: it
 * preselects the caller's font, blocks on the modal setVisible, then returns whatever theFont
 * holds.
 */
package edu.tellavik.connjur.wb.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontChooser extends JDialog implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = -733053413653940410L;
	private JPanel selectionPanel;
	private JList fontList;
	private JList sizeList;
	private JCheckBox boldCheckBox;
	private JScrollPane sizeScrollPane;
	private JScrollPane fontScrollPane;
	private JButton cancelButton;
	private JButton buttonOk;
	private JPanel okCancelPanel;
	private JTextArea sampleText;
	private JCheckBox italicsCheckBox;
	private JPanel stylePanel;
	private Font theFont;

	/**
	 * currentFont must be non-null. setVisible blocks until OK, Cancel or the close control hides
	 * the dialog. The result is null on Cancel or close, or when nothing gives both a name and a
	 * size.
	 */
	public static Font chooseFont (Frame owner, Font currentFont) {
		FontChooser fc = new FontChooser(owner);
		fc.setCurrent(currentFont);
		fc.setVisible(true);
		return fc.getFont();
	}

	/**
	 * initGUI must run before fillContent because setSizing reads the preferred widths set there,
	 * and pack comes last so it measures the filled lists.
	 */
	public FontChooser(Frame owner) {
		super(owner, "Font chooser", true);
		initGUI();
		fillContent();
		pack();
	}

	public Font getFont() {
		return theFont;
	}

	private void initGUI() {
		this.getContentPane().setLayout(new BorderLayout());
		{
			this.selectionPanel = new JPanel();
			this.getContentPane().add(this.selectionPanel, BorderLayout.NORTH);
			{
				this.fontScrollPane = new JScrollPane();
				this.selectionPanel.add(this.fontScrollPane);
				{
					this.fontList = new JList();
					this.fontScrollPane.setViewportView(this.fontList);
					// This preferred width becomes the fixed cell width in setSizing, which also
					// replaces the zero height.
					this.fontList.setPreferredSize(new Dimension(300, 0));
					this.fontList.addListSelectionListener(this);
				}
			}
			{
				this.sizeScrollPane = new JScrollPane();
				this.selectionPanel.add(this.sizeScrollPane);
				{
					this.sizeList = new JList();
					this.sizeScrollPane.setViewportView(this.sizeList);
					this.sizeList.setPreferredSize(new Dimension(100, 0));
					this.sizeList.addListSelectionListener(this);
				}
			}
			{
				this.stylePanel = new JPanel();
				BoxLayout stylePanelLayout = new BoxLayout(this.stylePanel, javax.swing.BoxLayout.Y_AXIS);
				this.selectionPanel.add(this.stylePanel);
				this.stylePanel.setLayout(stylePanelLayout);
				{
					this.italicsCheckBox = new JCheckBox();
					this.stylePanel.add(this.italicsCheckBox);
					this.italicsCheckBox.setText("Italics");
					this.italicsCheckBox.addActionListener(this);
				}
				{
					this.boldCheckBox = new JCheckBox();
					this.stylePanel.add(this.boldCheckBox);
					this.boldCheckBox.setText("Bold");
					this.boldCheckBox.addActionListener(this);
				}
			}
		}
		{
			this.sampleText = new JTextArea();
			this.getContentPane().add(this.sampleText, BorderLayout.CENTER);
		}
		{
			this.okCancelPanel = new JPanel();
			this.getContentPane().add(this.okCancelPanel, BorderLayout.SOUTH);
			{
				this.buttonOk = new JButton();
				this.okCancelPanel.add(this.buttonOk);
				this.buttonOk.setText("OK");
				this.buttonOk.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Hides without touching theFont, so chooseFont returns the last font
						// built by updateFont.
						FontChooser.this.setVisible(false);
					}
				});
			}
			{
				this.cancelButton = new JButton();
				this.okCancelPanel.add(this.cancelButton);
				this.cancelButton.setText("Cancel");
				this.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent evt) {
						// Closing the window cancels, as the Cancel button does.
						FontChooser.this.theFont = null;
					}
				});
				this.cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						FontChooser.this.theFont = null;
						FontChooser.this.setVisible(false);
					}
				});
			}
		}
	}

	private void fillContent() {

		this.fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		Vector<String> fontNames = new Vector<String>();
		// Lists each installed font's face name, which updateFont later passes to the Font
		// constructor as the name.
		for (Font f: GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			fontNames.add(f.getFontName());
		}

		this.fontList.setListData(fontNames);
		setSizing(this.fontList, fontNames);

		Vector<Integer> sizes = new Vector<Integer>();
		// Even sizes only, 6, 8 up to 70, since the bound 72 is excluded: 33 entries.
		for (int s = 6; s < 72; s+=2) {
			sizes.add(Integer.valueOf(s));
		}

		this.sizeList.setListData(sizes);
		setSizing(this.sizeList, sizes);

		sampleText.setText("The CONNJUR Project is developing an open source integration environment for \n" +
				"biomolecular NMR data analysis. CONNJUR software is a workflow generator, \n" +
				"based on legacy NMR analysis applications, that is being developed as Open \n" +
				"Source Software -- it is perpetually free for anyone to use, modify and distribute. ");

	}

	/**
	 *
	 * @param list component whose cell size to set.
	 * @param content Contents of list. Length is used to set vertical size.
	 *
	 *
	 */
	private void setSizing(JList list, Vector<?> content) {

	    // The first cell's bounds serve as the height for every row, so the list must already hold
	    // at least one item; getCellBounds gives null for an empty list.
	    Rectangle bounds = list.getCellBounds(0,0);
		int cellHt = (int)bounds.getHeight();
		int cellWidth = (int)list.getPreferredSize().getWidth();

		list.setFixedCellHeight(cellHt);
		list.setFixedCellWidth(cellWidth);

		// Preferred height covers every row, e.g. 33 sizes at 16 pixels give 528, so the scroll
		// pane scrolls the whole list rather than clipping it.
		list.setPreferredSize(new Dimension(cellWidth, cellHt * content.size()));
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		updateFont();
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		updateFont();
	}

	private void updateFont() {
		String family = (String)fontList.getSelectedValue();
		Integer size = (Integer)sizeList.getSelectedValue();
		// Nothing is built until both a face and a size are selected, so theFont keeps its
		// previous value, null at first.
		if (family == null || size == null) {
			return;
		}

		boolean italic = this.italicsCheckBox.isSelected();
		boolean bold = this.boldCheckBox.isSelected();
		// Style bits combine, e.g. italic and bold give ITALIC|BOLD = 3.
		int type = Font.PLAIN;
		if (italic) type = type | Font.ITALIC;
		if (bold) type = type | Font.BOLD;

	    theFont = new Font(family, type, size.intValue());
		sampleText.setFont(theFont);

		// Make sure window is big enough to allow work.
		int HEIGHT_TOP_MARGIN= 10;
		Dimension textPreferred = sampleText.getPreferredSize();
		int existingWidth = this.getWidth();
		// The dialog only grows: each dimension keeps its current value unless the new preferred
		// size is larger.
		int newWidth = Math.max(existingWidth, (int)textPreferred.getWidth());

		double  totalHeight =
		    selectionPanel.getPreferredSize().getHeight() +
		    sampleText.getPreferredSize().getHeight() +
		    okCancelPanel.getPreferredSize().getHeight();

		// Height sums the three stacked regions plus 10 units of margin.
		int newHeight = Math.max(getHeight(), ((int)totalHeight+HEIGHT_TOP_MARGIN));
		setSize(new Dimension(newWidth, newHeight));

		this.invalidate();
	}

	private void setCurrent(Font currentFont) {

	    String name = currentFont.getFontName();
	    // The style is set first: setSelected fires no ActionEvent, so only the list selections
	    // below rebuild theFont, and they must see the boxes already set.
	    int style = currentFont.getStyle();
	    boldCheckBox.setSelected((style & Font.BOLD) == Font.BOLD);
	    italicsCheckBox.setSelected((style & Font.ITALIC) == Font.ITALIC);
	    fontList.setSelectedValue(name, true);
	    int size = currentFont.getSize();
	    // The int autoboxes to an Integer matching the list entries; an odd size or one outside 6
	    // to 70 selects nothing, as does a face name not in the font list.
	    sizeList.setSelectedValue(size, true);
	}


}
