/*
 * Checks that ActorContainerTreeNode hides inactive children the same way in getChildCount,
 * getChildAt, getIndex and children. Two actors are registered and each is wrapped, through its
 * proxy, in an ActorTreeNode. ActorProxy.evaluate(null) then decides which proxies are active
 * before the container is queried.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import edu.tellavik.connjur.wb.ActorFactory;
import edu.tellavik.connjur.wb.ActorMetaData;
import edu.tellavik.connjur.wb.st.BrukerLoader;
import edu.tellavik.connjur.wb.st.CircularShiftActor;

import java.util.Enumeration;

import org.junit.Test;

public class ActorContainerTreeNodeTest {

    /**
     * Takes the first metadata registered for the class, so the actor must be registered before
     * this is called.
     */
    private static ActorTreeNode node(Class<?> actorClass) {
        return new ActorTreeNode(ActorProxy.getProxy(ActorMetaData.getActorsOfType(actorClass).iterator().next()));
    }

    /**
     * An inactive child is left out of the index and enumeration as it is of getChildAt, so the
     * three agree as JTree needs.
     */
    @Test
    public void indexAndEnumerationCountActiveChildrenOnly() {
        ActorFactory.get().add(new CircularShiftActor(), null, null, 50);
        ActorFactory.get().add(new BrukerLoader(), null, null, 50);
        ActorContainerTreeNode container = new ActorContainerTreeNode("Either");
        ActorTreeNode shift = node(CircularShiftActor.class);
        ActorTreeNode loader = node(BrukerLoader.class);
        // The shift is added first, yet the loader ends up at index 0 because the inactive shift
        // is skipped.
        container.add(shift);
        container.add(loader);
        // no data: only the loader is active
        ActorProxy.evaluate(null);

        assertEquals(1, container.getChildCount());
        assertSame(loader, container.getChildAt(0));
        assertEquals(0, container.getIndex(loader));
        assertEquals(-1, container.getIndex(shift));
        Enumeration<ActorNode> children = container.children();
        assertSame(loader, children.nextElement());
        assertFalse(children.hasMoreElements());
    }
}
