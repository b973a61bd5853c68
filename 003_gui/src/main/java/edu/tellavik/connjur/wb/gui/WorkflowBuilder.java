/*
 * Builds the main application frame: a menu bar with File, Edit, Preferences and Help menus above
 * a tabbed pane that holds one reconstruction panel. File and Edit actions are forwarded to the
 * selected tab, which the tab change listener stores in currentClient. That client in turn
 * switches individual items on or off through setEnabled. Preferences and Help items open
 * configuration dialogs, toggle the background runner, save a bundled SQL script or contact the
 * project website. The static helpers post a feedback request and open browser pages, caching the
 * post root URL after it is first fetched.
 */
package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.BackgroundRunner;
import edu.tellavik.connjur.wb.NonPersistentActorElement;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.actor.prefs.DatabaseSelectionActor;
import edu.tellavik.connjur.wb.actor.prefs.GeneralPreferencesActor;
import edu.tellavik.connjur.wb.actor.prefs.ToolLocationActor;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;
import edu.tellavik.connjur.wb.event.ReconstructionListener;
import edu.tellavik.connjur.wb.gui.component.About;
import edu.tellavik.connjur.wb.gui.component.ColorPreferences;
import edu.tellavik.connjur.wb.gui.actor.GuiGeneralPreferencesActor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.io.IOUtils;

/**
 * The main application window for Workflow builder.
 */
public class WorkflowBuilder extends JFrame implements Menu.Provider, ReconstructionListener {

	public static final String LOOK_AND_FEEL_KEY = "lookAndFeel";
	public static final String DATABASE_INSTALL_SCRIPT = "installWB.sql";
	public static final String CONNJUR_WEB_ROOT = "http://www.wb-project.example/";
	/**
	 * Shared by every caller of openCONNJURPage; stays null until readPostUrl runs, then holds
	 * either the fetched root or the fallback for the rest of the session.
	 */
	public static String currentPostRoot = null; 

	private LogWindow logWindow = null;
	private JMenuItem helpMenuItem;
	private JMenu helpMenu;
	private JMenu recentMenu;
	private JMenu prefMenu;
	private JMenuItem dbInstallItem;
	private JMenuItem feedbackMenuItem ;
	private SpectralReconstructionPane srPanel;
	private JCheckBoxMenuItem logWindowCheckMenu;
	private JPanel widgetPanel;
	private JTabbedPane mainPane;
	private JMenuItem deleteMenuItem;
	private JSeparator editSeparator;
	private JMenuItem pasteMenuItem;
	private JMenuItem copyMenuItem;
	private JMenuItem cutMenuItem;
	private JMenu editMenu;
	private JMenuItem exitMenuItem;
	private JSeparator fileSeparator;
	private JMenuItem saveMenuItem;
	private JMenuItem screenshotMenuItem;
	private JMenuItem openFileMenuItem;
	private JMenuItem newFileMenuItem;
	private JMenuItem aboutMenuItem;
	private JMenuItem colorMenuItem;
	private JMenuItem databaseMenuItem;
	private JMenuItem toolMenuItem;
	private JCheckBoxMenuItem backgrounderMenuItem;
	private JMenu fileMenu;
	private JMenuBar menuBar;
	private JMenu lookAndFeelMenu;
	/**
	 * Set only by mainPaneStateChanged; every File and Edit handler dispatches through it, so a
	 * tab must be selected before those menus can act.
	 */
	private Menu.Client currentClient;

    public static final GraphicLogger lg = GraphicLogger.getLogger(WorkflowBuilder.class);

	/**
	 * Order matters: initGUI creates prefMenu and the optional log check item, which
	 * buildLookAndFeelMenu and the logging block below both use. The frame registers for
	 * reconstruction events only after it is fully built.
	 */
	public WorkflowBuilder() {
		initGUI();
		buildLookAndFeelMenu();
		repaint();
		// With info logging on, the log window opens at startup, and its check item, when present,
		// is ticked to match.
		if (lg.isInfoEnabled()) {
			if (logWindowCheckMenu != null) {
				logWindowCheckMenu.setSelected(true);
			}
			getLogWindow().activate();
		}
		mainPane.setSelectedComponent(srPanel);
		Image img = ImageFactory.get().getLogoImage();
		super.setIconImage(img);
		Reconstruction.addClassListener(this);
	}
	
