/*
 * Shows a modal dialog that, once Start is clicked, runs one of two background passes over the
 * SQLite log table and advances a progress bar one step per row. With the constructor flag false
 * it first runs gestione_db.verificaDoppi, then rescores every row with PUNTI > 0 according to
 * variabiliGlobali.tipoContest. That pass records first-seen multipliers in the molti table,
 * writes PUNTI, QRB, MOLT and DXCC_M back to each row, and sums the totals into variabiliGlobali.
 * With the flag true it fills each row's DXCC column by prefix lookup in a separate dxcc database.
 * Each pass opens its own connection, shows the exit button when it finishes, and reports failures
 * through msgBox; conta and esegui bind string parameters for the queries.
 */
package jallavan;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Holds the dialog's widgets. The constructor builds the dialog and shows it at its end, and the
 * passes update the bar and the exit button from their worker threads.
 */
public class progressBar implements ActionListener {
	
	/**
	 * Hidden until Start is clicked. Each pass sets its maximum to the number of rows it will
	 * visit, so every row moves it one step.
	 */
	public JProgressBar barraPr;
	JDialog finestra;
	/**
	 * Has the same bounds as the start button, so it takes that button's place, and it only
	 * appears once a pass has reached its end without an outer exception.
	 */
	public JButton btnStop;
	public JButton btnStart;
	private JLabel lbltesto;
	private JPanel contentPane;
	/**
	 * Chooses the pass Start runs: false means the duplicate check followed by scoring (aggLog),
	 * and true means the DXCC assignment (aggDxcc).
	 */
	private boolean fl;

