/*
 * Loads the program's settings into a two-level table, where each topic maps keys to values, and
 * writes default files for any that are missing. The constructor reads the main properties file
 * first, because every list file's location comes from the pathConfig entry under "base". It then
 * reads four line-based list files. Each missing file is created from the built-in defaults and
 * read back. Loading also makes sure the working directories exist.
 */
package core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class Config {

	/**
	 * This is a relative name, so the main file is looked up in, and created in, the process's
	 * working directory.
	 */
	private String evartaConfig = "evarta.conf";	

	/**
	 * Holds the built-in defaults, keyed by topic and then by key. The list topics each have a
	 * single entry whose value joins the items with newlines. Written out as-is, each item lands
	 * on its own line of the list file.
	 */
	private static Hashtable<String, Hashtable<String, String>> initSettings = new Hashtable<String, Hashtable<String, String>>() {
		{
			put("emls", new Hashtable<String, String>() {
				{
					put("emls", "");
				}
			});
			put("ips", new Hashtable<String, String>() {
				{
					put("ips", "");
				}
			});
			put("words", new Hashtable<String, String>() {
				{
					put("words", "hello\ntest\nхадуб");
				}
			});
			put("base", new Hashtable<String, String>() {
				{
					put("pathConfig", "conf");
					put("pathFile1", "/home/user/evarta/test");
					put("pathFile2", "/home/user/evarta/dir2");
					put("pathFile3", "/home/user/evarta/dir3");
					put("pathFile4", "/home/user/evarta/dir4");
					put("deleteOldFiles", "true");
					put("systemModePackage", "false");
					put("systemModePackageLimitTime", "30");
					put("systemModePackagelimitFiles", "100");
					put("systemModePackageMaxWaittime", "20");
					put("baseType", "MySQL");
					put("baseIp", "127.0.0.1");
					put("basePort", "3306");
					put("baseName", "evarta");
					put("baseNameT", "files");
					put("baseUser", "root");
					put("basePass", "changeme");
					put("solrIp", "127.0.0.1");
					put("solrPort", "8983");
					put("solrCollection", "new_1");
				}
			});
			put("excludes", new Hashtable<String, String>() {
				{
					put("excludes", "avi\nmkv\nmpg\nrpm\nmp3\nmp\nwmv\nts\nflv\nexe\ndll");
				}
			});
		}
	};

	// структура настроек - хэш с хэшами. где тема - это имя файла, в каталоге
	// конфигов

	public Hashtable<String, Hashtable<String, String>> Settings;

	Logger log = Logger.getLogger(Config.class);

	/**
	 * The order matters here: loadConfig fills the "base" topic, and each loadSets call needs that
	 * topic's pathConfig to find its file.
	 */
	public Config() {
		Settings = new Hashtable<String, Hashtable<String, String>>();
		log.info("Start Evarta Core Config");
		loadConfig();
		loadSets("excludes");
		loadSets("words");
		loadSets("ips");
		loadSets("emls");
		log.debug("All Setting =" + Settings.toString());
	}

	/**
	 * Reads <pathConfig>/<fName>.conf one line per entry and stores it under topic fName. When the
	 * file is absent, createSets writes the defaults and calls back here.
	 */
	private void loadSets(String fName) {
		// читаем списки из файлов
		log.debug("Start load set for " + fName);
		String path = Settings.get("base").get("pathConfig").toString() + "/"
				+ fName + ".conf";
		File file = new File(path);
		log.debug("PathToConfigFile=" + file.getAbsolutePath());
		if (file.exists()) {
			InputStream input = null;
			Hashtable<String, String> Sets = new Hashtable<String, String>();
			try {
				input = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(input));
				String line;

				// Keys are 1-based line numbers as strings. A file with the lines "hello", "test",
				// "хадуб" gives "1"→hello, "2"→test and "3"→хадуб. An empty file stores an empty
				// table.
				int i = 0;
				while ((line = reader.readLine()) != null) {
					i++;
					Sets.put(Integer.toString(i), line);
				}
				reader.close();
				// The topic is stored only after the whole file is read. If reading throws, the
				// topic stays unset.
				Settings.put(fName, Sets);
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						log.error(e);
					}
				}
			}

		} else
			createSets(fName);

	}

	/**
	 * Writes each default value for topic fName into the list file, then reloads it through
	 * loadSets.
	 */
	public void createSets(String fName) {
		OutputStream output = null;
		String path = Settings.get("base").get("pathConfig").toString()
				+ "/" + fName + ".conf";
		File file = new File(path);
		// создаем файл с нуля
		try {
			FileUtils.touch(file);
			output = new FileOutputStream(path);
			// Values are written with the platform default charset, which is the same charset the
			// InputStreamReader in loadSets uses to read them back.
			for (String key : Config.initSettings.get(fName).keySet()) {
				byte[] cBytes = Config.initSettings.get(fName).get(key)
						.getBytes();
				output.write(cBytes);
			}
			output.close();
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
		// Reads the file back only when it could be written, or the two methods would call each
		// other without end.
		if (file.exists()) {
			loadSets(fName);
		}
	}

	/**
	 * Replaces the "base" topic with the properties read from evarta.conf. When that file is
	 * missing, createConfig writes the defaults and reloads them.
	 */
	public void loadConfig() {
		// читаем основные настройки
		File file = new File(evartaConfig);
		if (file.exists()) {
			Properties prop = new Properties();
			InputStream input = null;
			try {
				input = new FileInputStream(evartaConfig);
				// load a properties file
				prop.load(input);
				Hashtable<String, String> Sets = new Hashtable<String, String>();

				// The properties are copied into a plain String-to-String table so "base" has the
				// same shape as the other topics.
				for (String key : prop.keySet().toArray(new String[0])) {
					Sets.put(key, prop.getProperty(key));
				}
				Settings.put("base", Sets);

				log.debug("Settings=" + Settings.toString() + "=\n");

			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						log.error(e);
					}
				}
			}
		} else
			createConfig();

		log.info("Evarta Core Config loaded");
		
		// Only pathFile1 is required to exist already, and its absence is just logged. The other
		// three directories are created, including any missing parents.
		File dir1 = new File(
				Settings.get("base").get("pathFile1").toString());
		
		File dir2 = new File(
				Settings.get("base").get("pathFile2").toString());
		
		File dir3 = new File(
				Settings.get("base").get("pathFile3").toString());
		
		File dir4 = new File(
				Settings.get("base").get("pathFile4").toString());
		
		if (!dir1.exists()) {					
			log.error("Does not exists directory for scanning!!!!!");
		}
		if (!dir2.exists()) {					
			dir2.mkdirs();
		}
		if (!dir3.exists()) {					
			dir3.mkdirs();
		}
		if (!dir4.exists()) {					
			dir4.mkdirs();
		}
		
	}

	/**
	 * Writes the "base" defaults to evarta.conf as Java properties, with a header comment.
	 */
	public void createConfig() {
		log.info("Create new configs files");
		Properties prop = new Properties();
		OutputStream output = null;
		try {
			output = new FileOutputStream(evartaConfig);
			prop.store(output,
					"This is autogenerated config file for Evarta Core.\n ");
			Hashtable<String, String> base = initSettings.get("base");
			for (String key : base.keySet()) {
				prop.setProperty(key, base.get(key));
			}

			prop.store(output, null);
		} catch (IOException io) {
			log.error(io);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
		// Reloads once evarta.conf exists, which fills the base topic from the written defaults.
		// When it could not be written, there is nothing to reload.
		if (new File(evartaConfig).exists()) {
			loadConfig();
		}
	}

}
