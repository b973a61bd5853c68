package edu.tellavik.connjur.wb.strand;

import edu.tellavik.connjur.core.Persistent;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.DataflowElementNode;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.ExecutionTrace;
import edu.tellavik.connjur.wb.NodeForActor;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.NodeForSequencer;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.Sequencer;
import edu.tellavik.connjur.wb.StorableAdapter;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ReconstructionChildAddEvent;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;
import edu.tellavik.connjur.wb.event.ReconstructionListener;
import edu.tellavik.connjur.wb.xml.Resolver;
import edu.tellavik.connjur.wb.xml.XMLStrandReturn;
import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;

/**
 * A strand is an organized set of Actors
 */
public class Strand extends StorableAdapter<Strand> implements ReconstructionListener, StrandIdentifier {
	
	/**
	 * The schema version
	 * 
	 * Increment this when the schema is changed.  Comment should
	 * describe the change.
	 */
	public static final int SCHEMA_VERSION = 1;
	
	/**
	 * The schema file name
	 */
	public static final String SCHEMA_NAME="strand.xsd";
	
	/**
	 * user supplied
	 */
	public static final String XML_NAME="name";

	/**
	 * user name
	 */
	public static final String XML_USER="user";

	/**
	 * user supplied or name
	 */
	public static final String XML_DESC="description";
	
    /**
     * Element with schema version number
     */
	public static final String XML_SCHEMA_VERSION="strandSchemaVersion";


    /**
     * Element that has actor version number
     */
	public static final String XML_ACTOR_VERSION="version";

	
	/**
	 * Name of strand
	 */
	@Persistent
	private String name;
	
	/**
	 * User name of user
	 */
	@Persistent
	private String user = null;
	
	/**
	 * Description of this strand
	 */
	@Persistent
	private String description;
	
	/**
	 * Database primary key.  Is null until object read/written to/from database.
	 */
	@Persistent
	private Integer id;
	
	/**
	 * Ordered actors of the strand, first to last. It is null after the default and id
	 * constructors until postRestore fills it; haveActors checks for that.
	 */
	private List<Sequencer> sequenceList;
	
	/**
	 * List of connections to actor
	 */
	private Collection<StrandToActorLink>linkCollection;
	
	/**
	 * Node reported by the most recent child-added event during apply
	 */
	private DataflowNode added;
	
	/**
	 * Default constructor.
	 */
	public Strand() {}
	
	/**
	 * Build a strand from a series of actors.
	 * @param name name of the strand
	 * @param actors a series of FlowActor
	 */
	public Strand(String name, FlowActor... actors) {
		this.name = name;
		sequenceList = new ArrayList<Sequencer>();

		for (FlowActor fa : actors) {
			sequenceList.add(new Sequencer(fa));
		}
	}

    /**
     * Starts out as success with an empty message. Version warnings and exception text are both
     * appended to the same message.
     */
    private static class XMLReturnImpl implements XMLStrandReturn {
    	XMLReturnImpl() {
    	}

    	boolean correctVersion = true;
    	Strand strand;
    	String message = "";
    	boolean worked = true;
    	
    	public boolean isCorrectVersion() {
    		return correctVersion;
    	}
    	
    	public Strand getStrand() {
    		return strand;
    	}

    	public String getMessage() {
    		return message;
    	}

    	public boolean canCreate() {
    		return worked;
    	}

    }
	
    /**
     * Create a strand from a file handle for an xml file
     * @param xml file handle
     * @return result holding the strand, or failure information
     */
	public static XMLStrandReturn createFromXML(File xml) {
        XMLReturnImpl rval = new XMLReturnImpl();
	    try {
	        EntityResolver resolver = new Resolver(SCHEMA_NAME);
	        resolver.resolveEntity(null, SCHEMA_NAME);
	        // Validating parser with XSD checking turned on, so a document that breaks strand.xsd
	        // throws from build and is reported through canCreate() as false.
	        SAXBuilder builder = new SAXBuilder(true);
	        builder.setFeature("http://apache.org/xml/features/validation/schema",true);
	        builder.setEntityResolver(resolver);
	        
	        Document doc = builder.build(xml);
	        Element root = doc.getRootElement();
	        
	        int wbVersion = XMLUtil.getContentInteger(root, XMLUtil.XML_WB_VERSION,false);
	        
	        // A version mismatch is only a warning: the strand is still built and canCreate()
	        // stays true.
	        if ( wbVersion != 1) {
	        	rval.correctVersion = false;
	        	rval.message += "XML created with WorkflowBuilder version " + wbVersion + ", possibly incompatible with current version " + 1;
	        }
	        
	        rval.strand = new Strand();
	        rval.strand.setUser(XMLUtil.getContentString(root, XML_USER, false));
	        rval.strand.setName(XMLUtil.getContentString(root, XML_NAME, false));
	        rval.strand.setDescription(XMLUtil.getContentString(root, XML_DESC, false));
	        
	        List<Element> xmlActors = root.getChildren(Sequencer.XML_ELEMENT,root.getNamespace());
	        rval.strand.sequenceList = new ArrayList<Sequencer>(xmlActors.size());
	        for (Element actorElm : xmlActors) {
	            Sequencer sqr = Sequencer.createFromXML(actorElm);
	            rval.strand.sequenceList.add(sqr);
	        }
		} catch (Exception e) {
			rval.worked = false;
			rval.message += e.getMessage();
		}
		return rval;
	}

