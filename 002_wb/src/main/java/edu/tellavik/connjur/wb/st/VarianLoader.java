/*
 * Imports a Varian/Agilent data set from a directory and lets the user assign an acquisition
 * channel to each dimension, toggle imaginary negation and pick a Rance Kay dimension. set(File)
 * clears the prior state, reads only metadata to learn the dimension count, then fills in default
 * channel assignments. Changing a channel marks the metadata dirty, so getResult rereads metadata
 * with the new assignments before returning it. load reads the full data, then applies
 * NegateImaginaries and RanceKay in that order when they are enabled, replacing dataElement.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.semantic.NegateImaginaries;
import edu.tellavik.connjur.spectrumtranslator.semantic.RanceKay;
import edu.tellavik.connjur.spectrumtranslator.varian.ChannelAssign;
import edu.tellavik.connjur.spectrumtranslator.varian.VarianReader;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;

import java.io.File;
import java.io.IOException;

public class VarianLoader extends DirectoryLoader {

	public static final String URL_HELP_SUFFIX = "st/VarianLoader";

	/**
	 * NA maps to channel 0 and displays "not present"; every other option displays its own number.
	 */
	public enum ChannelAssignOption {
		NA("not present", 0),
		ONE(1),
		TWO(2),
		THREE(3),
		FOUR(4)
		;
		
		private String desc;
		private int value;
		ChannelAssignOption(String desc, int value) {
			this.desc = desc;
			this.value = value;
		}

		ChannelAssignOption(int value) {
			this.value = value;
			this.desc = Integer.toString(value);
		}
		public int getValue() {
			return value;
		}
		@Override
		public String toString() {
			return desc;
		}		
	}
	
	/**
	 * Holds a one-based dimension number, or null for none; load converts it to a zero-based
	 * index.
	 */
	@Units("(Rance Kay)")
	@ConfigInteger(listMethod = @ConfigInteger.ListMethod("rkOptions"))
	private Integer sensitivityEnhancementOnDimension;

	@ConfigBoolean
	private boolean negateImaginaries = true;

	@ConfigEnum(listMethod = @ConfigEnum.ListMethod("oneOptions"))
	private ChannelAssignOption dimensionOneChannel = ChannelAssignOption.NA;

	@ConfigEnum(listMethod = @ConfigEnum.ListMethod("twoOptions"))
	private ChannelAssignOption dimensionTwoChannel = ChannelAssignOption.NA;

	@ConfigEnum(listMethod = @ConfigEnum.ListMethod("threeOptions"))
	private ChannelAssignOption dimensionThreeChannel = ChannelAssignOption.NA;

	@ConfigEnum(listMethod = @ConfigEnum.ListMethod("fourOptions"))
	private ChannelAssignOption dimensionFourChannel = ChannelAssignOption.NA;

	/**
	 * Offered for dimensions beyond the data set's count, or when no data set is loaded yet.
	 */
	private static ChannelAssignOption [] justNA = new ChannelAssignOption [] { ChannelAssignOption.NA};

	private static ChannelAssignOption [] theChannels = new ChannelAssignOption [] {
		ChannelAssignOption.ONE,
		ChannelAssignOption.TWO,
		ChannelAssignOption.THREE,
		ChannelAssignOption.FOUR,		
	};
	
	private File file;
	/**
	 * Holds the dimension count that default channels were last applied for;
	 * setDefaultChannelOptions grows or shrinks the assignments starting from this value.
	 */
	private int numberDimensionsSeen;
	/**
	 * True while dataElement may not reflect the current channel assignments; getResult rereads
	 * metadata whenever it is set.
	 */
	private boolean dirtyMetadata = true;
	/**
	 * While defaults are being applied, this suppresses DATA_HAS_CHANGED notifications, although
	 * setDirty still marks the metadata dirty.
	 */
	private boolean setInProgress = false;

	@Override
	public boolean isToolInstalled() {
		return true;
	}

	@Override
	public String getDescription() {
		return "Import Agilent / Varian file set";
	}

	@Override
	public DataElement getResult() {
		// A stale data element is replaced by a fresh metadata-only read before the superclass
		// returns it; a read failure becomes a WorkflowBuilderProcessingException naming the file.
		if (dirtyMetadata) {
			try {
				doMetaDataOnlyRead();
			} catch (Exception e) {
				throw new WorkflowBuilderProcessingException("rereading " + file.getAbsolutePath());
			}
		}
		return super.getResult();
	}

	@Override
	public Actor.CanProcess canProcess(ProcessingContext ctx) {
		return Actor.CanProcess.SUPPORTED;
	}

	public Integer[] rkOptions() {
		int nDim = 0;
		if (dataElement != null) {
			nDim = dataElement.getNumberDimensions();
		}
		// Index 0 stays null and index i holds i + 1, so a 3-dimensional set gives [null, 2, 3];
		// with no data element the array is empty.
		Integer [] rval = new Integer[nDim];
		for (int i = 1; i < rval.length; i++) {
			rval[i] = i + 1;
		}
		return rval;
	}

	private ChannelAssignOption[] options(int dim) {
		if (dataElement != null) {
			int nDim = dataElement.getNumberDimensions();
			// Dimensions numbered within the data set's count get channels ONE to FOUR.
			if (dim <= nDim) {
				return theChannels;
			}
		}
		return justNA;
	}

	private void setDefaultChannelOptions() {
		try {
			assert dataElement != null;
			setInProgress = true;
			int nDim = dataElement.getNumberDimensions();
			assert nDim > 0;			
			// Each dimension from the last seen count up to the new count gets the channel
			// matching its number, because values()[d + 1] skips NA; going from 0 to 2 dimensions
			// sets dimension 1 to ONE and dimension 2 to TWO.
			for (int d = numberDimensionsSeen; d < nDim; d++) {
				setChannel(d + 1, ChannelAssignOption.values()[d + 1]);
			}
			// When the count shrinks, surplus dimensions are reset to NA; going from 3 to 2 sets
			// dimension 3 to NA.
			for (int d = numberDimensionsSeen; d > nDim; d--) {
				setChannel(d, ChannelAssignOption.NA);
			}
			numberDimensionsSeen = nDim;
		} finally {
			setInProgress = false;
		}
	}

	/**
	 * Only dimensions 1 to 4 have a channel field, here and in getChannel; any other number throws
	 * IllegalArgumentException.
	 */
	private void setChannel(int dim, ChannelAssignOption assignment) throws IllegalArgumentException {
		switch (dim) {
		case 1:
			setDimensionOneChannel(assignment);
			break;
		case 2:
			setDimensionTwoChannel(assignment);
			break;
		case 3:
			setDimensionThreeChannel(assignment);
			break;
		case 4:
			setDimensionFourChannel(assignment);
			break;
		default:
			throw new IllegalArgumentException("invalid " + dim);
		}
	}

	private ChannelAssignOption getChannel(int dim) throws IllegalArgumentException {
		switch (dim) {
		case 1:
			return dimensionOneChannel;
		case 2:
			return dimensionTwoChannel;
		case 3:
			return dimensionThreeChannel;
		case 4:
			return dimensionFourChannel;
		default:
			throw new IllegalArgumentException("invalid " + dim);
		}
	}

	public ChannelAssignOption[] oneOptions() {
		return options(1);
	}

	public ChannelAssignOption[] twoOptions() {
		return options(2);
	}

	public ChannelAssignOption[] threeOptions() {
		return options(3);
	}

	public ChannelAssignOption[] fourOptions() {
		return options(4);
	}

	public Integer getSensitivityEnhancementOnDimension() {
		return sensitivityEnhancementOnDimension;
	}

	public void setSensitivityEnhancementOnDimension(
			Integer sensitivityEnhancementOnDimension) {
		this.sensitivityEnhancementOnDimension = sensitivityEnhancementOnDimension;
	}

	public boolean isNegateImaginaries() {
		return negateImaginaries;
	}

	public void setNegateImaginaries(boolean negateImaginaries) {
		this.negateImaginaries = negateImaginaries;
	}

	public ChannelAssignOption getDimensionOneChannel() {
		return dimensionOneChannel;
	}

	public void setDimensionOneChannel(ChannelAssignOption dimensionOneChannel) {
		// Setting the value it already holds returns early, so no dirty flag or notification is
		// raised.
		if (this.dimensionOneChannel == dimensionOneChannel) return;
		this.dimensionOneChannel = dimensionOneChannel;
		setDirty();
	}

	public ChannelAssignOption getDimensionTwoChannel() {
		return dimensionTwoChannel;
	}

	public void setDimensionTwoChannel(ChannelAssignOption dimensionTwoChannel) {
		if (this.dimensionTwoChannel == dimensionTwoChannel) return;
		this.dimensionTwoChannel = dimensionTwoChannel;
		setDirty();
	}

	public ChannelAssignOption getDimensionThreeChannel() {
		return dimensionThreeChannel;
	}

	public void setDimensionThreeChannel(ChannelAssignOption dimensionThreeChannel) {
		if (this.dimensionThreeChannel == dimensionThreeChannel) return;
		this.dimensionThreeChannel = dimensionThreeChannel;
		setDirty();
	}

	public ChannelAssignOption getDimensionFourChannel() {
		return dimensionFourChannel;
	}

	public void setDimensionFourChannel(ChannelAssignOption dimensionFourChannel) {
		if (this.dimensionFourChannel == dimensionFourChannel) return;
		this.dimensionFourChannel = dimensionFourChannel;
		setDirty();
	}

	private void setDirty() {
		dirtyMetadata = true;
		// Listeners hear about user changes, but not about changes made while defaults are being
		// filled in.
		if (! setInProgress) {
			notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
		}
	}

	private VarianReader configureReader() throws IOException {
		final VarianReader vr = new VarianReader();
		vr.setDataSource(file);
		// During the first read in set the data element is null, so no assignments are passed; on
		// later reads the zero-based dimension d gets the channel chosen for dimension d + 1.
		if (dataElement != null) {
			int nDim = dataElement.getNumberDimensions();
			ChannelAssign [] assignments = new ChannelAssign[nDim];
			for (int d = 0; d < nDim; d++) {
				int channel = getChannel(d + 1).getValue();
				assignments[d] = new ChannelAssign(channel, d, false);
			}
			vr.setChannelAssignments(assignments);
		}
		return vr;
	}

	@Override
	public void load() {
		// set must have run first, so that the dimension count and channel assignments are known.
		assert (dataElement != null);
		try {
			VarianReader vr = configureReader();
			SwDataSet fcds = vr.read(null, getIgnoreExtraDataControl());
			// The reader's result is cast to SweepWidthDataElement; if it has a different type,
			// the ClassCastException is reported below as a loading error.
			SweepWidthDataElement swde = (SweepWidthDataElement) fcds;
			swde.setMetaDataOnly(false);
			if (negateImaginaries) {
				NegateImaginaries ni = new NegateImaginaries();
				swde = (SweepWidthDataElement) ni.apply(swde, new String [0], null);
			}
			if (sensitivityEnhancementOnDimension != null) {
				// Converts the one-based setting to a zero-based index, so 2 becomes 1.
				int dimension = sensitivityEnhancementOnDimension - 1;
				RanceKay rk = new RanceKay();
				swde = (SweepWidthDataElement) rk.apply(swde, dimension);
			}
			dataElement = swde;
			// A full read made with the current assignments leaves the metadata current as well.
			dirtyMetadata = false;			
		} catch (Exception e) {
			e.printStackTrace();
			throw new WorkflowBuilderProcessingException("Error loading Varian data set "
					+ file.getAbsolutePath() + " " + e.getMessage(), e);
		}
	}

	private void doMetaDataOnlyRead() throws Exception {
		final VarianReader vr = configureReader();
		final DataControl dc = getIgnoreExtraDataControl();
		// Requesting metadata only lets the dimensions be learned without loading the data.
		dc.set(DataControl.ONLY_METADATA);
		SwDataSet fcds = vr.read(null, dc);
		SweepWidthDataElement swde = (SweepWidthDataElement) fcds;
		swde.setModeledAllUniform();
		dataElement = swde;
		dirtyMetadata = false;
	}

	@Override
	protected void set(File input) {
		try {
			this.file = input;
			// Clearing dataElement makes the next metadata read run without channel assignments,
			// and the Rance Kay choice is dropped because its dimension may not exist in the new
			// set.
			dataElement = null;
			sensitivityEnhancementOnDimension = null;
			doMetaDataOnlyRead();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Applying defaults after the read marks the metadata dirty whenever a channel changes, so
		// the next getResult rereads with those assignments.
		setDefaultChannelOptions();
		// Listeners are told about the new data element and the changed configuration, then the
		// loader is set to wait for start.
		super.notifyListeners(ActorEvent.Reason.DATA_ELEMENT_CREATED);
		super.notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
		setProcessState(Actor.ProcessState.WAITING_START);
	}

	@Override
	public String helpUrlSuffix() {
		return URL_HELP_SUFFIX;
	}

}
