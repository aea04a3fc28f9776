package jallavan;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Scanner;

/*
 * Connessione al database
 * 
 */

public class ConnessioneDbase {

	/**
	 * The connections are opened lazily on first request and then shared by every caller for the
	 * rest of the process; the file names are relative to the working directory. A file that is
	 * missing is created from its script.
	 */
	private static Connection  cDxcc = null;
	private static Connection cDati = null;
	private static Connection cServizi = null;
	
	public static Connection getConnDxcc() throws Exception {
			if(cDxcc == null) {
				
						cDxcc = apriDb("dxcc", "dxcc.sql");
						
					}
					return cDxcc;
	     }
		
	public static Connection getConnDati() throws Exception {
		if (cDati == null){
			
			cDati = apriDb("chatsp.db", "chatsp.sql");
		}
		return cDati;
	}
	
	public static Connection getConnServizi() throws Exception {
		if(cServizi == null) {
			// Relative URL, so the "dxcc" database file is resolved against the working directory.
			cServizi = apriDb("dxcc", "dxcc.sql");
		}
		return cServizi;
	}
	
	// apre il file, creandolo dal suo script se manca
	public static Connection apriDb(String file, String script) throws Exception {
		boolean nuovo = !new File(file).exists();
		Class.forName("org.sqlite.JDBC");
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + file);
		if (nuovo) {
			eseguiScript(con, script);
		}
		return con;
	}
	
	// esegue uno script SQL delle risorse, un'istruzione per ogni ';' a fine riga
	public static void eseguiScript(Connection con, String script) throws Exception {
		InputStream in = ConnessioneDbase.class.getResourceAsStream("/" + script);
		String testo = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Statement st = con.createStatement();
		for (String q : testo.split(";\\s*\\n")) {
			if (q.trim().length() > 0) {
				st.executeUpdate(q);
			}
		}
		st.close();
	}
	
}