	private void initGUI() {
		try {
			setTitle("CONNJUR Workflow Builder");
			menuBar = new JMenuBar();
			setJMenuBar(menuBar);
			
			fileMenu = new JMenu();
			// Just before the File menu drops down, the current client gets a chance to adjust the
			// items through dropDown.
			fileMenu.addMenuListener(new MenuListener() {

				public void menuSelected(MenuEvent arg0) {
					currentClient.dropDown(WorkflowBuilder.this, Menu.FILE);
				}

				public void menuCanceled(MenuEvent arg0) {
				}

				public void menuDeselected(MenuEvent arg0) {
				}
			});
			
			menuBar.add(fileMenu);
			fileMenu.setText("File");
			
			newFileMenuItem = new JMenuItem();
			fileMenu.add(newFileMenuItem);
			newFileMenuItem.setText("New");
			newFileMenuItem.setEnabled(true);
			newFileMenuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					currentClient.menuNew();
				}
			});
			
			openFileMenuItem = new JMenuItem();
			fileMenu.add(openFileMenuItem);
			openFileMenuItem.setText("Open");
			openFileMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					currentClient.menuOpen();
				}
			});

			recentMenu = new JMenu("Open recent");
			fileMenu.add(recentMenu);
			
			saveMenuItem = new JMenuItem();
			fileMenu.add(saveMenuItem);
			saveMenuItem.setText("Save");
			saveMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					currentClient.menuSave();
				}
			});
			
			fileSeparator = new JSeparator();
			fileMenu.add(fileSeparator);
			// The screenshot item exists only when the screenshot system property is set, which is
			// why setEnabled checks it for null.
			if (System.getProperty("screenshot") != null) {
				screenshotMenuItem = new JMenuItem("Screenshot workflow canvas ...");
				fileMenu.add(screenshotMenuItem);
				fileMenu.add(new JSeparator());
				screenshotMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						currentClient.menuScreenshot();
					}
				});
			}
			exitMenuItem = new JMenuItem();
			fileMenu.add(exitMenuItem);
			exitMenuItem.setText("Exit");
			exitMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					System.exit(0);
				}
			});

			editMenu = new JMenu();
			menuBar.add(editMenu);
			
			prefMenu = new JMenu();
			// On each opening, the check mark is resynchronised with whether the background runner
			// thread is alive, so it shows the runner's real state rather than the last click.
			prefMenu.addMenuListener(new MenuListener() {
				public void menuSelected(MenuEvent e) { checkBackgrounder(); }
				public void menuDeselected(MenuEvent e) { }
				public void menuCanceled(MenuEvent e) { }
			});
			prefMenu.setText("Preferences");

			colorMenuItem = new JMenuItem();
			colorMenuItem.setText("Set colors...");
			colorMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { showColor(); }
			});
			
			backgrounderMenuItem = new JCheckBoxMenuItem();
			backgrounderMenuItem.setText("Background processing");
			backgrounderMenuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					WorkflowBuilder.this.toggleBackground();
				}
				
			});
			JMenuItem generalPref = new JMenuItem("General preferences ...");
			generalPref.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { setGeneralPref(); }
			});
			databaseMenuItem = new JMenuItem("Select database ...");
			databaseMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { selectDatabase(); }
			});
			toolMenuItem = new JMenuItem("Set tool locations ...");
			toolMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { selectTool(); }
			});
			prefMenu.add(generalPref);
			prefMenu.add(colorMenuItem);
			prefMenu.add(backgrounderMenuItem);
			prefMenu.add(databaseMenuItem);
			prefMenu.add(toolMenuItem);
			menuBar.add(prefMenu);
			
			editMenu.setText("Edit");
			
			cutMenuItem = new JMenuItem("Cut");
			editMenu.add(cutMenuItem);
			cutMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { currentClient.editCut(); }
			});
			copyMenuItem = new JMenuItem("Copy");
			editMenu.add(copyMenuItem);
			copyMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { currentClient.editCopy(); }
			});
			pasteMenuItem = new JMenuItem("Paste");
			editMenu.add(pasteMenuItem);
			pasteMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { currentClient.editPaste(); }
			});
			editSeparator = new JSeparator();
			editMenu.add(editSeparator);
			
			deleteMenuItem = new JMenuItem("Delete");
			editMenu.add(deleteMenuItem);
			deleteMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { currentClient.editDelete(); }
			});

			helpMenu = new JMenu();
			menuBar.add(helpMenu);
			helpMenu.setText("Help");

			helpMenuItem = new JMenuItem();
			helpMenuItem.setText("Help");
			helpMenu.add(helpMenuItem);
			helpMenuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					WorkflowBuilder.this.openHelpPage();
				}
				
			});

			feedbackMenuItem = new JMenuItem();
			feedbackMenuItem.setText("Send CONNJUR feedback...");
			feedbackMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { openFeedbackPage(); }
			});
			helpMenu.add(feedbackMenuItem);
				
			dbInstallItem = new JMenuItem();
			dbInstallItem.setText("Database Install Script ...");
			dbInstallItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { saveInstallScript(evt); }
			});
			helpMenu.add(dbInstallItem);
			
			// The log check item is created only when SHOWLOGWINDOW is set; the constructor and
			// getLogWindow guard against it being null.
			if (System.getProperty("SHOWLOGWINDOW") != null) {
				logWindowCheckMenu = new JCheckBoxMenuItem();
				logWindowCheckMenu.setText("Java Log Window");
				logWindowCheckMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) { logToggled(evt); }
				});
				helpMenu.add(logWindowCheckMenu);
			}
			
			aboutMenuItem = new JMenuItem();
			helpMenu.add(aboutMenuItem);
			aboutMenuItem.setText("About...");
			aboutMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { showAbout(); }
			});

			mainPane = new JTabbedPane();
			srPanel = new SpectralReconstructionPane();
			getContentPane().add(mainPane, BorderLayout.CENTER);
			// The listener is registered before addTab because adding the first tab selects it and
			// fires a change event, which sets currentClient through mainPaneStateChanged.
			mainPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) { mainPaneStateChanged(evt); }
			});
			mainPane.addTab("SR", null, srPanel, null);
			
			widgetPanel = new JPanel();
			getContentPane().add(widgetPanel, BorderLayout.SOUTH);
			
			this.setSize(400, 300);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	protected void showAbout() {
		About aboutDialog = new About(this);
		aboutDialog.setVisible(true);
	}
	protected void showColor() {
		JDialog dialog = new ColorPreferences(this);
		dialog.setVisible(true);
	}
	/**
	 * Runs after Swing has already flipped the check state, so a selected item means the user has
	 * just asked to start the runner.
	 */
	protected void toggleBackground() {
		BackgroundRunner runner = BackgroundRunner.getInstance();
		if (backgrounderMenuItem.isSelected()) {
			runner.start();
		} else {
			runner.stop();
		}
	}
	protected void checkBackgrounder() {
		BackgroundRunner runner = BackgroundRunner.getInstance();
		backgrounderMenuItem.setSelected(runner.isAlive());
	}
	/**
	 * Creates the log window lazily on first use and reuses it afterwards. Hiding the window
	 * unticks the menu item, keeping the item in step when the window is closed directly.
	 */
	private LogWindow getLogWindow() {
		if (logWindow != null) {
			return logWindow;
		}
		logWindow = new LogWindow();
		logWindow.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				if (logWindowCheckMenu != null) {
					logWindowCheckMenu.setSelected(false);
				}
			}
		});
		return logWindow;
	}
	/**
	 * Reachable only from the log check item's listener, so logWindowCheckMenu is non-null here.
	 */
	private void logToggled(ActionEvent evt) {
		if (logWindowCheckMenu.isSelected()) {
			getLogWindow().activate();
		} else {
			getLogWindow().deactivate();
		}
	}
	/**
	 * Lets the active client switch individual menu items on or off. FILE maps to no single item
	 * because the whole menu is handled through dropDown.
	 */
	public void setEnabled(Menu option, boolean enabled) {
		switch (option) {
		case FILE:
			// noop
			break;
		case NEW:
			newFileMenuItem.setEnabled(enabled);
			break;
		case OPEN:
			openFileMenuItem.setEnabled(enabled);
			break;
		case RECENT:
			recentMenu.setEnabled(enabled);
			break;
		case SAVE:
			saveMenuItem.setEnabled(enabled);
			break;
		case SCREENSHOT:
			// the item exists only with -Dscreenshot
			if (screenshotMenuItem != null) {
				screenshotMenuItem.setEnabled(enabled);
			}
			break;
		case CUT:
			cutMenuItem.setEnabled(enabled);
			break;
		case COPY:
			copyMenuItem.setEnabled(enabled);
			break;
		case PASTE:
			pasteMenuItem.setEnabled(enabled);
			break;
		case DELETE:
			deleteMenuItem.setEnabled(enabled);
			break;
		// An option not handled above fails the assertion when assertions are enabled and is
		// otherwise ignored.
		default:
			assert false : "Unsupported switch option";
			break;
		}
	}
	public JMenu recentMenu() {
		return recentMenu;
	}
	/**
	 * Runs on every tab change. The selected component becomes the menu client and is activated
	 * with this frame as its menu provider. A component that is not a MenuClientPanel fails the
	 * assertion, or the cast when assertions are off.
	 */
	private void mainPaneStateChanged(ChangeEvent evt) {
		Component component = mainPane.getSelectedComponent();
		assert component instanceof MenuClientPanel;
		currentClient = (MenuClientPanel) component;
		currentClient.activate(this);
		if (lg.isInfoEnabled()) 
			lg.graphics("Panel " + component.getName() + " activated");
	}
	/**
	 * Adds one check item per installed look and feel, ticking the one whose display name matches
	 * the active look and feel. Must run after initGUI because the submenu is appended to
	 * prefMenu.
	 */
	private void buildLookAndFeelMenu() {
		lookAndFeelMenu = new JMenu("Set look and feel");
		String current = UIManager.getLookAndFeel().getName();
		for (LookAndFeelInfo lafi : UIManager.getInstalledLookAndFeels()) {
			String lafName = lafi.getName();
			boolean isCurrent = current.equals(lafName);
			JCheckBoxMenuItem jmi = new JCheckBoxMenuItem(lafi.getName(), isCurrent);
			lookAndFeelMenu.add(jmi);
			jmi.addActionListener(new LookAndFeelRecorder(lafi));
		}
		prefMenu.add(lookAndFeelMenu);
	}
	/**
	 * Remembers which look and feel its menu item stands for; one instance is attached to each
	 * item built in buildLookAndFeelMenu.
	 */
	private class LookAndFeelRecorder implements ActionListener  {

		private LookAndFeelInfo lafi;

		public LookAndFeelRecorder(LookAndFeelInfo lafi) {
			this.lafi = lafi;
		}
		public void actionPerformed(ActionEvent event) {
			// Stores the class name, not the display name, under LOOK_AND_FEEL_KEY in the user
			// preference node for this package. The current look and feel is not changed, as the
			// message explains.
			Preferences node = Preferences.userNodeForPackage(WorkflowBuilder.class);
			node.put(LOOK_AND_FEEL_KEY, lafi.getClassName());
			JOptionPane.showMessageDialog(WorkflowBuilder.this, 
				"Java Look and Feel will be set to " + lafi.getName() + " next time Workflow Builder started",
				"Preference updated",
				JOptionPane.INFORMATION_MESSAGE);
			// Unticks every other item so that only the clicked one stays selected. The cast holds
			// because buildLookAndFeelMenu adds only check items to this menu.
			for (Component c : lookAndFeelMenu.getMenuComponents()) {
				JMenuItem jmi = (JMenuItem) c;
				if (!jmi.equals(event.getSource())) {
					jmi.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Copies the SQL script bundled as a class-path resource, found through the Actor class
	 * loader, to a file the user chooses. The default file name is the script name. A missing
	 * resource throws at once, before any dialog is shown.
	 */
	private void saveInstallScript(ActionEvent evt) {
		ClassLoader loader = Actor.class.getClassLoader();
		InputStream fis = loader.getResourceAsStream(DATABASE_INSTALL_SCRIPT);
		if (fis == null) {
			throw new RuntimeException("WorkflowBuilder.saveInstallScript bad program construction");
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(DATABASE_INSTALL_SCRIPT));
		int rc = chooser.showDialog(this, "Save install script");
		// Cancelling writes nothing. An IOException while writing is reported in an error dialog
		// instead of being rethrown.
		if (rc == JFileChooser.APPROVE_OPTION) {
			try {
				File output = chooser.getSelectedFile();
				try (FileOutputStream fos = new FileOutputStream(output)) {
					IOUtils.copy(fis, fos);
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, 
						"Error saving file " + e.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}	
		// The resource stream is opened before the dialog, so it is closed here whether or not the
		// user saved.
		IOUtils.closeQuietly(fis);
	}

	public void openFeedbackPage() {
		openCONNJURPage(this, "feedback", null);
	}
	
	/**
	 * Opens the help page in the system browser through openURL.
	 */
	public void openHelpPage() {
		openURL("http://www.wb-project.example/wbhelp/");
	}

	/**
	 * Posts a form-encoded request whose body starts with the reason followed by each content
	 * pair. For reason "feedback" and content {a: "x y"}, the body is reason=feedback&a=x+y,
	 * because URLEncoder turns a space into +. The three-line reply becomes the query of a
	 * feedback page opened in the browser.
	 */
	public static void openCONNJURPage(Component owner, 
										String reason, 
										Map<String, String> content) {
		// The post root is fetched at most once successfully per session; later calls reuse the
		// cached value.
		if (currentPostRoot == null) {
			readPostUrl();
		}
		try {
			URL url = new URL(currentPostRoot + "/feedback/key.php");
		    URLConnection urlConn = url.openConnection();
		    urlConn.setDoInput(true);
		    urlConn.setDoOutput(true);
		    urlConn.setUseCaches(false);
		    urlConn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
		    DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
		    printout.writeBytes("reason="); printout.writeBytes(reason);
		    if (content != null) {
		    	for (String key : content.keySet()) {
		    		printout.writeBytes("&"); printout.writeBytes(URLEncoder.encode(key, "UTF-8"));
		    		printout.writeBytes("="); String value = content.get(key); printout.writeBytes(URLEncoder.encode(value, "UTF-8"));
		    	}
		    }
		    printout.close();
		    BufferedReader input =
		        new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		    // The reply is expected as three lines in the order session id, key, value, which are
		    // appended to the page URL without further encoding.
		    String sid = input.readLine();
		    String key = input.readLine();
		    String value = input.readLine();
		    input.close();
		    StringBuilder  sb = new StringBuilder();
		    sb.append("http://www.wb-project.example/feedback/feedback.php?SID=");
		    sb.append(sid);
		    sb.append("&key=");
		    sb.append(key);
		    sb.append("&value=");
		    sb.append(value);
		    String urlString = sb.toString();
		    openURL(urlString);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(owner, 
					"Unable to contact feedback website. Please visit http://www.wb-project.example/ to leave us feedback.",
					"Automatic contact failed",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Reads the root URL used for feedback posts, falling back to a default when it cannot be fetched.
	 */
	public static void readPostUrl() {
		try {
			URL url = new URL("http://www.wb-project.example/rooturl");
		    URLConnection urlConn = url.openConnection();
		    urlConn.setDoInput(true);
		    urlConn.setUseCaches(false);
		    BufferedReader input =	new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		    // Only the first line of the response is kept as the root.
		    currentPostRoot = input.readLine();
		    input.close();
		} catch (Exception e) {
			// Any failure switches to the fallback root, so openCONNJURPage always has a value to
			// build on unless the response itself was empty.
			currentPostRoot = "http://wb-fallback.example/";
		}
	}
	

	/**
	 * Wraps a fresh database selection actor in a non-persistent element and edits it in a
	 * configuration dialog with this frame as its parent. setGeneralPref and selectTool follow the
	 * same pattern with other actors.
	 */
	private void selectDatabase() {
		DatabaseSelectionActor dsa = new DatabaseSelectionActor();
		NonPersistentActorElement npae = new NonPersistentActorElement(dsa);
		ActorConfigurationEditor ace = new ActorConfigurationEditor(this, this);
		ace.setActorElement(npae, null);
		ace.setVisible(true);
	}

	private void setGeneralPref() {
		GeneralPreferencesActor gpa = new GuiGeneralPreferencesActor();
		NonPersistentActorElement npae = new NonPersistentActorElement(gpa);
		ActorConfigurationEditor ace = new ActorConfigurationEditor(this, this);
		ace.setActorElement(npae, null);
		ace.setVisible(true);
	}

	/**
	 * The first reconstruction event disables database selection for the rest of the session.
	 * Unregistering makes this run once.
	 */
	public void reconstructionChanged(ReconstructionEvent event) {
		databaseMenuItem.setEnabled(false);
		Reconstruction.removeClassListener(this);
	}
	
	private void selectTool() {
		ToolLocationActor tla = new ToolLocationActor();
		NonPersistentActorElement npae = new NonPersistentActorElement(tla);
		ActorConfigurationEditor ace = new ActorConfigurationEditor(this, this);
		ace.setActorElement(npae, null);
		ace.setVisible(true);
	}

	/**
	 * Failures, including a platform without Desktop support, are shown in a message dialog with
	 * no parent frame rather than thrown.
	 */
	public static void openURL(String url) {
		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser\n" + e.toString());
		}
	}
	
}