	/**
	 * Because the dialog is modal, the setVisible(true) at the end blocks the caller of this
	 * constructor until the exit button disposes the dialog or it is closed.
	 */
	public progressBar(JFrame f, boolean fla) {
		fl=fla;
		finestra = new JDialog(f);
		finestra.setModal(true); // SE MODALE
		finestra.setBounds(400, 200, 800, 400);
		// This local AWT Panel, not the field of the same name, is the container that is actually
		// added to the dialog.
		Panel contentPane = new Panel();
		contentPane.setSize(280, 280);
		
		barraPr = new JProgressBar();
		barraPr.setBounds(20, 204, 367, 14);
		contentPane.add(barraPr);
		// The bar stays hidden at first so that only the instruction label and the start button
		// show before a pass begins.
		barraPr.setVisible(false);
		
		lbltesto = new JLabel("Click su Start per iniziare ed attendere.");
		lbltesto.setForeground(Color.BLUE);
		lbltesto.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbltesto.setBounds(35, 204, 330, 14);
		lbltesto.setHorizontalAlignment(SwingConstants.LEFT);
		contentPane.add(lbltesto);
		
		btnStart = new JButton("start");
		btnStart.addActionListener(new ActionListener() {
			// Swaps the label and start button for the bar, then starts the chosen pass.
			// verificaDoppi runs directly on the event thread and must return before aggLog starts
			// its worker thread.
			public void actionPerformed(ActionEvent arg0) {
				lbltesto.setText("Preparazione dati in corso.");
				btnStart.setVisible(false);
				lbltesto.setVisible(false);
				barraPr.setVisible(true);
				if(!fl){
					gestione_db.verificaDoppi();
					aggLog();
				}
				else aggDxcc();
			}
		});
		btnStart.setBounds(30, 35, 89, 23);
		
		contentPane.add(btnStart);
		btnStop = new JButton("exit");
		// Closing the dialog is the only action here, and it ends the blocking setVisible call in
		// the constructor.
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				finestra.dispose();
			}
		});
		// Kept hidden so the user cannot leave the dialog through this button while a pass is
		// still writing to the log.
		btnStop.setVisible(false);
		btnStop.setBounds(30, 35, 89, 23);
		contentPane.add(btnStop);
		
		finestra.add(contentPane);
		finestra.setLocationRelativeTo(null); // SU CENTRO SCHERMO
		finestra.setResizable(false);
		finestra.pack();
		finestra.setVisible(true);
	}
	
	/**
	 * Runs the bar from 0 to 100 on its own thread, with a 10 ms sleep per step, so about one
	 * second in all. An interruption only cuts short the sleep for that step.
	 */
	private void inicio(){
  	      Thread t = new Thread(new Runnable(){
  	           public void run(){
  	        	  barraPr.setStringPainted(true);
  	              for (int x = 0; x <= 100; x++) {
  	            	  barraPr.setValue(x);
  	                try {
  	                    Thread.sleep(10);
  	                } catch (InterruptedException e) {}
  	            
  	              }
  	          }
  	      });
  	      t.start();
  	}

	/**
	 * The buttons use their own anonymous listeners, so this interface method has nothing to do.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
	/**
	 * On a worker thread, walks every log row in ID order and looks up its call's DXCC entity in
	 * the dxcc database, then writes that entity into the row's DXCC column. A failure on one row
	 * shows a message box and the loop goes on to the next row; a failure outside the loop ends
	 * the pass with the exit button still hidden.
	 */
	private void aggDxcc() {
        Thread t = new Thread(new Runnable(){
        	public void run(){
			barraPr.setStringPainted(true);
	        try {
	        	Class.forName("org.sqlite.JDBC");
				Connection con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + variabiliGlobali.nomeDbLog);
				Statement st = con.createStatement();
				Statement sto = con.createStatement();
				// The count becomes the bar's maximum. For example, with 250 rows the bar starts
				// at 1 and reaches 250 on the last row.
				ResultSet ri=st.executeQuery("select count(*) as tot from log");
				int totQso=ri.getInt("tot");
				int x = 1;
				barraPr.setValue(x);
				barraPr.setMaximum(totQso);
				try {
					// Reuses st, so the count result is replaced by the row cursor that the loop
					// below walks.
					ri=st.executeQuery("select CALL,ID from log order by ID");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				while(ri.next()){
					barraPr.setValue(x); // INCREMENTA BARRA
					x++;
					String dxcc=null,callDxcc=null;
					callDxcc=ri.getString("CALL").trim();
					// Reset on every row so that a value left over from the previous call cannot
					// turn the IS-to-I rule below on for this call.
					variabiliGlobali.dxccBarra="";
					String callRic =  gestione_db.verificaBarrato(callDxcc );
					// Remaps calls that start with certain three-character prefixes to a fixed
					// search string before the lookup. The length check makes sure substring(0, 3)
					// cannot run past the end of a short call, and one full call is excluded from
					// the first remap.
					if (callRic.trim().length() > 2 && callRic.substring(0, 3).equals("SV2") && !callRic.equals("SV2ASP"))callRic = "SV1";
					if (callRic.trim().length() > 2 && callRic.substring(0, 3).equals("R1F"))callRic = "R1FJ";	
					try {
					Class.forName("org.sqlite.JDBC");
					// The dxcc database is opened by a bare file name with no path, so it resolves
					// against the working directory. It is opened and closed once for every log
					// row.
					Connection con1 = DriverManager.getConnection("jdbc:sqlite:" + "dxcc");
					// Because of the ORDER BY with LIMIT 1, each prefix query returns at most the
					// first matching DXCC row, ordered by CALL and then id_pfx.
					PreparedStatement st1 = con1.prepareStatement("select * from DXCC where CALL like ? order by CALL,id_pfx limit 1");
					ResultSet ri1 = null;
					// Tries longer and longer prefixes of the call; the last prefix that still
					// matches a DXCC row wins, so the most specific one is kept. If nothing
					// matches, or the call is empty and no prefix is tried, dxcc stays null and is
					// stored as the text "null".
					for(int i=1;i<callRic.length()+1;i++){	
						// For example, a four-character call runs four queries, with the prefixes
						// of length 1, 2, 3 and 4 each followed by %. If only the first two find a
						// row, dxcc keeps the id_pfx found for the two-character prefix.
						st1.setString(1, callRic.substring(0, i) + "%");
						ri1  = st1.executeQuery();
					   while (ri1.next()){				
							dxcc=ri1.getString("ID_PFX");
							if(dxcc.equals("IS") && variabiliGlobali.dxccBarra.trim().length()>0)dxcc="I";
						}
					}
					if (ri1 != null) ri1.close();
					st1.close();
					con1.close();
					
					
					// The update goes through the outer connection while the row cursor on st,
					// which uses the same connection, is still open. The row's ID is read from
					// that cursor and appended to the SQL text.
					esegui(con, "UPDATE log SET DXCC = ? WHERE ID =" + ri.getInt("ID"), String.valueOf(dxcc));
					
					} catch (Exception e1) {
							// Errors with a null message are swallowed without a box, for both
							// single-row and whole-pass failures.
							if(e1.getMessage()!=null)
							msgBox.boxInfo(e1.getMessage(), e1.getClass().getName());
					}
				}
				sto.close();
				st.close();
				con.close();
				// Reached only if the whole loop finished, so the exit button appears just after a
				// pass that completed.
				btnStop.setEnabled(true);
				btnStop.setVisible(true);
			} catch (Exception e1) {
				if(e1.getMessage()!=null)
				msgBox.boxInfo(e1.getMessage(), e1.getClass().getName());
			}
        	}
        	
        });
        t.start();
	}
	/**
	 * On a worker thread, rescores every log row with PUNTI > 0 in ID order under the rules chosen
	 * by variabiliGlobali.tipoContest. Multiplier state builds up in the molti table as rows are
	 * visited, so whether a row counts as new depends on the rows with lower IDs. After the loop
	 * it sums the log into the global totals.
	 */
	private void aggLog() {
        Thread t = new Thread(new Runnable(){
        	public void run(){
			barraPr.setStringPainted(true);
			Connection con = null;
	        try {
	        	Class.forName("org.sqlite.JDBC");
				con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + variabiliGlobali.nomeDbLog);
				Statement st = con.createStatement();
				Statement sto = con.createStatement();
				int qrb = 0;// Distanza
				// Counts with the same PUNTI > 0 filter as the row query below, so the bar's
				// maximum equals the number of rows the loop visits.
				ResultSet ri=st.executeQuery("select count(*) as tot from log where PUNTI > 0");
				int totQso=ri.getInt("tot");
				int x=1;
				barraPr.setValue(x);
				barraPr.setMaximum(totQso);
				// Cleared before the loop because contest type 8 adds to these two totals row by
				// row.
				variabiliGlobali.totMolt_12=0;
				variabiliGlobali.totQrb_12=0;
				try {
					ri=st.executeQuery("select CALL, MODO,LOCATORE,DXCC,ID,PUNTI,SCAMBIO,FREQ from log where PUNTI > 0 order by ID");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				while(ri.next()){ 
					barraPr.setValue(x);
					// Reset for every row, so a branch that never sets one of these values writes
					// 0 for it.
					int molt = 0,punti = 0, dxc = 0;
					// A contest type with no case here leaves the row unchanged, but the bar still
					// advances and the row still counts toward the totals.
					switch (variabiliGlobali.tipoContest) {
					case 1:
				    case 12:
				    case 20:
						// The first row seen for each DXCC value is inserted into molti and
						// becomes a multiplier, and its points equal the distance from locContest.
						// LIKE without a wildcard matches the whole value, ignoring ASCII letter
						// case in SQLite.
						if (conta(con, "select count(*) as tot from molti where ID_PFX like ?", ri.getString("DXCC").trim()) == 0) {
							String querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES (?,?,?)";
							esegui(con, querySql, ri.getString("DXCC").trim(), ri.getString("MODO").trim(), ri.getString("LOCATORE").trim());
							molt = 1;
						}
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						// Every value is written as a quoted string into the SQL text, and the
						// row's ID is appended unquoted.
						sto.execute("UPDATE log SET PUNTI = '"+ qrb + "', QRB = '"+ qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;

					case 2:
						int puntiSpec = 0, idBonus = 0;
						// The multiplier here is the first row for each four-character locator
						// square. substring(0, 4) throws on a locator shorter than four
						// characters, and the outer catch then ends the whole pass.
						if (conta(con, "select count(*) as tot from molti where LOCATORE like ?", ri.getString("LOCATORE").trim().substring(0, 4)) == 0) {
							if (ri.getString("DXCC").equals("I") || ri.getString("DXCC").equals("IS")) {
								String querySql = "select PUNTI,ID from punti_iac where LOC like ?";
								PreparedStatement sa = con.prepareStatement(querySql);
								sa.setString(1, ri.getString("LOCATORE").trim().substring(0, 4));
								ResultSet ra = sa.executeQuery();
								puntiSpec = ra.getInt("PUNTI");
								idBonus = ra.getInt("ID");
								ra.close();
								sa.close();
							}
							String querySql = "INSERT INTO molti (ID_PFX,MODO,ID_IAC,LOCATORE) VALUES (?,?,?,?)";
							esegui(con, querySql, ri.getString("DXCC").trim(), ri.getString("MODO").trim(), String.valueOf(idBonus), ri.getString("LOCATORE").trim().substring(0, 4));
							molt = 1;
						}
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest, ri.getString("LOCATORE").trim());
						puntiSpec = puntiSpec + qrb;
						sto.execute("UPDATE log SET PUNTI = '" + puntiSpec	+ "', QRB = '" + qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
					case 3:
						qrb = 0;
						if (ri.getString("DXCC").equals("I") || ri.getString("DXCC").equals("IS")) {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
							if (!ri.getString("SCAMBIO").trim().equals("XX")) {
								if (conta(con, "select count(*) as tot from molti where COD_PV like ?", ri.getString("SCAMBIO").trim()) == 0) {
									String querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE,COD_PV) VALUES (?,?,?,?)";
									PreparedStatement stat = con.prepareStatement(querySql);
									stat.setString(1, ri.getString("DXCC").trim());
									stat.setString(2,ri.getString("MODO").trim());
									stat.setString(3,ri.getString("LOCATORE").trim());
									stat.setString(4,ri.getString("SCAMBIO").trim());
									stat.executeUpdate();
									stat.close();
									molt=1;
								}
							}
						}
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '" + qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
					case 4:
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						if (!ri.getString("DXCC").equals("I") && !ri.getString("DXCC").equals("IS")) {
							punti = 1;
							molt = 0; 
						} else {
							if (ri.getString("DXCC").equals("IS")) { // Sardegna
								punti = 10;
								molt = 0;
							} else {
								if (ri.getString("SCAMBIO").equals("1")) {
									punti = 10;
									molt = 1;
								} else {
									punti = procedureGenerali.calcolaPuntiLazio(ri.getString("CALL"));
									molt = 0;
								}
							}
						}
						// The flag for this contest type is stored in SCAMBIO rather than MOLT,
						// and MOLT and DXCC_M are left as they were.
						sto.execute("UPDATE log SET PUNTI = '" + punti	+ "', QRB = '" + qrb + "', SCAMBIO = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
					case 5:
					case 9:
				    case 18:
						// Points are the distance times the larger of the station's own code
						// (mioCodiceLazio) and the row's calcolaPuntiLazio2020 value, and that
						// factor is also stored as MOLT. For example, a qrb of 120 with b = 2 and
						// a = 3 gives PUNTI 360 and MOLT 3.
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						punti =  qrb;
						String tmpProv = ri.getString("SCAMBIO").trim();
						// The row's DXCC is stored in the global before calcolaPuntiLazio2020 runs
						// for this row.
						variabiliGlobali.dxcc = ri.getString("DXCC").trim();
						int b = procedureGenerali.calcolaPuntiLazio2020(ri.getString("CALL").trim(), tmpProv);
						int a = variabiliGlobali.mioCodiceLazio;
						if (a >= b) b = a;
						punti = punti * b;
						molt = b;
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '" + qrb + "'," + "MOLT = '" + molt + "' WHERE ID ="	+ ri.getInt("ID"));
						break;
					case 6:
						qrb = 0;
						molt = 0;
						if (ri.getString("DXCC").equals("I") || ri.getString("DXCC").equals("IS")) {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
							if (conta(con, "select count(*) as tot from molti where LOCATORE like ? and COD_PV like ?", ri.getString("LOCATORE").substring(0, 4), Integer.toString(ri.getInt("FREQ"))) == 0) {
								String querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE,COD_PV) VALUES (?,?,?,?)";
								PreparedStatement stat =  con.prepareStatement(querySql);
								stat.setString(1, ri.getString("DXCC").trim());
								stat.setString(2,ri.getString("MODO").trim());
								stat.setString(3,ri.getString("LOCATORE").substring(0, 4));
								stat.setString(4,Integer.toString(ri.getInt("FREQ")));
								stat.executeUpdate();
								stat.close();
								molt = 1;
							}
						}
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '"	+ qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
					case 7:
						punti = 1;
						dxc = 0;
						molt = 0;
						String Lo = "";
						Lo = ri.getString("LOCATORE").trim();
						// A four-character locator is extended to six characters before the
						// distance is computed, for example AB12 becomes AB12MM.
						if (Lo.length() == 4) Lo = Lo + "MM";
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest, Lo);
						// Counts rows already processed in this pass with the same DXCC, because
						// the final update of this case sets SCAMBIO to 1 on every row it handles.
						String querySql = "select count(*) as tot from log where " + "SCAMBIO ='1' and DXCC = ?";
						if (conta(con, querySql, ri.getString("DXCC").trim()) == 0) {
							// For the first row of a DXCC, the JT65, FT8 and FSK144 modes score 10
							// and set the DXCC flag without adding a multiplier. Any other mode
							// also adds the DXCC to molti and gets a multiplier.
							if (ri.getString("MODO").trim().equals("JT65") || ri.getString("MODO").trim().equals("FT8") || ri.getString("MODO").trim().equals("FSK144")) {
								dxc = 1;
								molt = 0;
								punti = 10;
							} else {
								querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES ("
										+ "?,?,?)";
								PreparedStatement stat = con.prepareStatement(querySql);
								stat.setString(1, ri.getString("DXCC").trim());
								stat.setString(2, ri.getString("MODO").trim());
								stat.setString(3, ri.getString("LOCATORE").substring(0, 4)); // Locatore molto
								stat.executeUpdate();
								stat.close();
								dxc = 1;
								molt = 1;
								punti = 10;
							}
						} else {
							// For a DXCC seen before, a digital-mode row scores 10 only if no
							// earlier processed row has the same DXCC and the same mode; otherwise
							// it scores 0.
							if (ri.getString("MODO").trim().equals("JT65") || ri.getString("MODO").trim().equals("FT8") || ri.getString("MODO").trim().equals("FSK144")) {
								querySql = "select count(*) as tot from log "
										+ "where SCAMBIO ='1' and DXCC like ?"
										+ " AND MODO = ?";
								if (conta(con, querySql, ri.getString("DXCC").trim(), ri.getString("MODO").trim()) == 0) {
									punti = 10;
								} else
									punti = 0;
							} else {
								querySql = "select count(*) as tot from log "
										+ "where SCAMBIO = '1' and CALL like ?"
										+ " AND MODO = ?"
										+ " AND LOCATORE = ?";
								// For other modes, a repeat of the same call, mode and full
								// locator scores 0. Otherwise the row scores 1, rising to 10 with
								// a multiplier if its DXCC is new to molti or, failing that, if
								// its mode and four-character square pair is new.
								if (conta(con, querySql, ri.getString("CALL").trim(), ri.getString("MODO").trim(), ri.getString("LOCATORE").trim()) == 0) {
									punti = 1;
									querySql = "select count(*) as tot from molti "
											+ "where ID_PFX like ?";
									if (conta(con, querySql, ri.getString("DXCC").trim()) == 0) {
										querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES ("
												+ "?,?,?)";
										PreparedStatement stat = con.prepareStatement(querySql);
										stat.setString(1, ri.getString("DXCC").trim());
										stat.setString(2,ri.getString("MODO").trim());
										stat.setString(3,ri.getString("LOCATORE").substring(0, 4));
										stat.executeUpdate();
										stat.close();
										molt = 1;
										punti = 10;
									} else {
										querySql = "select count(*) as tot from molti "
												+ "where MODO = ?"
												+ " AND LOCATORE like ?";
										if (conta(con, querySql, ri.getString("MODO").trim(), ri.getString("LOCATORE").trim()
												.substring(0, 4)) == 0) {
											querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES ("+ "?,?,?)";
											PreparedStatement stat = con.prepareStatement(querySql);
											stat.setString(1, ri.getString("DXCC").trim());
											stat.setString(2, ri.getString("MODO").trim());
											stat.setString(3, ri.getString("LOCATORE").substring(0, 4));
											stat.executeUpdate();
											stat.close();
											molt = 1;
											punti = 10;
										}
									}
								} else {
									punti = 0; // LOCATORE UGUALE
								}
							}
						}
						// SCAMBIO = 1 marks this row as processed, and the count queries above
						// that look for SCAMBIO '1' rely on that mark.
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '" + qrb + "', MOLT = '"+ molt + "', DXCC_M = '" + dxc + "', SCAMBIO = 1 WHERE ID =" + ri.getInt("ID"));
						break;
				    case 8:
						qrb = 0;
						molt = 0;
						int p_molt=0; 
						// A non-empty SCAMBIO doubles the points and adds to totMolt_12 and
						// totQrb_12. For example, a qrb of 150 writes PUNTI 300 and adds 300 to
						// totQrb_12.
						if (ri.getString("SCAMBIO").trim().length() != 0) {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
							p_molt=qrb*2;
							variabiliGlobali.totMolt_12++;
							variabiliGlobali.totQrb_12 +=  p_molt;
							molt = 1;
						} else {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
							p_molt=qrb;
						}
						sto.execute("UPDATE log SET PUNTI = '" + p_molt + "', QRB = '" + qrb + "', MOLT = '"	+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;  
				    case 10:
				    	// Every row scores a fixed 1 point here. The multiplier is the first row
				    	// for each SCAMBIO code other than XX.
				    	qrb = 1;
						if (!ri.getString("SCAMBIO").trim().equals("XX")) {
							if (conta(con, "select count(*) as tot from molti where COD_PV like ?", ri.getString("SCAMBIO").trim()) == 0) {
								String querySq = "INSERT INTO molti (ID_PFX,MODO,LOCATORE,COD_PV) VALUES (?,?,?,?)";
								PreparedStatement stat =  con.prepareStatement(querySq);
								stat.setString(1, ri.getString("DXCC").trim());
								stat.setString(2,ri.getString("MODO").trim());
								stat.setString(3,ri.getString("LOCATORE").trim());
								stat.setString(4,ri.getString("SCAMBIO").trim());
								stat.executeUpdate();
								stat.close();
								molt=1;
							}
						}
						sto.execute("UPDATE log SET PUNTI = '" + qrb+ "', QRB = '" + qrb + "', MOLT = '"	+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;		 	
					case 11:
						punti = 0;
						dxc = 0;
						molt = 0;
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						querySql = "select count(*) as tot from molti " + "where ID_PFX like ?";
						if (conta(con, querySql, ri.getString("DXCC").trim()) == 0) {
							querySql = "INSERT INTO molti (ID_PFX,MODO,COD_PV) VALUES ("
									+ "?,?,?)";
							PreparedStatement stat = con.prepareStatement(querySql);
							stat.setString(1, ri.getString("DXCC").trim());
							stat.setString(2, ri.getString("MODO").trim());
							stat.setString(3,ri.getString("SCAMBIO").trim());
							stat.executeUpdate();
							stat.close();
							dxc = 1;
							if (!ri.getString("DXCC").trim().equals("I") && !ri.getString("DXCC").trim().equals("IS")) molt = 1;
							else molt = 2;
						} else {
							// se non italiano
							if (!ri.getString("DXCC").trim().equals("I") && !ri.getString("DXCC").trim().equals("IS")) {
								querySql = "select count(*) as tot from molti where MODO = ? AND ID_PFX = ?";
								if (conta(con, querySql, ri.getString("MODO").trim(), ri.getString("DXCC").trim()) == 0) {
									querySql = "INSERT INTO molti (ID_PFX,MODO,COD_PV) VALUES (?,?,?)";
									PreparedStatement stat = con.prepareStatement(querySql);
									stat.setString(1, ri.getString("DXCC").trim());
									stat.setString(2,ri.getString("MODO").trim());
									stat.setString(3,ri.getString("SCAMBIO").trim());
									stat.executeUpdate();
									stat.close();
									molt = 1;
								}
							} else {
								// An Italian row counts once for each mode and SCAMBIO pair, with
								// a multiplier of 2 if its mode and DXCC pair is also new and 1
								// otherwise.
								querySql = "select count(*) as tot from molti where MODO = ?"
										+ " AND COD_PV = ?";
								if (conta(con, querySql, ri.getString("MODO").trim(), ri.getString("SCAMBIO").trim()) == 0) {
									querySql = "select count(*) as tot from molti "
											+ "where MODO = ?"
											+ " AND ID_PFX = ?";
									if (conta(con, querySql, ri.getString("MODO").trim(), ri.getString("DXCC").trim()) == 0) {
										querySql = "INSERT INTO molti (ID_PFX,MODO,COD_PV) VALUES (?,?,?)";
										PreparedStatement stat = con.prepareStatement(querySql);
										stat.setString(1,ri.getString("DXCC").trim());
										stat.setString(2, ri.getString("MODO").trim());
										stat.setString(3, ri.getString("SCAMBIO").trim());
										stat.executeUpdate();
										stat.close();
										molt = 2;
									} else {
										querySql = "INSERT INTO molti (ID_PFX,MODO,COD_PV) VALUES (?,?,?)";
										PreparedStatement stat = con.prepareStatement(querySql);
										stat.setString(1, ri.getString("DXCC").trim());
										stat.setString(2, ri.getString("MODO").trim());
										stat.setString(3, ri.getString("SCAMBIO").trim());
										stat.executeUpdate();
										stat.close();
										molt = 1;
									}
								}
							}
						}
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '"	+ qrb + "', MOLT = '" + molt	+ "', DXCC_M = '" + dxc + "' WHERE ID =" + ri.getInt("ID"));
						break;
					case 13:
						String callRic = ri.getString("CALL").trim();
						molt = 0;
						variabiliGlobali.mIt9 = 1;
						String callTmp = callRic;
						if (ri.getString("DXCC").trim().equals("I")) {
							// Every branch here sets callTmp to the same trimmed call that callRic
							// already holds, so trovaIt9 is given the trimmed call.
							if (callRic.indexOf("IT9") != -1)callTmp = ri.getString("CALL").trim();
							if (callRic.indexOf("IW9") != -1)callTmp = ri.getString("CALL").trim();
							if (callRic.indexOf("IQ9") != -1)callTmp = ri.getString("CALL").trim();
							if (callRic.indexOf("IH9") != -1)callTmp = ri.getString("CALL").trim();
							if (callRic.indexOf("ID9") != -1)callTmp = ri.getString("CALL").trim();
							if (callRic.indexOf("IG9") != -1)callTmp = ri.getString("CALL").trim();
							if (callRic.indexOf("9") != -1)callTmp = ri.getString("CALL").trim();
							variabiliGlobali.mIt9 = gestione_db.trovaIt9(callTmp);
						}
						if (variabiliGlobali.mIt9 > 1)molt = 1;
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						// For example, a qrb of 200 with mIt9 of 3 writes PUNTI 600, and since
						// mIt9 > 1 the multiplier is 1.
						sto.execute("UPDATE log SET PUNTI = '" + (qrb * variabiliGlobali.mIt9)
								+ "', QRB = '" + qrb + "', MOLT = '"	+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
				    case 14:
						int mo = 1;
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						if (ri.getString("DXCC").equals("I") || ri.getString("DXCC").equals("IS")) {
							if (!ri.getString("SCAMBIO").trim().equals("XX")) {
								if (conta(con, "select count(*) as tot from molti where COD_PV like ?", ri.getString("SCAMBIO").trim()) == 0) {
									String querySq = "INSERT INTO molti (ID_PFX,MODO,LOCATORE,COD_PV) VALUES (?,?,?,?)";
									PreparedStatement stat =  con.prepareStatement(querySq);
									stat.setString(1, ri.getString("DXCC").trim());
									stat.setString(2,ri.getString("MODO").trim());
									stat.setString(3,ri.getString("LOCATORE").trim());
									stat.setString(4,ri.getString("SCAMBIO").trim());
									stat.executeUpdate();
									stat.close();
									molt = 1;
								}
								if (ri.getString("SCAMBIO").trim().equals("FR") || ri.getString("CALL").trim().equals("IW3GST")) mo = 2;
							}
						} 
						sto.execute("UPDATE log SET PUNTI = '" + (qrb * mo)
								+ "', QRB = '" + qrb + "', MOLT = '"
								+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
				    case 15:
						punti = 0;
						qrb = 0;
						molt = 0;
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						// The multiplier is the first row for each four-character locator square,
						// and a CW row gets double the distance.
						if (conta(con, "select count(*) as tot from molti "	+ "where LOCATORE like ?", ri.getString("LOCATORE").substring(0, 4)) == 0) {
							String querySq = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES (?,?,?)";
							PreparedStatement stat = con.prepareStatement(querySq);
							stat.setString(1, ri.getString("DXCC").trim());
							stat.setString(2, ri.getString("MODO").trim());
							stat.setString(3,ri.getString("LOCATORE").substring(0, 4));
							stat.executeUpdate();
							stat.close();
							molt = 1;
						}
						if (ri.getString("MODO").trim().equals("CW")) {
							// Calcolo punteggio per cw
							punti = qrb;
							punti = punti * 2;
						} else punti = qrb;
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '" + qrb + "', MOLT = '" + molt	+ "', DXCC_M = '"	+ molt + "' WHERE ID ="+ ri.getInt("ID"));
						break;
				    case 16:
						// callTm falls back to the trimmed call as logged whenever the result of
						// verificaBarrato contains one of the listed prefixes. molt stays 0, so
						// this type never writes a multiplier.
						String callRi =  gestione_db.verificaBarrato( ri.getString("CALL").trim());
						String callTm = callRi;
						if (callRi.indexOf("IT9") != -1)callTm = ri.getString("CALL").trim();
						if (callRi.indexOf("IW9") != -1)callTm = ri.getString("CALL").trim();
						if (callRi.indexOf("IQ9") != -1)callTm = ri.getString("CALL").trim();
						if (callRi.indexOf("IH9") != -1)callTm = ri.getString("CALL").trim();
						if (callRi.indexOf("ID9") != -1)callTm = ri.getString("CALL").trim();
						if (callRi.indexOf("IG9") != -1)callTm = ri.getString("CALL").trim();
						variabiliGlobali.mIt9 = gestione_db.trovaIt9(callTm);
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						sto.execute("UPDATE log SET PUNTI = '"+ (qrb * variabiliGlobali.mIt9) 
								+ "', QRB = '" + qrb + "', MOLT = '" + molt + "', DXCC_M = '"+ molt + "' WHERE ID =" + ri.getInt("ID"));
						
						break;
				    case 17:
				    case 25:
				    case 27:
						// MOLTI = COD_PV
						if(ri.getString("SCAMBIO").trim().length()>0){
						if (conta(con, "select count(*) as tot from molti where COD_PV like ? and STATO = ?", ri.getString("SCAMBIO").trim(), ri.getString("CALL").trim()) == 0) {
							querySql = "INSERT INTO molti (ID_PFX,MODO,STATO,COD_PV)"
									+ " VALUES (?,?,?,?)";
							esegui(con, querySql, ri.getString("DXCC").trim(), ri.getString("MODO").trim(),
									ri.getString("CALL").trim(), ri.getString("SCAMBIO").trim());
							molt = 1;
						}
						}
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '"	+ qrb + "', MOLT = '"	+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));						
						break;
				    case 30:
						// Every row scores 1, and the multiplier is the first row for each
						// four-character square. The square is matched with = rather than LIKE, so
						// the match here is case-sensitive.
						querySql = "select count(*) as tot from molti where LOCATORE = ?";
						if (conta(con, querySql, ri.getString("LOCATORE").substring(0, 4)) == 0) {
							querySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES ("+ "?,?,?)";
							PreparedStatement stat =  con.prepareStatement(querySql);
							stat.setString(1, ri.getString("DXCC").trim());
							stat.setString(2, ri.getString("MODO").trim());
							stat.setString(3, ri.getString("LOCATORE").substring(0, 4));
							stat.executeUpdate();
							stat.close();
							molt=1;
						} 
						qrb=1;
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '"	+ qrb + "', MOLT = '"	+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));						
						break;
				    case 51:
						puntiSpec = 0;
						idBonus = 0;
						// Works like contest type 2, except that the square is counted once per
						// band. The FREQ value is stored as ID_LOC and is appended directly into
						// the count query.
						if (conta(con, "select count(*) as tot from molti where LOCATORE like ?"
								+ " and ID_LOC =" + ri.getInt("FREQ"), ri.getString("LOCATORE").trim().substring(0, 4)) == 0) {
							if (ri.getString("DXCC").equals("I") || ri.getString("DXCC").equals("IS")) {
								String querySq = "select PUNTI,ID from punti_iac where LOC like ?";
								PreparedStatement sa = con.prepareStatement(querySq);
								sa.setString(1, ri.getString("LOCATORE").trim().substring(0, 4));
								ResultSet ra = sa.executeQuery();
								puntiSpec = ra.getInt("PUNTI");
								idBonus = ra.getInt("ID");
								ra.close();
								sa.close();
							}
							String querySq = "INSERT INTO molti (ID_PFX,MODO,ID_LOC,ID_IAC,LOCATORE) VALUES (?,?,?,?,?)";
							esegui(con, querySq, ri.getString("DXCC").trim(),
									ri.getString("MODO").trim(),
									String.valueOf(ri.getInt("FREQ")), String.valueOf(idBonus), ri.getString("LOCATORE").trim()
											.substring(0, 4));
							molt = 1;
						}
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,
								ri.getString("LOCATORE").trim());
						puntiSpec = puntiSpec + qrb;
						sto.execute("UPDATE log SET PUNTI = '" + puntiSpec
								+ "', QRB = '" + qrb + "', MOLT = '" + molt
								+ "', DXCC_M = '" + molt + "' WHERE ID ="
								+ ri.getInt("ID"));
						break;
				    case 52:
						if (conta(con, "select count(*) as tot from molti where ID_PFX like ?", ri.getString("DXCC").trim()) == 0) {
							String querySql2 = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES (?,?,?)";
							esegui(con, querySql2, ri.getString("DXCC").trim(), ri.getString("MODO").trim(), ri.getString("LOCATORE").trim());
							molt = 1;
						}
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						// A SCAMBIO longer than one character doubles the points.
						if (ri.getString("SCAMBIO").trim().length() > 1) punti = qrb * 2; else punti = qrb;
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '" + qrb + "', MOLT = '"	+ molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
				    case 53:
						qrb = 0;
						punti = qrb;
						if (ri.getString("DXCC").equals("I") || ri.getString("DXCC").equals("IS")) {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
							punti = qrb;
							if (!ri.getString("SCAMBIO").trim().equals("XX")) {
								if (conta(con, "select count(*) as tot from molti where COD_PV like ?"
										+ " and ID_LOC =" + ri.getInt("FREQ"), ri.getString("SCAMBIO").trim()) == 0) {
									querySql = "INSERT INTO molti (ID_PFX,ID_LOC,LOCATORE,COD_PV) VALUES (?,?,?,?)";
									PreparedStatement stat = con.prepareStatement(querySql);
									stat.setString(1, ri.getString("DXCC").trim());
									stat.setInt(2, ri.getInt("FREQ"));
									stat.setString(3,ri.getString("LOCATORE").trim());
									stat.setString(4,ri.getString("SCAMBIO").trim());
									stat.executeUpdate();
									stat.close();
									molt = 1;
								}
								switch ( ri.getInt("FREQ")) {
								case 2320:
									punti = qrb * 2;
									break;
								case 5760:
									punti = qrb * 3;
									break;
								case 10000:
									punti = qrb * 4;
									break;
								case 24000:
									punti = qrb * 5;
									break;
								case 47000:
									punti = qrb * 6;
									break;
								default:
									punti = qrb;
								}
							}
						}
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '"	+ qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
				    case 54:
						 molt = 0;
						 qrb = 0;
						 punti = qrb;
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						punti = qrb;
						// Every row scores, with no multiplier and factors different from the
						// other types: FREQ 10000 keeps the distance and FREQ 47000 gives ten
						// times it.
						switch ( ri.getInt("FREQ")) {
						case 2320:
							punti = qrb * 2;
							break;
						case 5760:
							punti = qrb * 3;
							break;
						case 10000:
							punti = qrb * 1;
							break;
						case 24000:
							punti = qrb * 5;
							break;
						case 47000:
							punti = qrb * 10;
							break;
						default:
							punti = qrb;
						}
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '"	+ qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));

						break;
				    case 55:
						punti = 0;
						dxc = 0;
						molt = 0;
						qrb = 0;
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						querySql = "select count(*) as tot from molti where ID_PFX like ?";
						// The multiplier rules follow contest type 11, except that no per-mode
						// check is made for foreign rows. The points use the same band factors as
						// contest type 53.
						if (conta(con, querySql, ri.getString("DXCC").trim()) == 0) {
							querySql = "INSERT INTO molti (ID_PFX,MODO,COD_PV) VALUES ("
									+ "?,?,?)";
							PreparedStatement stat = con.prepareStatement(querySql);
							stat.setString(1, ri.getString("DXCC").trim());
							stat.setString(2, ri.getString("MODO").trim());
							stat.setString(3,ri.getString("SCAMBIO").trim());
							stat.executeUpdate();
							stat.close();
							dxc = 1;
							if (!ri.getString("DXCC").trim().equals("I") && !ri.getString("DXCC").trim().equals("IS")) molt = 1; else molt = 2;
						} else if (ri.getString("DXCC").trim().equals("I") || ri.getString("DXCC").trim().equals("IS")) {
							querySql = "select count(*) as tot from molti where MODO = ?"
									+ " AND COD_PV = ?";
							if (conta(con, querySql, ri.getString("MODO").trim(), ri.getString("SCAMBIO").trim()) == 0) {
								querySql = "INSERT INTO molti (ID_PFX,MODO,COD_PV) VALUES (?,?,?)";
								PreparedStatement stat = con.prepareStatement(querySql);
								stat.setString(1, ri.getString("DXCC").trim());
								stat.setString(2, ri.getString("MODO").trim());
								stat.setString(3,ri.getString("SCAMBIO").trim());
								stat.executeUpdate();
								stat.close();
								molt = 1;
							}
						}
						switch ( ri.getInt("FREQ")) {
						case 2320:
							punti = qrb * 2;
							break;
						case 5760:
							punti = qrb * 3;
							break;
						case 10000:
							punti = qrb * 4;
							break;
						case 24000:
							punti = qrb * 5;
							break;
						case 47000:
							punti = qrb * 6;
							break;
						default:
							punti = qrb;
						}
						sto.execute("UPDATE log SET PUNTI = '" + punti+ "', QRB = '"+ qrb + "', MOLT = '" + molt + "', DXCC_M = '" + dxc + "' WHERE ID ="+ ri.getInt("ID"));
						break;
				    case 70:
						// FREQ is parsed from text, so a value that is not a whole number throws
						// and the outer catch ends the pass. The 432 and 1296 bands score four
						// times the distance and other bands ten times.
						if (Integer.parseInt(ri.getString("FREQ").trim()) == 432 || Integer.parseInt(ri.getString("FREQ").trim()) == 1296) {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest, ri.getString("LOCATORE").trim());
							punti = qrb * 4;
						} else {
							qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest, ri.getString("LOCATORE").trim());
							punti = qrb * 10;
						}
						// A row with an empty SCAMBIO scores half, rounded up: 7 points become
						// ceil(3.5) = 4. MOLT is not written for this type.
						if (ri.getString("SCAMBIO").trim().length() == 0) punti = (int) Math.ceil(punti / 2.0);
						sto.execute("UPDATE log SET PUNTI = '" + punti + "', QRB = '"	+ qrb + "' WHERE ID =" + ri.getInt("ID"));
					    break;
					case 99:
						// Points are the distance, with one multiplier for each new DXCC.
						qrb = procedureGenerali.calcolaDistanza(variabiliGlobali.locContest,ri.getString("LOCATORE").trim());
						if (conta(con, "select count(*) as tot from molti where ID_PFX like ?", ri.getString("DXCC").trim()) == 0) {
							String qySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES ("
									+ "?,?,?" + ")";
							esegui(con, qySql, ri.getString("DXCC").trim(),
									ri.getString("MODO").trim(),
									ri.getString("LOCATORE").trim());
							molt = 1;
						}
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '"  + qrb + "', MOLT = '" + molt	+ "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
					case 100:
						// Every row scores a fixed 1 point, with one multiplier for each new DXCC.
						if (conta(con, "select count(*) as tot from molti where ID_PFX like ?", ri.getString("DXCC").trim()) == 0) {
							String qySql = "INSERT INTO molti (ID_PFX,MODO,LOCATORE) VALUES ("	+ "?,?,?" + ")";
							esegui(con, qySql, ri.getString("DXCC").trim(), ri.getString("MODO").trim(), ri.getString("LOCATORE").trim());
							molt = 1;
						}
						qrb=1;
						sto.execute("UPDATE log SET PUNTI = '" + qrb + "', QRB = '" + qrb + "', MOLT = '" + molt + "', DXCC_M = '" + molt + "' WHERE ID =" + ri.getInt("ID"));
						break;
					}
					// The counter goes up only after the row has been written, and the 10 ms pause
					// per row means 1000 rows take at least 10 seconds.
					x++;
					try {
                         Thread.sleep(10);
                      } catch (InterruptedException e) {
                       
                      }
				}
				//TOT FINALI
				if (variabiliGlobali.tipoContest == 6) {
					ri = sto.executeQuery("select sum(PUNTI) as tot,sum(MOLT) as totM, sum(QRB) as totQ , sum(DXCC_M) as totDxcc from log where FREQ = 432");
					variabiliGlobali.totQrb_432=ri.getInt("totQ");
					variabiliGlobali.totPunti_432 =  ri.getInt("tot");
					variabiliGlobali.totDxcc = ri.getInt("totDxcc");
					variabiliGlobali.totMolt_432 =  ri.getInt("totM");
					ri = sto.executeQuery("select sum(PUNTI) as tot,sum(MOLT) as totM, sum(QRB) as totQ , sum(DXCC_M) as totDxcc from log where FREQ = 1296");
					// For type 6 these assignments overwrite totQrb_12 and totMolt_12, while other
					// types keep the values that type 8 added up in the loop.
					variabiliGlobali.totQrb_12=ri.getInt("totQ");
					variabiliGlobali.totPunti_12 =  ri.getInt("tot");
					variabiliGlobali.totDxcc += ri.getInt("totDxcc");
					variabiliGlobali.totMolt_12=ri.getInt("totM");
				} else {
					ri = sto.executeQuery("select sum(PUNTI) as tot,sum(MOLT) as totM, sum(QRB) as totQ , sum(DXCC_M) as totDxcc from log");
					variabiliGlobali.totQrb=ri.getInt("totQ");
					variabiliGlobali.totPunti =  ri.getInt("tot");
					variabiliGlobali.totDxcc = ri.getInt("totDxcc");
					variabiliGlobali.totMolt =  ri.getInt("totM");
				}
				sto.close();
				st.close();
				con.close();
				btnStop.setEnabled(true);
				btnStop.setVisible(true);
			} catch (Exception e1) {
				// A failed pass also closes the log (and its statements), which would stay locked.
				try { if (con != null) con.close(); } catch (SQLException e2) {}
				if(e1.getMessage()!=null)
				msgBox.boxInfo(e1.getMessage(), e1.getClass().getName());
			}
        	}
        	
        });
        t.start();
	}

	/**
	 * Returns the count of a query that must alias its count as tot. The values are bound as
	 * strings in placeholder order, and the statement is closed even when reading the result
	 * throws.
	 */
	private static int conta(Connection con, String sql, String... valori) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < valori.length; i++) ps.setString(i + 1, valori[i]);
			ResultSet rs = ps.executeQuery();
			return rs.getInt("tot");
		} finally {
			ps.close();
		}
	}

	/**
	 * Runs an insert or update with each value bound as a string in placeholder order, so callers
	 * must pass exactly one value per ? placeholder. The statement is closed even if execute
	 * throws.
	 */
	private static void esegui(Connection con, String sql, String... valori) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < valori.length; i++) ps.setString(i + 1, valori[i]);
			ps.execute();
		} finally {
			ps.close();
		}
	}

}
