package edu.tellavik.connjur.wb;

import java.io.PrintStream;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An actor edited on its own, outside any dataflow, such as a preferences actor; it is never
 * stored.
 */
public class NonPersistentActorElement extends ActorElement {

    public NonPersistentActorElement(Actor actor) {
        super(actor);
    }

    /**
     * @return null: the actor feeds no portfolio
     */
    @Override
    public DataElement outputs() {
        return null;
    }

    @Override
    public void save(DataAccess da) {
        throw new UnsupportedOperationException("NonPersistentActorElement is not stored");
    }

    @Override
    public void delete(DataAccess da) {
        throw new UnsupportedOperationException("NonPersistentActorElement is not stored");
    }

    @Override
    public Element getXML(Namespace ns) {
        throw new UnsupportedOperationException("NonPersistentActorElement is not stored");
    }

    @Override
    public void dumpDatabaseKeys(PrintStream out) {
        out.println(this + " not stored");
    }
}
