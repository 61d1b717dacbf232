/*
 * Checks Connector against a live MariaDB table. newCon opens a connection from the settings in
 * Indexer.conf. addWordData inserts a row for a path and merges later words into that row.
 * deleteFileData removes the row by its id. A wrong password makes newCon return null rather than
 * throw. The connection given to Connector is a dynamic proxy over the real one that records every
 * Statement it creates, so the test can check that each was closed.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Connector against MariaDB, with the settings of an evarta.conf read through Config. */
public class ConnectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsCountsAndDeletesRowsAndRefusesAWrongPassword() throws Exception {
		IndexerTest.writeConf(tmp.getRoot());
		// Connector takes its settings from Indexer.conf, which is why changing that map at the
		// end affects a new Connector.
		Indexer.conf = new Config();
		// With an empty table, the lookup by path sees only the row this test creates.
		IndexerTest.emptyTable();
		Connector connector = new Connector();
		Connection real = connector.newCon();
		assertNotNull(real);
		// Keeps every statement that Connector prepares, to check that each gets closed.
		List<Statement> made = new ArrayList<>();
		Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					// Every call is forwarded to the real connection; only results that are
					// Statements, prepared ones included, are recorded.
					Object result = method.invoke(real, args);
					if (result instanceof Statement) {
						made.add((Statement) result);
					}
					return result;
				});

		connector.addWordData(conn, "1.2.3.4", "host:/x/a.txt", "'now'", "hello", "one");
		String[] row = IndexerTest.row("host:/x/a.txt");
		assertEquals("1.2.3.4 host hello one 1", String.join(" ", row));

		// A new word is appended to words as ",test", and the text is joined with ",
		// <Next_part>\n". check_1 goes from 1 to 2.
		connector.addWordData(conn, "1.2.3.4", "host:/x/a.txt", "'now'", "test", "two");
		row = IndexerTest.row("host:/x/a.txt");
		assertEquals("hello,test 2", row[2] + " " + row[4]);
		assertEquals("one, <Next_part>\ntwo", row[3]);

		// A repeated word leaves words and text unchanged, yet check_1 still rises to 3.
		connector.addWordData(conn, "1.2.3.4", "host:/x/a.txt", "'now'", "hello", "three");
		row = IndexerTest.row("host:/x/a.txt");
		assertEquals("hello,test 3 one, <Next_part>\ntwo", row[2] + " " + row[4] + " " + row[3]);

		// The id is read over a separate connection because deleteFileData takes the row id, not
		// the path.
		try (Connection c = DriverManager.getConnection(IndexerTest.DB_URL, "root", "")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT id FROM files");
			assertTrue(rs.next());
			connector.deleteFileData(conn, rs.getString(1));
		}
		assertNull(IndexerTest.row("host:/x/a.txt"));
		// Three adds and one delete prepared 7 statements in all.
		assertEquals(7, made.size());
		for (Statement st : made) {
			assertTrue(st.isClosed());
		}

		Indexer.conf.Settings.get("base").put("basePass", "wrong");
		assertNull(new Connector().newCon());
	}
}
