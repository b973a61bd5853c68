/*
 * Keeps one proxy per ActorMetaData in a static map: the first getProxy call creates it and later
 * calls return the same object. evaluate walks every proxy ever created and sets its active flag
 * from its actor's canProcess result for a processing context, or for no context from whether
 * the actor is a loader. The remaining methods delegate to the metadata or its actor. Proxies are
 * never removed from the map.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.wb.ActorMetaData;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.st.FileSystemLoader;

import java.util.HashMap;
import java.util.Map;

public class ActorProxy {
    
    private ActorMetaData actorMeta;
    /**
     * False until the first evaluate call that covers this proxy.
     */
    private boolean active;
    /**
     * Lookups depend on ActorMetaData equality and hash code.
     */
    private static Map<ActorMetaData, ActorProxy> proxyMap = new HashMap<ActorMetaData, ActorProxy>();
    
    private ActorProxy(ActorMetaData actorMeta) {
        this.actorMeta = actorMeta;
        // The constructor registers itself, so getProxy only needs new for an unseen key.
        proxyMap.put(actorMeta, this);
    }
    
    public static ActorProxy getProxy(ActorMetaData actorMeta) {
        // The assertion message names the actor class when the actor is not a FlowActor.
        assert(actorMeta.getActor() instanceof FlowActor) : actorMeta.getActor().getClassname();
        if (proxyMap.containsKey(actorMeta)) {
            return proxyMap.get(actorMeta);
        }
        return new ActorProxy(actorMeta);
    }
    
    public static void evaluate(ProcessingContext context) {
        // Mark each proxy active or inactive for a processing context
        // by echoing the results of the canProcess() call made for
        // the actor described in the proxy.

        for (ActorProxy proxy : proxyMap.values()) {

            // A null context means there is no data yet: only a loader, which reads its own
            // data, can start a reconstruction. The other actors are not asked, since they
            // expect input.
            if (context == null) {
                proxy.active = proxy.actorMeta.getActor() instanceof FileSystemLoader;
                continue;
            }

            // SUPPORTED and NOT_RECOMMENDED both count as active; only NOT_SUPPORTED hides the
            // actor.
            switch (proxy.actorMeta.getActor().canProcess(context)) {
                case SUPPORTED : 
                case NOT_RECOMMENDED : {
                    proxy.active = true;
                    break;
                }
                case NOT_SUPPORTED : {
                    proxy.active = false;
                    break;
                }
                default : {
                    assert (false);
                }
            }
        }
    }
    
    public ActorMetaData getActorMeta() {
        return actorMeta;
    }
    
    public String getDescription() {
        return actorMeta.getActor().getDescription();
    }
    
    public FlowActor createAnother() {
        // The cast relies on the actor being a FlowActor, as getProxy asserts.
        return (FlowActor) actorMeta.getActor().createAnother();
    }
    
    public boolean isActive() {
        return active;
    }
    
    public InstallationContext.Tool getTool() {
        return actorMeta.getTool();
    }
    
    public AnalysisDomain getDomain() {
        return actorMeta.getDomain();
    }
    
    public int priority() {
        return actorMeta.getPriority();
    }
}
