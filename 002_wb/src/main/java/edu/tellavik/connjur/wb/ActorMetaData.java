package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.context.InstallationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One entry of the actor catalog: a prototype actor (new ones are made with
 * {@link Actor#createAnother()}), the tool it runs, the domain of data it works on, and its
 * priority in lists.
 */
public class ActorMetaData {

    private final Actor actor;
    private final InstallationContext.Tool tool;
    private final AnalysisDomain domain;
    private final int priority;

    ActorMetaData(Actor actor, InstallationContext.Tool tool, AnalysisDomain domain, int priority) {
        this.actor = actor;
        this.tool = tool;
        this.domain = domain;
        this.priority = priority;
    }

    /**
     * @param type class or interface the actors are an instance of
     * @return the registered actors of that type, highest priority first, then by description
     */
    public static Collection<ActorMetaData> getActorsOfType(Class<?> type) {
        List<ActorMetaData> rval = new ArrayList<ActorMetaData>();
        for (ActorMetaData amd : ActorFactory.get().getAll()) {
            if (type.isInstance(amd.actor)) {
                rval.add(amd);
            }
        }
        Collections.sort(rval, new Comparator<ActorMetaData>() {
            @Override
            public int compare(ActorMetaData a, ActorMetaData b) {
                int c = CodeUtil.compare(b.priority, a.priority);
                if (c != 0) {
                    return c;
                }
                return a.actor.getDescription().compareTo(b.actor.getDescription());
            }
        });
        return rval;
    }

    /**
     * @return the prototype actor
     */
    public Actor getActor() {
        return actor;
    }

    /**
     * @return the outside program the actor runs, or null for none
     */
    public InstallationContext.Tool getTool() {
        return tool;
    }

    /**
     * @return domain of the data the actor works on, or null for either
     */
    public AnalysisDomain getDomain() {
        return domain;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActorMetaData) {
            ActorMetaData other = (ActorMetaData) obj;
            return actor.getClass() == other.actor.getClass() && tool == other.tool && domain == other.domain
                    && priority == other.priority;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return actor.getClass().hashCode() ^ priority;
    }

    @Override
    public String toString() {
        return "ActorMetaData [" + actor.getClassname() + ", " + tool + ", " + domain + ", " + priority + "]";
    }
}