    /**
     * creates a Strand from collection of DataflowNodes.  If a node is in the strand,
     * so must be all it's ancestors and/or descendents.  Ancestors and decendents, which
     * aren't in the collection, aren't added to the strand.   
     * @param collection collection of DataflowNodes - must match lineage requirements
     */
    public Strand(Collection<? extends DataflowNode> collection) {
        // The assert runs only with assertions enabled; the empty check below always runs.
        assert canConstruct(collection) : "Strand collection constructor, input collection";
        if (collection.isEmpty()) {
            throw new IllegalArgumentException("empty collection passed to Strand constructor");
        }
        // Single pass in which each node is compared only with the current head and tail: a node
        // becomes head if it is parent of the head, or tail if it is child of the tail.
        Iterator<? extends DataflowNode> iter = collection.iterator();
        NodeForSequencer head = (NodeForSequencer)iter.next();
        NodeForSequencer tail = head;
        while (iter.hasNext()) {
            NodeForSequencer nfs = (NodeForSequencer)iter.next();
            if (nfs.isParentOf(head)) {
                head = nfs;
            } else if (nfs.isChildOf(tail)) {
                tail = nfs;
            }
        }
        
        // Walks up from tail to head, adding each copy at the front so the list runs head to tail.
        // Every ancestor between them is included, whether or not it was in the collection.
        LinkedList<Sequencer> list = new LinkedList<Sequencer>();
        NodeForSequencer nfs = tail; 
        while (nfs != head) {
            Sequencer s = nfs.getSequencer().copy();
            list.addFirst(s);
            nfs = nfs.getAncestor();
            // If head is not an ancestor of tail, the walk reaches null; with assertions off the
            // next getSequencer call throws NullPointerException.
            assert nfs != null : "Strand collection constructor, walking up";
                
        }
        list.addFirst(head.getSequencer().copy());
        sequenceList = list;
    }
    
    /**
     * Leaves sequenceList null; postRestore builds it from the stored links.
     */
    public Strand(Integer id) {
    	this.id = id;
    }
    
    /**
     * get the text description of each actor
     * @return ordered list of text descriptions
     */
    public Collection<String> getActorDescriptions() {
    	ArrayList<String> list = new ArrayList<String>();
    	for (Sequencer sqr : sequenceList) {
    		list.add(sqr.getDescription());
    	}
    	return list;
    }
    
    
    public Integer getId() {
    	return id;
    }
    
    public void setId(Integer id) {
    	this.id = id;
    }
	
    /* (non-Javadoc)
     * @see edu.tellavik.connjur.wb.strand.StrandIdentifier#getUser()
     */
	@Override
    public String getUser() {
		return user;
	}


	/**
     * set the name of the strand's creator 
	 * @param user name of the strand's creator
	 */
	public void setUser(String user) {
		this.user = user;
	}


	/**
	 * get a description of the Strand
	 * @return if description exists, returns that.  Otherwise, return name
	 */
	public String getDescription() {
		// With no description, the name is returned, so getXMLDocument exports the name as the
		// description.
		if (description != null) {
			return description;
		}
		return getName(); 
	}

	/**
	 * set the description of the strand
	 * @param description the description of the strand
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * add these actors to the end of the strand.
	 * @param actors series of actors to add
	 */
	public void add(FlowActor ... actors) {
		for (FlowActor fa : actors) {
			sequenceList.add(new Sequencer(fa));
		}
	}
	
