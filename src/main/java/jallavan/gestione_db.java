package jallavan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/*
 * Procedure sul database del log e sui dati di servizio
 */

public class gestione_db {

	// crea il file del log del contest (variabiliGlobali.path + nomeDbLog) dal suo script
	public static void creaDbLog() throws Exception {
		ConnessioneDbase.apriDb(variabiliGlobali.path + variabiliGlobali.nomeDbLog, "log.sql").close();
	}

	// ---- log, info e controlli (inizio)

	// colonne della tabella info, nell'ordine dei campi di formDatiContest (campiInfo)
	private static final String[] COLONNE_INFO = {"CALL", "OPERATORE", "LOCATORE", "INDIRIZZO", "CITTA", "CAP", "EMAIL", "STATO",
			"NOME_CONTEST", "CATEGORIA", "CALL_CONTEST", "DATA_INI", "DATA_FINE", "LOC_CONTEST", "QTH", "SCAMBIO", "OPERATORI",
			"TX", "RX", "POTENZA", "ANTENNA", "ALT_TERRA", "ALT_MARE", "NOTE"};

	/**
	 * The order here must match COLONNE_INFO, because caricaInfo and salvaInfo pair field i with
	 * column i. A new field goes into both arrays at the same position.
	 */
	private static JTextField[] campiInfo(formDatiContest f) {
		return new JTextField[] {f.txtCall, f.txtOperatore, f.txtLocatore, f.txtIndirizzo, f.txtCitta, f.txtCap, f.txtEmail, f.txtStato,
				f.txtNomeContest, f.txtCat, f.txtCallContest, f.txtDataIni, f.txtdataFine, f.txtLocCont, f.txtQth, f.txtScambio, f.txtOpe,
				f.txtTx, f.txtRx, f.txtPwr, f.txtAntenna, f.txtTerra, f.txtMare, f.txtNote};
	}

