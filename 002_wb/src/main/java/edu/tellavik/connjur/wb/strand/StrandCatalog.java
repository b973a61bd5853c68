/*
 * Holds one shared map of strands keyed by name and user. Four built-in strands with no user are
 * put in when the class loads, and a low-priority daemon thread later adds the current system
 * user's strands from the database. Public add and remove change the map under the catalog's lock
 * and then notify weakly held listeners. The built-in and background paths add without notifying.
 */
package edu.tellavik.connjur.wb.strand;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.event.StrandCatalogEvent;
import edu.tellavik.connjur.wb.event.StrandCatalogListener;
import edu.tellavik.connjur.wb.event.WeakListeners;
import edu.tellavik.connjur.wb.nmrpipe.ApodSineSP;
import edu.tellavik.connjur.wb.nmrpipe.ConstantBaselineCorrection;
import edu.tellavik.connjur.wb.nmrpipe.DeleteImaginariesPipe;
import edu.tellavik.connjur.wb.nmrpipe.ExponentialMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.ExtractPipe;
import edu.tellavik.connjur.wb.nmrpipe.FourierTransformPipe;
import edu.tellavik.connjur.wb.nmrpipe.GaussianMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.LinearPredictAfterPipe;
import edu.tellavik.connjur.wb.nmrpipe.PhaseCorrectionPipe;
import edu.tellavik.connjur.wb.nmrpipe.SolventSupressPipe;
import edu.tellavik.connjur.wb.nmrpipe.ZeroFillPipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The single location for the definitions of all strands
 */
public class StrandCatalog {
    
    public enum StrandCatalogReason  {ADDED, DELETED}
	
    /**
     * Created by a static field initializer that comes before the static block in source order, so
     * get() already returns the instance when the block runs.
     */
    private static Holder holder = new Holder();
    
    /**
     * A later put with the same name and user replaces the earlier strand; built-in strands carry
     * a null user.
     */
    private Map<StrandKey, Strand> map = new HashMap<StrandKey, Strand>();
    
	private WeakListeners<StrandCatalogEvent, StrandCatalogListener> listeners = new WeakListeners<StrandCatalogEvent, StrandCatalogListener>();

	public static StrandCatalog get() { return holder.impl; }
	
	static {
        // The three apodization actors start bypassed, so Basic holds six sequencers, three of
        // them bypassed.
        ApodSineSP sinesp = new ApodSineSP();
        sinesp.setBypassed(true);
        ExponentialMultiplyPipe emp = new ExponentialMultiplyPipe();
        emp.setBypassed(true);
        GaussianMultiplyPipe gmp = new GaussianMultiplyPipe();
        gmp.setBypassed(true);
        
        Strand basic = new Strand("Basic", sinesp, emp, gmp, new ZeroFillPipe(), new FourierTransformPipe(), new PhaseCorrectionPipe());
        get().preload(basic);
        Strand solvent = new Strand("Solvent Suppressed", new SolventSupressPipe());
        // add(Strand) appends copies of Basic's sequencers, giving 1 + 6 = 7 here, and the same
        // for Linear Predict.
        solvent.add(basic);
        get().preload(solvent);
        Strand lp = new Strand("Linear Predict", new LinearPredictAfterPipe());
        lp.add(basic);
        get().preload(lp);
        
        // Complete ends with 2 + 7 + 2 = 11 sequencers: its own two, copies of Linear Predict's
        // seven, then extract and delete-imaginaries.
        Strand complete = new Strand("Complete", new SolventSupressPipe(), new ConstantBaselineCorrection());
        complete.add(lp);
        complete.add(new ExtractPipe(), new DeleteImaginariesPipe());
        get().preload(complete);
        
        get().backgroundLoad();
	}
	
	private StrandCatalog() {		
	}
	
	public void addListener(StrandCatalogListener listener) {
		listeners.addListener(listener);
	}
	
	public void removeListener(StrandCatalogListener listener) {
		listeners.removeListener(listener);
	}
	
	/**
	 * Puts without notifying and without taking the lock; the static block calls it before the
	 * loader thread exists, and add and backgroundAdd call it under their own lock.
	 */
	private void preload(Strand s) {
	    StrandKey sk = new StrandKey(s.getName(), s.getUser());
	    map.put(sk, s);
	}
	
