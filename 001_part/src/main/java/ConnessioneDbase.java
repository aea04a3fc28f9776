import java.sql.Connection;
import java.sql.DriverManager;

/*
 * Connessione al database
 * 
 */

public class ConnessioneDbase {
	
	/**
	 * Both connections are opened lazily on first request and then shared by every caller for the
	 * rest of the process; the file names are relative to the working directory.
	 */
	private static Connection  cDxcc = null;
	private static Connection  cDati = null;
	
	public static Connection getConnDxcc() throws Exception {
			if(cDxcc == null) {
				
						Class.forName("org.sqlite.JDBC");
						cDxcc = DriverManager.getConnection("jdbc:sqlite:dxcc");
						
					}
					return cDxcc;
	     }
		
	public static Connection getConnDati() throws Exception{
		if (cDati == null){
			
			Class.forName("org.sqlite.JDBC");
			cDati = DriverManager.getConnection("jdbc:sqlite:chatsp.db");
		}
		return cDati;
	}
}