	// connessione al log del contest in uso
	private static Connection connLogContest() throws Exception {
		// Loads the SQLite JDBC driver so DriverManager can resolve the "jdbc:sqlite:" URL. Every
		// call opens a new connection that the caller closes.
		Class.forName("org.sqlite.JDBC");
		return DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + variabiliGlobali.nomeDbLog);
	}

	// tutte le sezioni: SEZIONE, CODICE, CALL, ID
	public static Vector<Vector<String>> leggiRigaCom() {
		return leggiSezioni("%");
	}

	// aggiunge le sezioni il cui nome o codice inizia con testo
	public static void aggiornaRigaLista(DefaultTableModel mod, String testo) {
		// "%" is appended, so the match is a prefix; an empty text gives "%" and every section.
		// SQLite LIKE ignores ASCII case, and a "%" or "_" inside testo acts as a wildcard.
		for (Vector<String> riga : leggiSezioni(testo + "%")) {
			mod.addRow(riga);
		}
	}

	private static Vector<Vector<String>> leggiSezioni(String filtro) {
		Vector<Vector<String>> righe = new Vector<Vector<String>>();
		try {
			PreparedStatement st = ConnessioneDbase.getConnServizi().prepareStatement(
					"select SEZIONE,CODICE,CALL,ID from SEZIONI where SEZIONE like ? or CODICE like ? order by SEZIONE");
			st.setString(1, filtro);
			st.setString(2, filtro);
			ResultSet ri = st.executeQuery();
			while (ri.next()) {
				Vector<String> riga = new Vector<String>();
				// Values are read by position in the select list, ID included, all as strings.
				for (int i = 1; i <= 4; i++) riga.add(ri.getString(i));
				righe.add(riga);
			}
			st.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
		return righe;
	}

	// quante province hanno questa sigla (0 = sigla sconosciuta o vuota)
	public static int verificaProvincia(String sigla) {
		int tot = 0;
		try {
			PreparedStatement st = ConnessioneDbase.getConnServizi().prepareStatement("select count(*) as tot from PROVINCE where SIGLA = ?");
			st.setString(1, sigla.trim().toUpperCase());
			tot = st.executeQuery().getInt("tot");
			st.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
		return tot;
	}

	// riempie formDatiContest dalla riga info; senza riga i dati del contest vengono dal nuovo contest
	public static void caricaInfo(formDatiContest f) {
		JTextField[] campi = campiInfo(f);
		try {
			Connection con = connLogContest();
			ResultSet ri = con.createStatement().executeQuery("select * from info");
			if (ri.next()) {
				// Only the first info row is read; each field gets the column of the same index.
				for (int i = 0; i < campi.length; i++) campi[i].setText(ri.getString(COLONNE_INFO[i]));
			} else {
				f.txtCallContest.setText(variabiliGlobali.callContest);
				f.txtLocCont.setText(variabiliGlobali.locContest);
				f.txtNomeContest.setText(variabiliGlobali.nomeContest);
				f.txtScambio.setText(variabiliGlobali.scambioContest);
				// IAC: scambioContest è la categoria scelta, il codice sezione è in iacSez
				if (variabiliGlobali.tipoContest == 2 || variabiliGlobali.tipoContest == 20 || variabiliGlobali.tipoContest == 51) {
					f.txtCat.setText(variabiliGlobali.scambioContest);
					f.txtScambio.setText(variabiliGlobali.iacSez);
				}
			}
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
		// codice sezione non digitabile: si sceglie dalla ricerca
		switch (variabiliGlobali.tipoContest) {
		case 2:
		case 3:
		case 6:
		case 15:
		case 20:
		case 51:
		case 53:
			f.btnSezioni.setVisible(true);
		}
	}

	public static void salvaInfo(formDatiContest f) {
		JTextField[] campi = campiInfo(f);
		try {
			Connection con = connLogContest();
			// ID is fixed to 1, so the table keeps one info row that each save replaces. With 24
			// columns the statement ends "VALUES (1,?,?,…)" with 24 placeholders, filled from
			// index 1.
			PreparedStatement st = con.prepareStatement("INSERT OR REPLACE INTO info (ID," + String.join(",", COLONNE_INFO)
					+ ") VALUES (1" + ",?".repeat(campi.length) + ")");
			for (int i = 0; i < campi.length; i++) st.setString(i + 1, campi[i].getText());
			st.executeUpdate();
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
	}

	// cartella scelta con il separatore finale, null se annullato
	public static String selezionaPercorso() {
		JFileChooser sc = new JFileChooser();
		sc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (sc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
		return sc.getSelectedFile().getPath() + File.separator;
	}

	// QSO più lontano, come parte dell'URL dopo km
	public static String trovaOdx() throws Exception {
		// This is the value for an empty log. Otherwise a farthest QSO at 523 km gives
		// "&odx=<call>&odxkm=523". Errors here go to the caller.
		String odx = "&odx=&odxkm=0";
		Connection con = connLogContest();
		ResultSet ri = con.createStatement().executeQuery("select CALL,QRB from log order by QRB desc limit 1");
		if (ri.next()) odx = "&odx=" + ri.getString("CALL").trim() + "&odxkm=" + ri.getInt("QRB");
		con.close();
		return odx;
	}

	public static void caricaQsoMod(formModifica f, int id, int freq) {
		try {
			Connection con = connLogContest();
			// A QSO is identified by ID and FREQ together.
			PreparedStatement st = con.prepareStatement("select * from log where ID = ? and FREQ = ?");
			st.setInt(1, id);
			st.setInt(2, freq);
			ResultSet ri = st.executeQuery();
			if (ri.next()) {
				f.txtData.setText(ri.getString("DATA"));
				f.txtOra.setText(ri.getString("ORA"));
				f.txtFreq.setText(ri.getString("FREQ"));
				// prima il modo: la scelta riempie i rapporti con quelli di default
				f.cbModo.setSelectedItem(ri.getString("MODO").trim());
				// Set after the mode so the stored reports replace the defaults.
				f.txtRtx.setText(ri.getString("RST_TX"));
				f.txtRrx.setText(ri.getString("RST_RX"));
				f.txtProg.setText(ri.getString("PROG_RX"));
				f.txtCall.setText(ri.getString("CALL"));
				f.txtLocatore.setText(ri.getString("LOCATORE"));
				f.txtQrb.setText(ri.getString("QRB"));
				f.txtNote.setText(ri.getString("NOTE"));
				if (f.txtCodScambio != null) f.txtCodScambio.setText(ri.getString("SCAMBIO"));
				// A form has either the text field or the checkbox. The checkbox is ticked only
				// when SCAMBIO is "1".
				if (f.chSez != null) f.chSez.setSelected(ri.getString("SCAMBIO").trim().equals("1"));
				f.txtDxcc.setText(ri.getString("DXCC"));
				f.btnElimina.setVisible(true);
				File audio = new File(variabiliGlobali.pathAudio + ri.getString("AUDIO").trim());
				if (audio.isFile()) {
					f.fileAudioQso = audio.getPath();
					f.flAudio = 1;
					f.buttonPlay.setEnabled(true);
				}
			}
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
	}

	// riscrive il QSO; QRB e punti li rifà Ricalcola punteggio
	public static void salvaQsoMod(formModifica f, int id) {
		String scambio = null;	// null: SCAMBIO resta com'è
		if (f.txtCodScambio != null) scambio = f.txtCodScambio.getText().trim().toUpperCase();
		else if (f.chSez != null) scambio = f.chSez.isSelected() ? "1" : "0";
		try {
			Connection con = connLogContest();
			PreparedStatement st = con.prepareStatement("UPDATE log SET DATA = ?, ORA = ?, FREQ = ?, MODO = ?, RST_TX = ?, RST_RX = ?,"
					+ " PROG_RX = ?, CALL = ?, LOCATORE = ?, NOTE = ?, SCAMBIO = coalesce(?, SCAMBIO) WHERE ID = ?");
			st.setString(1, f.txtData.getText().trim());
			st.setString(2, f.txtOra.getText().trim());
			// A non-numeric frequency throws here, before executeUpdate, so the row is left
			// unchanged.
			st.setInt(3, Integer.parseInt(f.txtFreq.getText().trim()));
			st.setString(4, (String) f.cbModo.getSelectedItem());
			st.setString(5, f.txtRtx.getText().trim());
			st.setString(6, f.txtRrx.getText().trim());
			st.setString(7, f.txtProg.getText().trim());
			st.setString(8, f.txtCall.getText().trim().toUpperCase());
			st.setString(9, f.txtLocatore.getText().trim().toUpperCase());
			st.setString(10, f.txtNote.getText().trim());
			st.setString(11, scambio);
			// The update matches on ID alone, while loading and deleting also use FREQ.
			st.setInt(12, id);
			st.executeUpdate();
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
	}

	public static void cancellaQsoMod(int id, int freq) {
		try {
			Connection con = connLogContest();
			PreparedStatement st = con.prepareStatement("DELETE FROM log WHERE ID = ? and FREQ = ?");
			st.setInt(1, id);
			st.setInt(2, freq);
			st.executeUpdate();
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
	}

	// prepara il ricalcolo: svuota molti, azzera i doppi (stesso CALL, FREQ e MODO di un QSO precedente)
	// e mette PUNTI 1 agli altri perché il ricalcolo li riprenda
	public static void verificaDoppi() {
		try {
			Connection con = connLogContest();
			Statement st = con.createStatement();
			st.executeUpdate("DELETE FROM molti");
			st.executeUpdate("UPDATE log SET PUNTI = 1, DOPPIO = 0");
			// Order matters: all rows are reset first, then every QSO that has an earlier ID with
			// the same CALL, FREQ and MODO is marked. For IDs 5, 9 and 12 of one call, 9 and 12
			// become doubles and qsoDoppio is 2, the count returned by executeUpdate.
			variabiliGlobali.qsoDoppio = st.executeUpdate("UPDATE log SET PUNTI = 0, QRB = 0, MOLT = 0, DXCC_M = 0, DOPPIO = 1"
					+ " WHERE EXISTS (SELECT ID FROM log l WHERE l.CALL = log.CALL AND l.FREQ = log.FREQ AND l.MODO = log.MODO AND l.ID < log.ID)");
			// il ricalcolo del tipo 7 segna con SCAMBIO = 1 le righe già fatte
			if (variabiliGlobali.tipoContest == 7) st.executeUpdate("UPDATE log SET SCAMBIO = '' WHERE SCAMBIO = '1'");
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
	}

	// parte del nominativo che decide il DXCC; /cifra finisce in dxccBarra
	public static String verificaBarrato(String call) {
		variabiliGlobali.dxccBarra = "";
		String pfx = null;
		// For "AB/CD1EF/P", "P" is skipped and the shorter "AB" is returned. For "CD1EF/3",
		// dxccBarra is "3" and "CD1EF" is returned. On equal length the first part stays. A call
		// made only of skipped parts returns null.
		for (String p : call.split("/")) {
			if (p.matches("P|M|MM|AM|QRP")) continue;
			if (p.matches("[0-9]")) {
				variabiliGlobali.dxccBarra = p;
				continue;
			}
			// tra prefisso e nominativo vale il più corto
			if (pfx == null || p.length() < pfx.length()) pfx = p;
		}
		return pfx;
	}

	// fattore Sicilia
	public static int trovaIt9(String call) {
		// The whole call must match: I, then one of T, W, Q, H, D, G, then 9. A match gives a
		// factor of 2, anything else 1.
		return call.matches("I[TWQHDG]9.*") ? 2 : 1;
	}

	// ---- log, info e controlli (fine)

	// ---- esportazioni (inizio)

	private static final String FINE = "\r\n";

	// codice EDI del modo = posizione nella lista (0 gli altri)
	private static final List<String> MODI_EDI = Arrays.asList("", "SSB", "CW", "SSB/CW", "CW/SSB", "", "FM", "", "", "ATV");

	// banda del log (metri in HF) -> frequenza Cabrillo (kHz in HF) e categoria di banda
	private static final String[][] BANDE_CABRILLO = {{"160", "1800", "160M"}, {"80", "3500", "80M"}, {"40", "7000", "40M"},
			{"30", "10100", "30M"}, {"20", "14000", "20M"}, {"17", "18068", "17M"}, {"15", "21000", "15M"}, {"12", "24890", "12M"},
			{"10", "28000", "10M"}, {"50", "50", "6M"}, {"70", "70", "4M"}, {"144", "144", "2M"}, {"432", "432", "432"},
			{"1296", "1.2G", "1.2G"}};

	// tutti i QSO, banda del contest
	public static void esportaEdi() throws IOException {
		scriviEdi(variabiliGlobali.freqContest, 0, null);
	}

	// solo i QSO della banda; nessun file se la banda non ne ha
	public static void esportaEdiShf(int banda) throws IOException {
		scriviEdi(banda, banda, null);
	}

	// Veneto: punteggio dai totali della banda
	public static void esportaEdiVenetoUhf(int banda) throws IOException {
		// Any band other than 432 takes the _12 totals.
		if (banda == 432) scriviEdi(banda, banda, new int[] {variabiliGlobali.totPunti_432, variabiliGlobali.totMolt_432});
		else scriviEdi(banda, banda, new int[] {variabiliGlobali.totPunti_12, variabiliGlobali.totMolt_12});
	}

	// field day di Ferragosto: un EDI per ogni banda del log, il riferimento RCI come scambio ricevuto
	public static void esportaEdiMagenta() throws IOException {
		Vector<Integer> bande = new Vector<Integer>();
		try {
			Connection con = connLogContest();
			ResultSet ri = con.createStatement().executeQuery("select distinct FREQ from log order by FREQ");
			while (ri.next()) bande.add(ri.getInt("FREQ"));
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
		for (int b : bande) scriviEdi(b, b, null);
	}

	// Province 50 MHz: lo scambio è la sigla della provincia
	public static void esportaCabrillo() throws IOException {
		scriviCabrillo("i.SCAMBIO", "l.SCAMBIO");
	}

	// log generico HF: banda in metri -> kHz, scambio i numeri progressivi
	public static void esportaCabrilloHf() throws IOException {
		scriviCabrillo("l.PROG_TX", "l.PROG_RX");
	}

	// CQ-VHF: lo scambio è il quadrato di 4 caratteri
	public static void esportaCabrilloCqVhf() throws IOException {
		scriviCabrillo("substr(i.LOC_CONTEST, 1, 4)", "substr(l.LOCATORE, 1, 4)");
	}

	// EDI (REG1TEST;1) della banda: filtro 0 tutti i QSO, altrimenti quelli con FREQ = filtro (nessuno: nessun file); SCAMBIO come
	// scambio ricevuto, tranne nei tipi 4 e 7 dove è un segno del ricalcolo; tot: punti e moltiplicatore (null: somma dei punti dei QSO validi)
	private static void scriviEdi(int banda, int filtro, int[] tot) throws IOException {
		StringBuilder qso = new StringBuilder();
		String nome = null, testo = null;
		try {
			Connection con = connLogContest();
			ResultSet inf = con.createStatement().executeQuery("select * from info");
			inf.next();
			// One statement serves both cases: filtro 0 makes the first test true for every row.
			PreparedStatement st = con.prepareStatement("select * from log where ? = 0 or FREQ = ? order by ID");
			st.setInt(1, filtro);
			st.setInt(2, filtro);
			ResultSet ri = st.executeQuery();
			HashSet<String> scambi = new HashSet<String>(), quadrati = new HashSet<String>(), dxcc = new HashSet<String>();
			// maxQrb starts at -1 so that a first valid QSO with QRB 0 still sets odx.
			int n = 0, validi = 0, punti = 0, maxQrb = -1;
			String odx = "";
			while (ri.next()) {
				n++;
				boolean doppio = ri.getInt("DOPPIO") == 1;
				String d = campo(ri, "DATA"), loc = campo(ri, "LOCATORE"), sc = variabiliGlobali.tipoContest == 4 || variabiliGlobali.tipoContest == 7 ? "" : campo(ri, "SCAMBIO");
				if (!doppio) {
					validi++;
					punti += ri.getInt("PUNTI");
					// Strictly greater, so among equal distances the lowest ID is kept.
					if (ri.getInt("QRB") > maxQrb) {
						maxQrb = ri.getInt("QRB");
						odx = campo(ri, "CALL") + ";" + loc + ";" + maxQrb;
					}
				}
				// DATA is read as dd/mm/yyyy and written as yymmdd; ORA "hh:mm" becomes "hhmm".
				qso.append(d.substring(8, 10) + d.substring(3, 5) + d.substring(0, 2) + ";" + campo(ri, "ORA").replace(":", "") + ";"
						+ campo(ri, "CALL") + ";" + Math.max(0, MODI_EDI.indexOf(campo(ri, "MODO"))) + ";" + campo(ri, "RST_TX") + ";"
						+ campo(ri, "PROG_TX") + ";" + campo(ri, "RST_RX") + ";" + campo(ri, "PROG_RX") + ";" + sc + ";" + loc + ";"
						+ ri.getInt("PUNTI") + ";" + nuovo(scambi, sc, doppio) + ";"
						+ nuovo(quadrati, loc.length() > 4 ? loc.substring(0, 4) : loc, doppio) + ";"
						+ nuovo(dxcc, campo(ri, "DXCC"), doppio) + ";" + (doppio ? "D" : "") + FINE);
			}
			// The full export writes a file even for an empty log; a band export with no QSOs
			// writes nothing.
			if (n > 0 || filtro == 0) {
				// With a factor of 1, CToSc is the plain points total.
				if (tot == null) tot = new int[] {punti, 1};
				String di = campo(inf, "DATA_INI"), df = campo(inf, "DATA_FINE");	// dd/mm/yy
				nome = campo(inf, "CALL_CONTEST") + "_" + banda + ".edi";
				// Contest dates are dd/mm/yy, so "20" is put before the year. PBand: 144 gives
				// "144 MHz", 1296 "1,3 GHz", 2320 "2,3 GHz", 10368 "10 GHz". CQSOs counts valid
				// QSOs only, while QSORecords counts all n rows, doubles included.
				testo = "[REG1TEST;1]" + FINE
						+ "TName=" + campo(inf, "NOME_CONTEST") + FINE
						+ "TDate=20" + di.substring(6, 8) + di.substring(3, 5) + di.substring(0, 2)
						+ ";20" + df.substring(6, 8) + df.substring(3, 5) + df.substring(0, 2) + FINE
						+ "PCall=" + campo(inf, "CALL_CONTEST") + FINE
						+ "PWWLo=" + campo(inf, "LOC_CONTEST") + FINE
						+ "PExch=" + campo(inf, "SCAMBIO") + FINE
						+ "PAdr1=" + campo(inf, "QTH") + FINE
						+ "PAdr2=" + FINE
						+ "PSect=" + campo(inf, "CATEGORIA") + FINE
						+ "PBand=" + (banda < 1000 ? banda + " MHz" : banda == 1296 ? "1,3 GHz"
								: banda < 10000 ? banda / 1000 + "," + banda % 1000 / 100 + " GHz" : banda / 1000 + " GHz") + FINE
						+ "RName=" + campo(inf, "OPERATORE") + FINE
						+ "RCall=" + campo(inf, "CALL") + FINE
						+ "RAdr1=" + campo(inf, "INDIRIZZO") + FINE
						+ "RPoCo=" + campo(inf, "CAP") + FINE
						+ "RCity=" + campo(inf, "CITTA") + FINE
						+ "RCoun=" + campo(inf, "STATO") + FINE
						+ "RHBBS=" + campo(inf, "EMAIL") + FINE
						+ "MOpe1=" + campo(inf, "OPERATORI") + FINE
						+ "STXEq=" + campo(inf, "TX") + FINE
						+ "SPowe=" + campo(inf, "POTENZA") + FINE
						+ "SRXEq=" + campo(inf, "RX") + FINE
						+ "SAnte=" + campo(inf, "ANTENNA") + FINE
						+ "SAntH=" + campo(inf, "ALT_TERRA") + ";" + campo(inf, "ALT_MARE") + FINE
						+ "CQSOs=" + validi + ";1" + FINE
						+ "CQSOP=" + tot[0] + FINE
						+ "CWWLs=" + quadrati.size() + ";0;1" + FINE
						+ "CExcs=" + scambi.size() + ";0;1" + FINE
						+ "CDXCs=" + dxcc.size() + ";0;1" + FINE
						+ "CToSc=" + tot[0] * tot[1] + FINE
						+ "CODXC=" + odx + FINE
						+ "[Remarks]" + FINE + campo(inf, "NOTE") + FINE
						+ "[QSORecords;" + n + "]" + FINE + qso;
			}
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
		if (testo != null) scriviFile(nome, testo);
	}

	// Cabrillo 3.0; scTx e scRx: espressioni SQL dello scambio inviato e ricevuto (l = log, i = info)
	private static void scriviCabrillo(String scTx, String scRx) throws IOException {
		StringBuilder qso = new StringBuilder();
		String nome = null, testo = null;
		try {
			Connection con = connLogContest();
			ResultSet inf = con.createStatement().executeQuery("select * from info");
			inf.next();
			// scTx and scRx are pasted into the SQL text. info holds the single row with ID 1 that
			// salvaInfo writes, so the join gives each log row once.
			ResultSet ri = con.createStatement().executeQuery("select l.*, " + scTx + " as SC_TX, " + scRx
					+ " as SC_RX from log l, info i order by l.ID");
			HashSet<String> bande = new HashSet<String>(), modi = new HashSet<String>();
			int punti = 0, molti = 0;
			while (ri.next()) {
				// A FREQ not in BANDE_CABRILLO is written as is, both as frequency and as band
				// category.
				String[] b = {"", campo(ri, "FREQ"), campo(ri, "FREQ")};
				for (String[] x : BANDE_CABRILLO) if (x[0].equals(b[1])) b = x;
				String d = campo(ri, "DATA"), m = campo(ri, "MODO");
				// Mixed modes take their first part: "SSB/CW" is PH and "CW/SSB" is CW. Anything
				// unlisted is DG.
				m = m.startsWith("CW") ? "CW" : m.startsWith("SSB") ? "PH" : m.equals("FM") ? "FM" : m.equals("RTTY") ? "RY" : "DG";
				bande.add(b[2]);
				modi.add(m);
				boolean doppio = ri.getInt("DOPPIO") == 1;	// i doppi come X-QSO, fuori dal punteggio
				if (!doppio) {
					punti += ri.getInt("PUNTI");
					molti += ri.getInt("MOLT");
				}
				// The date goes out as yyyy-mm-dd. The final trim drops the padding when the last
				// fields are empty.
				qso.append(String.format("%s %5s %s %s %s %-13s %-3s %-6s %-13s %-3s %s", doppio ? "X-QSO:" : "QSO:", b[1], m,
						d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2), campo(ri, "ORA").replace(":", ""),
						campo(inf, "CALL_CONTEST"), campo(ri, "RST_TX"), campo(ri, "SC_TX"), campo(ri, "CALL"), campo(ri, "RST_RX"),
						campo(ri, "SC_RX")).trim() + FINE);
			}
			nome = campo(inf, "CALL_CONTEST") + ".log";
			testo = "START-OF-LOG: 3.0" + FINE
					+ "CONTEST: " + campo(inf, "NOME_CONTEST") + FINE
					+ "CALLSIGN: " + campo(inf, "CALL_CONTEST") + FINE
					+ "CATEGORY-OPERATOR: " + campo(inf, "CATEGORIA") + FINE
					+ "CATEGORY-BAND: " + (bande.size() == 1 ? bande.iterator().next() : "ALL") + FINE
					+ "CATEGORY-MODE: " + (modi.size() == 1 ? modi.iterator().next().replace("PH", "SSB").replace("RY", "RTTY")
							.replace("DG", "DIGI") : "MIXED") + FINE
					+ "CLAIMED-SCORE: " + punti * molti + FINE
					+ "OPERATORS: " + campo(inf, "OPERATORI") + FINE
					+ "NAME: " + campo(inf, "OPERATORE") + FINE
					+ "ADDRESS: " + campo(inf, "INDIRIZZO") + FINE
					+ "ADDRESS: " + campo(inf, "CAP") + " " + campo(inf, "CITTA") + " " + campo(inf, "STATO") + FINE
					+ "EMAIL: " + campo(inf, "EMAIL") + FINE
					+ "SOAPBOX: " + campo(inf, "NOTE") + FINE
					+ qso + "END-OF-LOG:" + FINE;
			con.close();
		} catch (Exception e) {
			if (e.getMessage() != null) msgBox.boxInfo(e.getMessage(), e.getClass().getName());
		}
		if (testo != null) scriviFile(nome, testo);
	}

	private static String campo(ResultSet r, String colonna) throws Exception {
		// JDBC getString gives null for an SQL NULL, so trim throws and the export ends in the
		// caller's catch.
		return r.getString(colonna).trim();
	}

	// "N" la prima volta che il valore compare fra i QSO validi
	private static String nuovo(HashSet<String> visti, String valore, boolean doppio) {
		// doppio is tested first, so doubles never enter the set and a later valid QSO can still
		// be "N". Empty values are never counted.
		return !doppio && valore.length() > 0 && visti.add(valore) ? "N" : "";
	}

	// nella cartella scelta, altrimenti in quella di lavoro ("/" del nominativo portatile non fa da cartella)
	private static void scriviFile(String nome, String testo) throws IOException {
		// A null pathexp writes to the working folder. pathexp is expected to end with a
		// separator, as selezionaPercorso returns it. "CALL/P_144.edi" is written as
		// "CALL-P_144.edi". Files.writeString writes UTF-8 and replaces an existing file.
		Files.writeString(new File((variabiliGlobali.pathexp == null ? "" : variabiliGlobali.pathexp) + nome.replace('/', '-')).toPath(), testo);
	}

	// ---- esportazioni (fine)

}
