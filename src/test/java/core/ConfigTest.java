/*
 * Checks that constructing Config reads evarta.conf from the working directory, fills the word
 * lists and creates the configured folders. When evarta.conf is absent, Config writes one with
 * default settings. The first test points every path into a temporary folder through
 * IndexerTest.writeConf. The second test deletes evarta.conf first and removes whatever the
 * default run created.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Config in the working directory (target/test-run). */
public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesMissingListsAndReadsThemBackLineByLine() throws Exception {
		// Config reads evarta.conf when it is constructed, so the file has to be written first.
		IndexerTest.writeConf(tmp.getRoot());
		Config conf = new Config();
		assertTrue(new File(tmp.getRoot(), "conf/words.conf").isFile());
		// Words are keyed by their line number, starting at "1"; the third line, "хадуб", is under
		// "3".
		assertEquals("hello", conf.Settings.get("words").get("1"));
		assertEquals("test", conf.Settings.get("words").get("2"));
		assertEquals("хадуб", conf.Settings.get("words").get("3"));
		assertEquals(3, conf.Settings.get("words").size());
		assertTrue(conf.Settings.get("excludes").containsValue("exe"));
		for (String dir : new String[] { "store", "hits", "dir4" }) {
			assertTrue(dir, new File(tmp.getRoot(), dir).isDirectory());
		}
	}

	@Test
	public void writesEvartaConfWithDefaultsWhenMissing() throws Exception {
		File defaults = new File("/home/user/evarta");
		// Remembers whether the default folder already existed, so the finally block deletes it
		// only when this test created it.
		boolean existed = defaults.exists();
		// Without evarta.conf, Config has to take the path that writes the defaults.
		new File("evarta.conf").delete();
		try {
			Config conf = new Config();
			assertTrue(new File("evarta.conf").isFile());
			assertEquals("/home/user/evarta/dir2", conf.Settings.get("base").get("pathFile2"));
			assertEquals("changeme", conf.Settings.get("base").get("basePass"));
			assertTrue(new File("/home/user/evarta/dir3").isDirectory());
		} finally {
			new File("evarta.conf").delete();
			// Removes the conf folder the default settings may leave in the working directory.
			FileUtils.deleteDirectory(new File("conf"));
			if (!existed) {
				FileUtils.deleteDirectory(defaults);
			}
		}
	}
}
