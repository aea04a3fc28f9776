/*
 * Drives the progressBar recalculation on a fixed nine-row log and checks, for each contest type,
 * the PUNTI and MOLT of every row and the totals. It also checks the DXCC update from the
 * callsigns and sends the results to a local HTTP process used as a proxy. nuovoLog creates a new
 * database in the temporary folder, with JN61FV as the home locator, and ricalcola runs the
 * progressBar window through start and exit. Contest type, totals and paths pass between these
 * steps through variabiliGlobali.
 */
package jallavan;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Ricalcola punteggio, Aggiorna DXCC e Invia risultati su un log noto, con locatore JN61FV.
 */
public class RicalcoloTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// CALL, FREQ, MODO, LOCATORE, SCAMBIO, DXCC; la terza riga è doppia della prima
	private static final String[][] LOG = {{"IW2XYZ", "144", "SSB", "JN45NL", "MI", "I"}, {"9A1AA", "144", "CW", "JN75ES", "", "9A"},
			{"IW2XYZ", "144", "SSB", "JN45NL", "MI", "I"}, {"IS0ABC", "10000", "SSB", "JN40AA", "CA", "IS"},
			{"IT9ABC/P", "144", "SSB", "JM77AA", "FR", "I"}, {"IK0ZZZ", "144", "CW", "JN61GU", "XX", "I"},
			{"DL1ABC", "1296", "SSB", "JO50AA", "", "DL"}, {"IW2XYZ", "432", "CW", "JN45NL", "MI", "I"},
			{"IK0YYY", "144", "CW", "JN61GV", "", "I"}};

	/**
	 * 23 contest types, each recalculated twice through a window, need the long timeout.
	 */
	@Test(timeout = 180000)
	public void punteggioPerTipo() throws Exception {
		// tipo -> PUNTI/MOLT delle righe, totale punti x totale moltiplicatori (QRB: 480 458 0 426 559 8 923 480 7);
		// Lazio (5): la propria stazione vale 2
		String[][] casi = {{"1", "480/1 458/1 0/0 426/1 559/0 8/0 923/1 480/0 7/0 3341x4"},
				{"2", "482/1 458/1 0/0 426/1 564/1 8/1 923/1 480/0 7/0 3348x6"},
				{"3", "480/1 0/0 0/0 426/1 559/1 8/0 0/0 480/0 7/1 1960x4"},
				{"4", "2/0 1/0 0/0 10/0 2/0 5/0 1/0 2/0 5/0 28x0"},
				{"5", "960/2 916/2 0/0 852/2 1677/3 16/2 1846/2 960/2 14/2 7241x17"},
				{"6", "480/1 0/0 0/0 426/1 559/1 8/1 0/0 480/1 7/0 480x1"},
				{"7", "10/1 10/1 0/0 10/1 10/1 10/1 10/1 10/1 1/0 71x7"},
				{"8", "960/1 458/0 0/0 852/1 1118/1 16/1 923/0 960/1 7/0 5294x5"},
				{"10", "1/1 1/1 0/0 1/1 1/1 1/0 1/0 1/0 1/0 8x4"},
				{"11", "480/2 458/1 0/0 426/2 559/1 8/2 923/1 480/1 7/0 3341x10"},
				{"13", "480/0 458/0 0/0 426/0 1118/1 8/0 923/0 480/0 7/0 3900x1"},
				{"14", "480/1 458/0 0/0 426/1 1118/1 8/0 923/0 480/0 7/1 3900x4"},
				{"15", "480/1 916/1 0/0 426/1 559/1 16/1 923/1 960/0 14/0 4294x6"},
				{"16", "480/0 458/0 0/0 426/0 1118/0 8/0 923/0 480/0 7/0 3900x0"},
				{"25", "480/1 458/0 0/0 426/1 559/1 8/1 923/0 480/0 7/0 3341x4"},
				{"30", "1/1 1/1 0/0 1/1 1/1 1/1 1/1 1/0 1/0 8x6"},
				{"51", "482/1 458/1 0/0 426/1 564/1 8/1 923/1 482/1 7/0 3350x7"},
				{"52", "960/1 458/1 0/0 852/1 1118/0 16/0 923/1 960/0 7/0 5294x4"},
				{"53", "480/1 0/0 0/0 1704/1 559/1 8/0 0/0 480/1 7/1 3238x5"},
				{"54", "480/0 458/0 0/0 426/0 559/0 8/0 923/0 480/0 7/0 3341x0"},
				{"55", "480/2 458/1 0/0 1704/2 559/1 8/1 923/1 480/1 7/0 4619x9"},
				{"70", "4800/0 2290/0 0/0 4260/0 5590/0 80/0 1846/0 1920/0 35/0 20821x0"},
				{"100", "1/1 1/1 0/0 1/1 1/0 1/0 1/1 1/0 1/0 8x4"}};
		// Only the Lazio case (type 5) uses this code.
		variabiliGlobali.mioCodiceLazio = 2;
		for (String[] c : casi) {
			variabiliGlobali.tipoContest = Integer.parseInt(c[0]);
			// Each type gets its own database file, so no results carry from one case to the next.
			Connection con = nuovoLog("t" + c[0] + ".db", LOG);
			// The recalculation only reads these punti_iac squares; the checks are on the PUNTI
			// and MOLT of the rows.
			con.createStatement().executeUpdate("INSERT INTO punti_iac (LOC, PUNTI) VALUES ('JN45', 2), ('JM77', 5)");
			// due volte: stessi punti e totali
			for (int giro = 0; giro < 2; giro++) {
				// The second recalculation of the same rows must give the same values, so the
				// totals are recomputed, not added. For type 1, 480+458+0+426+559+8+923+480+7 =
				// 3341 and the MOLT of 1 gives 4.
				ricalcola(false);
				String s = "";
				ResultSet r = con.createStatement().executeQuery("select PUNTI, MOLT from log order by ID");
				while (r.next()) s += r.getInt(1) + "/" + r.getInt(2) + " ";
				// Veneto UHF: i totali dei 432 MHz
				if (c[0].equals("6")) s += variabiliGlobali.totPunti_432 + "x" + variabiliGlobali.totMolt_432;
				else s += variabiliGlobali.totPunti + "x" + variabiliGlobali.totMolt;
				// The type is the assertion message. Row 3 repeats row 1 and is 0/0 for every
				// type.
				assertEquals(c[0], c[1], s);
			}
			con.close();
		}
	}

	@Test(timeout = 60000)
	public void aggiornaDxcc() throws Exception {
		// The callsigns begin with an empty DXCC. A prefix before the slash wins (F/IK0ABC gives
		// F, HB0/DL1AB/P gives HB0); /P, /M, /QRP and /MM do not change the country, /TK does, and
		// IS0ABC/0 gives I.
		String[] atteso = {"IK0ABC=I", "IM0XYZ=IS", "IS0ABC/0=I", "IK0ABC/P=I", "F/IK0ABC=F", "IK0ABC/TK=TK", "HB0/DL1AB/P=HB0", "9H1XX/M=9H",
				"OE3ABC/QRP=OE", "SV2ABC=SV", "DL1ABC/MM=DL", "S51AA=S5", "HB9XX=HB"};
		String[][] righe = new String[atteso.length][];
		for (int i = 0; i < atteso.length; i++) righe[i] = new String[] {atteso[i].split("=")[0], "144", "SSB", "JN61FV", "", ""};
		Connection con = nuovoLog("dxcc.db", righe);
		ricalcola(true);
		// The IDs follow the insert order, which is the order of atteso.
		ResultSet r = con.createStatement().executeQuery("select CALL || '=' || DXCC from log order by ID");
		for (String a : atteso) {
			r.next();
			assertEquals(a, r.getString(1));
		}
		con.close();
	}

	@Test(timeout = 60000)
	public void inviaRisultati() throws Exception {
		// Binding to port 0 gets a free port number; the socket is closed so the child process can
		// listen on it.
		ServerSocket s = new ServerSocket(0);
		int porta = s.getLocalPort();
		s.close();
		File uscita = tmp.newFile();
		// The child JVM runs stubs/WebStub.java from source in the directory named by the basedir
		// property; its output and errors go to uscita, where the test later looks for the
		// request.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebStub.java", "" + porta)
				.directory(new File(System.getProperty("basedir"))).redirectErrorStream(true).redirectOutput(uscita).start();
		try {
			// Setting the proxy sends the program's HTTP requests to the local process.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + porta);
			// The test waits up to 50 s until a connection to the port succeeds, which means the
			// child is listening.
			ModificaQsoTest.aspetta(() -> {
				try (Socket x = new Socket("127.0.0.1", porta)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			}, 50000);
			variabiliGlobali.tipoContest = 1;
			variabiliGlobali.freqContest = 432;
			variabiliGlobali.callContest = "IK0ABC";
			nuovoLog("invia.db", LOG).close();
			// The recalculation fills the totals that invia sends: 3341 km, the type-1 total, and
			// DL1ABC at 923 km, the longest QRB in LOG.
			ricalcola(false);
			variabiliGlobali.serialeContest = LOG.length + 1;
			URLConnectionReader.invia("PROVA");
			String url = "http://slovhf.net/rezults.php?call=IK0ABC&lokator=JN61FV&qso=9&km=3341&odx=DL1ABC&odxkm=923&qrgindex=4&";
			ModificaQsoTest.aspetta(() -> {
				try {
					return Files.readString(uscita.toPath()).contains(url);
				} catch (Exception e) {
					return false;
				}
			}, 10000);
		} finally {
			// In finally, the child process is stopped even when an assertion fails.
			stub.destroy();
		}
	}

	// log nuovo nella cartella del test con quelle righe; dxcc pronto nella cartella di lavoro
	private Connection nuovoLog(String nome, String[][] righe) throws Exception {
		ConnessioneDbase.getConnServizi();
		variabiliGlobali.path = tmp.getRoot().getPath() + File.separator;
		variabiliGlobali.nomeDbLog = nome;
		variabiliGlobali.locContest = "JN61FV";
		gestione_db.creaDbLog();
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + nome);
		PreparedStatement st = con.prepareStatement("INSERT INTO log (CALL, FREQ, MODO, LOCATORE, SCAMBIO, DXCC) VALUES (?,?,?,?,?,?)");
		for (String[] r : righe) {
			// Every column, FREQ included, is bound as a string.
			for (int i = 0; i < 6; i++) st.setString(i + 1, r[i]);
			st.executeUpdate();
		}
		return con;
	}

	// la finestra di progressBar (senza titolo): start, poi exit quando compare
	private static void ricalcola(boolean dxcc) throws Exception {
		SwingUtilities.invokeLater(() -> new progressBar(null, dxcc));
		// The progressBar window has an empty title, so it is found by "".
		Window w = Dialoghi.aspetta("");
		Dialoghi.premi(w, "start");
		AbstractButton esci = ModificaQsoTest.bottone(w, "exit");
		// The exit button is already in the window but shows only when the run is over, so waiting
		// for it to show marks the end; the wait allows up to 20 s.
		ModificaQsoTest.aspetta(esci::isShowing, 20000);
		Dialoghi.premi(w, "exit");
		ModificaQsoTest.aspetta(() -> !w.isShowing(), 10000);
	}
}
