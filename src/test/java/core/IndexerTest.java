/*
 * Integration tests for Indexer.main. Each run takes the files under the scan folder, stores them,
 * and extracts zip archives into a "<name>_files" folder. It indexes the texts in Solr, records
 * the files that contain a configured word as rows of the files table, and copies those files into
 * the hits folder. setUp empties both the table and the Solr collection, so no rows or documents
 * carry over between tests. writeConf, emptyTable, row and the URL constants are also used by
 * ConfigTest and ConnectorTest. copyFile is tested on its own.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs of Indexer.main against MariaDB and the Solr of stubs/start-services, each with an
 * evarta.conf in the working directory (target/test-run) whose paths lie in a temporary folder.
 */
public class IndexerTest {

	static final String SOLR_URL = "http://127.0.0.1:8983/solr/new_1";
	/**
	 * The URL requests UTF-8 so Cyrillic words such as "хадуб" come back intact.
	 */
	static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/evarta?useUnicode=true&characterEncoding=UTF-8";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These match pathFile1, pathFile2 and pathFile3 as written by writeConf.
	 */
	File scan, store, hits;

	@Before
	public void setUp() throws Exception {
		// Indexer.main configures log4j from the working directory.
		FileUtils.copyFileToDirectory(new File("../../log4j.properties"), new File("."));
		scan = new File(tmp.getRoot(), "scan");
		store = new File(tmp.getRoot(), "store");
		hits = new File(tmp.getRoot(), "hits");
		emptyTable();
		try (SolrClient solr = new HttpSolrClient(SOLR_URL)) {
			solr.deleteByQuery("*:*");
			solr.commit();
		}
	}

	/**
	 * evarta.conf always goes to the working directory, and root only prefixes the paths. Each
	 * extra argument becomes one more line after the defaults, e.g. "deleteOldFiles=false". The
	 * empty basePass matches the root login with an empty password that the helpers use.
	 */
	static void writeConf(File root, String... extra) throws Exception {
		StringBuilder sb = new StringBuilder("pathConfig=").append(root).append("/conf\n")
				.append("pathFile1=").append(root).append("/scan\n")
				.append("pathFile2=").append(root).append("/store\n")
				.append("pathFile3=").append(root).append("/hits\n")
				.append("pathFile4=").append(root).append("/dir4\n")
				.append("baseType=MySQL\nbaseIp=127.0.0.1\nbasePort=3306\nbaseName=evarta\n")
				.append("baseNameT=files\nbaseUser=root\nbasePass=\n")
				.append("solrIp=127.0.0.1\nsolrPort=8983\nsolrCollection=new_1\n");
		for (String line : extra) {
			sb.append(line).append('\n');
		}
		FileUtils.writeStringToFile(new File("evarta.conf"), sb.toString(), StandardCharsets.UTF_8);
	}

