/*
 * Checks sampling schedules read from text files in unique and counted modes with the origin
 * subtracted from every value, their write and re-read to an equal schedule, the rejection of a
 * repeated line, two-line vclist reading, and a schedule grown in memory. Each test writes its
 * input into a JUnit temporary folder and copies iterated rows into a list so that they can be
 * counted and indexed.
 */
package edu.tellavik.connjur.nonuniform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads and writes sampling schedules.
 */
public class ScheduleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as US-ASCII under the temporary root, replacing any earlier file of that
	 * name.
	 */
	private File file(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	/**
	 * Iterables give no size or index, so the rows go into a list; the arrays themselves are
	 * added, not copied.
	 */
	private static List<int[]> rows(Iterable<int[]> rows) {
		List<int[]> list = new ArrayList<int[]>();
		for (int[] r : rows)
			list.add(r);
		return list;
	}

	@Test
	public void uniqueScheduleReadsAndWritesBack() throws IOException {
		// one-based file; a comment and a blank line after the second line
		File in = file("unique.txt", "# t1 t2\n1 1\n2 4\n\n# more\n3 2\n");
		// With origin 1 each value drops by one, so "2 4" becomes {1, 3}; two columns per line
		// give three dimensions.
		Schedule s = Schedule.read(in, 1, Schedule.Mode.UNIQUE);

		assertEquals(3, s.getNumberDimensions());
		List<int[]> rows = rows(s.getRawIndexes());
		assertEquals(3, rows.size());
		assertArrayEquals(new int[] { 0, 0 }, rows.get(0));
		assertArrayEquals(new int[] { 1, 3 }, rows.get(1));
		assertArrayEquals(new int[] { 2, 1 }, rows.get(2));

		File out = new File(tmp.getRoot(), "unique.out");
		// Writing and reading with the same origin 1 lets equals check the whole round trip.
		s.write(out, 1, 0, false);
		assertEquals(s, Schedule.read(out, 1, Schedule.Mode.UNIQUE));
	}

	@Test
	public void countedScheduleKeepsCountsThroughWriteAndRead() throws IOException {
		File in = file("counted.txt", "0 3 8\n");
		// In counted mode the last column is the sample count, so "0 3 8" gives delays {0, 3} and
		// count 8.
		Schedule s = Schedule.read(in, 0, Schedule.Mode.COUNTED);

		assertEquals(3, s.getNumberDimensions());
		Schedule.DelaysAndCount dc = s.getIndexes().iterator().next();
		assertArrayEquals(new int[] { 0, 3 }, dc.getDelays());
		assertEquals(8, dc.getSampleCount());

		File out = new File(tmp.getRoot(), "counted.out");
		s.write(out, 0, 0, false);
		assertEquals(s, Schedule.read(out, 0, Schedule.Mode.COUNTED));
	}

	@Test
	public void duplicateLineOfUniqueScheduleIsRejected() throws IOException {
		File in = file("dup.txt", "1 2\n3 4\n1 2\n");
		try {
			// The third line repeats the first, and the exception's message has to carry the
			// file's absolute path.
			Schedule.read(in, 0, Schedule.Mode.UNIQUE);
			fail("duplicate accepted");
		} catch (Schedule.DuplicateLineException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(in.getAbsolutePath()));
		}
	}

	@Test
	public void vclistStartsAtTheZeroOrigin() throws IOException {
		File in = file("vclist", "1\n1\n2\n3\n");
		VclistScheduleReader reader = new VclistScheduleReader(in, 1);
		// Each pair of lines makes one row, origin 1 subtracted: 1,1 gives {0, 0} and 2,3 gives
		// {1, 2}.
		reader.readTwoLine(2);

		List<int[]> rows = rows(reader.getSchedule().getRawIndexes());
		assertEquals(2, rows.size());
		assertArrayEquals(new int[] { 0, 0 }, rows.get(0));
		assertArrayEquals(new int[] { 1, 2 }, rows.get(1));
	}

	@Test
	public void vclistEndingInACommentIsRead() throws IOException {
		File in = file("vclist", "1\n1\n2\n3\n# end\n");
		VclistScheduleReader reader = new VclistScheduleReader(in, 1);
		// The trailing comment line adds no row.
		reader.readTwoLine(2);

		assertEquals(2, rows(reader.getSchedule().getRawIndexes()).size());
	}

	@Test
	public void vclistCountsItsValueLines() throws IOException {
		File in = file("vclist", "# delays\n1\n1\n2\n3\n");
		VclistScheduleReader reader = new VclistScheduleReader(in, 1);
		reader.readTwoLine(2);

		// The four value lines are counted; the leading comment line is not.
		assertEquals(4, reader.getNumberLines());
	}

	@Test
	public void uniqueScheduleShowsEntriesAddedAfterItWasRead() {
		Schedule s = Schedule.create(2, Schedule.Mode.UNIQUE);
		s.addEntry(new int[] { 0, 1 });
		assertEquals(1, s.getIndexes().size());
		// The index set fetched earlier must not hide this later entry; maxValues then gives 5 for
		// the first column.
		s.addEntry(new int[] { 5, 2 });

		assertEquals(2, s.getIndexes().size());
		assertEquals(5, s.maxValues().get(0));
	}
}
