/*
 * Leaf of the actor tree: one registered actor, reached through its proxy. It is active when the
 * proxy is, and its text is the actor's description, which the search filter matches.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import java.util.Collections;
import java.util.Iterator;

public class ActorTreeNode extends BaseNode {

    private final ActorProxy proxy;

    public ActorTreeNode(ActorProxy proxy) {
        super(proxy.getDescription());
        this.proxy = proxy;
    }

    public ActorProxy getActorProxy() {
        return proxy;
    }

    public boolean isActive() {
        return proxy.isActive();
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    @Override
    public Iterator<ActorNode> iterator() {
        return Collections.<ActorNode>emptyList().iterator();
    }
}
