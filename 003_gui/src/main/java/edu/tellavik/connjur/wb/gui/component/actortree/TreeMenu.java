/*
 * Builds and drives the actor selection tree: a hidden root holding a recently-used node, a domain
 * category, a function-group category and a tool-suite category, each sorting the flow actors into
 * container nodes, plus a search-results node inserted at the top only while a filter is active.
 * Selecting an actor node pushes it onto the recently-used node. A new processing context
 * re-evaluates all proxies and reloads each container so their shown children are recomputed.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.wb.ActorMetaData;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

import java.util.Collection;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeMenu extends JTree {
  /**
   * Field initializers run after the superclass constructor, so model is the one passed in; root
   * is null here because that model starts with no root, and buildTree replaces it.
   */
  private DefaultTreeModel model = (DefaultTreeModel) getModel();
  private CategoryTreeNode root = (CategoryTreeNode) model.getRoot();
  private Collection<ActorMetaData> actorMetaData;
  private FilteredActorTreeNode filteredNode;
  private TreePath filteredPath;
  private RecentActorTreeNode recentlyUsed;

  public TreeMenu() {
    super(new DefaultTreeModel(null));
    DefaultTreeSelectionModel sm = new DefaultTreeSelectionModel();
    // Single selection keeps the last selected component the one actor just clicked.
    sm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setSelectionModel(sm);
    buildTree();
  }

  public void applyFilter(String filter) {
    int [] zeroArray = {0};
    // The search node starts outside the tree, since buildTree never adds it.
    boolean filteredInTree = (filteredNode.getParent() == root);

    // The node trims the filter, so one of blanks only counts as empty.
    if (filter.trim().length() != 0) {
      if (! filteredInTree) {
        // Index 0 puts search results above every category; the zeroArray passed to the model must
        // match that index.
        root.insert(0, filteredNode);
        assert filteredNode.getParent() == root;
        model.nodesWereInserted(root, zeroArray);
      }

      filteredNode.applyFilter(filter);
      model.nodeStructureChanged(filteredNode);
      // filteredPath is valid because filteredNode is a direct child of root whenever this runs.
      super.expandPath(filteredPath);
    } else {
      if (filteredInTree) {
        root.remove(filteredNode);
        assert filteredNode.getParent() == null;
        TreeNode [] removed = {filteredNode};
        model.nodesWereRemoved(root, zeroArray, removed);
      }
    }
  }


  @Override
  protected void fireValueChanged(TreeSelectionEvent e) {
    // Read before firing so listeners that change the selection do not change which node is
    // recorded; it is null when nothing is selected, which the instanceof test skips.
    Object obj = super.getLastSelectedPathComponent();
    super.fireValueChanged(e);
    if (obj instanceof ActorTreeNode) {
      recentlyUsed.nodeSelected((ActorTreeNode) obj);
    }

  }

  private void buildTree() {
    actorMetaData = ActorMetaData.getActorsOfType(FlowActor.class);

    // Every category builds its own ActorTreeNode per actor from ActorProxy.getProxy, so one actor
    // can appear in several places.
    root = new CategoryTreeNode("Actor");
    super.setRootVisible(false);

    filteredNode = new FilteredActorTreeNode("Search Results");
    filteredPath = new TreePath(root).pathByAddingChild(filteredNode);

    for (ActorMetaData meta: actorMetaData) {
      ActorTreeNode atn = new ActorTreeNode(ActorProxy.getProxy(meta));
      filteredNode.add(atn);

    }


    // Built after model is set, since the node refreshes itself through that model.
    recentlyUsed = new RecentActorTreeNode("Most recently added", model);
    root.add(recentlyUsed);

    CategoryTreeNode domains = new CategoryTreeNode("Domains");
    root.add(domains);

    // The null entry collects actors with no domain, labelled "Either" by domainLabel; the match
    // uses ==.
    for (AnalysisDomain domain: getDomains() ) {
      ActorContainerTreeNode node = new ActorContainerTreeNode(domainLabel(domain));
      domains.add(node);
      for (ActorMetaData meta: actorMetaData) {
        if (meta.getDomain() == domain) {
          ActorTreeNode atn = new ActorTreeNode(ActorProxy.getProxy(meta));
          node.add(atn);
        }
      }
    }

    CategoryTreeNode functionGroups = new CategoryTreeNode("Function Groups");
    root.add(functionGroups);

    for (FunctionalClassification fc: FunctionalClassification.values()) {
      ActorContainerTreeNode node = new ActorContainerTreeNode(fc.toString());
      functionGroups.add(node);
      for (ActorMetaData meta: actorMetaData) {
        if (meta.getActor().getFunctionGroup() == fc) {
          ActorTreeNode atn = new ActorTreeNode(ActorProxy.getProxy(meta));
          node.add(atn);
        }
      }
    }

    CategoryTreeNode toolGroups = new CategoryTreeNode("Tool Groups");
    root.add(toolGroups);

    for (InstallationContext.Suite suite: InstallationContext.Suite.values()) {
      ActorContainerTreeNode node =
          new ActorContainerTreeNode(suite.toString());
      toolGroups.add(node);
      for (ActorMetaData meta: actorMetaData) {
        if (suiteMatch(suite, meta.getTool())) {
          ActorTreeNode atn =
              new ActorTreeNode(ActorProxy.getProxy(meta));
          node.add(atn);
        }
      }
    }

    // Set last, so the tree sees the whole structure at once.
    model.setRoot(root);
  }


  /**
   * Actors with no tool are shown under the ST suite; others only under their tool's suite.
   */
  private static boolean suiteMatch(InstallationContext.Suite group,
          InstallationContext.Tool actorTool) {

    if (actorTool != null) {
      return group == actorTool.suite;
    }

    // Special group for null tool actors
    return group == InstallationContext.Suite.ST;

  }

  public void setContext(ProcessingContext ctx) {
    // Proxies are evaluated first so the rebuilt recent list and the reloaded containers see the
    // new active state.
    ActorProxy.evaluate(ctx);
    recentlyUsed.rebuild();
    reloadActorContainers(root);
  }

  private void reloadActorContainers(ActorNode node) {
    // Holds because only category nodes recurse, and the categories built here hold only container
    // nodes.
    assert ! node.isLeaf();
    if (node instanceof ActorContainerTreeNode) {
      // Containers are reloaded whole and not descended into, so leaf actor nodes are never
      // visited.
      model.reload(node);
    } else {
      for (ActorNode child: node) {
        reloadActorContainers(child);
      }
    }
  }

  private static String domainLabel(AnalysisDomain domain) {
    if (domain != null) {
      return domain.toString();
    } else {
      return "Either";
    }
  }

  private static AnalysisDomain[] getDomains() {
    AnalysisDomain[] domains = {AnalysisDomain.TIME, AnalysisDomain.FREQUENCY, null};
    return domains;
  }

}
