/*
 * Process-wide mutable state held in static fields and read and written directly by other classes.
 * It covers paths, the current contest's settings, running score totals and small flags.
 */
package jallavan;

public class variabiliGlobali {

	public static String path 			= null;				// Path applicativo
	public static String pathBk 		= null;				// Path backup
	public static String pathAudio 		= null;				// Path Audio
	public static String pathimg 		= null;				// Path immagini
	public static String pathexp 		= null;				// Path di esportazione
	public static String nomeContest	= null;
	public static String callContest  	= null;
	public static int tipoContest;
	public static String locContest 	= null;
	/**
	 * The three static int fields declared without an initializer start at 0 until some caller
	 * assigns them.
	 */
	public static String scambioContest 	= null;
	public static int scambioContestLazio;	
	public static int mioCodiceLazio;
	public static String nomeDbLog		= null;
	/**
	 * Matched by URLConnectionReader.invia against band values such as 144 or 432 to choose the
	 * band index sent online.
	 */
	public static int freqContest;
	public static String modoContest 	= null;
	/**
	 * Reported online as this value minus one.
	 */
	public static int serialeContest;
	public static int flagScambio;
	public static int totQrb;
	public static String iacSez;
	/**
	 * Set by formRicerca on a double click to the selected row's section and code, each followed
	 * by ';'.
	 */
	public static String datiTabella;
	
	public static int totQrb_432;
	public static int totQrb_12;
	
	public static int Qrb;

	public static int totMolt;
	public static int totMolt_432;
	public static int totMolt_12;
	
	public static int totPunti;
	public static int totPunti_432;
	public static int totPunti_12;	
	public static int totDxcc;
	public static int noLoca;
	public static int noRicLoca;	
	public static int qsoDoppio;
	
	public static String dxcc;
	public static String dxccBarra;
	
	public static int mIt9;
	
	public static int totFatti;
	
	public static int postContest;
	
	public static String noteQso;

	/**
	 * Sent as the rel parameter on every registration request.
	 */
	public static String release="1.2.7";
	
	public static int regOn;
	public static int regOnTipo;
	
	public static String nomeAudioTemp;
	
	public static int iacB;
	
	public static int logFt8=0;
	public static int abiFt8=0;
	
	public static int fasciaLazio=0;

	public static int idRicMod=0;
	
	public static String nomeCall=null;
	
	public static int regOnLine=0;
	
}
