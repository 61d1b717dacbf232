// The project's stand-in for Solr's own start script: runs a real Solr (from Maven Central) in Jetty
// on the given port, with the cores found under the given Solr home.
package stubs;

import java.nio.file.Paths;

import org.apache.solr.embedded.JettySolrRunner;

public class SolrLauncher {

	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(args[0]);
		String home = Paths.get(args[1]).toAbsolutePath().toString();
		try {
			JettySolrRunner solr = new JettySolrRunner(home, "/solr", port);
			solr.start();
			// start() returns normally when a core failed to load, so the failures are checked here.
			if (!solr.getCoreContainer().getCoreInitFailures().isEmpty()) {
				System.err.println("Solr core failed: " + solr.getCoreContainer().getCoreInitFailures());
				System.exit(1);
			}
		} catch (Exception e) {
			// Jetty's threads would keep the JVM alive after a failed start.
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("Solr ready on port " + port);
		Thread.currentThread().join();
	}
}
