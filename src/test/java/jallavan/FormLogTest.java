/*
 * Drives the formLog window and its modal dialogs through the Swing event queue and checks the
 * state they leave in the static fields of variabiliGlobali, the files in the temporary folder and
 * the HTTP requests sent. A process started from stubs/WebStub.java on a free port serves as the
 * JVM's HTTP proxy, and its output file is searched to confirm which URLs were requested. Modal
 * dialogs block the caller, so they are opened with invokeLater; Dialoghi then finds them by title
 * and presses their buttons, and rispondi answers message boxes. Each test starts its own window,
 * which chiudi disposes of, and avvia points variabiliGlobali.path at that test's folder.
 */
package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Contest log from its window: start, Nuovo contest (checks, section search, the log file and the
 * software declaration), Dati contest, Esporta (checks, EDI and the IAC declaration).
 */
public class FormLogTest {

	/**
	 * The child JVM serving HTTP, shared by all tests and stopped in fermaStub.
	 */
	private static Process stub;
	/**
	 * Receives the child's merged output; richiestaWeb searches it for request URLs.
	 */
	private static File uscitaStub;

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	private formLog log;

	// the web stand-in on a free port, the JVM's HTTP proxy
	@BeforeClass
	public static void avviaStub() throws Exception {
		// Port 0 gives a free port, and the socket is closed at once so the child can bind it.
		ServerSocket s = new ServerSocket(0);
		int porta = s.getLocalPort();
		s.close();
		uscitaStub = File.createTempFile("webstub", ".txt");
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebStub.java", "" + porta)
				.directory(new File(System.getProperty("basedir"))).redirectErrorStream(true).redirectOutput(uscitaStub).start();
		// These properties send the application's HTTP requests to the child process.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + porta);
		// Up to 60 s until a connection to the child succeeds, so no test starts before it
		// listens.
		aspetta(() -> {
			try (Socket x = new Socket("127.0.0.1", porta)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 60000);
	}

	@AfterClass
	public static void fermaStub() {
		stub.destroy();
		uscitaStub.delete();
	}

	@After
	public void chiudi() {
		if (log != null) log.dispose();
	}

	@Test(timeout = 60000)
	public void avvio() throws Exception {
		// dxcc nasce dallo script alla partenza
		Field c = ConnessioneDbase.class.getDeclaredField("cServizi");
		c.setAccessible(true);
		c.set(null, null);
		new File("dxcc").delete();
		avvia();
		assertTrue(new File("dxcc").isFile());
		assertTrue(new File("db").isDirectory());
		assertEquals("audio" + File.separator, variabiliGlobali.pathAudio);
		// Before any contest is open only Nuovo contest and Exit are enabled; the item text labels
		// a failed assertion.
		for (int i = 0; i < log.getJMenuBar().getMenu(0).getItemCount(); i++) {
			JMenuItem v = log.getJMenuBar().getMenu(0).getItem(i);
			assertEquals(v.getText(), v.getText().equals("Nuovo contest") || v.getText().equals("Exit"), v.isEnabled());
		}
		assertEquals(0, tabella().getRowCount());
	}

	@Test(timeout = 60000)
	public void controlliNuovoContest() throws Exception {
		// invokeLater because the modal dialog blocks inside its constructor; Dialoghi.aspetta
		// finds it while it shows.
		SwingUtilities.invokeLater(() -> new nuovoContest(null));
		Window w = Dialoghi.aspetta("Nuovo contest");
		// One Ok on an empty form yields the two errors in turn; each must be closed before the
		// next appears.
		Dialoghi.premi(w, "Ok");
		assertEquals("Manca il nominativo", rispondi("Errore call", 0));
		assertEquals("Manca il Locatore", rispondi("Errore Locatore", 0));
		// JZ61FW is rejected because Z lies outside the A to R field letters of a Maidenhead
		// locator.
		compila(w, "VHF-UHF-SHF-Reg-1", "JZ61FW", "");
		Dialoghi.premi(w, "Ok");
		assertEquals("Locatore errato", rispondi("Errore Locatore", 0));
		// sigla sconosciuta: i due gruppi di contest a provincia
		for (String tipo : new String[] {"Lazio-144MHz", "Province-50Mhz"}) {
			compila(w, tipo, "JN61FW", "XX");
			Dialoghi.premi(w, "Ok");
			assertEquals(tipo, "Sigla provincia non presente!", rispondi("Errore sigla provincia", 0));
		}
		compila(w, "Sezioni-SHF", "JN61FW", "");
		Dialoghi.premi(w, "Ok");
		assertEquals("Manca il codice sezione", rispondi("Errore codice sezione", 0));
		// il log generico HF non chiede il locatore
		compila(w, "Log-generico", "", "");
		Dialoghi.premi(w, "Ok");
		aspetta(() -> !w.isShowing(), 10000);
		assertEquals(1, variabiliGlobali.flagScambio);
		assertEquals(100, variabiliGlobali.tipoContest);
		assertEquals(160, variabiliGlobali.freqContest);
		assertEquals("IK0ABC", variabiliGlobali.callContest);
	}

	@Test(timeout = 60000)
	public void nuovoContestCreaIlLog() throws Exception {
		avvia();
		clic("Nuovo contest");
		Window w = Dialoghi.aspetta("Nuovo contest");
		Dialoghi.premi(w, "Annulla");
		aspetta(() -> !w.isShowing(), 10000);
		// Annulla must create no log file in the folder.
		assertEquals(0, cartella.getRoot().list().length);
		assertFalse(voce("Dati contest").isEnabled());

		clic("Nuovo contest");
		Window n = Dialoghi.aspetta("Nuovo contest");
		compila(n, "Sezioni-VHF-UHF", "JN61FW", "");
		// ricerca della sezione: filtra mentre si scrive, il doppio click sceglie
		Dialoghi.premi(n, "?");
		Window r = Dialoghi.aspetta("Ricerca codici sezioni");
		JTextField testo = Dialoghi.trova(r, JTextField.class).get(0);
		JTable tab = Dialoghi.trova(r, JTable.class).get(0);
		// Row count before filtering, compared after the field is cleared.
		int tutte = tab.getRowCount();
		// "lt", freccia a sinistra, "a": il filtro è il testo del campo, non tasto per tasto
		scrivi(testo, "lt");
		SwingUtilities.invokeAndWait(() -> tasto(testo, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		scrivi(testo, "a");
		assertEquals("lat", testo.getText());
		assertEquals(1, tab.getRowCount());
		// tutto selezionato e Backspace: campo vuoto, tutte le righe
		SwingUtilities.invokeAndWait(() -> {
			testo.selectAll();
			tasto(testo, KeyEvent.VK_BACK_SPACE, '\b');
		});
		assertEquals("", testo.getText());
		assertEquals(tutte, tab.getRowCount());
		scrivi(testo, "lat");
		assertEquals(1, tab.getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			tab.setRowSelectionInterval(0, 0);
			// A press with click count 2 at (5, 5) is a double click on the selected row.
			tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
		});
		// la scelta arriva nel campo dopo la chiusura della ricerca
		JTextField sezione = Dialoghi.trova(n, JTextField.class).get(2);
		aspetta(() -> !r.isShowing() && sezione.getText().equals("LATINA"), 10000);
		Dialoghi.premi(n, "Ok");

		aspetta(() -> voce("Dati contest").isEnabled(), 10000);
		String[] file = cartella.getRoot().list();
		assertEquals(1, file.length);
		// The log is named band-type-digits.db, here for 144 MHz.
		assertTrue(file[0], file[0].matches("144-Sezioni-VHF-UHF-\\d+\\.db"));
		// Choosing LATINA must store section code 1502 as the contest exchange.
		assertEquals("1502", variabiliGlobali.scambioContest);
		// The software declaration request must carry the call, locator and release.
		richiestaWeb("gest_declare.php?call=IK0ABC&locatore=JN61FW&soft=JContestLogHqb&rel=" + variabiliGlobali.release);
	}

	@Test(timeout = 60000)
	public void datiContestSalvatiERiletti() throws Exception {
		avvia();
		creaContest("VHF-UHF-SHF-Reg-1");
		qso();
		clic("Dati contest");
		Window w = Dialoghi.aspetta("Dati riepilogo contest");
		List<JTextField> t = Dialoghi.trova(w, JTextField.class);
		// Positions 8, 10 and 13 of the Dati riepilogo fields hold type, call and locator; adding
		// a field to the dialog shifts them.
		assertEquals("VHF-UHF-SHF", t.get(8).getText());
		assertEquals("IK0ABC", t.get(10).getText());
		assertEquals("JN61FW", t.get(13).getText());
		SwingUtilities.invokeAndWait(() -> t.get(1).setText("Mario"));
		Dialoghi.premi(w, "Salva");
		// chiuso il dialogo la tabella si ricarica
		aspetta(() -> tabella().getRowCount() == 1, 10000);
		// After one QSO the next serial is 2.
		assertEquals(2, variabiliGlobali.serialeContest);

		clic("Dati contest");
		Window d = Dialoghi.aspetta("Dati riepilogo contest");
		assertEquals("Mario", Dialoghi.trova(d, JTextField.class).get(1).getText());
		assertEquals("IK0ABC", Dialoghi.trova(d, JTextField.class).get(10).getText());
		Dialoghi.premi(d, "Exit");
		aspetta(() -> !d.isShowing(), 10000);
	}

	@Test(timeout = 60000)
	public void esportaIacConDichiarazione() throws Exception {
		avvia();
		creaContest("IAC-VHF-UHF");
		qso();
		clic("Esporta");
		Window w = Dialoghi.aspetta("Dati riepilogo contest");
		// An Export on the empty form gives four errors in turn; the address is reported as
		// missing and then as invalid.
		Dialoghi.premi(w, "Export");
		assertEquals("Mancano le date del contest o sono in formato errato!", rispondi("Errore Date", 0));
		assertEquals("Manca Call di stazione!", rispondi("Errore Call", 0));
		assertEquals("Manca l'indirizzo mail", rispondi("Errore e-mail", 0));
		assertEquals("Inserire un indirizzo mail valido!", rispondi("Errore e-mail", 0));
		List<JTextField> t = Dialoghi.trova(w, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			t.get(0).setText("IK0ABC");
			t.get(6).setText("ik0abc@example.org");
			t.get(11).setText("04-06-24");
			t.get(16).setText("IK0ABC");
			t.get(19).setText("10");
			t.get(20).setText("Yagi");
		});
		Dialoghi.premi(w, "Export");
		// senza sezione si esporta con 000 se si risponde sì
		assertEquals("Manca il codice della Sezione!", rispondi("Errore Codice", 0));
		rispondi("Errore codice", 0);
		assertEquals("Fatto!", rispondi("Export edi", 0));
		// The IAC file is written in the working directory, not the temporary folder, so it is
		// deleted after reading.
		File edi = new File("IK0ABC_50.edi");
		List<String> r = Files.readAllLines(edi.toPath());
		edi.delete();
		for (String h : new String[] {"TName=IAC-VHF-UHF", "TDate=20240604;20240604", "PExch=000", "PSect=IT/EC", "PBand=50 MHz", "[QSORecords;1]"}) {
			assertTrue(h, r.contains(h));
		}
		// 8 is the QRB that qso inserts.
		assertEquals("240604;1805;I0AAA;1;59;001;59;012;;JN61GX;8;;N;;", r.get(r.size() - 1));
		// The IAC declaration must carry the month 06 of the contest date.
		richiestaWeb("gest_declare_iac.php?call=IK0ABC&mese=06&qso=");
	}

	@Test(timeout = 60000)
	public void scambioSoloDaiCampiVisibili() throws Exception {
		// un contest scelto prima lascia categoria e provincia nei campi nascosti del secondo
		for (String[] p : new String[][] {{"IAC-VHF-UHF", "Trofei-Ari-Vhf-Uhf-Sup"}, {"Lazio-144MHz", "VHF-UHF-SHF-Reg-1"}}) {
			SwingUtilities.invokeLater(() -> new nuovoContest(null));
			Window w = Dialoghi.aspetta("Nuovo contest");
			compila(w, p[0], "JN61FW", "RM");
			compila(w, p[1], "JN61FW", "RM");
			Dialoghi.premi(w, "Ok");
			aspetta(() -> !w.isShowing(), 10000);
			assertEquals(p[1], "", variabiliGlobali.scambioContest);
		}
	}

	// a key as typed: pressed, typed (keys with a character), released
	private static void tasto(JTextField t, int codice, char c) {
		// Events go straight to the field; KEY_TYPED is sent only for keys with a character, so
		// arrow keys send just press and release.
		t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, codice, c));
		if (c != KeyEvent.CHAR_UNDEFINED) t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, codice, c));
	}

	private static void scrivi(JTextField t, String s) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Each character is sent with its extended key code, as typed on a keyboard.
			for (char x : s.toCharArray()) tasto(t, KeyEvent.getExtendedKeyCodeForChar(x), x);
		});
	}

	// formLog as at start; the contest logs in the test's folder
	private void avvia() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				log = new formLog();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			log.setVisible(true);
		});
		// Set after construction so it overrides whatever the window set at start.
		variabiliGlobali.path = cartella.getRoot().getPath() + File.separator;
	}

	private void creaContest(String tipo) throws Exception {
		clic("Nuovo contest");
		Window w = Dialoghi.aspetta("Nuovo contest");
		compila(w, tipo, "JN61FW", "");
		Dialoghi.premi(w, "Ok");
		aspetta(() -> voce("Dati contest").isEnabled(), 10000);
	}

	private static void qso() throws Exception {
		// One QSO written straight into the open contest's log at the contest frequency.
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + variabiliGlobali.nomeDbLog);
		con.createStatement().executeUpdate("INSERT INTO log (DATA,ORA,FREQ,MODO,CALL,RST_TX,RST_RX,PROG_TX,PROG_RX,LOCATORE,QRB,PUNTI)"
				+ " VALUES ('04/06/2024','18:05'," + variabiliGlobali.freqContest + ",'SSB','I0AAA','59','59','001','012','JN61GX',8,8)");
		con.close();
	}

	// Nuovo contest: type, locator, province; the call is ik0abc
	private static void compila(Window w, String tipo, String loc, String prov) throws Exception {
		List<JTextField> t = Dialoghi.trova(w, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			// The second combo is the contest type; fields 0, 3 and 4 are province, locator and
			// call.
			Dialoghi.trova(w, JComboBox.class).get(1).setSelectedItem(tipo);
			t.get(0).setText(prov);
			t.get(3).setText(loc);
			t.get(4).setText("ik0abc");
		});
	}

	private JMenuItem voce(String testo) {
		for (int i = 0; i < log.getJMenuBar().getMenu(0).getItemCount(); i++) {
			if (log.getJMenuBar().getMenu(0).getItem(i).getText().equals(testo)) return log.getJMenuBar().getMenu(0).getItem(i);
		}
		throw new AssertionError(testo);
	}

	private void clic(String testo) {
		// invokeLater because the item may open a modal dialog that would block this thread.
		SwingUtilities.invokeLater(voce(testo)::doClick);
	}

	private JTable tabella() {
		return Dialoghi.trova(log.getContentPane(), JTable.class).get(0);
	}

	// the message of the msgBox with that title, closed with that answer (0 yes / OK, 1 no)
	private static String rispondi(String titolo, int risposta) throws Exception {
		Window w = Dialoghi.aspetta(titolo);
		JOptionPane op = Dialoghi.trova(w, JOptionPane.class).get(0);
		// Setting the value closes the option pane with that answer, as a button press would.
		SwingUtilities.invokeAndWait(() -> op.setValue(risposta));
		aspetta(() -> !w.isShowing(), 10000);
		return (String) op.getMessage();
	}

	private static void richiestaWeb(String url) throws Exception {
		aspetta(() -> {
			try {
				// Rereads the whole output file on each poll, since the child keeps appending to
				// it.
				return Files.readString(uscitaStub.toPath()).contains(url);
			} catch (Exception e) {
				return false;
			}
		}, 10000);
	}

	/**
	 * Polls every 50 ms and fails with an AssertionError once ms milliseconds have passed.
	 */
	private static void aspetta(BooleanSupplier condizione, long ms) throws InterruptedException {
		long fine = System.currentTimeMillis() + ms;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) throw new AssertionError("tempo scaduto");
			Thread.sleep(50);
		}
	}
}
