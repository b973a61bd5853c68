/*
 * Persistable row placing the actor with actorId at position seq in the strand with strandId.
 * Strand.preStore builds links with the two-argument constructor and postStore sets strandId
 * before saving; postRestore queries with the three-argument form.
 */
package edu.tellavik.connjur.wb.strand;

import edu.tellavik.connjur.wb.StorableAdapter;

public class StrandToActorLink extends StorableAdapter<StrandToActorLink> {
	private int strandId;
	private int actorId;
	private int seq;
	
	public StrandToActorLink() {		
	}
	
	public StrandToActorLink(int strandId, int seq, int actorId) {
		this.strandId = strandId;
		this.seq = seq;
		this.actorId = actorId;
	}

	/**
	 * Leaves strandId at 0 until setStrandId is called.
	 */
	public StrandToActorLink(int seq, int actorId) {
		this.seq = seq;
		this.actorId = actorId;
	}

	public int getStrandId() {
		return strandId;
	}

	public void setStrandId(int strandId) {
		this.strandId = strandId;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getActorId() {
		return actorId;
	}

	public void setActorId(int actorId) {
		this.actorId = actorId;
	}
}
