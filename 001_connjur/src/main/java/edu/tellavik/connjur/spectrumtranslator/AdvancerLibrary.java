package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;

/**
 * Library of routines to construct coordinate advancers of different types
 * 
 */
public final class AdvancerLibrary {

	/**
	 * Static factory only; never instantiated.
	 */
	private AdvancerLibrary() {

	}

	/**
	 * Create the last step of a chain, which is a routine to apply to each individual item
	 * @return advancer that will apply routine to each item
	 */
	public static CoordinateAdvancer createChain() {
		// A new instance each call. It ends a chain and hands the coordinates to the user.
		return new ChildApplicator();
	}

	/**
	 * Create an advancer that will move from real to imaginary in a given dimension
	 * @param dimension dimension in question
	 * @param size size in that dimension
	 * @param child child handler
	 * @return advancer as indicated
	 */
	public static CoordinateAdvancer interleaved(final int dimension, final int size, final CoordinateAdvancer child) {
		// The index advancer is outside and the quadrature advancer inside. This is the reverse of
		// the nesting in complete(), and that nesting is the only difference between the two.
		final CoordinateAdvancer ca = new QuadratureAdvancer(dimension, child);
		return new IndexAdvancer(dimension, size, ca);
	}

	/**
	 * create an advancer that will move through indices and provide all quadratures for each index
	 * @param dimension dimension in question
	 * @param size size in that dimension
	 * @param child child handler
	 * @return advancer as indicated
	 */
	public static CoordinateAdvancer complete(final int dimension, final int size, final CoordinateAdvancer child) {
		CoordinateAdvancer ca = new IndexAdvancer(dimension, size, child);
		ca = new QuadratureAdvancer(dimension, ca);
		return ca;
	}

	/**
	 * Create an advancer that will use only real (not imaginary) data and move through all indices
	 * @param dimension dimension in question
	 * @param size size in that dimension
	 * @param child child handler
	 * @return advancer as indicated
	 */
	public static CoordinateAdvancer real(final int dimension, final int size, final CoordinateAdvancer child) {
		// No quadrature advancer is wrapped, so only the index range of the dimension is walked.
		return new IndexAdvancer(dimension, size, child);
	}

	/**
	 * Select an advancer.
	 * @param order type of advancer
	 * @param dimension dimension
	 * @param size size
	 * @param child child handler
	 * @return advancer of selected type
	 */
	public static CoordinateAdvancer select(final Ordering order, final int dimension, final int size,
			final CoordinateAdvancer child) {
		if (order == Ordering.INTERLEAVED)
			return interleaved(dimension, size, child);
		else if (order == Ordering.COMPLETE)
			return complete(dimension, size, child);
		else if (order == Ordering.REAL)
			return real(dimension, size, child);
		// Reached for null or for any Ordering not tested above.
		throw new IllegalArgumentException("invalid Ordering " + order);
	}

	/**
	 * create an appropriate advancer for data set's data collection mode. This relates to real and imaginary data
	 * @param dataSet data set
	 * @param dimension intrinsic dimension
	 * @param child child handler
	 * @return new advancer
	 */
	public static CoordinateAdvancer forExperimentalCollectionMode(final DataSet dataSet, final int dimension,
			final CoordinateAdvancer child) {
		assert dimension >= 0;
		assert dimension < dataSet.getNumberAxes();

		final DimInfo di = dataSet.getDataByDim(dimension);
		final int size = di.getSize();
		if (di.getDataMode() == ExperimentalCollectionMode.COMPLEX)
			return interleaved(dimension, size, child);

		// With assertions disabled, every non-COMPLEX mode is handled as real.
		assert di.getDataMode() == ExperimentalCollectionMode.REAL;
		return real(dimension, size, child);
	}

	/**
	 * Create a utility advancer that will loop over all data points
	 * @param dataSet data set
	 * @return utility advancer
	 */
	public static CoordinateAdvancer utilityAdvancer(final DataSet dataSet) {
		CoordinateAdvancer adv = createChain();
		// The chain is built inside out: axis 0 wraps the applicator first, so the highest axis
		// ends up outermost. Unlike forExperimentalCollectionMode, any non-COMPLEX mode here is
		// taken as real, with no assertion.
		for (int i = 0; i < dataSet.getNumberAxes(); i++) {
			final DimInfo di = dataSet.getDataByDim(i);
			final int size = di.getSize();
			if (di.getDataMode() == ExperimentalCollectionMode.COMPLEX)
				adv = interleaved(i, size, adv);
			else {
				adv = real(i, size, adv);
			}
		}
		return adv;
	}

	/**
	 * attach an existing chain to a new item. Requires the head of the chain to be linked
	 * @param head head of the chain
	 * @param tail advancer to attach at the end of the chain
	 * @return chain
	 */
	public static CoordinateAdvancer link(final LinkedCoordinateAdvancer head, final CoordinateAdvancer tail) {
		assert head != null;

		LinkedCoordinateAdvancer lca = head;
		CoordinateAdvancer child = lca.getChild();
		// Every child before the null end must be a LinkedCoordinateAdvancer, or the cast throws
		// ClassCastException. The tail goes after the last link, and the head is returned.
		while (child != null) {
			lca = (LinkedCoordinateAdvancer) child;
			child = lca.getChild();
		}
		lca.setChild(tail);
		return head;
	}

}
