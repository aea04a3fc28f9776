/*
 * Main contest-log window: the constructor sets relative db/ and audio/ paths and opens the
 * service database, then shows a read-only table of QSOs. Everything else runs through the Contest
 * menu in actionPerformed. Nuovo contest creates the log database and unlocks the other items, and
 * the remaining items open dialogs or progress windows. After each action caricaLog reloads the
 * table from the SQLite log and sets the next serial number. A double click opens formModifica for
 * the row and reloads the table once it returns.
 */
package jallavan;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/*
 * Finestra principale del log contest
 */
public class formLog extends JFrame implements ActionListener {

	/**
	 * Compared by identity against the event source in actionPerformed.
	 */
	private JMenuItem nuovo, datiContest, esporta, ricalcola, aggDxcc, inviaRis, esci;
	private JTable tabella;
	/**
	 * Rows hold the ten columns as strings; column 0 is ID and column 3 is FREQ, parsed back to
	 * int on a double click.
	 */
	private DefaultTableModel mod;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					formLog frame = new formLog();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public formLog() throws Exception {
		// i log in db/, le registrazioni in audio/, relativi alla cartella di lavoro
		new File("db").mkdirs();
		// The trailing separator lets file names be appended directly.
		variabiliGlobali.path = "db" + File.separator;
		variabiliGlobali.pathAudio = "audio" + File.separator;
		// crea il file dxcc se manca, prima che progressBar lo apra
		ConnessioneDbase.getConnServizi();

		setTitle("Log contest - Rel. " + variabiliGlobali.release);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(10, 10, 800, 500);
		setJMenuBar(creaMenu());
		JPanel contentPane = new JPanel();
		contentPane.setLayout(null);
		setContentPane(contentPane);

		Vector<String> testaCol = new Vector<String>();
		testaCol.add("ID");
		testaCol.add("DATA");
		testaCol.add("ORA");
		testaCol.add("FREQ");
		testaCol.add("MODO");
		testaCol.add("CALL");
		testaCol.add("LOCATORE");
		testaCol.add("SCAMBIO");
		testaCol.add("QRB");
		testaCol.add("PUNTI");
		mod = new DefaultTableModel(testaCol, 0) {
			// Read-only; edits go through formModifica.
			public boolean isCellEditable(int r, int c) {
				return false;
			}
		};
		tabella = new JTable(mod);
		// doppio click: modifica del QSO
		tabella.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent x) {
				if (x.getClickCount() == 2) {
					int r = tabella.getSelectedRow();
					// ID and FREQ together select the QSO, as the queries in gestione_db do; the
					// table is reloaded as soon as the constructor returns.
					new formModifica(formLog.this, Integer.parseInt((String) mod.getValueAt(r, 0)), Integer.parseInt((String) mod.getValueAt(r, 3)));
					caricaLog();
				}
			}
		});
		JScrollPane scroll = new JScrollPane(tabella);
		scroll.setBounds(10, 10, 765, 420);
		contentPane.add(scroll);
	}

	protected JMenuBar creaMenu() {
		JMenuBar barraMenu = new JMenuBar();
		JMenu menuContest = new JMenu("Contest");
		nuovo = new JMenuItem("Nuovo contest");
		datiContest = new JMenuItem("Dati contest");
		esporta = new JMenuItem("Esporta");
		ricalcola = new JMenuItem("Ricalcola punteggio");
		aggDxcc = new JMenuItem("Aggiorna DXCC");
		inviaRis = new JMenuItem("Invia risultati");
		esci = new JMenuItem("Exit");
		JMenuItem[] voci = { nuovo, datiContest, esporta, ricalcola, aggDxcc, inviaRis, esci };
		for (JMenuItem v : voci) {
			v.addActionListener(this);
			// senza contest attivo solo Nuovo contest ed Exit
			v.setEnabled(v == nuovo || v == esci);
			menuContest.add(v);
		}
		barraMenu.add(menuContest);
		return barraMenu;
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Exit quits at once, before the reload at the end.
		if (o == esci)
			System.exit(0);
		try {
			if (o == nuovo) {
				// Reset first, so the check below passes only if the dialog set it to 1.
				variabiliGlobali.flagScambio = 0;
				new nuovoContest(this);
				if (variabiliGlobali.flagScambio == 1) {
					gestione_db.creaDbLog();
					int t = variabiliGlobali.tipoContest;
					if (t == 5 || t == 9 || t == 18) {
						// fattore della propria stazione nei contest Lazio
						variabiliGlobali.dxcc = "I";
						variabiliGlobali.mioCodiceLazio = procedureGenerali.calcolaPuntiLazio2020(variabiliGlobali.callContest, variabiliGlobali.scambioContest);
					}
					// Only now do the contest-dependent items become usable.
					for (JMenuItem v : new JMenuItem[] { datiContest, esporta, ricalcola, aggDxcc, inviaRis })
						v.setEnabled(true);
					// Reloaded here because the final reload skips nuovo, so a cancelled dialog
					// leaves the table as it was.
					caricaLog();
					URLConnectionReader.inviaSoftware();
				}
			} else if (o == datiContest) {
				new formDatiContest(this, 0);
			} else if (o == esporta) {
				new formDatiContest(this, 1);
			} else if (o == ricalcola) {
				new progressBar(this, false);
			} else if (o == aggDxcc) {
				new progressBar(this, true);
			} else if (o == inviaRis) {
				// Its own catch reports the failure to the user instead of only printing the
				// trace.
				try {
					URLConnectionReader.invia(variabiliGlobali.nomeContest);
					msgBox.boxInfo("Risultati inviati", "Invia risultati");
				} catch (Exception e1) {
					msgBox.boxInfo("Invio non riuscito: " + e1.getMessage(), "Invia risultati");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Every other item ends with a reload, even when an exception was caught above.
		if (o != nuovo)
			caricaLog();
	}

	// ricarica la tabella dal log; il prossimo QSO ha il numero successivo
	private void caricaLog() {
		try {
			// Same file path that gestione_db uses for the contest log.
			Connection con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + variabiliGlobali.nomeDbLog);
			ResultSet rs = con.createStatement().executeQuery("select ID, DATA, ORA, FREQ, MODO, CALL, LOCATORE, SCAMBIO, QRB, PUNTI from log order by ID");
			// Cleared only after the query succeeds, so a failing query keeps the old rows.
			procedureGenerali.svuotaTabella(mod);
			while (rs.next()) {
				Vector<String> riga = new Vector<String>();
				// Indices 1 to 10 follow the select order, matching the ten headers.
				for (int i = 1; i <= 10; i++)
					riga.add(rs.getString(i));
				mod.addRow(riga);
			}
			con.close();
			// Next serial number is the row count plus one, so 12 rows give 13; if anything above
			// throws, the old value stays.
			variabiliGlobali.serialeContest = mod.getRowCount() + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
