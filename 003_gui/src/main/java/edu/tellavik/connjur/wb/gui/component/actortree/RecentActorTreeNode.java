/*
 * Keeps a tree node whose visible children are the flow actors the user picked most recently, in
 * the order of a bounded least-recently-used stack. The constructor adds one ActorTreeNode per
 * flow actor as a pool of children, seeds the stack from a comma-separated list of class names in
 * user preferences, and registers a shutdown hook that writes the stack back. Selections from the
 * tree push onto the stack and mark the cached child list dirty, and getCurrentChildren rebuilds
 * that list lazily from the stack. A static list of weak references lets the size setter reach
 * every live node.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.ActorMetaData;
import edu.tellavik.connjur.wb.LeastRecentlyUsedStack;
import edu.tellavik.connjur.wb.UserPreference;
import edu.tellavik.connjur.wb.actor.FlowActor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

//* This parent node watches the selection of actor tree nodes and allows
// users to select recently used ones

public class RecentActorTreeNode extends ActorContainerTreeNode {
  /**
   * Separator of the stored class-name list; the constructor splits on it and the shutdown hook
   * joins with it, so both must agree.
   */
  private static final char SEP = ',';
  private static final String STACK_SIZE = "stacksize";
  private static final String STORED = "stored";


  private LeastRecentlyUsedStack<ActorProxy> recent;
  private final DefaultTreeModel treeModel;
  private Finder finder = new Finder();
  /**
   * Starts true so the first getCurrentChildren call builds the list; nodeSelected, rebuild and
   * the size setter set it again after changes.
   */
  private boolean currentChildrenDirty = true;
  private static Preferences prefs = UserPreference.userPrefFor(RecentActorTreeNode.class);
  /**
   * Weak so that being listed here does not keep a node alive; collected entries are pruned in
   * setNumberActorsInMenu.
   */
  private static ArrayList<WeakReference<RecentActorTreeNode>> references =
      new ArrayList<WeakReference<RecentActorTreeNode>>();
  private static Logger lg = Logger.getLogger(RecentActorTreeNode.class);

  /**
   * Restores the recently used actors stored in the user preferences.
   */
  public RecentActorTreeNode(String label, DefaultTreeModel model) {
    super(label);
    treeModel = model;
    // Falls back to ten entries when no size is stored.
    int stackSize = prefs.getInt(STACK_SIZE, 10);
    recent = new LeastRecentlyUsedStack<ActorProxy>(stackSize);
    if (lg.isInfoEnabled()) {
      lg.info("stack size " +stackSize);
    }

    Collection<ActorMetaData> flowActors =
        ActorMetaData.getActorsOfType(FlowActor.class);

    // Maps class name to metadata so stored names can be turned back into actors; a duplicate
    // class name keeps the last metadata seen.
    Map<String, ActorMetaData> nameMap = new HashMap<String, ActorMetaData>();

    for (ActorMetaData amd: flowActors) {
      nameMap.put(amd.getActor().getClassname(), amd);
      ActorTreeNode atn = new ActorTreeNode(ActorProxy.getProxy(amd));
      // Every flow actor becomes a child, but only those matched from the stack are returned by
      // getCurrentChildren.
      super.add(atn);
    }

    String stored = prefs.get(STORED, "");
    // StringUtils.split skips empty tokens, so an empty stored string gives no names and "a,,b"
    // gives two.
    String [] names = StringUtils.split(stored, SEP);

    for (String name: names) {
      // Names of actors no longer present are logged and dropped; since they never enter the
      // stack, the hook will not write them back.
      if (nameMap.containsKey(name)) {
        ActorMetaData amd = nameMap.get(name);
        ActorProxy ap = ActorProxy.getProxy(amd);
        recent.push(ap);
        if (lg.isInfoEnabled()) {
          lg.info("added preference stored " + name + " to LRU stack");
        }
      } else {
        if (lg.isInfoEnabled()) {
          lg.info("stored name " + name + " not found in FlowActor collection");
        }
      }
    }

    // Each constructed node adds its own shutdown hook, and each hook writes the whole stack to
    // the same key, so with several nodes the last hook to run decides what is stored. A hook
    // holds its node weakly and writes nothing once the node has been collected.
    Runtime.getRuntime().addShutdownHook(new PreferenceUpdater(this));

    // Registered so setNumberActorsInMenu can resize this node's stack later.
    references.add(new WeakReference<RecentActorTreeNode>(this));
  }

  public void nodeSelected(ActorTreeNode atn) {
    recent.push(atn.getActorProxy());
    currentChildrenDirty = true;
    // Tells the tree this node's children changed, so it asks getCurrentChildren again and sees
    // the new order.
    treeModel.nodeStructureChanged(this);
    if (lg.isInfoEnabled()) {
      lg.info("added newly selected Actor " +
              atn.getActorProxy().getActorMeta().getActor().getClassname());
    }
  }

  public static int getNumberActorsInMenu() {
    return prefs.getInt(STACK_SIZE, 10);
  }

  public static void setNumberActorsInMenu(int number) {
    prefs.putInt(STACK_SIZE, number);
    if (lg.isInfoEnabled()) {
      lg.info("setting stack size " + number + " on class");
    }

    Iterator<WeakReference<RecentActorTreeNode>> iter = references.iterator();
    while (iter.hasNext()) {
      WeakReference<RecentActorTreeNode> wr = iter.next();
      RecentActorTreeNode ratn = wr.get();
      if (ratn == null) {
        iter.remove();
        continue;
      }
      if (lg.isInfoEnabled()) {
        lg.info("setting stack size " + number + " on object");
      }
      // Each live node gets the new size at once and is marked dirty and refreshed, so a smaller
      // stack shows fewer entries right away.
      ratn.recent.setSize(number);
      ratn.currentChildrenDirty = true;
      ratn.treeModel.nodeStructureChanged(ratn);
    }
  }

  @Override
  protected ArrayList<ActorNode> getCurrentChildren() {
    lg.info("getCurrentChildren");
    // Returns the cached list while nothing has changed.
    if (! currentChildrenDirty) {
      return currentChildren;
    }

    currentChildren.clear();

    // Walks the stack in its own iteration order, so the shown order follows the stack; proxies
    // with no matching active child are skipped.
    for (ActorProxy ap: recent) {
      // The shared finder must be aimed at this proxy before the search, since apply compares
      // against whatever proxy was set last.
      finder.lookFor(ap);
      ActorNode node = CodeUtil.find(children, finder);
      if (node != null) {
        currentChildren.add(node);
      }
      if (lg.isInfoEnabled()) {
        StringBuilder sb = new StringBuilder();
        sb.append("looking for ");
        sb.append(ap.getActorMeta().getActor().getClassname());
        if (node != null) {
          sb.append(", found and added");
        } else {
          sb.append(", not found");
        }
        lg.info(sb.toString());
      }
    }

    currentChildrenDirty = false;

    return currentChildren;
  }

  private static class Finder implements CodeUtil.Predicate<ActorNode> {
    private ActorProxy proxy;

    public void lookFor(ActorProxy target) {
      proxy = target;
    }

    @Override
    public boolean apply(ActorNode node) {
      ActorTreeNode atn = (ActorTreeNode) node;
      if (atn.isActive()) {
        // Identity comparison: a child matches only when it holds the very same proxy object, and
        // inactive children never match, so they drop out of the recent list.
        return (atn.getActorProxy() == proxy);
      }
      return false;
    }
  }

  private static class PreferenceUpdater extends Thread {
    private final WeakReference<RecentActorTreeNode> node;

    PreferenceUpdater(RecentActorTreeNode node) {
      this.node = new WeakReference<RecentActorTreeNode>(node);
    }

    @Override
    public void run() {
      RecentActorTreeNode ratn = node.get();
      if (ratn == null) {
        return;
      }
      ArrayList<String> names = new ArrayList<String>();
      for (ActorProxy ap: ratn.recent) {
        String className = ap.getActorMeta().getActor().getClassname();
        names.add(className);
      }
      // The constructor pushes names in stored order, so this reversal and that loop together
      // decide how the stack order survives a restart.
      Collections.reverse(names);
      String prefString = StringUtils.join(names.toArray(), SEP);
      prefs.put(STORED, prefString);
      try {
        // kept now: the JVM may end before the preferences' own shutdown sync sees it
        prefs.flush();
      } catch (java.util.prefs.BackingStoreException e) {
        lg.warn("recent actors not stored", e);
      }
    }
  }

  public void rebuild() {
    // Only marks the cache stale; the caller must also refresh the tree model, as
    // TreeMenu.setContext does with its reload.
    currentChildrenDirty = true;
  }
}
