/*
 * Shared settings and helpers for the chat client. The connection thread reads userCall, pwd,
 * locator, maxQrb, filtro and bandaSpot, and calls the lookups and inserts here for each chat
 * line. callList holds "call@locator@name" strings; aggiornaUser rebuilds it from the user-list
 * text that gestioneChat gathers in listaUser, so that text must be filled first, as ricaricaCall
 * does before calling it. Distance and bearing come from Maidenhead locators. Log, call_online and
 * spot data live in SQLite tables, and errors and received lines are appended to text files.
 */
package jallavan;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class procedureGenerali {
	public static String userCall;
	public static String pwd;
	public static String nomeDb;
	public static String locator;
	/**
	 * Zero means no distance limit; a nonzero value keeps only stations whose distance in km is
	 * strictly below it.
	 */
	public static int maxQrb;
	public static int filtro;//0- no filter 1- no rispota to log call
	public static String sendCall;
	public static String path;
	public static int setMacro_1;
	public static int setMacro_2;
	public static int setMacro_3;
	public static int setMacro_4;
	public static int setMacro_5;
	public static String txtMacro_1;
	public static String txtMacro_2;
	public static String txtMacro_3;
	public static String txtMacro_4;
	public static String txtMacro_5;
	/**
	 * Zero turns off inserisciSpot; any other value is stored in spot.banda and limits ricercaSpot
	 * to that band.
	 */
	public static int bandaSpot;
	/**
	 * A Vector, so each single add, get or clear is synchronized between the chat thread and its
	 * other callers.
	 */
	public static Vector<String> callList = new Vector<String>(10);
	public static Vector<String> callRecall = new Vector<String>(10);
	public static String release="0.2.3a";
	public static int regOnLine=0;

	/**
	 * Appends one CRLF-ended line to errorlog.txt in the working directory; a failure to open the
	 * file is caught here, so the throws clause is not reached from this body.
	 */
	public static void salvaLog(String dato) throws IOException {
        
		 
		 String nomeFile="errorlog";
		 
	        
			try {
		    FileOutputStream fos = new FileOutputStream(nomeFile + ".txt", true);
		   	PrintWriter scrivi = new PrintWriter(fos);
			dato=dato+"\r\n";
			
		    scrivi.append(dato);
		    scrivi.close();
		    
			
			
			} catch (IOException e) {
			e.getMessage();
			}
	        
	        
	    }
	/**
	 * Gets every line the chat thread receives; if the file cannot be written, the error goes to
	 * salvaLog instead.
	 */
	public static void salvaSpot(String datoQso) throws IOException {
        
		 
		 String nomeFile="spotChat";
		 
	        
			try {
		    FileOutputStream fos = new FileOutputStream(nomeFile + ".txt", true);
		   	PrintWriter scrivi = new PrintWriter(fos);
		   	datoQso=datoQso+"\r\n";
		    scrivi.append(datoQso);
		    scrivi.close();
		    
			
			
			} catch (IOException e) {
			if(e.getMessage()!=null){
				salvaLog("salaspot: " + e.getClass().getName() + " : " + e.getMessage());
				}
			}
	        
	        
	    }
	
	/**
	 * Linear search with an exact, case-sensitive match on the call; the first match wins and null
	 * means the call is not listed.
	 */
	public static String cercaCall(String ca){ //cerca il locatore nella vector call/loc
		for (int i=0;i<callList.size();i++){
			String[] d=callList.get(i).split("@");
		   if(d[0].equals(ca)){
			   return (d[1].trim());
			   
		   }//fine if
		}
		return null;
	}
	
	/**
	 * Entries hold call@locator@name; a call added with its locator only has no name ("").
	 */
	public static String cercaNome(String ca){ //cerca il nome nella vector call/loc/nome
		for (int i=0;i<callList.size();i++){
			String[] d=callList.get(i).split("@");
		   if(d[0].equals(ca)){
			   // Entries made by aggiornaUser have three fields; those added with only call and
			   // locator have two.
			   return (d.length>2 ? d[2].trim() : "");
			   
		   }//fine if
		}
		return null;
	}
	public static void aggRecall(String d){
		callRecall.add(d);
	}
	
	/**
	 * Replaces the visible list of calls with the recall list, keeping its order.
	 */
	public static void mostraRecall(){
		clientChat.newCall.clear();
		for(int i=0;i<callRecall.size();i++){
			clientChat.newCall.add(callRecall.get(i));
		}
		
	}
	
		public static void aggiornaUser(){
			// gestioneChat appends each received line plus "@" while userFl is set, so each piece
			// here is one line of the server's user list.
			String[] da=gestioneChat.listaUser.trim().split("@");
			// The list is rebuilt from scratch, so an entry survives only if its line is still in
			// listaUser.
			callList.removeAllElements();
			clientChat.newCall.clear();
			
		 	for(int i=0;i<da.length-1;i++){
		 		 // colonne a larghezza fissa: call 0-15, locatore 15-22, poi il nome
		 		 // only lines with a 4- or 6-char locator in its column are users
		 		 if(da[i].trim().length()>22 && verificaLocatore(da[i].substring(15, 22).trim().toUpperCase())==0){
		 			 // Example: "IK0ABC" padded to 15 chars, then "JN61FW ", then "Mario" gives
		 			 // call IK0ABC, locator JN61FW and name Mario; the length test above keeps
		 			 // both substrings in range.
		 			 String uCall=da[i].substring(0, 15);
		 			 String uLoc=da[i].substring(15, 22);
		 			 String[] te=da[i].substring(22, da[i].trim().length()).split(" ");
		 			 String uNome=te[0].trim();
		 		 
		 			 // With maxQrb set, only users strictly closer than it are kept; with zero,
		 			 // all valid users are.
		 			 int dista=calcolaDistanza(locator,uLoc.trim());
		 			 if(maxQrb!=0){
		 				 
							if(maxQrb>dista){
								clientChat.newCall.add(uCall.trim()+" - "+uLoc.trim());
		 						callList.add(uCall.trim()+"@"+uLoc.trim()+"@"+uNome.trim());
							}
		 		 	}else{
		 		 		clientChat.newCall.add(uCall.trim()+" - "+uLoc.trim());
		 		 		callList.add(uCall.trim()+"@"+uLoc.trim()+"@"+uNome.trim());
		 			 }
		 	 	}
		 	}
		}
		
	/**
	 * Great-circle distance in km between two 6-char Maidenhead locators, taken from the center of
	 * each subsquare; a 4-char locator is taken at its subsquare MM, inside the square.
	 */
	public static int calcolaDistanza(String myLoc, String youLoc){
		double Pi = 3.14159265358979;
        // Earth radius in km.
        double Rt = 6372.7955;
        int totale=0;
        
    	// After padding, the locator must have at least six characters, or charAt throws.
    	String loca=(myLoc.length()==4 ? myLoc+"MM" : myLoc).toUpperCase();
    	int[] re= new int[6];
        for(int i=0;i<6;i++){
        	re[i]=loca.charAt(i);
        }
        
        // Field letters step 20 degrees of longitude, digits 2, subsquares 1/12, plus half a
        // subsquare for its center; JN61FW gives 180+12+5.5/12-180, about 12.46 E, and latitude
        // 130+1+22.5/24-90, about 41.94 N.
        double lonMyCall = 	(re[0]-65)*20+(re[2]-48)*2+((re[4]-65+0.5)/12)-180;
        double latMyCall = (re[1]-65)*10+(re[3]-48)+((re[5]-65+0.5)/24)-90;
    	loca=(youLoc.length()==4 ? youLoc+"MM" : youLoc).toUpperCase();
        for(int i=0;i<6;i++){
        	re[i]=loca.charAt(i);
        }
        
        double lonYouCall = 	(re[0]-65)*20+(re[2]-48)*2+((re[4]-65+0.5)/12)-180;
        double latYouCall = (re[1]-65)*10+(re[3]-48)+((re[5]-65+0.5)/24)-90;
        
        lonMyCall = (lonMyCall*Pi)/180;
        latMyCall= (latMyCall*Pi)/180;
        lonYouCall= (lonYouCall*Pi)/180;
        latYouCall= (latYouCall*Pi)/180;
        double X= Math.sin(latMyCall)*Math.sin(latYouCall)+Math.cos(latMyCall)*Math.cos(latYouCall)*Math.cos(lonYouCall-lonMyCall);
        // This is arccos(X) written with atan, since 2*atan(1) is pi/2; for the same locator X is
        // 1, the division gives minus infinity and Y is 0.
        double Y= Math.atan(-X/Math.sqrt(-X*X + 1)) + 2*Math.atan(1);
        totale=(int)Math.round(Y*Rt);
       // A zero distance is reported as 1 km, so two stations in the same subsquare still pass a
       // maxQrb limit above 1.
       if(totale==0){
	        totale=1;
		}
        return totale;
	}
	
	/**
	 * Bearing in whole degrees from myLoc to youLoc (4-char locators as in calcolaDistanza);
	 * quadrant chosen from the signs of the degree differences.
	 */
	public static int calcolaAngolo(String myLoc, String youLoc){
		double Pi = 3.14159265358979;
        int totale=0;
        
    	String loca=(myLoc.length()==4 ? myLoc+"MM" : myLoc).toUpperCase();
    	int[] re= new int[6];
        for(int i=0;i<6;i++){
        	re[i]=loca.charAt(i);
        }
        
        double lonMyCall = 	(re[0]-65)*20+(re[2]-48)*2+((re[4]-65+0.5)/12)-180;
        double latMyCall = (re[1]-65)*10+(re[3]-48)+((re[5]-65+0.5)/24)-90;
    	loca=(youLoc.length()==4 ? youLoc+"MM" : youLoc).toUpperCase();
        for(int i=0;i<6;i++){
        	re[i]=loca.charAt(i);
        }
        
        double lonYouCall = 	(re[0]-65)*20+(re[2]-48)*2+((re[4]-65+0.5)/12)-180;
        double latYouCall = (re[1]-65)*10+(re[3]-48)+((re[5]-65+0.5)/24)-90;
        double difLat=latYouCall-latMyCall; //latitudin differences
        double difLon=lonYouCall-lonMyCall; // longitudin differences
        int angLon=0;
        int angLat=0;
        
        // The signs are taken in degrees before conversion; a zero difference counts as east or
        // north.
        if(difLon<0){
        	angLon=0;
        }else{
        	angLon=1;
        }
        if(difLat<0){
        	angLat=0;
        }else{
        	angLat=1;
        }
        lonMyCall = (lonMyCall*Pi)/180;
        latMyCall= (latMyCall*Pi)/180;
        lonYouCall= (lonYouCall*Pi)/180;
        latYouCall= (latYouCall*Pi)/180;
        difLat=latYouCall-latMyCall; //latitudin differences
        difLon=lonYouCall-lonMyCall; // longitudin differences
        double X= Math.sin(difLon);
        double Y= (Math.tan(latYouCall)*Math.cos(latMyCall))-((Math.sin(latMyCall)*Math.cos(difLon)));
        // atan gives -90 to 90 degrees, so only the size is kept and the quadrant is set below;
        // for the same locator X and Y are both 0, the result is NaN and the cast gives 0.
        double Z=Math.atan(X/Y);
        totale=(int) Math.abs(Z*180/Pi);
        // riporta l'angolo nel quadrante corretto
        if(angLat==1 && angLon==0){
        	// North-west gives 360 minus the angle, south-east 180 minus it, south-west 180 plus
        	// it; north-east is kept as is.
        	totale=360-totale;
        }
        else{
        	if(angLat==0 && angLon==1){
        		totale=180-totale;
        	}
        	else{
        		if(angLat==0 && angLon==0){
        			totale=totale+180;
        		}
        	}
        }
       
        return totale;
	}

	public static int verificaCallContest(String ca) throws IOException{ //cerca nel log se c'e gia quella call
		int idP=0;
		Connection con = null;
		try {
		Class.forName("org.sqlite.JDBC");
	    // Opens a new connection to the log database on each call, unlike the helpers that use
	    // ConnessioneDbase.
	    con = DriverManager.getConnection("jdbc:sqlite:"+path+nomeDb);      

	  		// In gestioneChat a count of 0 means the call is not yet in the log, and the line is
	  		// shown; any exception also leaves 0.
	  		String que="select count(*) as tot from log where CALL = ?";
			PreparedStatement st = con.prepareStatement(que);
	  		st.setString(1, ca.toUpperCase().trim());
	  		ResultSet ri=st.executeQuery();
	  		idP = ri.getInt("tot");
	  		ri.close();
	  		con.close();
	  		
		} catch (Exception e) {
			if(e.getMessage()!=null){
				salvaLog("verificaCallContest: " + e.getClass().getName() + " : " + e.getMessage());
			}
			} finally {
				try {
					if (con != null) con.close();
				} catch (Exception e) {
				}
			}
		return idP;
		
	}
	
	public static void aggCallOnline(String ca,String lo) throws IOException{
	  	
		// The distance is computed before the database work, so the locator must meet
		// calcolaDistanza's length rule.
		int di=calcolaDistanza( locator, lo);
	  	try {
			Class.forName("org.sqlite.JDBC");
			Connection con = ConnessioneDbase.getConnDati();
			
 		String que="select count(*) as tot from call_online where call = ?";
 		PreparedStatement st = con.prepareStatement(que);
 		st.setString(1, ca.toUpperCase().trim());
 		ResultSet ri=st.executeQuery();
		// A row is inserted only when no row with this uppercased call exists yet.
		if(ri.getInt("tot")==0){
			String querySql="INSERT INTO call_online (call,locator,qrb) VALUES (?,?,?)";
	       	 PreparedStatement stat = con.prepareStatement(querySql);
	         stat.setString (1, ca.toUpperCase());
	         stat.setString (2, lo.toUpperCase());
	         stat.setInt (3, di);
	         stat.executeUpdate();
	         stat.close();
		}
		st.close();
        	
        	
        	 }catch (Exception e) {
 				if(e.getMessage() !=null){
 					salvaLog("Inserisci spot: " + e.getClass().getName() + " : " + e.getMessage());
				}
			}
	     	
	}

public static int inserisciSpot(String ca) throws IOException{ 
	 if(bandaSpot!=0){
	  	// gestioneChat builds ca as call, text and the line's first word, joined by '£';
	  	// "IK0ABC£hello£1230" stores call IK0ABC, spot hello, ora 1230. A '£' inside the text
	  	// shifts the fields.
	  	String[]sp=ca.split("£");
	  	
	  	try {
			
			Class.forName("org.sqlite.JDBC");
			Connection con = ConnessioneDbase.getConnDati();
				
						 String querySql="INSERT INTO spot (data,ora,call,spot,banda) VALUES (?,?,?,?,?)";
        	        	 PreparedStatement stat = con.prepareStatement(querySql);
                 	        // Today's date as dd/MM/yyyy, which ricercaSpot later cuts to its
                 	        // first 10 characters.
                 	        stat.setString (1, creaData());
                	        stat.setString (2, sp[2].trim());
                         stat.setString (3, sp[0].trim());
                         stat.setString (4, sp[1].trim());
                         stat.setInt (5, bandaSpot);
                         stat.executeUpdate();
                         stat.close();
        	         
        	         }catch (Exception e) {
 				if(e.getMessage() !=null){
 					salvaLog("Inserisci spot: " + e.getClass().getName() + " : " + e.getMessage());
				}
			}
	}
	return 0;
	
}
public static String trovaLocatore(String pv) throws IOException{ //cerca loc sul dxcc
	  String idP=null;
	  try {
			Class.forName("org.sqlite.JDBC");
			Connection con = ConnessioneDbase.getConnDxcc();
			
 		// Rows for the call come in descending QTA order; if any step throws, the result stays
 		// null, which callers treat as no locator.
 		String que="select CALL,LOCATORE from LOC_CALL where CALL = ? ORDER BY QTA DESC";
 		PreparedStatement st = con.prepareStatement(que);
 		st.setString(1, pv.toUpperCase().trim());
 		ResultSet ri=st.executeQuery();
 		idP = ri.getString("LOCATORE");
 		ri.close();
		
 	
	} catch (Exception e) {
		if(e.getMessage() !=null){
			salvaLog("trovaLocatore: " + e.getClass().getName() + " : " + e.getMessage());
		}
		}
	return idP;
}

public static void ricercaSpot(String pv, int flT) throws IOException{ //cerca gli spot per call o testo
		
		try {
			Class.forName("org.sqlite.JDBC");
			Connection con = ConnessioneDbase.getConnDati();
			
		
 		String  que=null;
 		PreparedStatement st=null;
 		// A nonzero flT matches the text anywhere in the call or the spot text; zero matches the
 		// call only.
 		if(flT!=0){
 		 que="select * from spot where ( call like ? or spot like ? )  and banda = "+bandaSpot+" ORDER BY id";
 		 st = con.prepareStatement(que);
 		 st.setString(1, "%"+pv.toUpperCase().trim()+"%");
 		 st.setString(2, "%"+pv.toUpperCase().trim()+"%");
 		 }else{
 	 		que="select * from spot where call like ? and banda = "+bandaSpot+" ORDER BY id";
 	 		st = con.prepareStatement(que);
 	 		st.setString(1, "%"+pv.toUpperCase().trim()+"%");
 		 }
 		ResultSet ri=st.executeQuery();
 		// Rows are read in ascending id order and each is inserted at the top, so the newest spot
 		// ends up first.
 		while(ri.next()){
			clientChat.mod_2.insertRow(0 ,new Object[] {ri.getString("call"),ri.getString("spot"),ri.getString("ora"), ri.getString("data").substring(0,10) } );
		}
 		ri.close();

 		}catch (Exception e) {
 				if(e.getMessage() !=null){
 					salvaLog("trovaspot: " + e.getClass().getName() + " : " + e.getMessage());
				}
 	}
 		return;
	}

// attesa dei thread di connessione (nuovo tentativo, stop)
public static void pausa(int ms) {
		// An interrupt ends the wait early and is otherwise ignored.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

public static String creaData() {
		 SimpleDateFormat fomatoData = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
		 return fomatoData.format(new Date());
		 }
	public static void svuotaTabella(DefaultTableModel tbl) {
		// Removing from the last row down keeps the indices of the remaining rows unchanged; with
		// 3 rows it removes 2, 1, 0.
		for (int i = tbl.getRowCount() - 1; i >= 0; i--) {
			tbl.removeRow(i);
		}
	}

	// 0 locatore di 4 o 6 caratteri (es. JN61 o JN61FW), 1 errato
	public static int verificaLocatore(String loc) {
		// Uppercase only: "jn61" gives 1, so aggiornaUser uppercases before calling.
		if (loc.matches("[A-R]{2}[0-9]{2}([A-X]{2})?")) {
			return 0;
		}
		return 1;
	}

	// 0 solo cifre, 1 altrimenti
	public static int verificaStringa(String dato) {
		// An empty or blank string gives 1, since the pattern needs at least one digit.
		if (dato.trim().matches("[0-9]+")) {
			return 0;
		}
		return 1;
	}

	// 0 codice ATV di 4 cifre, 1 altrimenti
	public static int verificaCodAtv(String cod) {
		// Only the trimmed length is checked, so any four characters give 0.
		if (cod.trim().length() == 4) {
			return 0;
		}
		return 1;
	}

	// Lazio 50 MHz: 5 punti alle stazioni della zona 0, 2 alle altre
	public static int calcolaPuntiLazio(String call) {
		// Returns 5 when the first digit of the call is 0: "IK0ABC" gives 5, "IW1ABC" gives 2.
		if (call.trim().matches("\\D*0.*")) {
			return 5;
		}
		return 2;
	}

	// fattore del corrispondente: 3 provincia del Lazio, 2 altra stazione italiana, 1 estero
	public static int calcolaPuntiLazio2020(String call, String prov) {
		if (prov.trim().toUpperCase().matches("RM|LT|FR|RI|VT")) {
			return 3;
		}
		// This test reads the shared variabiliGlobali.dxcc, which must be non-null, rather than
		// the call argument.
		if (variabiliGlobali.dxcc.equals("I") || variabiliGlobali.dxcc.equals("IS")) {
			return 2;
		}
		return 1;
	}

}
