/*
 * Runs the cluster chat client against real sockets and checks what it shows in the static list
 * clientPacket.list. The first test starts a chat server in a child JVM, logs a second user in
 * over a raw socket and opens the clientPacket window; it then checks the welcome line, the spot
 * columns, the 144 MHz filter, commands typed in the field and Stop/reconnect. The second test
 * runs SimpleRunner on its own thread against a ServerSocket the test writes to line by line,
 * covering retries, band filters, the spotChat.txt file and idle CPU after Stop. The two tests
 * share the static list, the cluster.host property and the working directory, and attendi polls
 * the list because other threads fill it.
 */
package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

public class ClientPacketTest {

	/**
	 * Static so the class teardown can stop the child JVM even when the test fails partway.
	 */
	static Process server;

	@AfterClass
	public static void chiudi() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		// Removes the file that finestraSulCluster writes in the working directory.
		new File("datiConn.xml").delete();
	}

	// attende (max 10 s) che la riga in cima alla lista cominci con il testo
	static void attendi(String inizio) throws Exception {
		// 200 polls of 50 ms give the 10 s limit; polling is needed because the list is filled by
		// the client's reader thread.
		for (int i = 0; i < 200; i++) {
			if (clientPacket.list.getItemCount() > 0 && clientPacket.list.getItem(0).startsWith(inizio)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("attesa " + inizio + ", in cima " + clientPacket.list.getItem(0));
	}

	/**
	 * Looks only at direct children of the content pane and returns the first match or null;
	 * unlike Dialoghi.trova it does not descend into nested containers.
	 */
	static <T> T trova(clientPacket f, Class<T> c) {
		for (Component k : f.getContentPane().getComponents()) {
			if (c.isInstance(k)) {
				return c.cast(k);
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void finestraSulCluster() throws Exception {
		// Written before the window opens, so the welcome line and the spots the client sends
		// carry IZ0XYZ.
		Files.writeString(Path.of("datiConn.xml"), "<datiConn><userCall>IZ0XYZ</userCall></datiConn>");
		// Chooses the host the client connects to on port 8000; the second test uses 127.0.0.2.
		System.setProperty("cluster.host", "127.0.0.1");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ChatServer.java")
				.directory(new File(System.getProperty("basedir"))).redirectErrorStream(true).start();
		// The server's first output line, which must start with "ChatServer", is the signal that
		// it is ready before the socket on port 8000 is opened.
		assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("ChatServer"));
		// secondo utente del cluster
		Socket u = new Socket("127.0.0.1", 8000);
		u.setSoTimeout(10000);
		BufferedReader ui = new BufferedReader(new InputStreamReader(u.getInputStream()));
		PrintWriter uo = new PrintWriter(u.getOutputStream(), true);
		// The login call and a 144300 spot are sent before the window opens, so that spot is
		// already on the server when the 144 MHz choice asks for recent spots.
		uo.print("IK0ABC\r\nDX 144300 IW1QRP prima\r\n");
		uo.flush();
		// Two replies from the server are read and dropped so later reads start after them.
		ui.readLine();
		ui.readLine();

		// One-element array because the lambda cannot assign a local; invokeAndWait builds the
		// window on the event thread and returns only after it is set.
		clientPacket[] ff = new clientPacket[1];
		SwingUtilities.invokeAndWait(() -> ff[0] = new clientPacket());
		clientPacket f = ff[0];
		attendi("Benvenuto IZ0XYZ");
		// spot in colonne, il piu' recente in cima
		uo.print("DX 50110 IW1QRP sei\r\nDX 432100 IW1QRP settanta\r\n");
		uo.flush();
		// Column layout traced from this text: the call padded to 10 characters, the frequency
		// with one decimal padded to column 25, the DX call to column 40; the newest spot is item
		// 0.
		attendi("IK0ABC    432100.0       IW1QRP         settanta");
		assertTrue(clientPacket.list.getItem(1).startsWith("IK0ABC    50110.0        IW1QRP         sei"));

		// 144 MHz: SH/DX/10 on 2m e poi solo gli spot 144
		SwingUtilities.invokeAndWait(() -> trova(f, JComboBox.class).setSelectedIndex(2));
		attendi("IK0ABC    144300.0");
		// The 50120 spot must be filtered out: after 144310 reaches the top, item 1 is still
		// 144300.
		uo.print("DX 50120 IW1QRP no\r\nDX 144310 IW1QRP si\r\n");
		uo.flush();
		attendi("IK0ABC    144310.0");
		assertTrue(clientPacket.list.getItem(1).startsWith("IK0ABC    144300.0"));

		// comando scritto: lo spot arriva all'altro utente
		JTextField tf = trova(f, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			tf.setText("DX 432200 IW1QRP dal campo");
			tf.postActionEvent();
		});
		String r;
		// Skips server lines until the typed spot comes back; setSoTimeout bounds each read to 10
		// s.
		while (!(r = ui.readLine()).contains("dal campo")) {
		}
		assertTrue(r.startsWith("DX de IZ0XYZ:    432200.0 IW1QRP"));
		// The field is cleared once the command is sent.
		assertEquals("", tf.getText());

		// Stop chiude alla riga seguente, un secondo Stop riconnette
		JButton stop = trova(f, JButton.class);
		SwingUtilities.invokeAndWait(() -> stop.doClick());
		// A line is needed after Stop because the connection is closed only when the next line
		// arrives.
		uo.print("DX 144320 IW1QRP dopo\r\n");
		uo.flush();
		attendi("Connessione chiusa!");
		SwingUtilities.invokeAndWait(() -> stop.doClick());
		attendi("Benvenuto IZ0XYZ");

		// fine del thread
		f.rr.flRun = true;
		f.rr.stopRunning();
		uo.print("DX 144330 IW1QRP fine\r\n");
		uo.flush();
		f.tt.join(10000);
		u.close();
		SwingUtilities.invokeAndWait(() -> f.dispose());
	}

	@Test(timeout = 60000)
	public void colonneEFiltroBanda() throws Exception {
		// cluster finto su 127.0.0.2: righe scritte a mano; all'avvio non c'e' ancora, si riprova
		System.setProperty("cluster.host", "127.0.0.2");
		// SimpleRunner sends this call as its first line, checked after accept.
		procedureGenerali.userCall = "IW1QRP";
		// A new list so items left by the other test do not count.
		clientPacket.list = new java.awt.List();
		// Deleted so only this test's saved spots are counted.
		new File("spotChat.txt").delete();
		SimpleRunner sr = new SimpleRunner();
		Thread t = new Thread(sr);
		t.start();
		// The runner starts before anything listens; still alive after 1 s shows a failed connect
		// is retried, not fatal.
		Thread.sleep(1000);
		assertTrue(t.isAlive());
		ServerSocket ss = new ServerSocket(8000, 1, InetAddress.getByName("127.0.0.2"));
		ss.setSoTimeout(15000);
		Socket s = ss.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		assertEquals("IW1QRP", in.readLine());
		// riga vuota e riga DX troppo corta per le colonne: mostrata com'e'
		out.print("\nDX breve\r\npronto\r\n");
		out.flush();
		attendi("pronto");
		assertEquals("DX breve\r\n", clientPacket.list.getItem(1));

		// Filter 0 shows all four bands and each other value keeps one; the expected strings are
		// read from the bottom of the list up, oldest first.
		int[] filtro = { 0, 50, 144, 432 };
		String[] attesi = { "50110.0 144300.0 432100.0 1296000.0 ", "50110.0 ", "144300.0 ", "432100.0 " };
		for (int i = 0; i < 4; i++) {
			sr.freqFilter(filtro[i]);
			clientPacket.list.removeAll();
			for (String fq : new String[] { "50110.0", "144300.0", "432100.0", "1296000.0" }) {
				out.print(String.format("DX de %-6s:%12s %-12s %-30s %s\r\n", "IK0ABC", fq, "IZ0XYZ", "prova", "1200Z"));
			}
			out.print("fine " + i + "\r\n");
			out.flush();
			attendi("fine " + i);
			assertEquals("fine " + i + "\r\n", clientPacket.list.getItem(0));
			String visti = "";
			// Walks from the oldest item up to index 1, skipping the "fine" marker at 0;
			// characters 10 to 25 are the frequency column.
			for (int k = clientPacket.list.getItemCount() - 1; k > 0; k--) {
				visti += clientPacket.list.getItem(k).substring(10, 25).trim() + " ";
			}
			assertEquals(attesi[i], visti);
		}
		// salvati solo gli spot mostrati, nelle colonne della lista
		String[] salvati = Files.readString(Path.of("spotChat.txt")).split("\r\n");
		assertEquals(7, salvati.length);
		assertEquals("IK0ABC    144300.0       IZ0XYZ         prova                         1200Z", salvati[1]);

		// il cluster chiude: nuova connessione
		s.close();
		s = ss.accept();
		in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		out = new PrintWriter(s.getOutputStream(), true);
		assertEquals("IW1QRP", in.readLine());
		// Stop: il thread attende senza consumare CPU; un secondo Stop riconnette
		sr.stopRunning();
		// The line lets the reader notice the Stop and post "Connessione chiusa!".
		out.print("x\r\n");
		out.flush();
		attendi("Connessione chiusa!");
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		// The CPU time gained in 1 s must stay under 200 000 000 ns (0.2 s), so the stopped thread
		// waits instead of spinning.
		long cpu = mx.getThreadCpuTime(t.getId());
		Thread.sleep(1000);
		assertTrue(mx.getThreadCpuTime(t.getId()) - cpu < 200000000L);
		sr.stopRunning();
		s = ss.accept();
		assertEquals("IW1QRP", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());

		// flRun marks the end; the single byte wakes the blocked read so the thread can exit
		// within the join.
		sr.flRun = true;
		sr.stopRunning();
		s.getOutputStream().write('x');
		t.join(10000);
		assertTrue(!t.isAlive());
		s.close();
		ss.close();
	}
}
