/*
 * Sends contest and user data to remote HTTP services as GET query strings. The strings are built
 * from the shared static fields in variabiliGlobali and procedureGenerali. Each method opens the
 * connection's input stream, which sends the request, and then closes it without reading the
 * reply. The three registration entry points differ only in which call and locator they pass to
 * dichiara.
 */
package jallavan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionReader   {

	public static void inviaIac (String mese) throws Exception {
		
		// The QSO count sent is serialeContest minus one, so a serialeContest of 25 reports 24
		// QSOs.
		String da = "http://www.jcontestlog.example/file_radio/gest_declare_iac.php?" +
				"call=" + variabiliGlobali.callContest +
				"&mese=" + mese +
		    	"&qso=" + Integer.toString(variabiliGlobali.serialeContest - 1) +
		    	"&score=" + Integer.toString(variabiliGlobali.totQrb) +
		    	"&freq=" +  Integer.toString(variabiliGlobali.freqContest);		
		
        URL url = new URL(da);

        URLConnection conn = url.openConnection();
        
        // getInputStream is what actually sends the request, and it throws if the server cannot be
        // reached, so callers get the exception.
        BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                conn.getInputStream()));

		    in.close();
		   	
	}	
	
	public static void invia (String dato) throws Exception {
		
		// A frequency not listed below leaves idBanda empty, so qrgindex is sent with no value.
		// For example, freqContest 10000 gives "9", and no frequency maps to "7".
		String idBanda="" ;
		
		// Band index expected by the results service
		switch (variabiliGlobali.freqContest){
    		case 50:
    			idBanda = "1";
    			break;
    		case 70:
    			idBanda = "2";
    			break;
    		case 144:
    			idBanda = "3";
    			break;
    		case 432:
    			idBanda = "4";
    			break;
    		case 1296:
    			idBanda = "5";
    			break;
        	case 2320:
    			idBanda = "6";
    			break;    			
        	case 5760:
    			idBanda = "8";
    			break;
            case 10000:
    			idBanda = "9";
    			break;
    		case 24000:
    			idBanda = "10";
    			break;
    		case 47000:
    			idBanda = "11";
    			break;
    		case 76000:
    			idBanda = "12";
    			break;
		}
		
		// The string returned here is appended right after the km number with no separator of its
		// own.
		String tm = gestione_db.trovaOdx();
		
		String da = "http://slovhf.net/rezults.php?" +
				"call=" + variabiliGlobali.callContest +
				"&lokator=" + variabiliGlobali.locContest +		
		    	"&qso=" + Integer.toString(variabiliGlobali.serialeContest - 1) +
		    	"&km=" + Integer.toString(variabiliGlobali.totQrb) + tm +
		    	"&qrgindex=" +  idBanda +
                "&gazda=IZ0XYZ" +
                "&pid=JContestLogHQB";
		
        URL url = new URL(da);

        URLConnection conn = url.openConnection();
        
        // Only opening the stream matters here; the reply is not read.
        BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                conn.getInputStream()));

		    in.close();

	}

	// registrazione on line dell'utente della chat
	public static void invia () throws Exception {
		// The chat user's call and locator come from procedureGenerali rather than from the
		// contest settings.
		dichiara(procedureGenerali.userCall, procedureGenerali.locator);
	}

	public static void inviaSoftware () throws Exception {
		// Same request as the chat registration, but it uses the contest call and locator.
		dichiara(variabiliGlobali.callContest, variabiliGlobali.locContest);
	}

	/**
	 * The release string sent as rel comes from variabiliGlobali.release.
	 */
	private static void dichiara (String call, String locatore) throws Exception {
		
		String da = "http://www.jcontestlog.example/file_radio/gest_declare.php?" +
				"call=" + call +
				"&locatore=" + locatore +
		    	"&soft=JContestLogHqb" +
		    	"&rel=" + variabiliGlobali.release;
		    	
        URL url = new URL(da);
        URLConnection conn = url.openConnection();
        BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                conn.getInputStream()));

		    in.close();
		   	
	}	

}
