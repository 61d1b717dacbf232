/*
 * Opens a JDBC connection from the "base" settings held in Indexer.conf, and records or removes
 * rows in the configured table. Each row holds one file path. Repeat reports for a path raise a
 * counter, and words not yet seen are appended to the row's word list and text. Errors are logged
 * instead of thrown.
 */
package core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class Connector {
	
	Logger log = Logger.getLogger(Connector.class);
	
	/**
	 * The table name is set only inside newCon, so newCon must run before addWordData or
	 * deleteFileData build their SQL.
	 */
	String table;
	Connection conn = null;
	
	public Connector(){}
	
	public Connection newCon() throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		log.debug("Start connect to DB");
		String baseType = Indexer.conf.Settings.get("base").get("baseType");
		String userName =  Indexer.conf.Settings.get("base").get("baseUser");
		String password =  Indexer.conf.Settings.get("base").get("basePass");
		String host =  Indexer.conf.Settings.get("base").get("baseIp");
		String port =  Indexer.conf.Settings.get("base").get("basePort");
		String base =  Indexer.conf.Settings.get("base").get("baseName");
		 this.table =  Indexer.conf.Settings.get("base").get("baseNameT");
		String url = "";
		
		if(baseType.equalsIgnoreCase("MySql")){
			 	url = "jdbc:mysql://";
		 }
		 else log.debug("DataBase type incorrect");
		 url +=host+":"+port+"/"+base+"?useUnicode=true&characterEncoding=UTF-8";
		 try {							
			 	log.debug("Database connection established 1");
			 	Class.forName("com.mysql.jdbc.Driver").newInstance();
		 		conn = DriverManager.getConnection(url, userName, password);
			
		} catch (Exception e) {
			log.error("Cannot connect to database server");
			e.printStackTrace();
			// Returns null when the driver cannot load or the connection fails, so callers have to
			// check the result.
			conn=null;
		} 
		return conn;
	}
	/**
	 * Upserts the row keyed by path. An existing row gets check_1 raised by one and, for a new
	 * word, the word and text appended. A missing row is inserted with check_1 = 1. The val
	 * argument goes into the timeF column.
	 */
	public void addWordData(Connection conn, String ip_t, String path, String val, String word, String text){
		try {
			String sql; 
			log.info("Save information about file "+path+" with word \""+word+"\"");
			String sql_chk = "SELECT words, text, check_1 FROM "+table+" WHERE path=?;";
			PreparedStatement chk = conn.prepareStatement(sql_chk);
			chk.setString(1, path);
			ResultSet ans = chk.executeQuery();
			PreparedStatement st;
			if(ans.first()){//файл уже был записан в бд
				String words = ans.getString("words");
				String texts = ans.getString("text");
				int check_1 = ans.getInt("check_1") + 1;
				log.debug(words+"=texts="+texts+"=text="+text);
				// The word is compared with each comma-separated entry, so a longer word that
				// contains it does not count.
				if(!Arrays.asList(words.split(",")).contains(word)){//если еще не было слова в списке
					sql = "UPDATE "+table+" SET check_1=?, words=?, text=? WHERE path=?;";
					st = conn.prepareStatement(sql);
					st.setInt(1, check_1);
					// For example, words "hello" plus word "test" gives "hello,test". The text
					// gets ", <Next_part>" and a newline before the new fragment.
					st.setString(2, words+","+word);
					st.setString(3, texts+", <Next_part>"+"\n"+text);
					st.setString(4, path);
				}
				else {
					sql = "UPDATE "+table+" SET check_1=? WHERE path=?;";
					st = conn.prepareStatement(sql);
					st.setInt(1, check_1);
					st.setString(2, path);
				}
			}
			else{
				int s_end1 = path.indexOf('/');
				int s_end2 = path.indexOf(':');
				int s_end;
				if((s_end1 < s_end2 && s_end1 != -1) || s_end2 == -1) s_end = s_end1;
				else		s_end = s_end2;
				log.debug("s_end1="+s_end1+"s_end2="+s_end2+"s_end="+s_end);
				String ip_s = "";
				if(s_end != -1) ip_s = path.substring(0, s_end);
				sql = "INSERT INTO "+table+" (path, ip_t, ip_s, timeF, words, text, "
						+ "check_1) VALUES (?,?,?,?,?,?,1);";
				log.debug("sql="+sql);
				st = conn.prepareStatement(sql);
				st.setString(1, path);
				st.setString(2, ip_t);
				st.setString(3, ip_s);
				st.setString(4, val);
				st.setString(5, word);
				st.setString(6, text);
			}
			
			
			log.debug("\n\n\n\n\nInsert data to database sql string="+sql+"=");
			st.executeUpdate();
			st.close();
			ans.close();
			chk.close();
						
		 } catch (SQLException ex) {
			 log.error(ex.getMessage());
		 }
	}
	/**
	 * Deletes the row whose id column matches str, bound as a string parameter. A missing id
	 * changes nothing, and SQL errors are only logged.
	 */
	public void deleteFileData(Connection conn, String str){
		try {
			String sql = "DELETE FROM "+ table +" WHERE id=?";
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, str);
			log.debug("Delete data from database sql string="+sql);
			
				st.executeUpdate();
				st.close();
			
						
		 } catch (SQLException ex) {
			 log.error(ex.getMessage());
		 }
	}
}
