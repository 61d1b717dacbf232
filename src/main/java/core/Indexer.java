/*
 * Walks a source directory tree, moves or copies each eligible file into a storage directory,
 * extracts its text with Tika (unpacking ZIP archives first) and adds it to a Solr collection,
 * tagged with the first line of a sibling ".ip" file. After one commit, each configured word is
 * run as a wildcard query. For every hit the stored file is placed in a third directory and a row
 * is written through Connector with the run timestamp, the word and a highlight snippet. Static
 * fields carry the config, Solr client, counters and timestamp between methods, so main must set
 * them before fileFind and searchWords run. When deleteOldFiles is true, the Solr index and the
 * source and storage directories are emptied at the end.
 */
package core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.io.FileUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.tika.Tika;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class Indexer {
	/**
	 * Loaded once in main; the other methods read its "base", "words" and "excludes" maps through
	 * Settings.
	 */
	public static Config conf;
	private static Connector conDb;
	/**
	 * Besides choosing move or copy in copyFile, this decides whether main wipes Solr and both
	 * directories at the end; the config only overrides it with an exact "true" or "false",
	 * ignoring case.
	 */
	private static boolean deleteOldFiles = true; // Должно быть true if true -
													// (move update) else -
													// (copy add)
	private static Connection conn;
	private static int countRec = 0; // Количество обработанных поддиректорий
	private static String DIR2; // Директория для хранения файлов (pathFile2)
	private static int countIndex = 0; // Количество проиндексированных файлов
	private static int countFind = 0; // Количество найденных ключевых слов
	private static SolrClient solr;
	/**
	 * Taken once when the class loads, so every row written in one run carries the same formatted
	 * timestamp in myDate.
	 */
	private static Date dNow = new Date();
	private static String myDate;
	/**
	 * Holds only the latest add response, kept for debug logging.
	 */
	private static UpdateResponse response;

	private static final Logger log = Logger.getLogger(Indexer.class); // Создаем
																		// обект
																		// логирования
																		// log4j

	public static void main(String[] args)
			throws IllegalArgumentException, IOException, Exception {
		// The path is relative, so the properties file is looked up in the process working
		// directory.
		PropertyConfigurator.configure("log4j.properties");
		long startTime = System.currentTimeMillis();

		// Находим параметры сканирования в файле конфигурации и
		// присваеваем значение переменным
		conf = new Config();

		// HH is the 24-hour hour.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
		myDate = ft.format(dNow);
		log.info(new StringBuilder("Start Evarta Core Indexer. Today ")
				.append(myDate).toString());

		// Joins the solrIp and solrPort settings as host and port, then "/solr/" and the
		// solrCollection name, all under the http scheme.
		String sUrl = "http://" + conf.Settings.get("base").get("solrIp").toString() + ":"
				+ conf.Settings.get("base").get("solrPort").toString() + "/solr/"
				+ conf.Settings.get("base").get("solrCollection").toString();
		CloseableHttpClient client = HttpClients.createDefault();
		log.debug(new StringBuilder("sUrl=").append(sUrl).toString());
		// This client wraps the shared HTTP client and is closed at the end of main.
		solr = new HttpSolrClient(sUrl, client);

		DIR2 = conf.Settings.get("base").get("pathFile2").toString();

		String strBool = conf.Settings.get("base").get("deleteOldFiles")
				.toString();
		if (strBool.equalsIgnoreCase("true")
				|| strBool.equalsIgnoreCase("false")) {
			deleteOldFiles = Boolean.valueOf(strBool);
		} else {
			log.info("deleteOldFiles is epscent in Config file default is true");
		}

		// Исходная директория файлов
		String str_dir1 = conf.Settings.get("base").get("pathFile1");
		File dir1 = new File(str_dir1);

		// Директория для хранения файлов
		File dir2 = new File(DIR2);

		log.info(new StringBuilder("Start scan directory ").append(str_dir1)
				.toString());
		// Documents added during the scan are not committed one by one, and the single commit
		// below must come before searchWords so that the queries can see them.
		fileFind(dir1, dir2, DIR2);

		// Сохраняем изменения в базе данных (Solr)
		try {
			solr.commit();
		} catch (SolrServerException e) {
			log.error(new StringBuilder(
					"Failed to delete data in Solr. ").append(e.getMessage())
							.toString(),
					e);
		} catch (IOException e) {
			log.error(new StringBuilder(
					"Failed to delete data in Solr. ").append(e.getMessage())
							.toString(),
					e);
		}
		// Выполняет поиск ключевых слов
		searchWords();

		// Удаляем временные файлы если их больше не нужно индексировать
		if (deleteOldFiles) {
			// This runs only after searchWords, which has already moved or copied every matched
			// file into pathFile3, so emptying the index and both directories loses only files
			// that matched no word.
			log.debug("Clean temp directory and Solr index");
			deleteAllSolrData();
			FileUtils.cleanDirectory(dir1);
			FileUtils.cleanDirectory(dir2);
		}

		// Перед окончанием работы закрываем соединение к базе данных (Solr)
		solr.close();

		// The division is done in float, so 2500 ms gives 2.5.
		float endTime = ((System.currentTimeMillis() - startTime) / 1000f);
		log.info(new StringBuilder(
				"Programm succesed finished.\n   Were indexed ").append(countIndex)
						.append(" files and finded words in ")
						.append(countFind).append(" files. \n   Programm work ")
						.append(endTime).append(" sec\n\n").toString());
	}

	/**
	 * Opens a database connection through Connector, queries Solr once per configured word and,
	 * for each matching document, places the stored file under pathFile3 and records the match. It
	 * relies on fileFind having indexed the files and on main's commit.
	 */
	private static void searchWords() throws Exception {
		log.info("Start searching in indexes");
		conDb = new Connector();
		conn = conDb.newCon();

		String dir3 = conf.Settings.get("base").get("pathFile3").toString();
		File destination;
		log.debug(new StringBuilder("List of words for searching: ")
				.append(conf.Settings.get("words")).toString());

		for (String word : conf.Settings.get("words").values()) {
			log.debug(new StringBuilder("word =").append(word).toString());
			// The leading and trailing asterisks make Solr match terms in "content" that contain
			// the word anywhere, not only the exact term.
			SolrQuery query = new SolrQuery(
					new StringBuilder("content:*").append(word).append("*").toString());
			// Every match is asked for, not Solr's default of 10 rows. A single highlight snippet
			// per document is requested.
			query.setRows(Integer.MAX_VALUE);
			query.setHighlight(true).setHighlightSnippets(1);
			query.setParam("hl.fl", "content");
			QueryResponse qr = solr.query(query);
			SolrDocumentList result = qr.getResults();

			for (SolrDocument doc : result) {
				// Counted per document and per word, so a file that matches two words adds 2.
				countFind++;
				String text = "";
				// The id is the path relative to DIR2 set in fileIndexing, so the same string
				// locates the stored file under DIR2 and its destination under pathFile3.
				String id = doc.get("id").toString();

				// The title field holds the value that TakeIp read when the file was indexed.
				String ip = doc.get("title").toString();

				// Highlighting is keyed by document id; if a document has no entry, text stays
				// empty and a row is still written.
				if (qr.getHighlighting().get(id) != null) {

					List<String> high = qr.getHighlighting().get(id).get("content");
					Iterator<String> highIterator = high.iterator();

					while (highIterator.hasNext()) {
						String str = highIterator.next();
						log.debug(new StringBuilder(
								"!!!it highting part of text!!!").append(str).toString());
						text += new StringBuilder(str).append("\n").toString();
					}
				}
				// Every double quote in the snippet becomes a single quote before it is stored.
				text = text.replaceAll("\"", "'");
				File source = new File(new StringBuilder(DIR2).append('/').append(id).toString());
				String id_new = new StringBuilder(dir3).append('/').append(id).toString();

				log.debug(new StringBuilder("source=").append(id)
						.append(" dest=").append(id_new).toString());

				destination = new File(id_new);

				// If an earlier word already placed this file, the copy is skipped and copied
				// stays true, so each further matching word still gets its own row.
				boolean copied = true;
				if (!destination.exists()) {
					// In move mode this takes the file out of DIR2, so later runs of this loop
					// find it only at the destination.
					copied = copyFile(source, destination, true, deleteOldFiles);
				}
				if (copied) {
					// The date is wrapped in single quotes here before being handed to
					// addWordData.
					conDb.addWordData(conn, ip, id, new StringBuilder("'")
							.append(myDate).append("'").toString(), word, text);
					log.debug(new StringBuilder("Find important word \"")
							.append(word).append("\" in file ").append(id).toString());
				} else {
					log.error(new StringBuilder(
							"Searchwords: Information don't add to db - Can not copy file ")
									.append(id).toString());
				}
			}
		}
		if (conn != null) {
			conn.close();
		}
	}

	// Рекурсионно Находит в директории файли
	private static void fileFind(File fSource, File fDest, String dir2)
			throws Exception {
		// Mirrors the fSource tree into fDest while copying or moving files and indexing them;
		// dir2 stays the storage root through the recursion so that ids can be computed relative
		// to it.
		log.debug(new StringBuilder("Start finding. File name=")
				.append(fSource.getName()).toString());
		if (fSource.isDirectory()) {
			if (!fDest.exists()) {
				// The mirror directory must exist before children are copied into it.
				fDest.mkdirs();
			}
			String[] fList = fSource.list();
			for (int index = 0; index < fList.length; index++) {
				File source = new File(fSource, fList[index]);
				File dest = new File(fDest, fList[index]);
				if (!source.isDirectory()) {
					// For "report.pdf" i is 6 and ext is "pdf"; a name with no dot gives i = -1
					// and ext is the whole name.
					int i = fList[index].lastIndexOf('.');
					String ext = fList[index].substring(i + 1);
					if (i <= 0 && i >= 6) {
						// Индексируем файли без разширения
						log.debug(new StringBuilder(
								"Start indexing with file without exetnsion=")
										.append(source.getAbsolutePath())
										.append("=").append(dest.getAbsolutePath())
										.toString());
						if (!ext.equalsIgnoreCase("ip")) {
							copyFile(source, dest, true, deleteOldFiles);
						}
						log.debug(new StringBuilder("checkStatusDirectory=")
								.append(dest.isDirectory()).toString());
						if (!dest.isDirectory() && !ext.equalsIgnoreCase("ip")) {
							String ip = TakeIp(fList[index]);
							fileIndexing(dest, dir2, ip);
						}
					} else {
						// Находим значения ip
						// Индексируем данные
						if (conf.Settings.get("excludes")
								.containsValue(ext)) {
							// Считаем файл недоступным для индексации
						} else {
							// ".ip" files are neither copied nor indexed; they stay in the source
							// tree, where TakeIp reads them through the source path.
							if (!ext.equalsIgnoreCase("ip")) {
								copyFile(source, dest, true, deleteOldFiles);
							}

							log.debug(
									new StringBuilder("checkStatusDirectory=")
											.append(dest.isDirectory())
											.toString());
							// Indexing starts from the stored copy, not the source, because in
							// move mode the source no longer exists.
							if (!dest.isDirectory()
									&& !ext.equalsIgnoreCase("ip")) {
								// The data file may already have been moved, but TakeIp only needs
								// the path to derive the ".ip" name next to it.
								String ip = TakeIp(source.getAbsolutePath());
								fileIndexing(dest, dir2, ip);
							}

						}
					}
				} else {
					// Each subdirectory is handled depth-first, and countRec counts it only after
					// its whole subtree is done.
					fileFind(source, dest, dir2); // Рекурсия
					countRec++;
					log.debug(new StringBuilder("countRec=").append(countRec)
							.toString());
				}
			}
		} else {
			log.error("Directory property is not directory");
		}
	}

	// Индексация при помощи Tika и запись параметров в Solr
	private static void fileIndexing(File f, String dir2, String ip)
			throws Exception {

		// The canonical form is needed so the prefix removed below matches the canonical dir2
		// exactly.
		String path = f.getCanonicalPath();

		Tika tika = new Tika();
		// Types ending in "zip" go to parseZipFiles, which calls back into this method for every
		// extracted entry, so nested archives are unpacked in turn.
		String fileType = tika.detect(f);
		log.debug(new StringBuilder("Start indexing. File name ")
				.append(path).append(" type=").append(fileType).toString());
		log.debug(new StringBuilder("Start parsing file ").append(path)
				.toString());

		if (fileType.endsWith("zip")) {
			log.debug(new StringBuilder("ZIP: Start indexing file from archive: ")
					.append(path).append(" type=").append(fileType).toString());
			parseZipFiles(f, dir2, ip);
		} else {
			AutoDetectParser autoParser = new AutoDetectParser();
			Metadata metadata = new Metadata();
			ContentHandler textHandler = new BodyContentHandler();
			ParseContext context = new ParseContext();
			InputStream input = new FileInputStream(f);
			SolrInputDocument document = new SolrInputDocument();
			log.info(new StringBuilder("Indexing \"").append(path)
					.append("\" filetype \"").append(fileType).append("\"")
					.toString());
			// A parse failure is only logged; the document is still counted and added with
			// whatever text the handler had collected.
			try {
				autoParser.parse(input, textHandler, metadata, context);
			} catch (Exception e) {
				log.error(new StringBuilder("Tika error. File failed: ")
						.append(path).toString());
			} finally {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			countIndex++;
			log.debug(new StringBuilder("Metadata. File name ").append(path)
					.append(" metaData=").append(metadata.get("Content-Type"))
					.toString());
			// This drops the path up to dir2's canonical form and one separator. For example, dir2
			// "/data/store/" and path "/data/store/sub/a.pdf" give the id "sub/a.pdf".
			String dirCanonical = new File(dir2).getCanonicalPath();
			int idStart = (path.indexOf(dirCanonical) + dirCanonical.length() + 1);
			path = path.substring(idStart);
			log.debug(new StringBuilder("Start indexing id ")
					.append(path).toString());
			String doccontent = textHandler.toString();
			log.debug(new StringBuilder("\n").append(doccontent).append("\n")
					.toString());
			document.addField("id", path);
			document.addField("content", doccontent);
			document.addField("title", ip);

			try {
				// The add is not committed here; main commits once after the whole scan.
				response = solr.add(document);
				log.debug(response);
			} catch (SolrServerException e) {
				log.error(new StringBuilder("Failed to delete data in Solr. ")
						.append(e.getMessage()).toString(), e);
			} catch (IOException e) {
				log.error(new StringBuilder("Failed to delete data in Solr. ")
						.append(e.getMessage()).toString(), e);
			}
		}
	}

	// Перемещаем (move) файл src в dst, если dst еще не существует,
	// либо копируем его с перезаписью
	public static boolean copyFile(File src, File dst, boolean overwrite,
			boolean deleteOldFiles)
					throws IOException, IllegalArgumentException {
		// Returns true when the file was moved, when the destination already existed in move mode,
		// or after a copy. A missing source is only logged here: in move mode false is returned,
		// while in copy mode opening it throws.
		boolean result = false; // Файл не скопирован
		long startTime = System.currentTimeMillis();

		// Проверка на существование файла
		if (!src.isFile() || !src.exists()) {
			log.error(new StringBuilder("Not found Source file '").append(src.getAbsolutePath())
					.toString());
		}

		// Проверка директории
		if (dst.exists()) {
			if (dst.isDirectory()) {
				// A directory target means "put it inside", so the final path becomes that
				// directory plus the source name.
				dst = new File(dst, src.getName());
			} else {
				if (dst.isFile()) {
					if (!overwrite) {
						log.debug(new StringBuilder("already exists Destination file '")
								.append(dst.getAbsolutePath()).toString());
					}
				} else {
					log.error(new StringBuilder("Invalid destination object '")
							.append(dst.getAbsolutePath()).toString());
				}
			}
		}

		File dstParent = dst.getParentFile();

		// A failure to create the parent is only logged; the following move or open then fails on
		// its own.
		if ((!dstParent.exists() && (!dstParent.mkdirs()))) {
			log.error(new StringBuilder("Failed to create directory ")
					.append(dstParent.getAbsolutePath()).toString());
		}

		// Решаем или удаляем старый файл либо дублируем
		if (deleteOldFiles) {
			try {
				boolean t = false;
				// An existing destination is left as it is, yet result is still true, so callers
				// treat an already-present file as done.
				if (src.isFile() || src.exists()) {
					if (!dst.exists()) {
						Files.move(src.toPath(), dst.toPath());
					}
					result = true;
					log.debug("Move: RETURNS: ok");
				}
				log.debug(new StringBuilder(String.valueOf(t)).append(" move file ").append(src.getAbsolutePath()).append(" to ")
						.append(dst.getAbsolutePath()).toString());
			} catch (Exception e) {
				log.error(new StringBuilder("error move file ").append(e).toString());
			}
		} else {
			long fileSize = src.length();
			// Sources larger than 20971520 bytes are streamed through a 32 KB buffer; smaller ones
			// go through FileChannel.transferTo.
			if (fileSize > 20971520) {
				FileInputStream in = new FileInputStream(src);
				FileOutputStream out;
				try {
					out = new FileOutputStream(dst);
				} catch (IOException e) {
					in.close();
					throw e;
				}
				try {
					int doneCnt = -1;
					int bufSize = 32 * 1024;
					byte[] buf = new byte[bufSize];
					while ((doneCnt = in.read(buf, 0, bufSize)) >= 0) {
						// A read of 0 bytes is not the end of the stream, so the thread yields and
						// reads again.
						if (doneCnt == 0) {
							Thread.yield();
						} else {
							out.write(buf, 0, doneCnt);
						}
					}
					out.flush();
					result = true;
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			} else {
				FileInputStream fis = new FileInputStream(src);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(dst);
				} catch (IOException e) {
					fis.close();
					throw e;
				}
				FileChannel in = fis.getChannel();
				FileChannel out = fos.getChannel();
				try {
					long offs = 0;
					long doneCnt = 0;
					// Transfers go in steps of at most 64 KB: a 200000-byte file takes 65536 three
					// times, then 3392. An empty file makes one call of 0 bytes and stops.
					long copyCnt = Math.min(64 * 1024, fileSize);
					do {
						doneCnt = in.transferTo(offs, copyCnt, out);
						offs += doneCnt;
						fileSize -= doneCnt;
					} while (fileSize > 0);
				} finally {
					try {
						in.close();
						// Here success is marked when a channel closes without error, once the
						// transfer loop has finished.
						result = true;
					} catch (IOException e) {
						log.error(new StringBuilder("Can not close file ")
								.append(src).toString());
					}
					try {
						out.close();
						result = true;
					} catch (IOException e) {
						log.error(new StringBuilder("Can not close file ")
								.append(dst).toString());
					}
					try {
						fis.close();
					} catch (IOException e) {
						log.error(new StringBuilder("Can not close stream file ")
								.append(src).toString());
					}
					try {
						fos.close();
					} catch (IOException e) {
						log.error(new StringBuilder("Can not close stream file ")
								.append(src).toString());
					}
				}
			}
			// Logs the source size in whole kilobytes and the milliseconds the copy took.
			log.debug(new StringBuilder(">>> ")
					.append(src.length() / 1024)
					.append(" Kb, ")
					.append(System.currentTimeMillis() - startTime)
					.toString());
		}
		return result;
	}

	// Удаляет всю проиндексированную информацию в базе Solr
	private static void deleteAllSolrData() {
		log.debug("Start cleaning Solr data");
		try {
			// "*:*" matches every document, and the commit makes the deletion take effect at once.
			solr.deleteByQuery("*:*");
			solr.commit();
		} catch (SolrServerException e) {
			log.error(new StringBuilder("Failed to delete data in Solr. ")
					.append(e.getMessage()).toString(), e);
		} catch (IOException e) {
			log.error(new StringBuilder("Failed to delete data in Solr. ")
					.append(e.getMessage()).toString(), e);
		}
	}

	// Извлекаем файлы из ZIP и начинаем их индексировать
	private static void parseZipFiles(File f, String dir2, String ip)
			throws Exception {
		// Unpacks the archive into a sibling directory named after it plus "_files/" and indexes
		// each extracted file with the archive's ip. Since that directory lies inside the dir2
		// tree, ids stay relative to dir2: dir2/a/b.zip with entry x/c.txt gives the id
		// "a/b.zip_files/x/c.txt".
		String fileName = f.getAbsolutePath();
		log.debug(new StringBuilder("Start extract files from zip=")
				.append(fileName).toString());
		try (InputStream zip = new FileInputStream(f);
				InputStream is = new BufferedInputStream(zip);
				ArchiveInputStream ais = new ArchiveStreamFactory()
						.createArchiveInputStream(ArchiveStreamFactory.ZIP, is)) {
			String extractDir = new StringBuilder(fileName).append("_files/").toString();
			File dirCr = new File(extractDir);
			if (!dirCr.exists()) {
				dirCr.mkdir();
			}
			// The trailing separator keeps a sibling such as "b.zip_filesX" from passing the
			// prefix check below.
			String dirCanonical = dirCr.getCanonicalPath() + File.separator;
			ArchiveEntry entry;
			while ((entry = ais.getNextEntry()) != null) {
				String entryName = entry.getName();
				log.debug(new StringBuilder("entryName ").append(extractDir)
						.append(entryName).toString());
				File outputFile = new File(new StringBuilder(extractDir).append(entryName).toString());

				// Пропускаем элементы архива, ведущие за пределы директории распаковки
				if (!outputFile.getCanonicalPath().startsWith(dirCanonical)) {
					log.error(new StringBuilder("Zip entry outside of target directory ").append(entryName).toString());
					continue;
				}

				// Если директория архиве то создаем ее
				if (!entry.isDirectory()) {
					// An archive may list a file without its folders, so they are made here.
					outputFile.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(outputFile);
					int len = 0;
					try {
						// read() returns -1 at the end of the current entry, not of the whole
						// archive, so each loop copies exactly one entry byte by byte.
						while ((len = ais.read()) != -1) {
							os.write(len);
						}
					} finally {
						os.close();
					}
					// The extracted file is indexed right away with the archive's ip, as if it had
					// been found in the scan.
					log.debug(new StringBuilder("End extraxt file ").append(extractDir).append(entryName).append(" in directory ")
							.append(dir2).append(" Size of file is ").append(len).toString());
					// Начинаем индексировать файлы
					fileIndexing(outputFile, dir2, ip);
				} else {
					// Only one directory level is made here; deeper missing folders are created
					// when a file entry needs them.
					outputFile.mkdir();
					log.debug(new StringBuilder("Zip create directory ").append(entryName).toString());
				}
			}
			log.debug(new StringBuilder("End extract and indexing files from arhive ").append(fileName).toString());
		} catch (IOException e) {
			// Failures to open or read the archive are logged and the scan goes on; an
			// ArchiveException from creating the stream is not an IOException and leaves the
			// method.
			log.error(new StringBuilder(
					"Failed to open zip arhive. ").append(e.getMessage()).toString(), e);
		}

	}

	// Находим файли с разширением IP значения которых используются для записи
	// как признак виртуального IP
	private static String TakeIp(String path) {
		// Builds the ".ip" sibling name and returns that file's first line, or an empty string if
		// the file is missing or empty.
		String ip_t = "";
		String filename = "";
		int i = path.lastIndexOf('.');
		int path_size = path.length();
		int dif_i = path_size - i;
		// An extension of up to three characters is replaced: "/in/a.pdf" gives "/in/a.ip", while
		// "/in/a.docx" (5 from the dot) gives "/in/a.docx.ip" and a name with no dot just gets
		// ".ip" appended.
		if (dif_i <= 4 && i != -1) {
			filename = new StringBuilder(path.substring(0, i)).append(".ip").toString();
		} else {
			filename = new StringBuilder(path).append(".ip").toString();
		}
		File file = new File(filename);
		try {
			// A missing file raises an IOException, which is logged below and leaves the empty
			// string.
			List<String> lines = FileUtils.readLines(file);
			if (!lines.isEmpty()) {
				ip_t = lines.get(0);
			}
		} catch (IOException e) {
			log.error(e.getMessage());
		}
		log.debug(new StringBuilder("extracted ip is: ").append(ip_t).toString());
		return ip_t;
	}

}
