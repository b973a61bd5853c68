package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.ActorCatalogBuilder;
import edu.tellavik.connjur.wb.ActorFactory;
import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.DataElementFactory;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.strand.StrandCatalog;
import edu.tellavik.connjur.wb.gui.actor.ArrayDemoActor;
import edu.tellavik.connjur.wb.gui.actor.DimensionDemoActor;
import edu.tellavik.connjur.wb.gui.actor.DisplayNMRDraw1D;
import edu.tellavik.connjur.wb.gui.actor.RangeTestActor;
import edu.tellavik.connjur.wb.gui.component.ExceptionDialog;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.lf5.util.Resource;

/**
 * The WorkflowBuilder application allows you to build science workflows
 * in general and NMR workflows in particular.
 *
 *
 */
public class Main implements Thread.UncaughtExceptionHandler {
    public static GraphicLogger lg = null;

    /** The major version that WorkflowBuilder requires. */
    public static final int REQUIRED_MAJOR = 1;

    /** The minor version that WorkflowBuilder requires.
     * The minor version we've been supporting is Java 6 = 1.6. */
    public static final int REQUIRED_MINOR = 6;

    /**
     * The location of the log4j property file relative to the top level
     * in the jar file.
     */
    public static final String PROP_FILE = "log4j.properties";

    /** The major version found on customer machine. */
    private static int majorFound;

    /** The minor version found on customer machine. */
    private static int minorFound;

    /** True if the main application is running with
     * a null database. */
    private static boolean nullDatabase;

