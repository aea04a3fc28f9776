// Stand-in per il server della chat e per il DX cluster, scritto da quello che il programma invia e legge.
// Avvio dalla cartella del progetto: java stubs/ChatServer.java [file utenti, di default stubs/users.txt]
// Chat su 127.0.0.1:23000, cluster su 127.0.0.1:8000; le due porte hanno una sola lista di spot.
// Righe degli utenti: CALL PASSWORD LOCATORE NOME

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatServer {
	static Map<String, String[]> utenti = new HashMap<>();
	static List<Utente> chat = new ArrayList<>();
	static List<PrintWriter> cluster = new ArrayList<>();
	static List<String> spot = new ArrayList<>();
	static String[] nomeStanza = {"", "50/70 MHz", "144/432 MHz", "Microwave"};

	static class Utente {
		String[] dati;	// call, password, locatore, nome
		int stanza;
		PrintWriter out;
	}

	public static void main(String[] args) throws IOException {
		for (String r : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/users.txt"))) {
			String[] d = r.trim().split("\\s+", 4);
			if (d.length == 4) {
				d[0] = d[0].toUpperCase();
				utenti.put(d[0], d);
			}
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ServerSocket ssChat = new ServerSocket(23000, 50, lo);
		ServerSocket ssCluster = new ServerSocket(8000, 50, lo);
		System.out.println("ChatServer: chat 127.0.0.1:23000, cluster 127.0.0.1:8000, utenti " + utenti.keySet());
		avvia(() -> ascolta(ssCluster, false));
		ascolta(ssChat, true);
	}

	static void avvia(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static void ascolta(ServerSocket ss, boolean isChat) {
		while (true) {
			try {
				Socket s = ss.accept();
				avvia(() -> {
					try (s) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						PrintWriter out = new PrintWriter(s.getOutputStream());
						if (isChat) {
							sessioneChat(in, out);
						} else {
							sessioneCluster(in, out);
						}
					} catch (IOException e) {
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	static void invia(PrintWriter out, String riga) {
		synchronized (out) {
			out.print(riga + "\r\n");
			out.flush();
		}
	}

	static String ora() {
		return LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HHmm")) + "Z";
	}

	static void aStanza(int stanza, String riga) {
		synchronized (chat) {
			for (Utente u : chat) {
				if (u.stanza == stanza) {
					invia(u.out, riga);
				}
			}
		}
	}

	static void sessioneChat(BufferedReader in, PrintWriter out) throws IOException {
		String call = in.readLine();
		String pwd = in.readLine();
		if (call == null || pwd == null) {
			return;
		}
		String[] d = utenti.get(call.trim().toUpperCase());
		if (d == null || !d[1].equals(pwd.trim())) {
			invia(out, "Login errato");
			return;
		}
		invia(out, "Benvenuto " + d[3] + ", scegli la chat: 1 50/70 MHz, 2 144/432 MHz, 3 Microwave");
		String r;
		while ((r = in.readLine()) != null && !r.trim().matches("[123]")) {
			invia(out, "Scegli la chat: 1, 2 o 3");
		}
		if (r == null) {
			return;
		}
		Utente u = new Utente();
		u.dati = d;
		u.out = out;
		u.stanza = Integer.parseInt(r.trim());
		synchronized (chat) {
			chat.add(u);
		}
		invia(out, "Chat " + nomeStanza[u.stanza]);
		try {
			while ((r = in.readLine()) != null) {
				r = r.trim();
				String[] p = r.split(" ", 3);
				String cmd = p[0].toUpperCase();
				if (r.isEmpty()) {
					continue;
				} else if (cmd.equals("/QUIT")) {
					return;
				} else if (cmd.equals("/CQ") && p.length > 1) {
					aStanza(u.stanza, ora() + " " + d[0] + " " + d[3] + "> (" + p[1].toUpperCase() + ") " + (p.length > 2 ? p[2] : ""));
				} else if (r.equalsIgnoreCase("/SH US")) {
					// risposta dopo un attimo, come da un server in rete: il client comincia a
					// raccogliere la lista solo dopo averla chiesta
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					int n = 0;
					synchronized (chat) {
						for (Utente a : chat) {
							if (a.stanza == u.stanza) {
								invia(out, String.format("%-15s%-7s%s", a.dati[0], a.dati[2], a.dati[3]));
								n++;
							}
						}
					}
					// riga finale: il client scarta l'ultimo pezzo della lista
					invia(out, "Utenti in chat: " + n);
				} else if (cmd.equals("/CHAT") && p.length == 2 && (p[1].equals("50") || p[1].equals("144"))) {
					u.stanza = p[1].equals("50") ? 1 : 2;
					invia(out, "Chat " + nomeStanza[u.stanza]);
				} else if (r.equalsIgnoreCase("SH/DX")) {
					ultimiSpot(out, 0, Double.MAX_VALUE);
				} else if (r.startsWith("/")) {
					invia(out, "Comando sconosciuto: " + r);
				} else {
					aStanza(u.stanza, ora() + " " + d[0] + " " + d[3] + "> " + r);
				}
			}
		} finally {
			synchronized (chat) {
				chat.remove(u);
			}
		}
	}

	static void sessioneCluster(BufferedReader in, PrintWriter out) throws IOException {
		String call = in.readLine();
		if (call == null) {
			return;
		}
		call = call.trim().toUpperCase();
		invia(out, "Benvenuto " + call + " sul cluster");
		synchronized (cluster) {
			cluster.add(out);
		}
		try {
			String r;
			while ((r = in.readLine()) != null) {
				r = r.trim();
				String[] p = r.split("\\s+", 4);
				if (p[0].equalsIgnoreCase("DX") && p.length > 2 && p[1].matches("\\d+(\\.\\d+)?")) {
					// colonne fisse: spotter 6-11, frequenza 13-24, call 26-37, commento 39-68, ora 70-74
					String riga = String.format(Locale.US, "DX de %-6.6s:%12.1f %-12.12s %-30.30s %s", call,
							Double.parseDouble(p[1]), p[2].toUpperCase(), p.length > 3 ? p[3] : "", ora());
					synchronized (spot) {
						spot.add(riga);
					}
					synchronized (cluster) {
						for (PrintWriter o : cluster) {
							invia(o, riga);
						}
					}
					synchronized (chat) {
						for (Utente u : chat) {
							invia(u.out, riga);
						}
					}
				} else if (r.equalsIgnoreCase("SH/DX")) {
					ultimiSpot(out, 0, Double.MAX_VALUE);
				} else if (r.equalsIgnoreCase("SH/DX/10 on 6m")) {
					ultimiSpot(out, 50000, 54000);
				} else if (r.equalsIgnoreCase("SH/DX/10 on 2m")) {
					ultimiSpot(out, 144000, 148000);
				} else if (r.equalsIgnoreCase("SH/DX/10 on 70cm")) {
					ultimiSpot(out, 430000, 440000);
				} else {
					invia(out, "Comando sconosciuto: " + r);
				}
			}
		} finally {
			synchronized (cluster) {
				cluster.remove(out);
			}
		}
	}

	// gli ultimi 10 spot della banda (kHz), il piu' recente per ultimo
	static void ultimiSpot(PrintWriter out, double da, double a) {
		List<String> l = new ArrayList<>();
		synchronized (spot) {
			for (String s : spot) {
				double f = Double.parseDouble(s.substring(13, 25).trim());
				if (f >= da && f <= a) {
					l.add(s);
				}
			}
		}
		for (String s : l.subList(Math.max(0, l.size() - 10), l.size())) {
			invia(out, s);
		}
	}
}
