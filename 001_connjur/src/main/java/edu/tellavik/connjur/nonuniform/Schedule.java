/*
 * Holds a non-uniform sampling schedule as integer rows, one per sampled point of the indirect
 * dimensions, optionally ending in a repeat count. UNIQUE and UNCOUNTED schedules keep raw rows in
 * indexesArray and build a counted form in averagedArray on demand, collapsing duplicates. COUNTED
 * schedules keep counted rows directly in averagedArray. Readers fill a schedule through create
 * and addEntry, advancers walk getIndexes, maxValues caches per-column maxima behind a dirty flag,
 * and write prints the rows back out in fixed-width columns.
 */
package edu.tellavik.connjur.nonuniform;

import edu.tellavik.connjur.core.utility.IntArrayKey;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;
import edu.tellavik.connjur.spectrumtranslator.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Schedule {

	public enum Mode {
		UNIQUE,
		UNCOUNTED,
		COUNTED;
	}
	
	
	/* UNIQUE - every schedule point must be uniquely determined.
	 * No transient counts.
	 * 
	 * UNCOUNTED - duplicate points permitted in schedule.
	 * No count field in input; duplicates are counted when the
	 * averaged form is built.
	 * 
	 * COUNTED. Duplicates permitted in schedule, count field present in input, and retained 
	 * into memory structure. Written as the final column of the schedule file.
	 * 
	 */
	

	public static class DuplicateLineException extends UnexpectedDataException {
		public DuplicateLineException(String message) {
			super(message);
		}

		public DuplicateLineException(String message, DuplicateLineException dle) {
			super(message, dle);
		}
	}

	private Mode mode;	
	private int numberIndirect; // does not _include_ count field for averaged modes.
	/**
	 * Raw rows of numberIndirect values; this list exists only for UNIQUE and UNCOUNTED and is
	 * null for COUNTED.
	 */
	private ArrayList<int[]> indexesArray = null;
	/**
	 * Rows of numberIndirect indexes plus a count. It is the only store for COUNTED, a derived
	 * view for the other modes, and is set to null to mark the view stale.
	 */
	private ArrayList<int[]> averagedArray = null;
	
	private int [] maxValues;
	/**
	 * Set by the constructor and by every addEntry, and cleared once maxValues has recomputed the
	 * cache.
	 */
	private boolean dirty;
	
	

	/**
	 * numberDimensions includes the direct dimension. With transients, maxValues gets an extra
	 * slot so its length matches a counted row, but only the indirect slots are ever filled.
	 */
	public Schedule(int numberDimensions, Mode mode) {
		this.mode = mode;
		this.numberIndirect = numberDimensions - 1;
		dirty = true;
		if (areTransientsEnabled()) {
			maxValues = new int[numberIndirect+1]; 
		} else {
			maxValues = new int[numberIndirect]; 
		}
		switch (mode) {
		case UNIQUE :
		case UNCOUNTED :
			indexesArray = new ArrayList<int[]>();
			break;
		case COUNTED :
			averagedArray = new ArrayList<int[]>();
		}
	}

	/**
	 * addAll copies references, so the copy shares its row arrays with src while the lists
	 * themselves are separate.
	 */
	public Schedule(Schedule src) {
		this(src.getNumberDimensions(), src.mode);
		if (indexesArray != null) {
			assert (src.indexesArray != null);
			indexesArray.addAll(src.indexesArray);
		}
		if (averagedArray != null) {
			assert (src.averagedArray != null);
			averagedArray.addAll(src.averagedArray);			
		}
	}

	/**
	 * scheduleFileColumns is the number of values per file line. Three columns give 4 dimensions
	 * with 3 indirect for UNIQUE or UNCOUNTED. For COUNTED they give 3 dimensions: 2 indirect plus
	 * a count.
	 */
	public static Schedule create (int scheduleFileColumns, final Mode mode) {
		switch (mode) {
		case UNIQUE:
		case UNCOUNTED: 
			return new Schedule(scheduleFileColumns + 1, mode);

		case COUNTED:
			return new Schedule(scheduleFileColumns, mode);
		}
		// Reached only if a Mode has no case above.
		throw new IllegalStateException ("Mode " + mode);

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append (getMode ());
		builder.append (' ');
		builder.append (getNumberDimensions());
		builder.append (" dimension schedule, transients ");
		if (!areTransientsEnabled ()) {
			builder.append (" not ");
		}
		builder.append ("enabled, ");
		builder.append (getNumberFidSets());
		builder.append (" fid sets present");
		return builder.toString();
	}

	public Mode getMode() {
		return mode;
	}

	public int getNumberDimensions() {
		return numberIndirect + 1;
	}

	public static Schedule read(File input,  final int delayBaseIndex, Mode mode) {
		AsciiScheduleReader asr = new AsciiScheduleReader(input, delayBaseIndex, mode);
		return asr.getSchedule();
	}

	public int getNumberIndirect() {
		return numberIndirect;
	}

	/**
	 * Valid only for UNIQUE and UNCOUNTED, since indexesArray is null for COUNTED.
	 */
	public int getRawNumberFidSets() {
		return indexesArray.size();
	}

	/**
	 * For UNCOUNTED this is the number of distinct rows; the first call builds the counted view.
	 */
	public int getAveragedNumberFidSets() {
		return getAveragedArray().size();
	}
	
	/**
	 * UNCOUNTED counts duplicates separately here: rows (1,2),(1,2),(3,0) give 3 here but 2 from
	 * getAveragedNumberFidSets.
	 */
	public int getNumberFidSets () {
		switch(mode) {
		case UNIQUE:
		case UNCOUNTED:
			return getRawNumberFidSets();
		case COUNTED:
			return getAveragedNumberFidSets();
		}
		throw new IllegalStateException ("mode = " + mode);
	}

	/**
	 * When true, rows carry a count column, either read in (COUNTED) or derived (UNCOUNTED).
	 */
	public boolean areTransientsEnabled() {
		return mode != Mode.UNIQUE;
	}

	/**
	 * The entry array is stored as given, not copied. UNIQUE scans all existing rows and throws
	 * DuplicateLineException on an equal one. UNIQUE and UNCOUNTED drop the averaged view so the
	 * next read rebuilds it with the new row. COUNTED keeps the row with its count as given.
	 */
	public void addEntry(int[] entry) {
		// Runs only with assertions enabled; checkArrayLength always returns true and fails
		// through its own asserts.
		assert (checkArrayLength(entry));

		dirty = true;
		switch(mode) {
		case UNIQUE : {
			Iterator <int[]> iter = indexesArray.iterator();
			while (iter.hasNext()) {
				int[] existing = iter.next();
				if (Arrays.equals(entry, existing)) {
					throw new DuplicateLineException ("Duplicate schedule entry " + Arrays.toString (entry));
				}
			}
			averagedArray = null; // make stale
			indexesArray.add (entry);
		}
		break;

		case UNCOUNTED: {
			averagedArray = null; // make stale
			indexesArray.add (entry);
			break;
		}

		case COUNTED: {
			averagedArray.add(entry);
			break;
		}
		}
	}

	private boolean checkArrayLength(int[] array) {
		switch(mode) {
		case UNIQUE: 
		case UNCOUNTED:
			assert (array.length == numberIndirect);
			break;
		case COUNTED:
			assert (array.length == numberIndirect + 1);
			break;
		}
		return true;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<int[]> getRawIndexes() {
		assert mode != Mode.COUNTED;
		return indexesArray;
	}

	/**
	 * Builds the counted view on first use. Each UNIQUE row gets count 1. UNCOUNTED rows are
	 * grouped by value in a LinkedHashMap, so first-appearance order is kept: (2,5),(0,1),(2,5)
	 * become (2,5,2),(0,1,1). COUNTED must already hold the list.
	 */
	private ArrayList<int[]> getAveragedArray() {
		if (averagedArray == null) {
			switch (mode) {
			case UNIQUE : {
				averagedArray = new ArrayList<int[]>(indexesArray.size());
				for (int[] entry : indexesArray) {
					int[] newCounted = new int[numberIndirect+1];
					System.arraycopy (entry, 0, newCounted, 0, entry.length);
					newCounted[numberIndirect] = 1;
					averagedArray.add(newCounted);
				}
				break;
			}
			case UNCOUNTED : {
				averagedArray = new ArrayList<int[]>(indexesArray.size());
				LinkedHashMap <IntArrayKey, int[] > map = new LinkedHashMap <IntArrayKey, int[] >(indexesArray.size());
				for (int[] entry : indexesArray) {
					IntArrayKey key = new IntArrayKey (entry);
					int[] countedEntry = map.get (key);
					if (countedEntry == null) {
						int[] newCounted = new int[numberIndirect+1];
						System.arraycopy (entry, 0, newCounted, 0, entry.length);
						newCounted[numberIndirect] = 1;
						map.put (key, newCounted);
					} else {
						countedEntry[numberIndirect] += 1;
					}
				}
				averagedArray.addAll(map.values());
				break;
			}
			case COUNTED:
				throw new IllegalStateException ("averagedArray null for COUNTED Schedule");
			default:				
				assert false : "unknown state";
			}
		}
		return averagedArray;
	} 
	
	/**
	 * Each call builds fresh DelaysAndCount objects, splitting every counted row into its delays
	 * and its final count.
	 */
	public Collection<DelaysAndCount> getIndexes() {
		ArrayList <DelaysAndCount> array = new ArrayList<DelaysAndCount>(getAveragedNumberFidSets());
		for (int[] values : getAveragedArray()) {
			DelaysAndCount dAndC = new DelaysAndCount (values);
			array.add (dAndC);
		}
		return array;
	}

	/**
	 * seq holds 1-based column numbers; seq[0] is skipped. Each later entry triggers a stable sort
	 * on that column, so the last one applied is the primary key. With seq {0,1,2}, the rows are
	 * sorted by column 0 and then by column 1, ending ordered by column 1 with ties broken by
	 * column 0.
	 */
	public void addDimensionSequencer(int[] seq) {
		for (int i=1;i < getNumberDimensions(); ++i) {
			int d = seq[i] - 1;
			final Comparator<int[]> cmp = new DSort (d);
			if (indexesArray != null)
				Collections.sort (indexesArray, cmp);
			if (averagedArray != null)
				Collections.sort  (averagedArray, cmp);
		}
	}

	/**
	 * One counted row split into its delay indexes and a sample count, which is asserted to fit in
	 * a short.
	 */
	public static class DelaysAndCount {
		private int [] delays;
		private short sampleCount;

		private DelaysAndCount(int[] values) {
			int delaySize = values.length - 1;
			delays = new int[delaySize];
			System.arraycopy (values, 0, delays, 0, delaySize);
			final int lastInst = values[delaySize];
			assert (lastInst >= 0);
			assert (lastInst <= Short.MAX_VALUE);
			sampleCount = (short)lastInst;
		}
		public int[] getDelays() {
			return delays;
		}
		public short getSampleCount() {
			return sampleCount;
		}
	}
	
	
	/**
	 * Orders rows by the value in a single column.
	 */
	private static class DSort implements Comparator<int[]> {

		final int index;

		DSort (int index) {
			this.index = index;
		}

		public int compare(int[] lhs, int[] rhs) {
			return CodeUtil.compare(lhs[index], rhs[index]);
		}				
	}


	@Override
	public boolean equals (Object obj) {
		if (obj instanceof Schedule) {
			Schedule other = (Schedule)obj;
			if (other.mode != this.mode) {
				return false;
			}
			Iterator <int[]>selfIter = null;
			Iterator <int[]>otherIter = null;
			switch (mode) {
			case UNIQUE:
			case UNCOUNTED:
				if (indexesArray.size() != other.indexesArray.size()) {
					return false;
				}
				selfIter = indexesArray.iterator();
				otherIter = other.indexesArray.iterator();
				break;
			case COUNTED:
				if (averagedArray.size() != other.averagedArray.size()) {
					return false;				
				}
				selfIter = averagedArray.iterator();
				otherIter = other.averagedArray.iterator();
				break;
			}
			while (selfIter.hasNext()) {
				int [] us = selfIter.next();
				int [] them = otherIter.next();
				if (!Arrays.equals(us, them)) {
					return false;
				}
			}
			assert (hashCode () == other.hashCode());
			return true;
		}
		return false;
	}

	@Override
	public int hashCode () {
		// XOR of the row hashes makes the result independent of row order, so equal schedules
		// always get equal hashes; two identical rows cancel out.
		int hash = 0;
		switch (mode) {
		case UNIQUE:
		case UNCOUNTED:
			for (int[] entry : indexesArray) {
				hash ^= Arrays.hashCode (entry);
			}
			break;
		case COUNTED:
			for (int[] entry : averagedArray) {
				hash ^= Arrays.hashCode (entry);
			}
			break;

		}

		return hash;
	}
	
	/**
	 * Read-only view of the per-column maxima.
	 */
	public interface MaxValues {
		int length();
		int get(int d);
	}
	
	private static class UnmodArray implements MaxValues {
		
		private int [] array;
		
		UnmodArray(int [] input) {
			// Copied so that later recomputation of the cache does not change views already handed
			// out.
			array = Arrays.copyOf(input, input.length);
		}
		
		public int length() {
			return array.length;
		}
		public int get (int index) {
			return array[index];
		}
	}

	/**
	 * Recomputes only when dirty. Maxima start at 0, so an empty schedule reports 0 for every
	 * column. It reads averagedArray when present, otherwise the raw rows. The count slot, when
	 * there is one, stays 0.
	 */
	public MaxValues maxValues() {
		if (dirty) {
			for (int d=0;d<numberIndirect;++d) {
				maxValues[d] = 0;
			}				
			ArrayList <int[]> activeArray = indexesArray; // unique or uncounted
			if (averagedArray != null) {
				activeArray = averagedArray;
			}
			for (int [] entry : activeArray) {
				for (int d=0; d<numberIndirect;++d) {
					if (entry[d] > maxValues[d]) {
						maxValues[d] = entry[d];
					}
				}
			}
			dirty = false;
		}
		return new UnmodArray (maxValues);
	}
	
	
	/**
	 * Writes the rows, offset by delayoffset, in columns sized to each maximum. With transients it
	 * writes a header comment, the counted view and its count column; otherwise it writes the raw
	 * rows. When directColumnCount > 0, the whole list is written directColumnCount times, each
	 * pass adding a last column of i + delayoffset.
	 */
	public void write (File output, int delayoffset, int directColumnCount, boolean overWrite) throws IOException {
		assert (directColumnCount >= 0);
		if ((!overWrite) && output.exists()) {
			throw new Utilities.FileAlreadyExistsException ("Schedule file " + output.getAbsolutePath() + " already exists");
		}
		if (!output.exists()) {
			boolean go = output.createNewFile();
			if (!go){
				throw new IllegalArgumentException ("Unable to write to create file " + output.getAbsolutePath());
			}
		} 
		if (!output.canWrite()) {
			throw new IllegalArgumentException("Unable to write to schedule file " +  output.getAbsolutePath());
		}
		boolean needDirectColumn = (directColumnCount > 0);
		MaxValues mv = maxValues();
		int directColumnIndex = -1;
		int numberIndirectColumns;
		Collection <int[]> inputArray;
		if (areTransientsEnabled()) {
			numberIndirectColumns = numberIndirect + 1;
			inputArray = getAveragedArray();
			assert(mv.length() == numberIndirect + 1);
		} else {
			numberIndirectColumns = numberIndirect;
			inputArray = indexesArray;	
			assert(mv.length() == numberIndirect);
		}
						
		Integer [] objArray; 
		if (needDirectColumn) {
			objArray = new Integer [numberIndirectColumns + 1];
			directColumnIndex = numberIndirectColumns;
		} else {
			objArray = new Integer [numberIndirectColumns];
		}		
		// Width is the digit count of the maximum before the offset is added: maxima 12 and 7 give
		// "%2d %1d". Formatter widens a longer value rather than cutting it.
		String format = formatSpec(mv.get(0));
		for (int d=1;d<mv.length();++d) {
			format += " " + formatSpec(mv.get(d));
		}
		if (needDirectColumn) {
			// The direct column is sized from the digit count of directColumnCount.
			format += " " + formatSpec(directColumnCount);
		}
		format += CodeUtil.NEWLINE;
		try {
			Formatter formatter = new Formatter (output);
			if (areTransientsEnabled()) {
				formatter.format("#Non-uniform averaging %d-D schedule. %d index columns are followed by the final count of occurences" + CodeUtil.NEWLINE,
						(numberIndirect + 1), numberIndirect);
			}
			
			if (needDirectColumn) {
				for (int i = 0; i < directColumnCount; ++i) {
					objArray[directColumnIndex] = i + delayoffset;
					indirectLoop (formatter, inputArray, objArray, delayoffset, format);
				}
			} else {
				indirectLoop (formatter, inputArray, objArray, delayoffset, format);
			}
			formatter.close();
		} catch	(FileNotFoundException e) {
			throw new RuntimeException ("File " + output.getAbsolutePath() + " not found" , e);
		}		
	}
	
	/**
	 * Fills the indirect slots with offset indexes and, with transients, the count unchanged. The
	 * direct slot set by the caller is reused for every row.
	 */
	private void indirectLoop (Formatter formatter, Collection <int[]> inputArray, Integer[] objArray, int delayoffset, String format) {
		for  (int [] entry : inputArray) {
			for(int d=0;d < numberIndirect;++d) {
				objArray[d] = entry[d] + delayoffset;
			}
			if (areTransientsEnabled()) {
				objArray[numberIndirect] = entry[numberIndirect];
			}
			formatter.format(format , (Object[])objArray);
		}
	}
	
	/**
	 * For example, d = 128 gives "%3d"; a minus sign counts toward the width.
	 */
	private static String formatSpec (final int d) {
		return "%" + Integer.toString (d).length () + "d";
	}

	/**
	 *  Is the schedule uniform in the specified dimension? (in terms of limits, holes are permitted in 
	 *  general, but if present must be aligned across limits in the specified dimension.
	 *  e.g. in 3D a 3 x 2 pattern of sampling in 2 indirect dimension is uniform if all 3 planes are the same,
	 *  even if it misses some points within the plane.
	 *    
	 * @param dimension index of the indirect dimension
	 * @return true if uniform else false.
	 */
	public boolean isUniform (final int dimension) {
		assert dimension < numberIndirect; 
		ArrayList <int[]> indexes = null;
		switch (mode) {
		case UNIQUE:
		case UNCOUNTED:
			indexes = indexesArray;
			break;
		case COUNTED:
			indexes = averagedArray;
			break;
		}

		assert indexes != null;

		// Only one to three indirect dimensions are checked; any other count reports not uniform.
		switch (numberIndirect) {
		case 1:
			return uniform1D(indexes); 
		case 2: 
			return uniform2D(indexes, dimension);			
		case 3:
			return uniform3D(indexes, dimension);
		default:
			return false;
		}		
	}

	/**
	 * Uniform only if every index from 0 to the maximum appears: rows 0, 1, 3 leave slot 2 unset
	 * and return false. Index values must be non-negative to fit the array.
	 */
	private boolean uniform1D(ArrayList<int[]> list) {
		final int biggest = maxValues().get(0);
		boolean [] punchlist = new boolean [biggest + 1];
		for (int []row : list) {
			punchlist[ row[0]] = true;
		}
		for (boolean sample : punchlist) {
			if (!sample) return false;
		}
		return true;
	}

	/**
	 * Marks each (queried, other) pair, then requires every queried-index plane to match plane 0.
	 * Rows (0,0),(0,2),(1,0),(1,2) give two planes {0,2}, which is uniform despite the hole at 1.
	 */
	private boolean uniform2D(ArrayList<int[]> list, int dimension) {
		final int other = 1 - dimension;
		MaxValues mv = maxValues();
		int otherLimit = mv.get(other) + 1;
		int queryLimit = mv.get(dimension) + 1;		
		boolean [][] punchlist = new boolean [queryLimit][otherLimit];
		for (int [] row : list) {
			int dindex = row[dimension];
			final int oindex = row[other];
			punchlist[dindex][oindex] = true;
		}
		for (int i = 1; i < queryLimit; ++i) {
			for (int oidx = 0; oidx < otherLimit; ++oidx) {
				if (punchlist[0][oidx] != punchlist[i][oidx]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same plane comparison as uniform2D, with the two remaining dimensions forming each plane.
	 */
	private boolean uniform3D(ArrayList<int[]> list, int dimension) {
		int other1;
		int other2;
		switch (dimension) {
		case 0:
			other1 = 1;
			other2 = 2;
			break;
		case 1:
			other1 = 0;
			other2 = 2;
			break;
		case 2:
			other1 = 0;
			other2 = 1;
			break;
		default:
			throw new IllegalArgumentException ("dimension " + dimension + " passed to Schedule.uniform3D");
		}
		MaxValues mv = maxValues();
		int otherLimit1 = mv.get(other1) + 1;
		int otherLimit2 = mv.get(other2) + 1;
		int queryLimit = mv.get(dimension) + 1;
		boolean [][][] punchlist = new boolean [queryLimit][otherLimit1][otherLimit2];
		for (int [] row : list) {
			int dindex = row[dimension];
			final int oindex1 = row[other1];
			final int oindex2 = row[other2];
			punchlist[dindex][oindex1][oindex2] = true;
		}
		for (int i = 1; i < queryLimit; ++i) {
			for (int o1 = 0; o1 < otherLimit1; ++o1) {
				for (int o2 = 0; o2 < otherLimit2; ++o2) {
					if (punchlist[0][o1][o2] != punchlist[i][o1][o2]) {
						return false;
					}
				}
			}
		}
		return true;
	}

}
