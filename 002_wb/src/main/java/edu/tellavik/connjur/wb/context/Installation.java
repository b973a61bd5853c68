package edu.tellavik.connjur.wb.context;

import edu.tellavik.connjur.wb.UserPreference;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * The installation this program runs in. A tool's location is the user preference set through
 * {@link #setToolLocation}; without one the tool's program name is looked up on the PATH.
 */
public class Installation implements InstallationContext {

    private static final String TOOL_KEY_PREFIX = "toolLocation.";
    private static final String PATH = "PATH";

    private static final Installation instance = new Installation();

    private static Logger lg = Logger.getLogger(Installation.class);

    private final boolean debug;

    private Installation() {
        // the same test WatchDogProcess makes: a JDWP agent means a debugger may be attached
        debug = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") > 0;
    }

    public static InstallationContext getInstance() {
        return instance;
    }

    private static Preferences prefs() {
        return UserPreference.userPrefFor(Installation.class);
    }

    /**
     * Store where a tool is installed.
     *
     * @param tool the program
     * @param location path of its executable; null or empty goes back to the PATH lookup
     */
    public static void setToolLocation(Tool tool, String location) {
        if (location == null || location.trim().length() == 0) {
            prefs().remove(TOOL_KEY_PREFIX + tool.name());
        } else {
            prefs().put(TOOL_KEY_PREFIX + tool.name(), location.trim());
        }
    }

    /**
     * @return the stored location of the tool, or null if none is set
     */
    public static String getToolLocation(Tool tool) {
        return prefs().get(TOOL_KEY_PREFIX + tool.name(), null);
    }

    @Override
    public String pathTo(Tool tool) {
        String location = getToolLocation(tool);
        if (location != null) {
            return location;
        }
        return tool.program;
    }

    /**
     * The version is not checked: the tool is supported when its executable is found.
     */
    @Override
    public boolean isToolSupported(Tool tool, int major, int minor) {
        File exe = find(pathTo(tool));
        if (lg.isInfoEnabled()) {
            lg.info(tool + " found at " + exe);
        }
        return exe != null;
    }

    /**
     * @return the executable file for a path, searching the PATH for a bare name; null if none
     */
    private static File find(String path) {
        File f = new File(path);
        if (path.indexOf(File.separatorChar) >= 0) {
            return f.isFile() && f.canExecute() ? f : null;
        }
        String searchPath = System.getenv(PATH);
        if (searchPath == null) {
            return null;
        }
        for (String dir : searchPath.split(File.pathSeparator)) {
            File candidate = new File(dir.length() == 0 ? "." : dir, path);
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public void setForPipe(ProcessBuilder pb) {
        pb.environment().putAll(mapForPipe(pb));
    }

    /**
     * The directories of the tools whose location is set go in front of the process's PATH, so a
     * tool that starts another finds it.
     */
    @Override
    public Map<String, String> mapForPipe(ProcessBuilder pb) {
        Set<String> dirs = new LinkedHashSet<String>();
        for (Tool tool : Tool.values()) {
            String location = getToolLocation(tool);
            if (location != null) {
                File parent = new File(location).getAbsoluteFile().getParentFile();
                if (parent != null) {
                    dirs.add(parent.getPath());
                }
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        if (!dirs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String d : dirs) {
                sb.append(d).append(File.pathSeparator);
            }
            String current = pb.environment().get(PATH);
            if (current != null) {
                sb.append(current);
            } else {
                sb.setLength(sb.length() - 1);
            }
            map.put(PATH, sb.toString());
        }
        return map;
    }
}
