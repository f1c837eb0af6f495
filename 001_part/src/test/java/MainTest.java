/*
 * Checks Main's folder archiver end to end: each test builds files in a temporary folder, runs
 * Main.main with the folder and an output path, and decodes the result with readArchive. The
 * archive is a 4-byte entry count, then one 4-byte offset per entry, then each entry as a 2-byte
 * name length, the name with a leading '/', a 4-byte data length and the data. Empty files are
 * reported on standard error and left out, and a wrong argument count prints usage without writing
 * any file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fails unless the file holds exactly expectedCount entries, each at the offset its table slot
	 * gives, and returns their data keyed by name without the leading slash.
	 */
	private Map<String, byte[]> readArchive(File f, int expectedCount) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			int count = in.readInt();
			assertEquals(expectedCount, count);
			int[] offsets = new int[count];
			for (int i = 0; i < count; i++) {
				offsets[i] = in.readInt();
			}
			// The first entry starts after the count and the offset table: with two entries, 4 + 4
			// * 2 = 12.
			int pos = 4 + 4 * count;
			for (int i = 0; i < count; i++) {
				assertEquals(pos, offsets[i]);
				int nameLen = in.readUnsignedShort();
				byte[] name = new byte[nameLen];
				in.readFully(name);
				assertEquals('/', name[0]);
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				entries.put(new String(name, 1, nameLen - 1, "UTF-8"), data);
				pos += 2 + nameLen + 4 + data.length;
			}
			// Nothing may follow the last entry.
			assertEquals(-1, in.read());
		}
		return entries;
	}

	private int offsetOfFirst(File f) throws Exception {
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			// Skips the count so that the next int read is the first offset.
			in.readInt();
			return in.readInt();
		}
	}

	@Test
	public void archivesFolderOfTwoFiles() throws Exception {
		File dir = tmp.newFolder("res");
		Files.write(new File(dir, "a").toPath(), "0123456789".getBytes("UTF-8"));
		Files.write(new File(dir, "image.png").toPath(), new byte[] {1, 2, 3});
		File out = new File(tmp.getRoot(), "out.bin");
		Main.main(new String[] {dir.getPath(), out.getPath()});
		Map<String, byte[]> entries = readArchive(out, 2);
		assertEquals(12, offsetOfFirst(out));
		assertArrayEquals("0123456789".getBytes("UTF-8"), entries.get("a"));
		assertArrayEquals(new byte[] {1, 2, 3}, entries.get("image.png"));
		// header 12 + ("a": 2+2+4+10 = 18) + ("image.png": 2+10+4+3 = 19)
		assertEquals(12 + 18 + 19, out.length());
	}

	@Test
	public void emptyFileIsReportedAndLeftOut() throws Exception {
		File dir = tmp.newFolder("res");
		Files.write(new File(dir, "data").toPath(), new byte[] {9});
		new File(dir, "empty").createNewFile();
		File out = new File(tmp.getRoot(), "out.bin");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			Main.main(new String[] {dir.getPath(), out.getPath()});
		} finally {
			System.setErr(oldErr);
		}
		assertTrue(err.toString().contains("length have to be larger than 0"));
		Map<String, byte[]> entries = readArchive(out, 1);
		assertArrayEquals(new byte[] {9}, entries.get("data"));
	}

	@Test
	public void wrongArgumentCountPrintsUsageAndWritesNothing() throws Exception {
		File dir = tmp.newFolder("res");
		ByteArrayOutputStream outText = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		System.setOut(new PrintStream(outText, true));
		try {
			Main.main(new String[] {dir.getPath()});
		} finally {
			System.setOut(oldOut);
		}
		assertTrue(outText.toString().startsWith("Usage: Java -jar StructureBinaryConcatenater.jar"));
		// Only the res folder is in the temporary root, so no output file was written beside it.
		assertEquals(1, tmp.getRoot().list().length);
		assertFalse(new File(dir.getPath() + ".bin").exists());
	}
}
