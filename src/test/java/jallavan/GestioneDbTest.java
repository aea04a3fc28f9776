/*
 * Tests the gestione_db helpers: callsign classification by trovaIt9, duplicate marking by
 * verificaDoppi, creating a log and saving or reloading its info row through formDatiContest, and
 * the service and data databases that are built from their scripts. The tests pass their inputs
 * through static fields of variabiliGlobali, so each test sets the contest type, path and names
 * before it calls anything. nuovoLog must run before log(), because log() opens whatever path and
 * database name nuovoLog left there.
 */
package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GestioneDbTest {

	/**
	 * Each test gets a new empty folder, deleted afterwards, and the log database is created
	 * inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fattoreSicilia() {
		// The callsign is the assertion message, so a failure names the case that broke. These six
		// prefixes give 2.
		for (String c : new String[] {"IT9ABC", "IW9ABC", "IQ9AB", "IH9XX", "ID9AB", "IG9AB"}) {
			assertEquals(c, 2, gestione_db.trovaIt9(c));
		}
		// A 9 district alone is not enough: IK9ABC gives 1, and so does 9A1IT9, where IT9 is not
		// at the start.
		for (String c : new String[] {"IK9ABC", "IK0ABC", "IS0ABC", "9A1IT9"}) {
			assertEquals(c, 1, gestione_db.trovaIt9(c));
		}
	}

	@Test
	public void verificaDoppiPreparaIlRicalcolo() throws Exception {
		nuovoLog();
		Connection con = log();
		Statement st = con.createStatement();
		// Rows 1 and 2 have the same call, band and mode; row 3 changes only the mode and row 4
		// only the band. Row 5 starts with a stale DOPPIO of 1. The expected result keeps the
		// lower ID (row 1 gets PUNTI 1 although it started with 0) and zeroes row 2, even though
		// row 2 had 120 points.
		st.executeUpdate("INSERT INTO log (CALL,FREQ,MODO,PUNTI,QRB,MOLT,DXCC_M,DOPPIO,SCAMBIO) VALUES "
				+ "('IK0ABC',144,'SSB',0,120,1,1,0,'1'),"
				+ "('IK0ABC',144,'SSB',120,120,1,1,0,'1'),"
				+ "('IK0ABC',144,'CW',0,0,0,0,0,''),"
				+ "('IK0ABC',432,'SSB',0,0,0,0,0,''),"
				+ "('IW2XYZ',144,'SSB',0,0,0,0,1,'RM')");
		// A row is put into molti only so the test can check that verificaDoppi empties the table.
		st.executeUpdate("INSERT INTO molti (ID_PFX) VALUES ('I')");
		st.close();
		variabiliGlobali.tipoContest = 10;
		// ID:PUNTI,DOPPIO,QRB,MOLT,DXCC_M,SCAMBIO: solo la 2 è doppia, le altre tornano da ricalcolare
		String atteso = "1:1,0,120,1,1,1|2:0,1,0,0,0,1|3:1,0,0,0,0,|4:1,0,0,0,0,|5:1,0,0,0,0,RM|";
		// The second round runs on data that is already processed and must give the same rows, and
		// qsoDoppio must be 1 again, not 2.
		for (int giro = 0; giro < 2; giro++) {
			gestione_db.verificaDoppi();
			assertEquals(atteso, righe(con));
			assertEquals(1, variabiliGlobali.qsoDoppio);
			assertEquals(0, conta(con, "select count(*) from molti"));
		}
		// tipo 7: il segno SCAMBIO = 1 lasciato dal ricalcolo si toglie
		variabiliGlobali.tipoContest = 7;
		gestione_db.verificaDoppi();
		assertEquals("1:1,0,120,1,1,|2:0,1,0,0,0,|3:1,0,0,0,0,|4:1,0,0,0,0,|5:1,0,0,0,0,RM|", righe(con));
		con.close();
	}

	/**
	 * The timeout stops the test if the closing thread in apri never finds the dialog.
	 */
	@Test(timeout = 30000)
	public void logDaScriptERigaInfo() throws Exception {
		nuovoLog();
		Connection con = log();
		// A fresh log has these four tables, all empty.
		for (String t : new String[] {"log", "molti", "punti_iac", "info"}) {
			assertEquals(0, conta(con, "select count(*) from " + t));
		}
		con.close();
		variabiliGlobali.tipoContest = 3;
		variabiliGlobali.callContest = "IK0ABC";
		variabiliGlobali.locContest = "JN61FV";
		variabiliGlobali.nomeContest = "Sezioni";
		variabiliGlobali.scambioContest = "1501";

		// senza riga info i dati vengono dal nuovo contest; il codice sezione si sceglie col bottone
		formDatiContest f = (formDatiContest) apri("Dati riepilogo contest", () -> new formDatiContest(null, 0));
		assertEquals("IK0ABC", f.txtCallContest.getText());
		assertEquals("JN61FV", f.txtLocCont.getText());
		assertEquals("Sezioni", f.txtNomeContest.getText());
		assertEquals("1501", f.txtScambio.getText());
		assertTrue(f.btnSezioni.isVisible());
		f.txtOperatore.setText("Mario");
		f.txtNote.setText("nota");
		// The form was already disposed by apri, but its text fields still hold what was typed,
		// and salvaInfo reads them from there.
		gestione_db.salvaInfo(f);

		// The contest call is changed so that IK0ABC can appear on the second opening only if it
		// is read from the saved info row.
		variabiliGlobali.callContest = "IZ0XYZ";
		f = (formDatiContest) apri("Dati riepilogo contest", () -> new formDatiContest(null, 0));
		assertEquals("IK0ABC", f.txtCallContest.getText());
		assertEquals("Mario", f.txtOperatore.getText());
		assertEquals("nota", f.txtNote.getText());
	}

	@Test
	public void datiDiServizioDaiLoroScript() throws Exception {
		// dxcc e chatsp.db nella cartella di lavoro, creati dagli script se mancano
		Connection dx = ConnessioneDbase.getConnServizi();
		assertEquals(107, conta(dx, "select count(*) from PROVINCE"));
		// IM0 is stored with ID_PFX IS.
		assertEquals(1, conta(dx, "select count(*) from DXCC where CALL = 'IM0' and ID_PFX = 'IS'"));
		assertTrue(conta(dx, "select count(*) from LOC_CALL") > 0);

		Vector<Vector<String>> sezioni = gestione_db.leggiRigaCom();
		assertEquals(conta(dx, "select count(*) from SEZIONI"), sezioni.size());
		assertEquals("BOLOGNA", sezioni.get(0).get(0));
		DefaultTableModel mod = new DefaultTableModel(new Object[] {"Sezione", "Codice", "CALL", "ID"}, 0);
		// The filter fills the given model: the lowercase text "lat" finds one row, with code
		// 1502, and "150" finds six.
		gestione_db.aggiornaRigaLista(mod, "lat");
		assertEquals(1, mod.getRowCount());
		assertEquals("1502", mod.getValueAt(0, 1));
		gestione_db.aggiornaRigaLista(mod, "150");
		assertEquals(6, mod.getRowCount());

		// The sigla is trimmed and the case is ignored, so " rm " is found; an unknown or empty
		// sigla gives 0.
		assertEquals(1, gestione_db.verificaProvincia(" rm "));
		assertEquals(0, gestione_db.verificaProvincia("XX"));
		assertEquals(0, gestione_db.verificaProvincia(""));

		Connection dati = ConnessioneDbase.getConnDati();
		// These subqueries return no rows because of id < 0, but they fail if the table or any
		// listed column is missing, so they check the schema.
		assertEquals(0, conta(dati, "select count(*) from (select id, call, locator, qrb from call_online where id < 0)"));
		assertEquals(0, conta(dati, "select count(*) from (select id, data, ora, call, spot, banda from spot where id < 0)"));
	}

	private void nuovoLog() throws Exception {
		// The trailing separator is needed because log() joins the path and the file name
		// directly.
		variabiliGlobali.path = tmp.getRoot().getPath() + File.separator;
		variabiliGlobali.nomeDbLog = "prova.db";
		gestione_db.creaDbLog();
	}

	private static Connection log() throws Exception {
		return DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + variabiliGlobali.nomeDbLog);
	}

	/**
	 * Reads column 1 of the first row only, so it is meant for single-value queries such as
	 * count(*).
	 */
	private static int conta(Connection con, String sql) throws Exception {
		Statement st = con.createStatement();
		ResultSet r = st.executeQuery(sql);
		r.next();
		int n = r.getInt(1);
		st.close();
		return n;
	}

	/**
	 * Builds one "ID:PUNTI,DOPPIO,QRB,MOLT,DXCC_M,SCAMBIO|" entry per row, ordered by ID; SCAMBIO
	 * is read as a string, so a NULL would appear as "null".
	 */
	private static String righe(Connection con) throws Exception {
		Statement st = con.createStatement();
		ResultSet r = st.executeQuery("select ID,PUNTI,DOPPIO,QRB,MOLT,DXCC_M,SCAMBIO from log order by ID");
		String s = "";
		while (r.next()) {
			s += r.getInt(1) + ":" + r.getInt(2) + "," + r.getInt(3) + "," + r.getInt(4) + "," + r.getInt(5) + "," + r.getInt(6) + "," + r.getString(7) + "|";
		}
		st.close();
		return s;
	}

	// i dialoghi sono modali e il costruttore resta in setVisible: lo si crea sull'EDT
	// e un altro thread lo chiude appena compare
	private static Object apri(String titolo, Supplier<Object> crea) throws Exception {
		Thread chiudi = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					// isShowing makes the thread wait until the dialog is actually on screen, and
					// the title picks the dialog among any other open windows.
					if (w.isShowing() && w instanceof Dialog && titolo.equals(((Dialog) w).getTitle())) {
						// dispose is queued on the EDT. A modal setVisible keeps pumping events
						// there, so the queued dispose runs and lets the constructor return.
						SwingUtilities.invokeLater(w::dispose);
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, a thread that never finds its dialog does not keep the JVM alive.
		chiudi.setDaemon(true);
		chiudi.start();
		Object[] r = new Object[1];
		// invokeAndWait returns only after the constructor has returned, which is after the dialog
		// has been closed; the one-element array carries the object out of the lambda.
		SwingUtilities.invokeAndWait(() -> r[0] = crea.get());
		return r[0];
	}
}
