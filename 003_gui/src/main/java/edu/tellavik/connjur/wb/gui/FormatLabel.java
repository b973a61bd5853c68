/*
 * Enumerates the spectrum file formats the GUI can label, each paired with a DimInfoLabel that
 * supplies its per-dimension field captions. Four constants reuse the spectrum translator's
 * FileFormatLabel instances, while CONNJUR uses the nested fixed-text label.
 */
package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.spectrumtranslator.DimInfoLabel;
import edu.tellavik.connjur.spectrumtranslator.FileFormatLabel;
import edu.tellavik.connjur.spectrumtranslator.SelectionType;

public enum FormatLabel {

	VARIAN(FileFormatLabel.VARIAN),
	BRUKER(FileFormatLabel.BRUKER), NMRPIPE(FileFormatLabel.NMRPIPE), 
	TOOLKIT(FileFormatLabel.TOOLKIT),
	CONNJUR(new ConnjurLabel());
	
	private DimInfoLabel dimInfoLabel;
	
	public DimInfoLabel getDimInfoLabel() {
		return dimInfoLabel;
	}

	/**
	 * Returns the same caption for every dimension except the axis label, which is the 1-based
	 * index, e.g. index 0 gives "1".
	 */
	private static class ConnjurLabel implements DimInfoLabel {
		@Override
		public String getDisplayName() {
			return "CONNJUR";
		}

		@Override
		public String getName(int index) {
			return "Nucleus Label";
		}

		@Override
		public String getAnalysisDomain(int index) {
			return "AnalysisDomain";
		}

		@Override
		public String getAxisLabel(int index) {
			return "" + (index + 1);
		}

		@Override
		public String getCarrierPPM(int index) {
			return "Carrier PPM";
		}

		@Override
		public String getDataMode(int index) {
			return "Experimental Collection Mode";
		}

		@Override
		public String getFirstOrderPhase(int index) {
			return "First order phase correction";
		}

		@Override
		public String getNegateImaginaries(int index) {
			return "Negate Imaginaries";
		}

		@Override
		public String getSignAlternation(int index) {
			return "Alternate Signs";
		}

		@Override
		public String getSpectralFrequency(int index) {
			return "Spectral Frequency";
		}

		@Override
		public String getSweepWidth(int index) {
			return "Sweep Width";
		}

		@Override
		public String getZeroOrderPhase(int index) {
			return "Zero order phase correction";
		}

		@Override
		public String getFirstScalePoint(int index) {
			return "First Point On Spectrum (Hz)";
		}

		/**
		 * Both this and toCONNJURSTString return null, so callers of the CONNJUR label get no
		 * selection type or string.
		 */
		public SelectionType getSelectionType() {
			return null;
		}

		public String toCONNJURSTString() {
			return null;
		}
	}
	
	FormatLabel (DimInfoLabel label) {
		dimInfoLabel = label;
	}
	
}
