package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.wb.context.InstallationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The catalog of actors a user can add; listed through {@link ActorMetaData#getActorsOfType}.
 */
public class ActorFactory {

    private static final ActorFactory instance = new ActorFactory();

    private final List<ActorMetaData> entries = new ArrayList<ActorMetaData>();

    private ActorFactory() {
    }

    public static ActorFactory get() {
        return instance;
    }

    /**
     * Register an actor. A second registration of the same class with the same tool, domain and
     * priority is ignored.
     *
     * @param actor prototype of the actors to make
     * @param tool outside program it runs, or null
     * @param domain domain of the data it works on, or null for either
     * @param priority higher comes first in lists
     */
    public synchronized void add(Actor actor, InstallationContext.Tool tool, AnalysisDomain domain, int priority) {
        ActorMetaData amd = new ActorMetaData(actor, tool, domain, priority);
        if (!entries.contains(amd)) {
            entries.add(amd);
        }
    }

    synchronized Collection<ActorMetaData> getAll() {
        return new ArrayList<ActorMetaData>(entries);
    }
}
