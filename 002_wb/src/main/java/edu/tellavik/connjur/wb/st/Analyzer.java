/*
 * Flow actor that appends one CSV row of metadata from its input SweepWidthDataElement to a log
 * file and produces no data element. The log is opened in append mode once, when the class
 * initializes, and every instance shares it. A header row is written only when the file did not
 * exist yet. acceptInput or connect must set swde before subExecute runs, because subExecute reads
 * from it.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Analyzer extends FlowActor implements NoDataElementOutput {

	/**
	 * The path is relative, so java.io.File resolves it against the process's working directory.
	 */
	public static final String LOG_FILE = "analyzer.txt";
	private SweepWidthDataElement swde;
	/**
	 * Static, so every Analyzer instance writes to the same file; nothing in this class closes it.
	 */
	private static File logFile;
	private static PrintWriter writer;

	static {
		try {
			logFile = new File(LOG_FILE);
			// Existence is checked before the FileWriter is built, because opening in append mode
			// creates the file and would hide that it is new.
			boolean newFile = !logFile.exists();
			final FileWriter fw = new FileWriter(logFile, true);
			writer = new PrintWriter(fw);
			if (newFile) {
				writer.println("N,D,E,active,sf,ppm,size,sw,fs,factor"); //$NON-NLS-1$
				writer.flush();
			}
		} catch (Exception e) {
			// A failure here becomes a class-initialization error, so the class cannot be used for
			// the rest of this JVM's life.
			throw new WorkflowBuilderProcessingException("Analyzer log file", e); //$NON-NLS-1$
		}
	}

	public Analyzer() {
		setProcessState(ProcessState.WAITING_START);
	}

	@Override
	public void acceptInput(DataElement dataElement) {
		// The cast is unchecked at compile time, so any other DataElement type fails here with
		// ClassCastException.
		swde = (SweepWidthDataElement) dataElement;
	}

	@Override
	public void connect(DataElement input, DataElement output) {
		swde = (SweepWidthDataElement) input;
	}

	@Override
	public boolean isToolInstalled() {
		return true;
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {

		// Locks on the shared writer, so rows from concurrent instances are not interleaved.
		synchronized (writer) {
			char comma = ',';
			int n = swde.getNumberDimensions();
			writer.print(n);
			writer.print(comma);
			// Mode codes are gathered while domain codes print, then written as one field, which
			// matches the D and E header columns.
			String modes = ""; //$NON-NLS-1$
			for (int d = 0; d < n; d++) {
				DimData dd = swde.getDataByDim(d);
				AnalysisDomain ad = dd.getAnalysisDomain();
				writer.print(ad.code());
				modes += dd.getDataMode().CODE;
			}
			writer.print(comma);
			writer.print(modes);
			writer.print(comma);
			int active = swde.getActiveDimension();
			writer.print(active);
			writer.print(comma);
			// The columns from here on describe only the active dimension.
			DimData dd = swde.getDataByDim(active);
			float sf = dd.getSpectralFrequency();
			writer.print(sf);
			writer.print(comma);
			float ppm = dd.getCarrierPPM();
			writer.print(ppm);
			writer.print(comma);
			int size = dd.getSize();
			writer.print(size);
			writer.print(comma);
			float sw = dd.getSweepWidth();
			writer.print(sw);
			writer.print(comma);
			float fs = dd.getFirstScalePoint();
			writer.print(fs);
			writer.print(comma);
			// Example: size 1024, sf 600, ppm 4.7, fs 3000 and sw 6000 give 2820 - 3000 = -180,
			// then 2*1024*(-180)/6000 = -61.44, so factor = 1085.44; an sw of 0 yields an infinite
			// or NaN float, not an exception.
			float factor = size - 2 * size * (sf * ppm - fs) / sw;
			writer.println(factor);
			// Flushed after each row so the row reaches the file at once, since the writer is
			// never closed here.
			writer.flush();
		}
	}

	@Override
	public DataElement getResult() {
		// Always null, as this actor has no output element.
		return null;
	}

	@Override
	public CanProcess canProcess(ProcessingContext context) {
		return CanProcess.SUPPORTED;
	}

	@Override
	public String getDescription() {
		return "Analyze metadata";
	}
}
