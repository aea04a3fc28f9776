package jallavan;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnessioneDbase {

	private static Connection cDati = null;
	private static Connection cServizi = null;
	
	// Only loads the SQLite driver; the data connection is never opened here
	public static Connection getConnDati() throws Exception {
		if(cDati == null) {
			Class.forName("org.sqlite.JDBC");
		}
		return cDati;
	}
	
	/**
	 * Opens the service database lazily and caches it; every caller after the first gets the same
	 * shared connection.
	 */
	public static Connection getConnServizi() throws Exception {
		if(cServizi == null) {
			Class.forName("org.sqlite.JDBC");
			// Relative URL, so the "dxcc" database file is resolved against the working directory.
			cServizi = DriverManager.getConnection("jdbc:sqlite:dxcc");
		}
		return cServizi;
	}
	
}
