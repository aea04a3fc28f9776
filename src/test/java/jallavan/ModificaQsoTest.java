/*
 * Tests formModifica as it is opened from formLog: loading a QSO, saving it, the checks for each
 * contest type, Elimina and the Freq button. @Before builds a new log with QSO 1 (IK0ABC, CW) and
 * QSO 2 (9A1AA, SSB). Each test opens the dialog with apri, edits text fields by position, presses
 * buttons through Dialoghi, answers message boxes with rispondi and reads columns back with campo.
 * From the load assertion, the field positions are 0 date, 1 time, 2 freq, 3 locator, 4 PROG_RX, 5
 * RST_RX, 6 RST_TX, 7 call, 8 QRB, 9 note, 10 SCAMBIO and 11 DXCC. RicalcoloTest also calls the
 * static helpers aspetta, bottone and apri.
 */
package jallavan;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Modifica QSO come lo apre il doppio click di formLog: caricamento, salvataggio, controlli per tipo di contest, Elimina, Freq.
 */
public class ModificaQsoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Connection con;

	@Before
	public void log() throws Exception {
		ConnessioneDbase.getConnServizi();
		variabiliGlobali.path = tmp.getRoot().getPath() + File.separator;
		// The audio path also points at the temporary folder.
		variabiliGlobali.pathAudio = variabiliGlobali.path;
		variabiliGlobali.nomeDbLog = "prova.db";
		gestione_db.creaDbLog();
		con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + "prova.db");
		// In the empty new table the two rows get IDs 1 and 2, which the tests use.
		con.createStatement().executeUpdate("INSERT INTO log (DATA,ORA,FREQ,MODO,CALL,RST_TX,RST_RX,PROG_RX,LOCATORE,SCAMBIO,QRB,DXCC) VALUES"
				+ " ('01/06/2024','10:15',144,'CW','IK0ABC','599','579','012','JN61FV','RM',25,'I'),"
				+ " ('01/06/2024','10:20',144,'SSB','9A1AA','59','59','003','JN75ES','',458,'9A')");
	}

	@After
	public void chiudi() throws Exception {
		con.close();
	}

	@Test(timeout = 60000)
	public void caricaSalvaElimina() throws Exception {
		variabiliGlobali.tipoContest = 10;
		Window w = apri(1, 144);
		List<JTextField> t = Dialoghi.trova(w, JTextField.class);
		// il modo è scelto prima dei rapporti: 579 non è il default del CW
		assertEquals("CW", Dialoghi.trova(w, JComboBox.class).get(0).getSelectedItem());
		assertEquals("01/06/2024|10:15|144|JN61FV|012|579|599|IK0ABC|25||RM|I", testi(t));
		// rapporto vuoto: rifiutato, nulla si salva
		SwingUtilities.invokeAndWait(() -> t.get(6).setText(" "));
		Dialoghi.premi(w, "Salva");
		assertEquals("Manca il rapporto", rispondi("Errore RSTX", 0));
		Dialoghi.premi(w, "Annulla");
		// After Annulla the stored RST_TX is still 599, so the rejected save wrote nothing.
		aspetta(() -> !w.isShowing(), 10000);
		assertEquals("599", campo(1, "RST_TX"));

		Window m = apri(1, 144);
		List<JTextField> u = Dialoghi.trova(m, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			u.get(6).setText("55");
			// The call is typed in lowercase and SCAMBIO as "lt"; both are read back in uppercase.
			u.get(7).setText("iw2xyz/p");
			u.get(9).setText("nota");
			u.get(10).setText("lt");
		});
		Dialoghi.premi(m, "Salva");
		aspetta(() -> !m.isShowing(), 10000);
		// The columns are joined with || in SQL so that one string checks the whole saved row.
		assertEquals("144 CW 55 579 IW2XYZ/P nota LT", campo(1, "FREQ||' '||MODO||' '||RST_TX||' '||RST_RX||' '||CALL||' '||NOTE||' '||SCAMBIO"));

		// si cancella la riga di quell'ID e banda
		gestione_db.cancellaQsoMod(2, 432);
		Window e = apri(2, 144);
		Dialoghi.premi(e, "Elimina");
		aspetta(() -> !e.isShowing(), 10000);
		// ID 0 makes campo match every row, so count(*) counts the whole table.
		assertEquals("1", campo(0, "count(*)"));
	}

	/**
	 * salva first sets SCAMBIO to '-', so a result of "-" means the save was refused. In "Codice
	 * Sezione:1" the 1 answers No (XX is saved), and 0 answers Yes (the dialog stays open). A DXCC
	 * of IS keeps 1501, while 9A stores XX.
	 */
	@Test(timeout = 120000)
	public void controlliPerTipo() throws Exception {
		// sezione (3, 53): solo numeri; codice corto: si chiede, No salva XX, Sì resta; fuori Italia XX
		assertEquals("-", salva(53, "I", "59", "abc", true, "Errore"));
		assertEquals("XX", salva(53, "I", "59", "12", false, "Codice Sezione:1"));
		assertEquals("-", salva(3, "I", "59", "12", true, "Codice Sezione:0"));
		assertEquals("1501", salva(3, "IS", "59", "1501", false));
		assertEquals("XX", salva(3, "9A", "59", "1501", false));
		// provincia (5, 9, 10, 11, 14, 55): sigla nota per le stazioni italiane
		assertEquals("-", salva(10, "I", "59", "xy", true, "Errore Provincia"));
		assertEquals("LT", salva(55, "I", "59", "lt", false));
		// A foreign station may leave the province empty, and it is saved empty.
		assertEquals("", salva(10, "9A", "59", "", false));
		// ATV (52, 70): codice di 4 cifre o vuoto, rapporti di 2 caratteri
		assertEquals("-", salva(70, "I", "P5", "12a", true, "Errore codice ATV"));
		assertEquals("-", salva(52, "I", "P5", "123", true, "Errore codice ATV"));
		// One-character reports fail both checks, with RSTX asked before RSRX.
		assertEquals("-", salva(70, "I", "P", "1234", true, "Errore RSTX", "Errore RSRX"));
		assertEquals("1234", salva(52, "I", "P5", "1234", false));
		assertEquals("", salva(70, "I", "P5", "", false));
	}

	/**
	 * The cases run as a chain: each one opens QSO 1 with the band the previous case saved. Bands
	 * in GHz are stored in MHz (10 GHz gives 10000), and 40 m is stored as 40.
	 */
	@Test(timeout = 120000)
	public void frequenzaPerTipo() throws Exception {
		// tipo, banda scelta (17: 144 <-> 50 senza finestra), banda salvata
		Object[][] casi = {{17, null, "50"}, {25, "432 MHz", "432"}, {51, "10 GHz", "10000"}, {55, "47 GHz", "47000"},
				{99, "1296 MHz", "1296"}, {100, "40 m", "40"}};
		int banda = 144;
		for (Object[] c : casi) {
			variabiliGlobali.tipoContest = (Integer) c[0];
			Window w = apri(1, banda);
			Dialoghi.premi(w, "Freq");
			if (c[1] != null) {
				Window f = Dialoghi.aspetta("Frequenze");
				Dialoghi.premi(f, (String) c[1]);
				Dialoghi.premi(f, "Ok");
			}
			JTextField freq = Dialoghi.trova(w, JTextField.class).get(2);
			// The field is updated after the Frequenze dialog closes, so the test polls for it
			// instead of reading it once.
			aspetta(() -> freq.getText().equals(c[2]), 10000);
			Dialoghi.premi(w, "Salva");
			aspetta(() -> !w.isShowing(), 10000);
			assertEquals(c[2], campo(1, "FREQ"));
			// The row now holds the new band, so the next case opens ID 1 with that band.
			banda = Integer.parseInt((String) c[2]);
		}
	}

	// QSO 1 con quel tipo e DXCC (SCAMBIO '-'): rapporti e scambio scritti, Salva, i messaggi attesi ("titolo:risposta");
	// se il dialogo deve restare aperto si chiude con Annulla. Torna SCAMBIO salvato
	private String salva(int tipo, String dxcc, String rst, String scambio, boolean resta, String... messaggi) throws Exception {
		variabiliGlobali.tipoContest = tipo;
		// The DXCC decides which check applies (Italian or foreign) for the current type.
		con.createStatement().executeUpdate("UPDATE log SET SCAMBIO = '-', DXCC = '" + dxcc + "' WHERE ID = 1");
		Window w = apri(1, 144);
		List<JTextField> t = Dialoghi.trova(w, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			t.get(5).setText(rst);
			t.get(6).setText(rst);
			t.get(10).setText(scambio);
		});
		Dialoghi.premi(w, "Salva");
		// The part before ':' is the title. The answer is 1 only when the entry ends in ":1", so
		// an entry without a colon, such as "Errore", is answered 0.
		for (String m : messaggi) rispondi(m.split(":")[0], m.endsWith(":1") ? 1 : 0);
		// A refused save leaves the dialog open, so it is closed with Annulla; a save that
		// succeeds closes it.
		if (resta) Dialoghi.premi(w, "Annulla");
		aspetta(() -> !w.isShowing(), 10000);
		return campo(1, "SCAMBIO");
	}

	// come il doppio click su una riga di formLog
	static Window apri(int id, int freq) throws Exception {
		// Queued with invokeLater so the test thread is not held by the modal dialog; the window
		// is then found by its title.
		SwingUtilities.invokeLater(() -> new formModifica(null, id, freq));
		return Dialoghi.aspetta("Modifica QSO");
	}

	private String campo(int id, String colonna) throws Exception {
		try (Statement st = con.createStatement()) {
			// When id is 0 the condition is true for every row; only the first row of the result
			// is returned.
			ResultSet r = st.executeQuery("select " + colonna + " from log where ID = " + id + " or " + id + " = 0");
			r.next();
			return r.getString(1);
		}
	}

	/**
	 * Joins the field texts with '|'; an empty field gives two bars side by side, as the note does
	 * in the load check.
	 */
	private static String testi(List<JTextField> t) {
		String s = t.get(0).getText();
		for (JTextField x : t.subList(1, t.size())) s += "|" + x.getText();
		return s;
	}

	// il messaggio del msgBox con quel titolo, chiuso con quella risposta (0 sì / OK, 1 no)
	static String rispondi(String titolo, int risposta) throws Exception {
		Window w = Dialoghi.aspetta(titolo);
		JOptionPane op = Dialoghi.trova(w, JOptionPane.class).get(0);
		// Setting the value on the JOptionPane closes the dialog it was shown in, like clicking a
		// button.
		SwingUtilities.invokeAndWait(() -> op.setValue(risposta));
		aspetta(() -> !w.isShowing(), 10000);
		// The cast assumes the message is a String.
		return (String) op.getMessage();
	}

	static AbstractButton bottone(Window w, String testo) {
		for (AbstractButton b : Dialoghi.trova(w, AbstractButton.class)) {
			if (testo.equals(b.getText())) return b;
		}
		// The AssertionError carries the missing text, so the failure names the button.
		throw new AssertionError(testo);
	}

	/**
	 * Polls every 20 ms and fails with "tempo scaduto" once the time is up; a condition that is
	 * already true returns at once.
	 */
	static void aspetta(BooleanSupplier condizione, long ms) throws InterruptedException {
		long fine = System.currentTimeMillis() + ms;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) throw new AssertionError("tempo scaduto");
			Thread.sleep(20);
		}
	}
}
