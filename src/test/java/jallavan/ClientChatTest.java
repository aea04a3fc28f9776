/*
 * Drives the chat window as a user would, in method-name order, so each test builds on the state
 * left by the one before: saved XML files, open windows and users already connected. avvia starts
 * ChatServer and WebStub as separate Java processes, routes HTTP through the WebStub port as a
 * proxy, prepares a contest log and connects two more users through Utente. Tests a01 to a12 then
 * work the real window through menus, keys and mouse events. The r tests run a gestioneChat reader
 * against a server socket owned by the test, feed it lines with righe and check how they land in
 * the static lists and table models of clientChat.
 */
package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * La finestra della chat come la usa l'utente (in ordine: avvio senza call, configurazione, avvio con i
 * dati, collegamento, ...) contro stubs/ChatServer.java, con IZ0XYZ e IW1QRP nella stanza 144; poi le
 * regole di lettura delle righe su un server finto.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientChatTest {

	/**
	 * One folder serves the whole class; WebStub runs inside it and writes web-requests.log there,
	 * which a02 reads.
	 */
	@ClassRule
	public static TemporaryFolder cartella = new TemporaryFolder();
	/**
	 * Both processes are destroyed and awaited in chiudi.
	 */
	static Process server, web;
	/**
	 * volatile because the windows are assigned on the event thread but polled from the test
	 * thread, for example by the aspetta in a01.
	 */
	static volatile clientChat primo, f;
	static Utente u2, u3;
	/**
	 * Opened once by the first prepara and reused by every later r test.
	 */
	static Socket finto;
	static gestioneChat g;
	/**
	 * Incremented by righe so each end marker is distinct.
	 */
	static int nr;

	// un altro utente della stanza 144, su un socket
	static class Utente {
		Socket s;
		BufferedReader in;

		/**
		 * Sends call, password and "2" as three CRLF-terminated lines, then consumes input until a
		 * line containing "Chat 144", so the constructor returns only after the server has
		 * answered.
		 */
		Utente(String call, String pwd) throws Exception {
			s = new Socket("127.0.0.1", 23000);
			// A read that waits 10 s throws SocketTimeoutException, which fails the test instead
			// of leaving it hanging.
			s.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			scrivi(call + "\r\n" + pwd + "\r\n2");
			leggi("Chat 144");
		}

		/**
		 * The caller's text may already contain CRLFs, as in the constructor; one more is always
		 * appended.
		 */
		void scrivi(String r) throws IOException {
			s.getOutputStream().write((r + "\r\n").getBytes());
		}

		// la prima riga che contiene il testo
		String leggi(String testo) throws IOException {
			String r;
			// Lines before the match are discarded; if the stream ends first, readLine returns
			// null and contains throws NullPointerException.
			while (!(r = in.readLine()).contains(testo)) {
			}
			return r;
		}
	}

	@BeforeClass
	public static void avvia() throws Exception {
		// The basedir system property must be set, since the stub scripts are found relative to
		// it.
		File base = new File(System.getProperty("basedir"));
		String java = System.getProperty("java.home") + "/bin/java";
		// Launching a single .java file directly needs Java 11 or later; stderr is merged so the
		// readiness line read below arrives on one stream.
		server = new ProcessBuilder(java, "stubs/ChatServer.java").directory(base).redirectErrorStream(true).start();
		// Binding port 0 gets a free port from the system; the socket is closed so that WebStub
		// can bind that port.
		ServerSocket s = new ServerSocket(0);
		int porta = s.getLocalPort();
		s.close();
		web = new ProcessBuilder(java, new File(base, "stubs/WebStub.java").getPath(), "" + porta).directory(cartella.getRoot()).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + porta);
		System.setProperty("chat.host", "127.0.0.1");
		// Removes what earlier runs left behind, so a01 starts without configuration; these
		// relative paths resolve against the same working directory parseXml uses.
		for (String n : new String[] {"datiConn.xml", "macro.xml", "spotChat.txt", "db/chat-test.db"}) {
			new File(n).delete();
		}
		// log del contest con IZ0XYZ, creato come fa il programma
		new File("db").mkdirs();
		// The log database holds one QSO, which the contest filter in a06 and r2 relies on.
		Connection c = ConnessioneDbase.apriDb("db/chat-test.db", "log.sql");
		c.createStatement().executeUpdate("INSERT INTO log (CALL) VALUES ('IZ0XYZ')");
		c.close();
		// Emptying the spot table lets spot() in a05 compare the whole table.
		ConnessioneDbase.getConnDati().createStatement().executeUpdate("DELETE FROM spot");
		procedureGenerali.callRecall.clear();
		// Blocks until the server prints its first line, so no user connects before it is ready.
		assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("ChatServer"));
		u2 = new Utente("IZ0XYZ", "PROVA2");
		u3 = new Utente("IW1QRP", "PROVA3");
		// Waits up to 20 s until WebStub accepts connections.
		aspetta(() -> {
			try (Socket x = new Socket("127.0.0.1", porta)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@AfterClass
	public static void chiudi() throws Exception {
		// f is null if a04 never ran, so each reader is checked before it is stopped.
		for (gestioneChat r : new gestioneChat[] {f == null ? null : f.rr, g}) {
			if (r != null) {
				r.flRun = true;
				r.stopRunning();
			}
		}
		if (finto != null) finto.close();
		for (clientChat c : new clientChat[] {primo, f}) {
			if (c != null) c.dispose();
		}
		// waitFor ensures each process has exited before the files are deleted.
		for (Process p : new Process[] {server, web}) {
			p.destroy();
			p.waitFor();
		}
		for (String n : new String[] {"datiConn.xml", "macro.xml", "spotChat.txt", "db/chat-test.db"}) {
			new File(n).delete();
		}
	}

	// attende (max 20 s) che la condizione sia vera
	static void aspetta(Callable<Boolean> c) throws Exception {
		// 400 rounds of 50 ms make the 20 s limit; the last call decides, so a condition that
		// turns true during the final sleep still passes.
		for (int i = 0; i < 400 && !c.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	/**
	 * invokeAndWait blocks until r has run on the event thread and returns its exceptions wrapped
	 * in InvocationTargetException, which a12 depends on.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Only the first two menus are searched; JMenu.getItem returns null for separators, hence the
	 * null check.
	 */
	static JMenuItem voce(clientChat c, String testo) {
		for (int m = 0; m < 2; m++) {
			JMenu menu = c.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null && menu.getItem(i).getText().equals(testo)) return menu.getItem(i);
			}
		}
		throw new AssertionError(testo);
	}

	/**
	 * Returns null when no button matches, which a03 uses to wait for a button to be relabelled.
	 */
	static JButton pulsante(Container c, String testo) {
		for (JButton b : Dialoghi.trova(c, JButton.class)) {
			if (b.getText().equals(testo)) return b;
		}
		return null;
	}

	static JLabel etichetta(String testo) {
		for (JLabel l : Dialoghi.trova(f.getContentPane(), JLabel.class)) {
			if (l.getText().equals(testo)) return l;
		}
		return null;
	}

	static JTabbedPane schede() {
		// Assumes the tabbed pane is the first child of the content pane.
		return (JTabbedPane) f.getContentPane().getComponent(0);
	}

	static JTextField casella() {
		// The message box is taken as the first text field that Dialoghi.trova returns.
		return Dialoghi.trova(f.getContentPane(), JTextField.class).get(0);
	}

	static String utenti() {
		// Arrays.toString gives the "[a, b]" form compared in the tests.
		return Arrays.toString(clientChat.newCall.getItems());
	}

	static boolean terminale(String t) {
		// A substring match on any terminal line is enough.
		for (String r : clientChat.msgChat.getItems()) {
			if (r.contains(t)) return true;
		}
		return false;
	}

	// colonna msg della tabella
	static String messaggi(DefaultTableModel m) {
		// Two rows with messages "a" and "b" give "a|b|"; an empty model gives "".
		String s = "";
		for (int i = 0; i < m.getRowCount(); i++) {
			s += m.getValueAt(i, 1) + "|";
		}
		return s;
	}

	// gli spot salvati in chatsp.db: call|testo|banda
	static String spot() throws Exception {
		// Ordering by id puts rows in insertion order, each as call|text|band.
		ResultSet r = ConnessioneDbase.getConnDati().createStatement().executeQuery("select call, spot, banda from spot order by id");
		String s = "";
		while (r.next()) {
			s += r.getString(1) + "|" + r.getString(2) + "|" + r.getInt(3) + "\n";
		}
		return s;
	}

	static void tasto(JTextField t, int k) {
		// Only KEY_PRESSED is sent, and dispatchEvent delivers it at once, so callers run this
		// inside edt.
		t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, k, KeyEvent.CHAR_UNDEFINED));
	}

	// click destro sulla riga i della lista utenti, poi la voce del menu
	static void popup(int i, String testo) throws Exception {
		edt(() -> {
			clientChat.newCall.select(i);
			// The arguments give one click at (5,5) with popupTrigger true and button 3, so the
			// list treats it as a popup request on the selected row.
			clientChat.newCall.dispatchEvent(new MouseEvent(clientChat.newCall, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		// A one-slot array lets the lambda hand the found item back.
		JMenuItem[] v = new JMenuItem[1];
		aspetta(() -> {
			// Every window is searched, and only showing items are accepted.
			for (Window w : Window.getWindows()) {
				for (JMenuItem m : Dialoghi.trova(w, JMenuItem.class)) {
					if (m.isShowing() && m.getText().equals(testo)) v[0] = m;
				}
			}
			return v[0] != null;
		});
		edt(() -> {
			v[0].doClick();
			// The popup is hidden after the click so it does not linger over later tests.
			v[0].getParent().setVisible(false);
		});
	}

	/**
	 * Runs first, with no datiConn.xml present, so the window starts without a call.
	 */
	@Test(timeout = 60000)
	public void a01_avvioSenzaCallAvvisa() throws Exception {
		// invokeLater rather than edt because the modal error dialog would block invokeAndWait
		// until it is closed.
		SwingUtilities.invokeLater(() -> {
			primo = new clientChat();
			primo.setVisible(true);
		});
		Dialoghi.premi(Dialoghi.aspetta("Errore configurazione"), "OK");
		// The test waits because primo is assigned on the event thread.
		aspetta(() -> primo != null);
		assertFalse(voce(primo, "Connetti 144/432 MHz").isEnabled());
		assertEquals(1, procedureGenerali.regOnLine);
	}

	@Test(timeout = 60000)
	public void a02_datiGeneraliSalvaERegistra() throws Exception {
		SwingUtilities.invokeLater(() -> voce(primo, "Dati generali").doClick());
		Window w = Dialoghi.aspetta("Configurazione");
		List<JTextField> t = Dialoghi.trova(w, JTextField.class); // locatore, call, QRB, password
		edt(() -> {
			t.get(0).setText("JN61FW");
			t.get(1).setText("ik0abc");
			t.get(2).setText(" ");
			t.get(3).setText("PROVA1");
		});
		// QRB vuoto: avviso, la finestra resta aperta, nulla salvato
		Dialoghi.premi(w, "Ok");
		Dialoghi.premi(Dialoghi.aspetta("Errore QRB"), "OK");
		// The empty task drains events already queued, so the window's state has settled before
		// the assertions.
		edt(() -> {});
		assertTrue(w.isShowing());
		assertFalse(new File("datiConn.xml").exists());
		edt(() -> t.get(2).setText("300"));
		Dialoghi.premi(w, "Ok");
		aspetta(() -> !w.isShowing());
		// The call typed in lowercase must be stored in uppercase.
		String x = Files.readString(Path.of("datiConn.xml"));
		assertTrue(x, x.contains("<userCall>IK0ABC</userCall>") && x.contains("<pwd>PROVA1</pwd>") && x.contains("<locator>JN61FW</locator>")
				&& x.contains("<maxQrb>300</maxQrb>"));
		// registrazione on line, vista dallo stand-in web
		x = Files.readString(new File(cartella.getRoot(), "web-requests.log").toPath());
		// The registration request is seen in the log WebStub writes.
		assertTrue(x, x.contains("gest_declare.php?call=IK0ABC&locatore=JN61FW&"));
		assertEquals(0, procedureGenerali.regOnLine);
	}

	@Test(timeout = 60000)
	public void a03_macroSalvateEAttive() throws Exception {
		SwingUtilities.invokeLater(() -> voce(primo, "Macro").doClick());
		Window w = Dialoghi.aspetta("Configurazione");
		List<JTextField> t = Dialoghi.trova(w, JTextField.class);
		List<JCheckBox> c = Dialoghi.trova(w, JCheckBox.class);
		edt(() -> {
			t.get(0).setText("TNX QSO 73");
			t.get(2).setText("PSE QRV");
			t.get(4).setText("spenta");
			c.get(0).doClick();
			c.get(2).doClick();
		});
		Dialoghi.premi(w, "Ok");
		// Ok is handled after premi returns, so the test polls until the relabelled button
		// appears.
		aspetta(() -> pulsante(primo.getContentPane(), "PSE QRV") != null);
		assertTrue(pulsante(primo.getContentPane(), "TNX QSO 73").isEnabled());
		assertFalse(pulsante(primo.getContentPane(), "Macro 5").isEnabled());
		String x = Files.readString(Path.of("macro.xml"));
		assertTrue(x, x.contains("<setMacro_3>1</setMacro_3>") && x.contains("<setMacro_5>0</setMacro_5>") && x.contains("<txtMacro_5>spenta</txtMacro_5>"));
	}

	@Test(timeout = 60000)
	public void a04_avvioConIDatiEConnetti144() throws Exception {
		// nomeDb si scrive a mano
		Path p = Path.of("datiConn.xml");
		Files.writeString(p, Files.readString(p).replace("<nomeDb/>", "<nomeDb>chat-test.db</nomeDb>"));
		// Clearing these fields makes the new window prove that it reloads them from the two
		// files.
		procedureGenerali.userCall = procedureGenerali.txtMacro_1 = "";
		procedureGenerali.maxQrb = procedureGenerali.setMacro_1 = 0;
		edt(() -> {
			f = new clientChat();
			f.setVisible(true);
		});
		aspetta(() -> terminale("Benvenuto Mario"));
		assertTrue(etichetta("chat-test.db") != null && voce(f, "Filtra log Contest").isEnabled());
		edt(() -> voce(f, "Connetti 144/432 MHz").doClick());
		// IW1QRP (517 km) oltre i 300 km
		assertEquals("[IZ0XYZ - JN62KA, IK0ABC - JN61FW]", utenti());
		assertTrue(etichetta("CHAT: 144/432 MHz") != null && schede().isEnabled() && voce(f, "Cambia Chat").isEnabled());
		assertTrue(pulsante(f.getContentPane(), "Send").isEnabled() && pulsante(f.getContentPane(), "TNX QSO 73").isEnabled());
		// Macro 2 was never enabled, and the 50 MHz entry is off while the 144 chat is connected.
		assertFalse(pulsante(f.getContentPane(), "Macro 2").isEnabled() || voce(f, "Connetti 50 MHz").isEnabled());
	}

	@Test(timeout = 60000)
	public void a05_ricezione() throws Exception {
		u2.scrivi("ciao a tutti");
		u3.scrivi("/CQ IZ0XYZ da lontano");
		aspetta(() -> terminale("da lontano"));
		u2.scrivi("/CQ IW1QRP sked");
		u2.scrivi("/CQ IK0ABC hello Mario");
		// Port 8000 receives a call followed by a DX line, which should show up in the cluster
		// list.
		Socket cl = new Socket("127.0.0.1", 8000);
		cl.getOutputStream().write("IZ0XYZ\r\nDX 144300 IW1QRP tropo\r\n".getBytes());
		aspetta(() -> clientChat.msgCluster.getItemCount() > 0 && "(IK0ABC) hello Mario".equals(clientChat.mod_1.getValueAt(0, 1)));
		cl.close();
		assertTrue(clientChat.msgCluster.getItem(0).startsWith("DX de IZ0XYZ:    144300.0 IW1QRP       tropo"));
		// IW1QRP, fuori lista e oltre il QRB, solo nel terminale
		assertEquals("(IW1QRP) sked|ciao a tutti||", messaggi(clientChat.mod));
		assertEquals("IZ0XYZ Luca>", clientChat.mod.getValueAt(0, 0));
		// The time column holds four digits followed by Z.
		assertTrue(((String) clientChat.mod.getValueAt(0, 2)).matches("\\d{4}Z"));
		aspetta(() -> terminale("DX de IZ0XYZ"));
		// Only the three messages from the user in range are stored, in arrival order and with
		// band 144.
		assertEquals("IZ0XYZ Luca>|ciao a tutti|144\nIZ0XYZ Luca>|(IW1QRP) sked|144\nIZ0XYZ Luca>|(IK0ABC) hello Mario|144\n", spot());
		String x = Files.readString(Path.of("spotChat.txt"));
		// The text file also keeps the message from the user beyond the QRB and the cluster line,
		// each ending in CRLF.
		assertTrue(x, x.contains("IW1QRP Paolo> (IZ0XYZ) da lontano\r\n") && x.contains("DX de IZ0XYZ:    144300.0 IW1QRP"));
	}

	@Test(timeout = 60000)
	public void a06_filtroContest() throws Exception {
		JMenuItem filtra = voce(f, "Filtra log Contest");
		edt(() -> filtra.doClick());
		assertTrue(Files.readString(Path.of("datiConn.xml")).contains("<filtro>1</filtro>"));
		assertTrue(etichetta("chat-test.db").isVisible());
		// IZ0XYZ e' nel log: salvato, non mostrato; IW1QRP no (e il QRB non conta)
		u2.scrivi("/CQ IW1QRP nel log");
		aspetta(() -> terminale("nel log"));
		u3.scrivi("/CQ IZ0XYZ nuovo");
		aspetta(() -> messaggi(clientChat.mod).startsWith("(IZ0XYZ) nuovo|(IW1QRP) sked|"));
		aspetta(() -> spot().endsWith("IZ0XYZ Luca>|(IW1QRP) nel log|144\nIW1QRP Paolo>|(IZ0XYZ) nuovo|144\n"));
		edt(() -> filtra.doClick());
		assertEquals(0, procedureGenerali.filtro);
	}

	@Test(timeout = 60000)
	public void a07_svuotaPersonali() throws Exception {
		assertEquals(2, clientChat.mod_1.getRowCount());
		edt(() -> voce(f, "Svuota messaggi personali").doClick());
		assertEquals(0, clientChat.mod_1.getRowCount());
	}

	@Test(timeout = 60000)
	public void a08_invioTastiEDoppioClick() throws Exception {
		JTextField box = casella();
		edt(() -> {
			box.setText(" prova con enter ");
			// Enter sends the trimmed text with the local call and name in front, and clears the
			// box.
			tasto(box, KeyEvent.VK_ENTER);
		});
		assertEquals("", box.getText());
		assertTrue(u2.leggi("prova").endsWith(" IK0ABC Mario> prova con enter"));
		edt(() -> {
			box.setText("/CQ IZ0XYZ con Send");
			pulsante(f.getContentPane(), "Send").doClick();
		});
		assertTrue(u2.leggi("con Send").endsWith(" IK0ABC Mario> (IZ0XYZ) con Send"));
		// riga 1: IZ0XYZ
		edt(() -> {
			// Row 1 of the chat table is double-clicked (click count 2); the box gets "/CQ <call>
			// " and the label shows QRB and QTF.
			Rectangle r = clientChat.tabelChat.getCellRect(1, 0, true);
			clientChat.tabelChat.dispatchEvent(new MouseEvent(clientChat.tabelChat, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
					r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		assertEquals("/CQ IZ0XYZ ", box.getText());
		assertEquals("IZ0XYZ  -  JN62KA  -  QRB: 36 - QTF: 74\u00b0", f.lbQtf.getText());
		// Traced in order: F12 clears, F8 gives "/CQ ", F9 gives "/ ", F5 gives " ", F12 clears
		// again, and F1 brings back the last target.
		int[] tasti = {KeyEvent.VK_F12, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F5, KeyEvent.VK_F12, KeyEvent.VK_F1};
		String[] attesi = {"", "/CQ ", "/ ", " ", "", "/CQ IZ0XYZ "};
		for (int i = 0; i < tasti.length; i++) {
			int k = tasti[i];
			edt(() -> tasto(box, k));
			assertEquals(attesi[i], box.getText());
		}
		edt(() -> {
			tasto(box, KeyEvent.VK_F12);
			// After clearing, the macro button rebuilds "/CQ <call> " and appends its own text.
			pulsante(f.getContentPane(), "TNX QSO 73").doClick();
		});
		assertEquals("/CQ IZ0XYZ TNX QSO 73", box.getText());
	}

	@Test(timeout = 60000)
	public void a08b_doppioClickPersonaleFuoriLista() throws Exception {
		// IW1QRP, oltre i 300 km, non e' nella lista: niente QRB, la casella si riempie comunque
		u3.scrivi("/CQ IK0ABC qrv 432");
		aspetta(() -> clientChat.mod_1.getRowCount() > 0 && "(IK0ABC) qrv 432".equals(clientChat.mod_1.getValueAt(0, 1)));
		JTextField box = casella();
		edt(() -> {
			Rectangle r = clientChat.tabelMsq.getCellRect(0, 0, true);
			clientChat.tabelMsq.dispatchEvent(new MouseEvent(clientChat.tabelMsq, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
					r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		assertEquals("", f.lbQtf.getText());
		assertEquals("/CQ IW1QRP ", box.getText());
	}

	@Test(timeout = 60000)
	public void a09_menuListaUtenti() throws Exception {
		JTextField box = casella();
		popup(0, "CHAT");
		assertEquals("/CQ IZ0XYZ ", box.getText());
		assertEquals("IZ0XYZ  - Luca - JN62KA  -  QRB: 36 - QTF: 74\u00b0", f.lbQtf.getText());
		popup(1, "Da Richiamare");
		popup(0, "Da Richiamare");
		JCheckBox ch = Dialoghi.trova(f.getContentPane(), JCheckBox.class).get(0);
		edt(() -> ch.doClick());
		assertEquals("[IK0ABC - JN61FW, IZ0XYZ - JN62KA]", utenti());
		popup(0, "Rimuovi");
		assertEquals("[IZ0XYZ - JN62KA]", utenti());
		edt(() -> ch.doClick());
		assertEquals("[IZ0XYZ - JN62KA, IK0ABC - JN61FW]", utenti());
		// Puntamento sull'ultimo della lista: solo QRB e QTF
		edt(() -> box.setText(""));
		// Pointing at the local call gives QRB 1 and QTF 0 and leaves the box untouched.
		popup(1, "Puntamento");
		assertEquals("IK0ABC  - Mario - JN61FW  -  QRB: 1 - QTF: 0\u00b0", f.lbQtf.getText());
		assertEquals("", box.getText());
	}

	/**
	 * The row count is read on the test thread after edt returns, once the search has filled
	 * mod_2.
	 */
	static int cerca(JPanel ric, String testo, boolean completa) throws Exception {
		edt(() -> {
			Dialoghi.trova(ric, JTextField.class).get(0).setText(testo);
			Dialoghi.trova(ric, JCheckBox.class).get(0).setSelected(completa);
			pulsante(ric, "Ricerca").doClick();
		});
		return clientChat.mod_2.getRowCount();
	}

	@Test(timeout = 60000)
	public void a10_ricerca() throws Exception {
		JPanel ric = (JPanel) schede().getComponentAt(1);
		assertEquals(4, cerca(ric, "iz0", false));
		assertEquals("IZ0XYZ Luca>", clientChat.mod_2.getValueAt(0, 0));
		assertEquals("(IW1QRP) nel log", clientChat.mod_2.getValueAt(0, 1));
		assertEquals(procedureGenerali.creaData(), clientChat.mod_2.getValueAt(0, 3));
		assertEquals(0, cerca(ric, "sked", false));
		assertEquals(1, cerca(ric, "sked", true));
		assertEquals("(IW1QRP) sked", clientChat.mod_2.getValueAt(0, 1));
	}

	@Test(timeout = 60000)
	public void a11_cambiaChat() throws Exception {
		u2.scrivi("/CHAT 50");
		u2.leggi("Chat 50");
		JMenuItem cambia = voce(f, "Cambia Chat");
		edt(() -> cambia.doClick());
		assertTrue(etichetta("CHAT: 50 MHz") != null);
		assertEquals("[IZ0XYZ - JN62KA, IK0ABC - JN61FW]", utenti());
		assertEquals(0, clientChat.mod.getRowCount() + clientChat.mod_1.getRowCount() + procedureGenerali.callRecall.size());
		assertEquals(50, procedureGenerali.bandaSpot);
		edt(() -> cambia.doClick());
		assertTrue(etichetta("CHAT: 144/432 MHz") != null);
		assertEquals("[IK0ABC - JN61FW]", utenti());
		assertEquals(144, procedureGenerali.bandaSpot);
	}

	@Test(timeout = 60000)
	public void a12_esciMandaQuit() throws Exception {
		// The empty checkPermission allows everything else; checkExit turns System.exit into an
		// exception that reaches the test as the cause of InvocationTargetException.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int stato) {
				throw new SecurityException("exit " + stato);
			}
		});
		try {
			// anche dalla finestra avviata senza call, che non si e' mai collegata
			for (clientChat c : new clientChat[] {primo, f}) {
				try {
					edt(() -> voce(c, "Exit").doClick());
					fail();
				} catch (InvocationTargetException e) {
					assertEquals("exit 0", e.getCause().getMessage());
				}
			}
		} finally {
			// The manager is always removed, even after a failure.
			System.setSecurityManager(null);
		}
		// /Quit: il server chiude la sessione di IK0ABC
		aspetta(() -> {
			u3.scrivi("/SH US");
			return u3.leggi("Utenti in chat").equals("Utenti in chat: 1");
		});
		f.rr.flRun = true;
		f.rr.stopRunning();
	}

	// il lettore della chat su un server finto (127.0.0.2): utenti IZ0XYZ (36 km), IW1QRP (517 km) e IK0ABC
	static void prepara(int qrb) throws Exception {
		if (finto == null) {
			clientChat.msgChat = new java.awt.List();
			clientChat.msgCluster = new java.awt.List();
			clientChat.newCall = new java.awt.List();
			ServerSocket ss = new ServerSocket(23000, 1, InetAddress.getByName("127.0.0.2"));
			System.setProperty("chat.host", "127.0.0.2");
			g = new gestioneChat();
			new Thread(g).start();
			finto = ss.accept();
			ss.close();
		}
		clientChat.mod = new DefaultTableModel(new Object[] {"call", "msg", "ora"}, 0);
		clientChat.mod_1 = new DefaultTableModel(new Object[] {"call", "msg", "ora"}, 0);
		// r1 shows that lines received while this flag is false reach neither table.
		clientChat.attCon = true;
		procedureGenerali.userCall = "IK0ABC";
		procedureGenerali.locator = "JN61FW";
		procedureGenerali.maxQrb = qrb;
		procedureGenerali.filtro = 0;
		procedureGenerali.bandaSpot = 144;
		gestioneChat.listaUser = "IZ0XYZ         JN62KA Luca@IW1QRP         JN35UB Paolo@IK0ABC         JN61FW Mario@Utenti in chat: 3@";
		procedureGenerali.aggiornaUser();
	}

	// scrive le righe e attende che il lettore le abbia passate tutte
	static void righe(String... r) throws Exception {
		// Each marker is unique, e.g. "fine 1"; once it sits at index 0 of msgChat, all earlier
		// lines have been handled.
		String fine = "fine " + ++nr;
		PrintWriter o = new PrintWriter(finto.getOutputStream(), true);
		for (String x : r) {
			// Lines end in explicit CRLF, and the autoflush of PrintWriter works only for println,
			// hence the flush.
			o.print(x + "\r\n");
		}
		o.print(fine + "\r\n");
		o.flush();
		aspetta(() -> clientChat.msgChat.getItemCount() > 0 && clientChat.msgChat.getItem(0).equals(fine));
	}

	@Test(timeout = 60000)
	public void r1_instradamento() throws Exception {
		prepara(0);
		clientChat.attCon = false;
		righe("1200Z IZ0XYZ Luca> prima di Connetti");
		clientChat.attCon = true;
		// With no QRB limit, general messages go to mod and messages from or to the local call go
		// to mod_1. A "chat>" line reaches neither table, and only lines starting with "DX" go to
		// the cluster.
		righe("1200Z IZ0XYZ Luca> ciao", "1200Z IW9AAA Ugo> da chiunque", "1200Z IZ0XYZ Luca> (IK0ABC) a me",
				"1200Z IK0ABC Mario> mio", "1200Z IW2XYZ Gino> (IK0ABC) dal dxcc", "1200Z IZ0XYZ chat> di servizio",
				"DX de IZ0XYZ:    144300.0 IW1QRP       tropo                          1200Z", "DX breve", "12Z");
		assertEquals("da chiunque|ciao|", messaggi(clientChat.mod));
		assertEquals("(IK0ABC) dal dxcc|mio|(IK0ABC) a me|", messaggi(clientChat.mod_1));
		// un call solo nel dxcc entra nella lista con il suo locatore
		assertEquals("[IZ0XYZ - JN62KA, IW1QRP - JN35UB, IK0ABC - JN61FW, IW2XYZ - JN45NL]", utenti());
		assertEquals("DX breve", clientChat.msgCluster.getItem(0));
		// IW2XYZ, preso dal dxcc, non ha nome
		assertEquals("", procedureGenerali.cercaNome("IW2XYZ"));
	}

	@Test(timeout = 60000)
	public void r2_filtriQrbEContest() throws Exception {
		// With 300 km, the far user and the user at 476 km are dropped, the latter until the limit
		// is raised to 500.
		prepara(300);
		assertEquals("[IZ0XYZ - JN62KA, IK0ABC - JN61FW]", utenti());
		// IW1QRP fuori lista e non nel dxcc; IW2XYZ nel dxcc a 476 km
		righe("1200Z IZ0XYZ Luca> (IW1QRP) vicino", "1200Z IW1QRP Paolo> (IZ0XYZ) fuori lista", "1200Z IW2XYZ Gino> (IZ0XYZ) 476 km");
		procedureGenerali.maxQrb = 500;
		righe("1200Z IW2XYZ Gino> (IZ0XYZ) entro 500");
		assertEquals("(IZ0XYZ) entro 500|(IW1QRP) vicino|", messaggi(clientChat.mod));
		// A QRB of 0 removes the distance limit.
		prepara(0);
		righe("1200Z IW1QRP Paolo> (IZ0XYZ) senza limite");
		assertEquals("(IZ0XYZ) senza limite|", messaggi(clientChat.mod));

		// filtro contest: IZ0XYZ e' nel log
		prepara(300);
		procedureGenerali.filtro = 1;
		// Points at the same log file avvia created.
		procedureGenerali.path = "db/";
		procedureGenerali.nomeDb = "chat-test.db";
		righe("1200Z IZ0XYZ Luca> (IW1QRP) gia' nel log", "1200Z IW9AAA Ugo> (IZ0XYZ) sconosciuto", "1200Z IZ0XYZ Luca> (IK0ABC) per me");
		assertEquals("(IZ0XYZ) sconosciuto|", messaggi(clientChat.mod));
		assertEquals("(IK0ABC) per me|", messaggi(clientChat.mod_1));
		procedureGenerali.filtro = 0;

		// lista utenti con un locatore di 4 caratteri e uno vuoto
		gestioneChat.listaUser = "IZ0XYZ         JN62   Luca@IW1QRP                Paolo@Utenti in chat: 2@";
		procedureGenerali.aggiornaUser();
		assertEquals("[IZ0XYZ - JN62]", utenti());
	}

	@Test(timeout = 60000)
	public void r3_serverAssenteEChiuso() throws Exception {
		// nessun server all'avvio: il lettore riprova
		System.setProperty("chat.host", "127.0.0.3");
		Thread t = new Thread(new gestioneChat());
		t.start();
		// After a second without a server, the thread must still be alive.
		Thread.sleep(1000);
		assertTrue(t.isAlive());
		ServerSocket ss = new ServerSocket(23000, 1, InetAddress.getByName("127.0.0.3"));
		// The accept gives up after 15 s, so the test fails instead of hanging.
		ss.setSoTimeout(15000);
		Socket s = ss.accept();
		assertEquals("IK0ABC", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		// il server chiude: il lettore finisce
		s.close();
		ss.close();
		// Waits up to 10 s for the reader to finish after the close.
		t.join(10000);
		assertFalse(t.isAlive());
	}
}
