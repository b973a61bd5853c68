package edu.tellavik.connjur.wb;

/**
 * Node holding the {@link Loader} a dataflow starts from.
 */
public class NodeForLoader extends NodeForActor {

	public NodeForLoader(Dataflow dataflow, Loader loader) {
		super(dataflow, loader);
	}

	@Override
	public Actor getActor() {
		return realActor();
	}
}