	public synchronized void add(Strand s) {
	    preload(s);
		// Listeners run inside this synchronized method, so they hold the catalog lock while
		// handling the event, which carries only the reason, not the strand.
		tell(StrandCatalogReason.ADDED);
	}
	
	private synchronized void backgroundAdd(Strand s) {
        preload(s);
	}
	
	
	public synchronized void remove(StrandIdentifier s) {
	    StrandKey sk = new StrandKey(s.getName(), s.getUser());
	    map.remove(sk);
	    // Notifies DELETED whether or not a matching entry existed.
	    tell(StrandCatalogReason.DELETED);
	}
	
	private void tell(StrandCatalogReason reason) {
		WeakListeners.Notify<StrandCatalogEvent, StrandCatalogListener> notifier = new WeakListeners.Notify<StrandCatalogEvent, StrandCatalogListener>() {
			
			@Override
			public void tell(StrandCatalogListener listener, StrandCatalogEvent event) {
				listener.catalogChanged(event);
			}
		};
		listeners.notifyListeners(new StrandCatalogEvent(this, reason), notifier);
	}
	
	public synchronized Strand lookup(String name, String user) {
	    StrandKey sk = new StrandKey(name, user);
	    return map.get(sk);
	}
	
	
	/**
	 * Passes a null user, so it finds the built-in strands from the static block.
	 */
	public Strand lookup(String name) {
		return lookup(name, null);
	}
	
	public synchronized Collection<Strand> getList(String user) {
	    ArrayList<Strand>strands = new ArrayList<Strand>();
	    for (StrandKey key : map.keySet()) {
	        if (CodeUtil.areEqual(user, key.user)) {
	            strands.add(map.get(key));
	        }
	    }
	    return strands;
	}
	
	private void backgroundLoad() {
		// Started from the static block; as a daemon the thread does not keep the JVM alive.
		Thread bg = new Thread(new Loader(), "StrandCatalog Loader");
		bg.setDaemon(true);
		bg.setPriority(Thread.MIN_PRIORITY);
		bg.start();
	}
	
	/**
	 * Returns a copy of the map's values, so the loader thread may add strands meanwhile.
	 */
	public synchronized Collection<Strand> getList() {
		return new ArrayList<Strand>(map.values());
	}
	
	private static class Holder {
		public final StrandCatalog impl;
		
		public Holder() {
			impl = new StrandCatalog();
		}
	}
	
    private static class StrandKey {
        public final String user;
        public final String name;
        
        private StrandKey (String name, String user) {
            this.user = user;
            this.name = name;
        }

        @Override
        public int hashCode() {
            // Example: name and user both null give 31 * 31 = 961; equals compares the same two
            // fields, so equal keys share a hash.
            final int prime = 31;
            int result = 31 + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((user == null) ? 0 : user.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            StrandKey other = (StrandKey) obj;
            if (CodeUtil.areDifferent(name, other.name)) {
                return false;
            }
            if (CodeUtil.areDifferent(user, other.user)) {
                return false;
            }
            return true;
        }        
    }
	
	
	private class Loader implements Runnable {
	    public void run() {
	        try {
                // Waits ten seconds before touching the database; an interrupt ends the wait early
                // and loading goes on.
                int tenSeconds = 10000;
	            Thread.sleep(tenSeconds);
	        } catch (InterruptedException e) {
	            /* ignore interruption */
	        }
	        DataAccess da = Factory.get();
            // Only strands whose user matches the JVM's user.name property are searched for.
            String user = System.getProperty("user.name");
	        Strand query = new Strand();
	        query.setUser(user);
	        try {
	        	Collection<Strand> strands = da.search(Strand.class, query);
	        	for (Strand queryResult : strands) {
	        	    // Each search result goes through da.get before it is added, and the assertion
	        	    // expects the returned strand to have actors.
	        	    Strand s = da.get(queryResult);
	        	    assert s.haveActors();
	        		// Uses backgroundAdd, so strands loaded here reach the map with no ADDED event
	        		// to listeners.
	        		backgroundAdd(s);
	        	}
	        } catch (Exception e) {
	        	// A failure stops the remaining loads; strands added before it stay in the map.
	        	UserNotifier.getInstance().tellUser("Strand load from database failed" + e.getMessage());
	        }
	    }
	}
}