    /**
     * Called when the application is started.
     * @param args Runtime arguments passed in on the command line.
     * Maybe length zero.
     */
    public static void main(final String[] args) {
        // A log4j.properties file in the working directory takes precedence over the copy bundled
        // in the jar. Both install GraphicLoggerFactory as the logger factory: this branch sets it
        // here, the bundled copy names it itself.
        File initFile = new File(PROP_FILE);
        Properties props = new Properties();
        if (initFile.exists()) {
            try (Reader rdr = new FileReader(initFile)) {
                props.load(rdr);
                // This is set after load, so it replaces any loggerFactory entry the file itself
                // contains.
                props.put("log4j.loggerFactory", "edu.tellavik.connjur.wb.gui.GraphicLoggerFactory");
                PropertyConfigurator.configure(props);
            } catch (Exception ex) {
                // Reported; log4j then configures itself from the bundled copy.
                System.err.println("Cannot use " + initFile.getAbsolutePath() + ": " + ex);
            }
        } else {
            Resource cfg = new Resource(PROP_FILE);
            PropertyConfigurator.configure(cfg.getURL());
        }
        lg = GraphicLogger.getLogger(Main.class);

        Splash splash = new Splash();

        // The version check runs before the tray, catalogs or database are touched. The splash is
        // disposed before the dialog is shown. Exit status 2 is used here, and status 1 for every
        // other startup failure.
        if (!checkVersion()) {
            splash.dispose();
            JOptionPane.showMessageDialog(null,
                    "Workflow Builder requires Java version 1.6 or greater. Version found is "
                    + majorFound + "." + minorFound,
                    "Java version not supported", JOptionPane.ERROR_MESSAGE);
            System.exit(2);
        }

        // These properties are set on the main thread before WorkflowBuilder is created, so they
        // are in place when its menu bar is built.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "WorkflowBuilder");

        // The tray icon is optional. If it fails, startup continues.
        if (SystemTray.isSupported()) {
            try {
                SystemTray tray = SystemTray.getSystemTray();
                Image img = Toolkit.getDefaultToolkit().getImage("ConnjurLogo4.icns");
                TrayIcon ti = new TrayIcon(img, "Graphical NMR Workflow Processing");
                tray.add(ti);
            } catch (AWTException ex) {
                // We'll get here if tray icon not supported.
            }
        }

        try {
            if (lg.isInfoEnabled()) {
                lg.graphics("creating splash");
            }
            // invokeAndWait blocks until the splash has run on the event thread. The loop then
            // waits until it reports being painted, so it is on screen during the initialization
            // below.
            SwingUtilities.invokeAndWait(splash);
            while (!splash.isPainted()) {
                Thread.sleep(1);
            }

            // This is queued on the event thread so the handler is installed on that thread. Any
            // uncaught Throwable there shows ExceptionDialog and exits with status 1.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Thread.currentThread().setUncaughtExceptionHandler(new Main());
                    }
                });

            // Register DisplayActor so it gets put in the actor catalog
            ActorFactory af = ActorFactory.get();
            af.add(new DisplayNMRDraw1D(), InstallationContext.Tool.NMRPIPE, null, 100);
            // Any value of the DEMOACTOR system property enables the demo actors, even an empty
            // one, e.g. -DDEMOACTOR.
            if (System.getProperty("DEMOACTOR") != null) {
                af.add(new ArrayDemoActor(), null, null, -1);
                af.add(new DimensionDemoActor(), null, null, -1);
                af.add(new RangeTestActor(), null, null, -1);
            }
            // Let StrandCatalog prefetch
            StrandCatalog.get();
            if (lg.isInfoEnabled()) {
                lg.graphics("initiatilizing database");
            }
            DataAccess da = Factory.get();
            // Without a database, NullDatabase is installed and the window title is marked DEMO
            // MODE. The event-thread task below reads this static.
            nullDatabase = da == null;
            if (nullDatabase) {
                Factory.setDatabase(new NullDatabase());
            }

            if (lg.isInfoEnabled()) {
                lg.graphics("initiatilizing actor catalog");
            }
            ActorCatalogBuilder.init();
            if (lg.isInfoEnabled()) {
                lg.graphics("initiatilizing custom DataSet factory");
            }
            DataElementFactory.init();
            if (lg.isInfoEnabled()) {
                lg.graphics("initiatilizing main screen");
            }
            //
            // Set look and feel
            //
            String defaultLandF = UIManager.getSystemLookAndFeelClassName();
            // The look and feel comes from the "lookAndFeel" key of WorkflowBuilder's package
            // preferences, falling back to the platform one. A class that cannot be loaded lands
            // in the outer catch, which exits.
            Preferences node = Preferences.userNodeForPackage(WorkflowBuilder.class);
            String lookAndFeelClass = node.get(WorkflowBuilder.LOOK_AND_FEEL_KEY, defaultLandF);
            // It is set before the window task is queued, so WorkflowBuilder's components are
            // created under it.
            UIManager.setLookAndFeel(lookAndFeelClass);

            // The window is built on the event thread. The outer catch runs on the main thread and
            // cannot see failures here, hence the inner catch.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            WorkflowBuilder inst = new WorkflowBuilder();
                            inst.addWindowListener(new ExitApplicationOnWindowCloser());
                            if (nullDatabase) {
                                String title = inst.getTitle();
                                inst.setTitle("DEMO MODE -- " + title + " -- DEMO MODE");
                            }
                            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                            inst.setMaximizedBounds(ge.getMaximumWindowBounds());
                            // turn on 1st 2 bits for maximized
                            inst.setExtendedState(inst.getExtendedState() | JFrame.MAXIMIZED_BOTH);
                            inst.setVisible(true);
                        } catch (Throwable e) {
                            processException(e);
                        }
                    }
                });
            if (lg.isInfoEnabled()) {
                lg.graphics("closing splash");
            }
            // The splash closes as soon as the window task is queued, which may be before the
            // window appears.
            splash.dispose();
        } catch (Throwable e) {
            splash.dispose();
            processException(e);
        }
    }

    /**
     * Shows the error and then always ends the JVM with status 1.
     */
    private static void processException(Throwable e) {
        new ExceptionDialog(e, true);
        System.exit(1);
    }

    public void uncaughtException(Thread t, Throwable e) {
        processException(e);
    }

    private static class ExitApplicationOnWindowCloser extends WindowAdapter {
        public void windowClosing(WindowEvent we) {
            // Closing the main window ends the whole JVM with status 0, whatever other windows are
            // open.
            System.exit(0);
        }
    }

    /**
     * Checks that we are running a Java Virtual machine of the minimum
     * required version.
     * @return True if we have a valid version.
     */
    public static boolean checkVersion() {
        // Examples: "1.6.0_45" gives 1.6 and passes, "1.5.0" fails, and "17" gives major 17, minor
        // 0 and passes. If a piece is not a plain integer, the check fails.
        String javaVersion = System.getProperty("java.version");
        String[] pieces = javaVersion.split("\\.");
        try {
            majorFound = Integer.parseInt(pieces[0]);
            // versions such as "9" or "17" have no minor part
            minorFound = pieces.length > 1 ? Integer.parseInt(pieces[1]) : 0;
            if (majorFound > REQUIRED_MAJOR) {
                return true;
            } else if (majorFound < REQUIRED_MAJOR) {
                return false;
            }
            // This is reached only when the major version equals REQUIRED_MAJOR.
            if (minorFound >= REQUIRED_MINOR) {
                return true;
            }
            return false;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