	/**
	 * add the actors in the other strand to end of this strand.  	
	 * @param other the strand to add
	 */
	public void add(Strand other) {
		for (Sequencer sqr : other.sequenceList) {
			sequenceList.add(sqr.copy());
		}
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.strand.StrandIdentifier#getName()
	 */
	@Override
    public String getName() {
		return name;
	}
	
	/**
	 * set the name of the Strand
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * get the first node in a valid collection
	 * @param collection collection of DataflowNode objects
	 * @return null if the collection is empty, otherwise
	 * return the head node of the collection.  
	 * See {@link #Strand(Collection)}
	 * for details about valid collections
	 */
	
	public static NodeForActor getHead(Collection<? extends DataflowNode> collection) {
	    // Same head search as the collection constructor, without the tail.
	    if (collection.isEmpty()) {
	        return null;
	    }
        Iterator<? extends DataflowNode> iter = collection.iterator();
        NodeForSequencer head = (NodeForSequencer)iter.next();
        while (iter.hasNext()) {
            NodeForSequencer nfs = (NodeForSequencer)iter.next();
            if (nfs.isParentOf(head)) {
                head = nfs;
            } 
        }
        return head;
    }
	
	/**
	 * tells you if a series of actors can be applied to a Node
	 * @param pc A Node
	 * @return true if appliable, false otherwise
	 */
    public boolean canApply(ProcessingContext pc) {
    	// Only the first actor is checked. An empty list throws IndexOutOfBoundsException.
    	assert sequenceList != null;
        Actor actor = sequenceList.get(0).getActor();            
        return actor.canProcess(pc) != Actor.CanProcess.NOT_SUPPORTED;
    }
    
    /**
     * test to see if this strand has actors associated.  
     * @return true if this strand has actors associated with it, otherwise false
     */
    public boolean haveActors() {
    	return sequenceList != null && sequenceList.size() > 0;
    }

	/**
	 * Chains a copy of each sequencer onto the node produced by the previous one. Every copy gets
	 * the starting portfolio's active dimension. The strand listens to the workflow only for the
	 * duration of the loop, to catch the node each add creates.
	 */
	public void apply(NodeForPortfolio node) {
	    
	    int activeDimension = node.getPortfolio().getActiveDimension();

		Reconstruction workflow = node.getReconstruction();
		workflow.addReconstructionListener(this);
		try {
			DataflowElementNode den = node;
	        for (Sequencer sqr : sequenceList) {
	            Sequencer copy = sqr.copy();
	            copy.setActiveDimension(activeDimension);
	            // Cleared so that a node from the previous add cannot be mistaken for this add's
	            // result.
	            added = null;
	            NodeForSequencer nfs = den.add(copy);
	            assert added != null;
	            Actor newActor = nfs.getActor();
	            // An actor that runs and outputs data must have produced a portfolio, and the next
	            // actor hangs under it. A bypassed actor, or one without data output, passes its own
	            // node on instead.
	            if (!nfs.isBypassed() && (!(newActor instanceof NoDataElementOutput))) {
	                if (!(added instanceof NodeForPortfolio)) {
	                    throw new WorkflowBuilderProcessingException("Strand.apply adding " + copy.getActor().getClass().getName() + " did not add grand child type Portfolio");
	                }
	                den = (DataflowElementNode)added;
	            } else {
	                den = nfs;
	            }
			}
		} finally {
			workflow.removeReconstructionListener(this);
		}
	}
	
	/**
	 * Only CHILD_ADDED matters. If one add fires several, the last child wins.
	 */
	public void reconstructionChanged(ReconstructionEvent event) {
		if (event.getReason() != ReconstructionEvent.Reason.CHILD_ADDED) {
			return;
		}
		ReconstructionChildAddEvent wcae = (ReconstructionChildAddEvent)event;
		
		added = wcae.getChildNode();	
	}
	
	/**
	 * Tells you if this collection of nodes match require to construct this object
	 * @param nodes collection to test
	 * @return true if this is a valid collection, false otherwise
	 */
	public static boolean canConstruct(Collection<? extends DataflowNode> nodes) {
	    for (DataflowNode node : nodes) {
	        if (!(node instanceof NodeForSequencer)) {
	            return false;
	        }
	    }
	    
	    int numberNodes = nodes.size();
	    if (numberNodes == 0) {
	        return false;
	    }

		NodeForSequencer array[] = new NodeForSequencer[numberNodes];
		array = nodes.toArray(array);	
		for (int x = 0; x < numberNodes; x++) {
			NodeForSequencer first = array[x];
			if (!first.getSequencer().hasActiveConfig()) {
                return false;
			}
		    for (int y = x + 1; y < numberNodes; y++) {
		        if (!first.isLineageOf(array[y])) {
		            return false;
		        }
		    }
		}
		
		// The node checked is the tail of the lineage: the one every other node comes before.
		NodeForSequencer tail = array[0];
		for (NodeForSequencer nfs : array) {
			if (nfs.isChildOf(tail)) {
				tail = nfs;
			}
		}
		if (tail.isBypassed()) {
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Strand [name=");
		builder.append(name);
		builder.append(", user=");
		builder.append(user);
		builder.append(", description=");
		builder.append(description);
		builder.append(", id=");
		builder.append(id);

		if (sequenceList != null) {
			builder.append(", actors=");
			for (Sequencer sqr : sequenceList) {
				builder.append(ExecutionTrace.justClassName(sqr.getActor()));
				builder.append(", ");
			}
		} else {
			builder.append(", no actors");
		}
		builder.append("]");
		return builder.toString();
	}
	
	@Override
	public boolean preStore(DataAccess da) throws Exception {
		if (linkCollection == null) {
			linkCollection = new ArrayList<StrandToActorLink>();
		} else {
			assert id != null : "link collection present without set id";
		}
		
		ArrayList<StrandToActorLink> newLinks = new ArrayList<StrandToActorLink>();
		Iterator<StrandToActorLink> linkIter = linkCollection.iterator();
		int sequencerNumber = 0;
		for (Sequencer sqr : sequenceList) {
			// A sequencer that already belongs to a workflow cannot be stored as part of a strand.
			if (sqr.getDataflowId() != null) {
				throw new IllegalStateException("Strand actor in Workflow");
			}
			sqr.save(da);
			Integer actorId = sqr.getActor().getId();
			assert actorId != null;
			if (linkIter.hasNext()) {
				StrandToActorLink link = linkIter.next();
				assert id.intValue() == link.getStrandId();
				assert link.getSeq() == sequencerNumber;
				link.setActorId(actorId);
			} else {
				StrandToActorLink link = new StrandToActorLink(sequencerNumber, actorId);				
				newLinks.add(link);
			}
			sequencerNumber++;
		}
		
		while (linkIter.hasNext()) {
			// Leftover rows exist only when the strand shrank, so no new links can have been made.
			assert newLinks.size() == 0;
			StrandToActorLink sa = linkIter.next();
			da.delete(sa);
			linkIter.remove();
		}
		
		linkCollection.addAll(newLinks);
		return super.preStore(da);
	}
	
	@Override
	public void postStore(DataAccess da) throws Exception {
		// The strand id is known only after the strand row is stored. That is why new links get it
		// here, and every link, updated or new, is saved.
		for (StrandToActorLink sa : linkCollection) {
			sa.setStrandId(id);
			da.save(sa);
		}
		super.postStore(da);
	}
	
	@Override 
	public Strand postRestore(DataAccess da) throws Exception {
		assert sequenceList == null;
		sequenceList = new ArrayList<Sequencer>();

		// Links are fetched by strand id. Actor order follows the order of the returned
		// collection, not seq.
		StrandToActorLink query = new StrandToActorLink(id, 0, 0);
		linkCollection = da.getCollection(StrandToActorLink.class, query);
		
		for (StrandToActorLink sa : linkCollection) {
			Sequencer sqr = Sequencer.databaseFetch(da, sa.getActorId());
			sequenceList.add(sqr);
		}
		return super.postRestore(da);
	}
	
	@Override
	public void preDelete(DataAccess da) throws Exception {
		// Strands can never be deleted through DataAccess.
		throw new UnsupportedOperationException("Use script to delete strands");
	}
	
	public Document getXMLDocument() {
		Namespace ns = XMLUtil.connjurNamespace();
		Element us = new Element("strand", ns);
		XMLUtil.add(us, XML_SCHEMA_VERSION, SCHEMA_VERSION);
		// Must stay equal to the version createFromXML accepts, or re-imported files are flagged
		// as possibly incompatible.
		XMLUtil.add(us, XMLUtil.XML_WB_VERSION, 1);
		XMLUtil.add(us, XML_USER, getUser());
		XMLUtil.add(us, XML_NAME, getName());
		XMLUtil.add(us, XML_DESC, getDescription());
		for (Sequencer sqr : sequenceList) {
			Element actorXML = sqr.getXML(ns);
			us.addContent(actorXML);
		}
		Document doc = new Document(us);
		XMLUtil.addNamespaceDeclaration(doc);
		return doc;
	}


}
