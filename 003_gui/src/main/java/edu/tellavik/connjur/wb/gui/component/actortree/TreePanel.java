/*
 * Lays out the actor picker: an "Add Actor" label and a search field on top, the TreeMenu in a
 * vertical scroll pane below. Every edit of the search field passes the whole text to
 * TreeMenu.applyFilter. The panel's width is saved to user preferences whenever an ancestor move
 * finds it changed, and read back as the preferred width when the next panel is built.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import edu.tellavik.connjur.wb.UserPreference;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class TreePanel extends JPanel implements AncestorListener, DocumentListener {
  /**
   * Names given to the panel, search field and scroll pane below, so these parts can be found by
   * name.
   */
  public static final String TREE_PANEL = "treePanel";
  public static final String SEARCH_FIELD = "search";
  public static final String MENU_SCROLL_PANE = "scrollPane";
  private TreeMenu actorMenu;
  private JPanel searchPanel;
  private JScrollPane menuScroll;
  private JPanel topPanel;
  private JTextField searchField;
  private JLabel searchlabel;
  private static Preferences ourPref = UserPreference.userPrefFor(TreePanel.class);
  private static final String WIDTH_KEY =  "preferredWidth";
  /**
   * Starts at zero, so the first ancestor move with a real width stores it.
   */
  private int lastWidth = 0;
  private static Logger lg = Logger.getLogger(TreePanel.class);

  /**
   * Class constructor - Initialize the contents.
   */
  public TreePanel() {
    super(new BorderLayout());
    actorMenu = new TreeMenu();
    super.setName(TREE_PANEL);

    topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
    topPanel.add(new JLabel("Add Actor"));

    searchPanel =  new JPanel(new BorderLayout());
    searchlabel = new JLabel();
    searchPanel.add(searchlabel, BorderLayout.WEST);
    searchlabel.setText("Search:");

    searchField = new JTextField();
    searchField.getDocument().addDocumentListener(this);
    searchField.setName(SEARCH_FIELD);
    searchPanel.add(searchField, BorderLayout.CENTER);

    topPanel.add(searchPanel);
    add(topPanel, BorderLayout.NORTH);

    menuScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    add(menuScroll, BorderLayout.CENTER);
    menuScroll.setViewportView(actorMenu);
    menuScroll.setName(MENU_SCROLL_PANE);

    // Defaults to 400 pixels when no width has been stored.
    int preferredWidth = ourPref.getInt(WIDTH_KEY, 400);
    if (lg.isInfoEnabled()) {
      lg.info("Tree panel stored width" + preferredWidth);
    }
    setPreferredSize(new Dimension(preferredWidth, 0));
    addAncestorListener(this);
    if (lg.isInfoEnabled()) {
      lg.info("Tree panel width set to " + preferredWidth);
    }

  }

  public TreeMenu getActorMenu() {
    return actorMenu;
  }

  @Override
  public void ancestorMoved(AncestorEvent e) {
    int currentWidth = getWidth();
    // Only a changed width is written, so moves that keep the size do not rewrite the same value.
    if (currentWidth !=  lastWidth) {
      lastWidth = currentWidth;
      ourPref.putInt(WIDTH_KEY, currentWidth);
      if (lg.isInfoEnabled()) {
        lg.info("Tree panel width " +  currentWidth + " stored");
      }
    }
  }

  @Override
  public void ancestorAdded(AncestorEvent e) {
    // no op
  }

  @Override
  public void ancestorRemoved(AncestorEvent e) {
    // no op
  }

  @Override
  public void changedUpdate(DocumentEvent arg0) {
    lg.debug("changed");
    // Each of the three callbacks refilters from the whole current text, so every kind of edit
    // leads to the same result.
    applyFilter();
  }

  @Override
  public void insertUpdate(DocumentEvent arg0) {
    lg.debug("insert");
    applyFilter();
  }

  @Override
  public void removeUpdate(DocumentEvent arg0) {
    lg.debug("remove");
    applyFilter();
  }


  private void applyFilter() {
    // Blank text removes the search node, so clearing the field restores the plain tree.
    String filter = searchField.getText();
    actorMenu.applyFilter(filter);
  }

}