	static void emptyTable() throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "root", "")) {
			c.createStatement().executeUpdate("DELETE FROM files");
		}
	}

	/** The row of path as {ip_t, ip_s, words, text, check_1}, or null. */
	static String[] row(String path) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "root", "")) {
			PreparedStatement st = c.prepareStatement(
					"SELECT ip_t, ip_s, words, text, check_1 FROM files WHERE path=?");
			st.setString(1, path);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// Columns come back in the order of the query, so callers index them as 0 to 4.
			return new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
					rs.getString(5) };
		}
	}

	private void write(String name, String text) throws Exception {
		FileUtils.writeStringToFile(new File(scan, name), text, StandardCharsets.UTF_8);
	}

	@Test
	public void copyRunIndexesSearchesAndRecordsHits() throws Exception {
		write("a.txt", "hello world");
		write("a.ip", "10.1.2.3");
		write("sub/b.txt", "hello and a test");
		write("c.txt", "nothing here");
		write("x.exe", "hello");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(scan, "arch.zip")))) {
			// No entry for the folder sub/ itself.
			zip.putNextEntry(new ZipEntry("sub/deep.txt"));
			zip.write("a test".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("inner.txt"));
			zip.write("слово хадуб в тексте".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		writeConf(tmp.getRoot(), "deleteOldFiles=false");

		Indexer.main(new String[0]);

		// x.exe is skipped because "exe" is in the excludes list.
		assertTrue(new File(store, "a.txt").isFile());
		assertTrue(new File(store, "sub/b.txt").isFile());
		assertTrue(new File(store, "c.txt").isFile());
		assertTrue(new File(store, "arch.zip_files/inner.txt").isFile());
		assertFalse(new File(store, "x.exe").exists());
		// a.ip is not stored; its content instead becomes the ip_t of a.txt's row.
		assertFalse(new File(store, "a.ip").exists());
		assertTrue(new File(hits, "a.txt").isFile());
		assertTrue(new File(hits, "sub/b.txt").isFile());
		assertTrue(new File(hits, "arch.zip_files/inner.txt").isFile());
		// The nested entry is extracted under sub/ even though the archive has no entry for that
		// folder.
		assertTrue(new File(hits, "arch.zip_files/sub/deep.txt").isFile());
		assertFalse(new File(hits, "c.txt").exists());
		// With deleteOldFiles=false the scan folder keeps all 6 inputs: a.txt, a.ip, sub/b.txt,
		// c.txt, x.exe and arch.zip.
		assertEquals(6, FileUtils.listFiles(scan, null, true).size());

		String[] a = row("a.txt");
		// ip_s is empty for a top-level file and "sub" for sub/b.txt. check_1 counts the words
		// found: 1 for a.txt, 2 for b.txt.
		assertArrayEquals(new String[] { "10.1.2.3", "", "hello", "1" },
				new String[] { a[0], a[1], a[2], a[4] });
		String[] b = row("sub/b.txt");
		assertEquals("sub", b[1]);
		assertEquals("2", b[4]);
		// The order of words in the list is not fixed.
		assertTrue(b[2], b[2].equals("hello,test") || b[2].equals("test,hello"));
		assertTrue(b[3], b[3].contains("<Next_part>"));
		assertEquals("хадуб", row("arch.zip_files/inner.txt")[2]);
		// c.txt contains no configured word, so it gets no row.
		assertNull(row("c.txt"));
	}

	@Test
	public void moveRunLeavesOnlyTheHits() throws Exception {
		write("a.txt", "hello world");
		write("c.txt", "nothing here");
		// More hits than the 10 rows that Solr returns by default.
		for (int i = 0; i < 10; i++) {
			write("h" + i + ".txt", "hello");
		}
		writeConf(tmp.getRoot(), "deleteOldFiles=true");

		Indexer.main(new String[0]);

		assertTrue(new File(hits, "a.txt").isFile());
		assertFalse(new File(hits, "c.txt").exists());
		// The 11 hits, a.txt plus h0 to h9, are reached only if the matches are read beyond Solr's
		// first 10.
		assertEquals(11, hits.list().length);
		// With deleteOldFiles=true the scan and store folders end empty, and so does the Solr
		// collection.
		assertEquals(0, scan.list().length);
		assertEquals(0, store.list().length);
		assertEquals("hello", row("a.txt")[2]);
		try (SolrClient solr = new HttpSolrClient(SOLR_URL)) {
			assertEquals(0, solr.query(new SolrQuery("*:*")).getResults().getNumFound());
		}
	}

	@Test
	public void copyFileCopiesMovesAndKeepsExistingTargets() throws Exception {
		File src = tmp.newFile("src.bin");
		Files.write(src.toPath(), new byte[] { 1, 2, 3 });
		File copy = new File(tmp.getRoot(), "copy.bin");
		// Copying leaves the source in place and writes identical bytes.
		assertTrue(Indexer.copyFile(src, copy, true, false));
		assertTrue(src.isFile());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));

		File dir = tmp.newFolder("dir");
		// When the target is a folder, the file is placed inside it under its own name.
		assertTrue(Indexer.copyFile(src, dir, true, false));
		assertTrue(new File(dir, "src.bin").isFile());

		// With the last flag set and the target already present, the source is kept.
		assertTrue(Indexer.copyFile(src, copy, true, true));
		assertTrue(src.isFile());

		File moved = new File(tmp.getRoot(), "moved.bin");
		// With a free target, the last flag moves the file, so the source disappears.
		assertTrue(Indexer.copyFile(src, moved, true, true));
		assertFalse(src.exists());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(moved.toPath()));
	}
}
