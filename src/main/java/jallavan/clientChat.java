/*
 * Builds and runs the main Swing window of a chat client. The window has four tabs: a chat tab
 * with two message tables, a call list with a popup menu and macro buttons, a search tab, and two
 * AWT lists for cluster and terminal text. The constructor builds the menu first, then every
 * widget, and reads settings from procedureGenerali. It then starts a background thread running
 * the gestioneChat handler, and the public static lists, tables and models stay reachable outside
 * the instance. Outgoing text always goes through rr.Send. A user-list refresh sends "/SH US",
 * raises userFl for a fixed sleep, then calls procedureGenerali.aggiornaUser. Most actions treat a
 * disabled attivaConn144 item as meaning that a chat room is connected.
 */
package jallavan;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.List;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.DefaultTableModel;

public class clientChat extends JFrame {

	/**
	 * Panel for the CHAT tab; it uses a null layout, so every child is placed by its own setBounds
	 * call.
	 */
	private JPanel contentPane;
	/**
	 * Panel for the RICERCA (search) tab, holding tabelRic, the "Completa" checkbox, the query
	 * field and the search button.
	 */
	private JPanel contentPaneRic;
	private JTextField txtMsg;
	/**
	 * AWT list placed on the TERMINALE tab; it is public static so it can be reached without a
	 * reference to this frame.
	 */
	public static List msgChat;
	/**
	 * List of calls on the right of the CHAT tab; its popup menu acts on the selected line, and
	 * "Rimuovi" uses the selected index directly as an index into procedureGenerali.callRecall.
	 */
	public static List newCall;
	/**
	 * AWT list placed on the CLUSTER tab, public static like the other lists.
	 */
	public static List msgCluster;

	/**
	 * Set to true by whichever connect menu item fires; nothing in this class reads it back.
	 */
	public static boolean attCon = false;
	/**
	 * True only during the sleep that follows each "/SH US" request, and false at every other
	 * point in this class.
	 */
	public static boolean userFl = false;

	/**
	 * Chat handler shared by every listener; this class calls only its Send and stanza methods,
	 * and it runs on the thread tt.
	 */
	final gestioneChat rr = new gestioneChat();
	/**
	 * Thread running rr; the constructor starts it only when the configured userCall has at least
	 * 3 characters after trimming.
	 */
	final Thread tt = new Thread(rr);

	private JCheckBoxMenuItem attivaConn50;
	private JCheckBoxMenuItem attivaConn144;
	private JCheckBoxMenuItem attivaConnMicro;
	private JMenuItem disconnetti;

	/**
	 * Public static tables: tabelChat shows general chat, tabelMsq shows personal messages, and
	 * tabelRic shows search results.
	 */
	public static JTable tabelChat;
	public static JTable tabelMsq;
	public static JTable tabelRic;

	private JButton btnSend;
	private JCheckBoxMenuItem filtraContest;

	/**
	 * Models behind the tables: mod backs tabelChat, mod_1 backs tabelMsq (emptied by "Svuota
	 * messaggi personali"), and mod_2 backs tabelRic.
	 */
	public static DefaultTableModel mod;
	public static DefaultTableModel mod_1;
	public static DefaultTableModel mod_2;

	/**
	 * Shows the chosen call with its locator, its QRB distance and its QTF bearing, or is blanked
	 * when the locator lookup returns null.
	 */
	public JLabel lbQtf;

	public static int flag;
	private JLabel lbInfo;
	private JLabel lbInfo3;
	private JLabel lbInfo4;
	private JLabel lbInfoMsg;
	private JLabel label;
	private JLabel lbF1;

	private JButton btnMacro_1;
	private JButton btnMacro_2;
	private JButton btnMacro_3;
	private JButton btnMacro_4;
	private JButton btnMacro_5;
	private JCheckBox chRichiama;
	public JButton btnSendRic;
	private JPanel panMacro;

	private JPopupMenu popupMenu;
	private JMenuItem popRichiama;
	private JMenuItem popRimuovi;
	private JMenuItem popPuntamento;
	/**
	 * Guard shared by the three connect listeners; the first one that fires sets it, and later
	 * selections then do nothing.
	 */
	private boolean connFl;
	private JTextField txtSendRic;
	private JCheckBox chRic;
	private JTabbedPane jtp;
	/**
	 * Start time in milliseconds of the 60-second window that the Send button uses to decide when
	 * to refresh the user list.
	 */
	private long startTime;

	/**
	 * Launch the application
	 */
	public static void main(String[] args) {
		// Builds the frame on the event dispatch thread; a failure is printed and appended to the
		// log through salvaLog, and a failure to write the log is only printed.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					clientChat frame = new clientChat();
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						procedureGenerali.salvaLog("clientChat - main: "+e.getClass().getName()+" : "+e.getMessage());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Create the frame
	 */
	public clientChat() {
		// Starts the first 60-second user-refresh window at construction time.
		startTime = new Date().getTime();
		
		connFl = false;

		setTitle("JChatHqb - Gestione Chat KST - Rel. "+procedureGenerali.release);
		setResizable(false);
		// The menu is built before anything else, so attivaConn50, attivaConn144, attivaConnMicro,
		// disconnetti and filtraContest exist when the rest of the constructor uses them.
		setJMenuBar(creaMenu(this));
		jtp = new JTabbedPane();
		getContentPane().add(jtp);
		
		JPanel jpTerminale = new JPanel();
		jpTerminale.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The null layout makes the setBounds calls on the TERMINALE and CLUSTER lists position
		// them absolutely.
		jpTerminale.setLayout(null);

		JPanel jpCluster = new JPanel();
		jpCluster.setBorder(new EmptyBorder(5, 5, 5, 5));
		jpCluster.setLayout(null);

		JLabel label1 = new JLabel();
		label1.setText("CHAT");

		JLabel label2 = new JLabel();
		label2.setText("TERMINALE");

		JLabel label3 = new JLabel();
		label3.setText("CLUSTER");

		File di = new File("db/");
		// File.getPath drops the trailing slash, so on a Unix-like system "db/" becomes "db", and
		// the path stored for procedureGenerali is "db/".
		procedureGenerali.path = di.getPath() + File.separator;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(10, 10, 900, 580);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(null);

		contentPane.add(label1);
		jpTerminale.add(label2);

		txtMsg = new JTextField();
		txtMsg.setToolTipText("F5 - Clear box");
		// Keyboard shortcuts for the message field: Enter sends the text, and the F keys prefill
		// the field with command prefixes.
		txtMsg.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {

				switch (e.getKeyCode()) {

				case KeyEvent.VK_ENTER:
					// Blank or whitespace-only input is ignored; otherwise the trimmed text is
					// sent, the field is cleared and focus returns to it.
					if (!txtMsg.getText().trim().isEmpty()) {
					 	rr.Send(txtMsg.getText().trim());
					 	txtMsg.setText("");
					 	txtMsg.requestFocus();
					}
					break;

				case KeyEvent.VK_F5:
					txtMsg.setText(" ");
					break;

				case KeyEvent.VK_F12:
					txtMsg.setText("");
					txtMsg.requestFocus();
					break;

				case KeyEvent.VK_F8:
					txtMsg.setText("/CQ ");
					txtMsg.requestFocus();
					break;

				case KeyEvent.VK_F9:
					txtMsg.setText("/ ");
					txtMsg.requestFocus();
					break;

				case KeyEvent.VK_F1:
					// F1 inserts a CQ command addressed to the call most recently chosen from a
					// table or from the popup. For example, with sendCall "ABC" the field becomes
					// "/CQ ABC ".
					txtMsg.setText("/CQ "+procedureGenerali.sendCall+" " );
					break;

				default:
					break;
				}
			}
		});

		txtMsg.setBounds(240, 468, 352, 20);
		contentPane.add(txtMsg);
		txtMsg.setColumns(10);

		btnSend = new JButton("Send");
		btnSend.setBounds(602, 467, 102, 23);
		// Sends the trimmed text and, if more than 60 seconds have passed since startTime, also
		// refreshes the connected-user list.
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (!txtMsg.getText().trim().isEmpty()) {
					rr.Send(txtMsg.getText().trim());
					
					long endTime = new Date().getTime();
					// Integer division truncates the result. A click 61000 ms after startTime
					// gives 61, which is more than 60, so the list refreshes and the window
					// restarts. A click after 60900 ms gives 60 and does not refresh.
					if(((endTime - startTime) / 1000) > 60){
						startTime = endTime;
						// The refresh runs only while connected; listaUser is emptied, "/SH US" is
						// sent, userFl stays raised for 800 ms, and then aggiornaUser runs.
						if (!attivaConn144.isEnabled()) {
							gestioneChat.listaUser = "";
							rr.Send("/SH US");
							userFl = true;
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
							}
							userFl = false;
							procedureGenerali.aggiornaUser();
						}
					}
					
					txtMsg.setText("");
					txtMsg.requestFocus();
				}
			}
		});
		// Send stays disabled until one of the connect menu items enables it.
		btnSend.setEnabled(false);
		contentPane.add(btnSend);

		Vector<String> testaCol = new Vector<String>();
		testaCol.add("call");
		testaCol.add("msg");
		testaCol.add("ora");

		// leggiRiga supplies a single row of empty cells, so the table starts with one blank row.
		Vector<Vector<String>> datiRighe = leggiRiga();

		mod = new DefaultTableModel(datiRighe, testaCol);
		tabelChat = new JTable(mod);
		tabelChat.setFont(new Font("Tahoma", Font.PLAIN, 13));
		tabelChat.setToolTipText("Double click for to sent msg");
		tabelChat.setRowSelectionAllowed(false);
		tabelChat.setDefaultRenderer(Object.class, new AlternateRowsColor());
		tabelChat.setBounds(21, 234, 566, 158);
		tabelChat.getColumnModel().getColumn(0).setResizable(false);
		tabelChat.getColumnModel().getColumn(0).setPreferredWidth(100);
		tabelChat.getColumnModel().getColumn(1).setPreferredWidth(450);
		tabelChat.getColumnModel().getColumn(2).setPreferredWidth(5);

		// A double click takes column 0 of the selected row, keeps the text before the first space
		// as the call, and stores it in procedureGenerali.sendCall. It then prefills "/CQ call "
		// and updates lbQtf and lbF1.
		tabelChat.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent x) {
				JTable tb = (JTable) x.getSource();
				Point p = x.getPoint();
				tb.rowAtPoint(p);
				if (x.getClickCount() == 2) {

					// sendCall
					String tmp = (String) clientChat.tabelChat.getValueAt(clientChat.tabelChat.getSelectedRow(), 0);
					String[] dd = tmp.split(" ");
					// cercaCall returns the locator for the call, or null when the call is
					// unknown; in that case lbQtf is blanked.
					String loc = procedureGenerali.cercaCall(dd[0].trim());

					procedureGenerali.sendCall = dd[0].trim();
					if (loc != null){
						int di = procedureGenerali.calcolaDistanza(procedureGenerali.locator, loc);
						int an = procedureGenerali.calcolaAngolo(procedureGenerali.locator, loc);
						// Example label with these separators: "ABC  -  JN61  -  QRB: 250 - QTF:
						// 45°", where QRB comes from calcolaDistanza and QTF from calcolaAngolo,
						// both measured from procedureGenerali.locator.
						String txtLb = dd[0]+"  -  "+ loc + "  -  "+ "QRB: " + Integer.toString(di)+" - QTF: " + Integer.toString(an)+"°";
						lbQtf.setText(txtLb);					
					} else {
						lbQtf.setText("");
					}
					txtMsg.setText("/CQ "+dd[0]+" " );
					lbF1.setText("F1= /CQ "+dd[0]);
					clientChat.this.addMouseMotionListener(this);
					txtMsg.requestFocus();
					clientChat.tabelChat.updateUI();
				}
			}

		});

		JScrollPane scrollTab = new JScrollPane(tabelChat);
		scrollTab.setBounds(10, 29, 694, 275);
		contentPane.add(scrollTab);

		Vector<String> testaCo = new Vector<String>();
		testaCo.add("call");
		testaCo.add("msg");
		testaCo.add("ora");

		Vector<Vector<String>> datiRi = leggiRiga();

		// Personal-message table; it is built the same way as tabelChat but gets its own single
		// blank row from a separate leggiRiga call.
		mod_1 = new DefaultTableModel(datiRi, testaCo);
		tabelMsq = new JTable(mod_1);

		tabelMsq.setFont(new Font("Tahoma", Font.PLAIN, 13));
		tabelMsq.setToolTipText("Double click for to sent msg");
		tabelMsq.setRowSelectionAllowed(false);
		tabelMsq.setDefaultRenderer(Object.class, new AlternateRowsColor());
		tabelMsq.setBounds(21, 234, 566, 158);
		tabelMsq.getColumnModel().getColumn(0).setResizable(false);
		tabelMsq.getColumnModel().getColumn(0).setPreferredWidth(100);
		tabelMsq.getColumnModel().getColumn(1).setPreferredWidth(450);
		tabelMsq.getColumnModel().getColumn(2).setPreferredWidth(5);
		// Same double-click behaviour as tabelChat, except that lbF1 shows the trimmed sendCall
		// rather than the raw token.
		tabelMsq.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent x) {
				JTable tb = (JTable) x.getSource();
				Point p = x.getPoint();
				tb.rowAtPoint(p);
				if (x.getClickCount() == 2) {

					// sendCall
					String tmp = (String) clientChat.tabelMsq.getValueAt(clientChat.tabelMsq.getSelectedRow(), 0);
					String[] dd = tmp.split(" ");
					String loc = procedureGenerali.cercaCall(dd[0].trim());

					procedureGenerali.sendCall = dd[0].trim();
					if (loc != null){
						int di = procedureGenerali.calcolaDistanza(procedureGenerali.locator, loc);
						int an = procedureGenerali.calcolaAngolo(procedureGenerali.locator, loc);
						String txtLb = dd[0]+"  -  "+ loc + "  -  "+ "QRB: " + Integer.toString(di)+" - QTF: " + Integer.toString(an)+"°";
						lbQtf.setText(txtLb);					
					} else {
						lbQtf.setText("");
					}
					txtMsg.setText("/CQ "+dd[0]+" " );
					lbF1.setText("F1= /CQ "+procedureGenerali.sendCall);
					clientChat.this.addMouseMotionListener(this);
					txtMsg.requestFocus();
					clientChat.tabelMsq.updateUI();
				}
			}
		});

		JScrollPane scrollTab_1 = new JScrollPane(tabelMsq);
		scrollTab_1.setBounds(10, 333, 694, 123);
		contentPane.add(scrollTab_1);

		// Shows which chat room is active; the connect and "Cambia Chat" actions rewrite it.
		lbInfo = new JLabel("CHAT: ");
		lbInfo.setForeground(Color.BLUE);
		lbInfo.setBounds(723, 9, 142, 14);
		contentPane.add(lbInfo);

		// lbInfo3 and lbInfo4 stay hidden until the "Filtra log Contest" item is selected; lbInfo4
		// then shows the configured nomeDb.
		lbInfo3 = new JLabel("Log Contest:");
		lbInfo3.setForeground(Color.BLUE);
		lbInfo3.setBounds(10, 9, 81, 14);
		lbInfo3.setVisible(false);
		contentPane.add(lbInfo3);

		lbInfo4 = new JLabel("");
		lbInfo4.setForeground(Color.BLUE);
		lbInfo4.setBounds(101, 9, 438, 14);
		lbInfo4.setVisible(false);
		contentPane.add(lbInfo4);

		lbInfoMsg = new JLabel("Messaggi personali");
		lbInfoMsg.setHorizontalAlignment(SwingConstants.LEFT);
		lbInfoMsg.setForeground(new Color(0, 128, 0));
		lbInfoMsg.setBounds(20, 310, 149, 18);
		contentPane.add(lbInfoMsg);

		label = new JLabel("F8: /CQ  -  F9: /");
		label.setForeground(Color.BLUE);
		label.setBounds(10, 471, 81, 14);
		contentPane.add(label);

		msgChat = new List();
		msgChat.setFont(new Font("Dialog", Font.BOLD, 14));
		msgChat.setBounds(10, 10, 800, 463);

		// Holds the five macro buttons; they are disabled here and again after the settings load,
		// and abilitaMacro enables them only once a chat room is connected.
		panMacro = new JPanel();
		panMacro.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		panMacro.setBounds(714, 333, 168, 155);
		panMacro.setLayout(null);

		btnMacro_1 = new JButton("Macro 1");
		btnMacro_1.setBounds(10, 8, 148, 23);
		// Replaces the message field with "/CQ", the current sendCall and the button label. For
		// example, sendCall "ABC" and the label "73" give "/CQ ABC 73". The text is not sent until
		// Enter or Send is used.
		btnMacro_1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (txtMsg.getText().trim() != "") {
					txtMsg.setText("/CQ "+procedureGenerali.sendCall+" "+btnMacro_1.getText());
					txtMsg.requestFocus();
				}
			}
		});
		panMacro.add(btnMacro_1);

		btnMacro_2 = new JButton("Macro 2");
		btnMacro_2.setBounds(10, 38, 148, 23);
		btnMacro_2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (txtMsg.getText().trim() != "") {
					txtMsg.setText("/CQ "+procedureGenerali.sendCall+" "+btnMacro_2.getText());
					txtMsg.requestFocus();
				}
			}
		});
		panMacro.add(btnMacro_2);

		btnMacro_3 = new JButton("Macro 3");
		btnMacro_3.setBounds(10, 68, 148, 23);
		btnMacro_3.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (txtMsg.getText().trim() != "") {
					txtMsg.setText("/CQ "+procedureGenerali.sendCall+" "+btnMacro_3.getText());
					txtMsg.requestFocus();
				}
			}
		});
		panMacro.add(btnMacro_3);

		btnMacro_4 = new JButton("Macro 4");
		btnMacro_4.setBounds(10, 98, 148, 23);
		btnMacro_4.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (txtMsg.getText().trim() != "") {
					txtMsg.setText("/CQ "+procedureGenerali.sendCall+" "+btnMacro_4.getText());
					txtMsg.requestFocus();
				}
			}
		});
		panMacro.add(btnMacro_4);

		btnMacro_5 = new JButton("Macro 5");
		btnMacro_5.setEnabled(false);
		btnMacro_5.setBounds(10, 128, 148, 23);
		btnMacro_5.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (txtMsg.getText().trim() != "") {
					txtMsg.setText("/CQ "+procedureGenerali.sendCall+" "+btnMacro_5.getText());
					txtMsg.requestFocus();
				}
			}
		});
		panMacro.add(btnMacro_5);
		panMacro.setEnabled(false);
		contentPane.add(panMacro);

		newCall = new List();
		newCall.setFont(new Font("Dialog", Font.BOLD, 14));
		newCall.setBounds(716, 29, 168, 275);

		// Right-click menu for newCall with four items: open a CQ to the call, mark it for recall,
		// remove it from the recall list, or just show its bearing.
		popupMenu = new JPopupMenu();

		JMenuItem popChat = new JMenuItem("CHAT");
		// The call is the text before the first "-" of the selected line. The locator and name
		// lookups use this raw text, and only afterwards is a parenthesised call extracted.
		popChat.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int aa = newCall.getSelectedIndex();
					if (aa > -1){
						String tm = newCall.getSelectedItem();
						String[] ty = tm.split("-");
						String yC = procedureGenerali.cercaCall(ty[0].trim());
						String nomeCall = procedureGenerali.cercaNome(ty[0].trim());
						
						// Keeps the text inside the parentheses. For "XX(ABC) " the "(" is at
						// index 2 and the trimmed length is 7, so substring(3, 6) gives "ABC".
						if(ty[0].indexOf("(")!=-1 || ty[0].indexOf(")")!=-1){
							int in = ty[0].indexOf("(");
							ty[0].indexOf(")");
							ty[0] = ty[0].substring(in + 1, ty[0].trim().length() - 1);
						}

						procedureGenerali.sendCall = ty[0].trim();
						if (yC != null){
							int di = procedureGenerali.calcolaDistanza(procedureGenerali.locator, yC);
							int an = procedureGenerali.calcolaAngolo(procedureGenerali.locator, yC);
							String txtLb = ty[0]+" - "+nomeCall+" - "+ yC + "  -  "+ "QRB: " + Integer.toString(di)+" - QTF: " + Integer.toString(an)+"°";
							lbQtf.setText(txtLb);					
						} else {
							lbQtf.setText("");
						}
						txtMsg.setText("/CQ "+ty[0].trim()+" " );
						lbF1.setText("F1= /CQ "+ty[0].trim());
						txtMsg.requestFocus();
					}
				}
		});		

		popRichiama = new JMenuItem("Da Richiamare");
		// Hands the whole selected line, not just the call, to procedureGenerali.aggRecall.
		popRichiama.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int aa = newCall.getSelectedIndex();
					if (aa > -1){
						String tm = newCall.getSelectedItem();
						procedureGenerali.aggRecall(tm);
					}
				}
		});		

		popRimuovi = new JMenuItem("Rimuovi");
		// The list index is used directly on callRecall, so this item is only enabled while the
		// recall view is shown and the list order matches callRecall; mostraRecall then redraws
		// the list.
		popRimuovi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newCall.getSelectedItem();
					int aa = newCall.getSelectedIndex();
					if (aa > -1){
						procedureGenerali.callRecall.remove(aa);
						procedureGenerali.mostraRecall();
					}
				}
		});		
		
		popPuntamento = new JMenuItem("Puntamento");
		// Works like the CHAT item but only updates lbQtf; it does not change sendCall, the
		// message field or lbF1.
		popPuntamento.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int aa = newCall.getSelectedIndex();
					if (aa > -1){
						String tm = newCall.getSelectedItem();
						String[] ty = tm.split("-");
						String yC = procedureGenerali.cercaCall(ty[0].trim());
						String nomeCall = procedureGenerali.cercaNome(ty[0].trim());
				
						if (yC != null){
							int di = procedureGenerali.calcolaDistanza(procedureGenerali.locator, yC);
							int an = procedureGenerali.calcolaAngolo(procedureGenerali.locator, yC);
							String txtLb = ty[0]+" - "+nomeCall+" - "+ yC + "  -  "+ "QRB: " + Integer.toString(di)+" - QTF: " + Integer.toString(an)+"°";
							lbQtf.setText(txtLb);					
						} else {
							lbQtf.setText("");
						}
					} 
				}
		});		
		
		
		popupMenu.add(popChat);
		popupMenu.add(popRichiama);
		popupMenu.add(popRimuovi);
		// Rimuovi starts disabled and is enabled only when the recall checkbox is checked.
		popRimuovi.setEnabled(false);
		popupMenu.add(popPuntamento);
		
		// PopupListener checks for the popup trigger on both press and release.
		MouseListener popupListener = new PopupListener();
		newCall.addMouseListener(popupListener);

		
		contentPane.add(newCall);
		jpTerminale.add(msgChat);

		msgCluster = new List();
		msgCluster.setFont(new Font("Dialog", Font.BOLD, 14));
		msgCluster.setBounds(10, 10, 800, 459);
		jpCluster.add(msgCluster);

		
		// Shows which command F1 will insert; the table and popup handlers update it when a call
		// is chosen.
		lbF1 = new JLabel("F1=..........");
		lbF1.setForeground(Color.BLUE);
		lbF1.setBounds(103, 471, 127, 14);
		contentPane.add(lbF1);

		contentPaneRic = new JPanel();
		contentPaneRic.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPaneRic.setLayout(null);

		Vector<String> testaRic = new Vector<String>();
		testaRic.add("call");
		testaRic.add("msg");
		testaRic.add("ora");
		testaRic.add("data");
		// DefaultTableModel pads each row to the column count, so the three-cell row from
		// leggiRiga gets a null fourth "data" cell.
		Vector<Vector<String>> datiRic = leggiRiga();

		mod_2 = new DefaultTableModel(datiRic, testaRic);
		tabelRic = new JTable(mod_2);

		tabelRic.setFont(new Font("Tahoma", Font.PLAIN, 13));
		tabelRic.setRowSelectionAllowed(false);
		tabelRic.setDefaultRenderer(Object.class, new AlternateRowsColor());
		tabelRic.setBounds(21, 234, 650, 370);
		tabelRic.getColumnModel().getColumn(0).setResizable(false);
		tabelRic.getColumnModel().getColumn(0).setPreferredWidth(120);
		tabelRic.getColumnModel().getColumn(1).setPreferredWidth(450);
		tabelRic.getColumnModel().getColumn(2).setPreferredWidth(20);
		tabelRic.getColumnModel().getColumn(2).setPreferredWidth(30);

		tabelRic.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent x) {
				JTable tb = (JTable) x.getSource();
				Point p = x.getPoint();
				tb.rowAtPoint(p);
				if (x.getClickCount() == 2) {

					// sendCall
					String tmp = (String) clientChat.tabelRic.getValueAt(clientChat.tabelRic.getSelectedRow(), 0);
					String[] dd = tmp.split(" ");
					String loc = procedureGenerali.cercaCall(dd[0].trim());

					procedureGenerali.sendCall = dd[0].trim();
					if (loc != null){
						int di = procedureGenerali.calcolaDistanza(procedureGenerali.locator, loc);
						int an = procedureGenerali.calcolaAngolo(procedureGenerali.locator, loc);
						String txtLb = dd[0]+"  -  "+ loc + "  -  "+ "QRB: " + Integer.toString(di)+" - QTF: " + Integer.toString(an)+"°";
						lbQtf.setText(txtLb);					
					} else {
						lbQtf.setText("");
					}
					txtMsg.setText("/CQ "+dd[0]+" " );
					lbF1.setText("F1= /CQ "+procedureGenerali.sendCall);
					clientChat.this.addMouseMotionListener(this);
					txtMsg.requestFocus();
					clientChat.tabelRic.updateUI();
				}
			}

		});

		JScrollPane scrollTabRic = new JScrollPane(tabelRic);
		scrollTabRic.setBounds(10, 29, 767, 421);
		contentPaneRic.add(scrollTabRic);
		
		// When checked, ricercaSpot receives mode 1; otherwise it receives mode 0.
		chRic = new JCheckBox("Completa");
		chRic.setBounds(20, 469, 91, 23);
		contentPaneRic.add(chRic);
		
		txtSendRic = new JTextField();
		txtSendRic.setColumns(10);
		txtSendRic.setBounds(117, 470, 469, 20);
		contentPaneRic.add(txtSendRic);

		btnSendRic = new JButton("Ricerca");
		// Clears every row of the search table before running ricercaSpot with the trimmed query;
		// an IOException is only printed, which leaves the table empty.
		btnSendRic.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				if (!txtSendRic.getText().trim().isEmpty()) {
					try {
						DefaultTableModel  mi = (DefaultTableModel)tabelRic.getModel();
						mi.setRowCount(0);
						if(chRic.isSelected()){
							procedureGenerali.ricercaSpot(txtSendRic.getText().trim(),1);
						} else {
							procedureGenerali.ricercaSpot(txtSendRic.getText().trim(),0);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});		
		// Search stays disabled until a chat room is connected.
		btnSendRic.setEnabled(false);
		btnSendRic.setBounds(592, 469, 102, 23);
		contentPaneRic.add(btnSendRic);
		
		// Tab order is CHAT, RICERCA, CLUSTER, TERMINALE; the whole tabbed pane is disabled at the
		// end of the constructor.
		jtp.addTab("CHAT", contentPane);
		jtp.addTab("RICERCA", contentPaneRic);
		jtp.addTab("CLUSTER", jpCluster);
		jtp.addTab("TERMINALE", jpTerminale);
		msgChat.clear();
		msgChat.setVisible(true);

		// recupero dati xml e setto parametri
		parseXml.main();
		// The macro buttons are disabled again after the settings are read; they only become
		// usable through abilitaMacro after connecting.
		btnMacro_1.setEnabled(false);
		btnMacro_2.setEnabled(false);
		btnMacro_3.setEnabled(false);
		btnMacro_4.setEnabled(false);
		btnMacro_5.setEnabled(false);
		panMacro.setEnabled(false);
		
		chRichiama = new JCheckBox("CALL da richiamare");
		chRichiama.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				// Checking shows the recall list; unchecking reloads the connected users.
				if(e.getStateChange() == ItemEvent.SELECTED){
					if (!attivaConn144.isEnabled()) {
						procedureGenerali.mostraRecall();
						// While the recall list is displayed, only removal is allowed, because
						// newCall indices then line up with callRecall.
						popRimuovi.setEnabled(true);
						popRichiama.setEnabled(false);
					}
				} else {
					if (!attivaConn144.isEnabled()) {
						gestioneChat.listaUser = "";
						rr.Send("/SH US");
						userFl = true;
						try {
							Thread.sleep(800);
						} catch (InterruptedException e1) {
						}
						userFl = false;
						procedureGenerali.aggiornaUser();
						// After the user list is rebuilt, removal is turned off and marking calls
						// for recall is turned back on.
						popRimuovi.setEnabled(false);
						popRichiama.setEnabled(true);
					}
				}
			}
		});
		
		chRichiama.setBounds(726, 308, 158, 23);
		contentPane.add(chRichiama);
		// The recall checkbox is enabled by the connect listeners.
		chRichiama.setEnabled(false);
		// lbQtf is created after the table and popup listeners, but they only use it when clicked,
		// by which time the label exists.
		lbQtf = new JLabel("");
		lbQtf.setHorizontalAlignment(SwingConstants.RIGHT);
		lbQtf.setForeground(Color.BLUE);
		lbQtf.setFont(new Font("Tahoma", Font.BOLD, 14));
		lbQtf.setBounds(170, 310, 509, 18);
		contentPane.add(lbQtf);

		// filtraContest exists here only because creaMenu runs at the start of the constructor.
		// setSelected fires its listener, which writes the XML and touches lbInfo3 and lbInfo4,
		// so those labels must already be created above.
		if (procedureGenerali.filtro != 1) {
			filtraContest.setSelected(false);
		} else {
			filtraContest.setSelected(true);
		}

		// With a userCall under 3 characters, for example "AB", the connect items are disabled,
		// regOnLine is set to 1, a warning is shown, and the chat thread is never started.
		if (procedureGenerali.userCall.trim().length() < 3) {
			attivaConn50.setEnabled(false);
			attivaConn144.setEnabled(false);
			attivaConnMicro.setEnabled(false);
			procedureGenerali.regOnLine = 1;
			msgBox.boxInfo("Attenzione, devi inserire i dati di connessione dal menu Configura e riavviare il programma! ","Errore configurazione");
		} else {
			// A nomeDb shorter than 3 characters disables the contest-filter item; otherwise its
			// name goes into lbInfo4. The thread starts in both cases.
			if (procedureGenerali.nomeDb.trim().length() < 3) {
				filtraContest.setEnabled(false);
				tt.start();
			} else {
				lbInfo4.setText(procedureGenerali.nomeDb.trim());
				tt.start();
			}
		}
		// The tabs stay disabled until a connect item enables them.
		jtp.setEnabled(false);
	}

	/** Metodo per creare la barra menu */
	protected JMenuBar creaMenu(final clientChat ff) {
		// Builds the "Gestione" menu (three connect items, "Cambia Chat" and "Exit") and the
		// "Configura" menu (settings, macros, the contest filter and clearing personal messages).
		JMenuBar barraMenu = new JMenuBar();
		JMenu menuFile = new JMenu("Gestione");

		attivaConn50 = new JCheckBoxMenuItem("Connetti 50 MHz");
		// On the first selection this item joins room "1". It disables all three connect items and
		// enables send and search, then waits 900 ms. Next it sends "/SH US", holds userFl for
		// another 900 ms and refreshes the users. Finally it enables the macros, "Cambia Chat",
		// the recall checkbox and the tabs, and sets bandaSpot to 50.
		attivaConn50.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				// Programmatic setSelected calls, such as the one in "Cambia Chat", also reach
				// this listener, and connFl then makes them do nothing.
				if (e.getStateChange() != ItemEvent.DESELECTED) {

					if (connFl == false) {
						connFl = true;
						rr.stanza("1");
						attivaConn50.setEnabled(false);
						attivaConn144.setEnabled(false);
						attivaConnMicro.setEnabled(false);
						lbInfo.setText("CHAT: 50/70 MHz");
						attCon = true;
						btnSend.setEnabled(true);
						btnSendRic.setEnabled(true);
						// dati utenti connessi
						try {
							// Both sleeps run inside the listener, so the window waits about 1.8 s
							// in total before the user list is refreshed.
							Thread.sleep(900);
						} catch (InterruptedException e1) {
						}
						rr.Send("/SH US");
						userFl = true;
						try {
							Thread.sleep(900);
						} catch (InterruptedException e1) {
						}
						userFl = false;
						procedureGenerali.aggiornaUser();
						abilitaMacro();
						panMacro.setEnabled(true);
						disconnetti.setEnabled(true);
						chRichiama.setEnabled(true);
						procedureGenerali.bandaSpot = 50;
						jtp.setEnabled(true);
					}
				}
			}
		});

		attivaConn144 = new JCheckBoxMenuItem("Connetti 144/432 MHz");
		// Same connect sequence as the 50 MHz item, but it joins room "2" and sets bandaSpot to
		// 144.
		attivaConn144.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() != ItemEvent.DESELECTED) {

					if (connFl == false) {
						connFl = true;
						rr.stanza("2");
						attivaConn144.setEnabled(false);
						attivaConn50.setEnabled(false);
						attivaConnMicro.setEnabled(false);
						lbInfo.setText("CHAT: 144/432 MHz");
						attCon = true;
						btnSend.setEnabled(true);
						btnSendRic.setEnabled(true);
						// dati utenti connessi
						try {
							Thread.sleep(900);
						} catch (InterruptedException e1) {
						}
						rr.Send("/SH US");
						userFl = true;
						try {
							Thread.sleep(900);
						} catch (InterruptedException e1) {
						}
						userFl = false;
						procedureGenerali.aggiornaUser();
						abilitaMacro();
						panMacro.setEnabled(true);
						disconnetti.setEnabled(true);
						chRichiama.setEnabled(true);
						procedureGenerali.bandaSpot = 144;
						jtp.setEnabled(true);
					}
				}
			}
		});
				
		attivaConnMicro = new JCheckBoxMenuItem("Connetti Microwave");
		// Same connect sequence again, joining room "3" and setting bandaSpot to 1296.
		attivaConnMicro.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() != ItemEvent.DESELECTED) {

					if (connFl == false) {
						connFl = true;
						rr.stanza("3");
						attivaConnMicro.setEnabled(false);
						attivaConn144.setEnabled(false);
						attivaConn50.setEnabled(false);
						lbInfo.setText("CHAT: Microwave");
						attCon = true;
						btnSend.setEnabled(true);
						btnSendRic.setEnabled(true);
						// dati utenti connessi
						try {
							Thread.sleep(900);
						} catch (InterruptedException e1) {
						}
						rr.Send("/SH US");
						userFl = true;
						try {
							Thread.sleep(900);
						} catch (InterruptedException e1) {
						}
						userFl = false;
						procedureGenerali.aggiornaUser();
						abilitaMacro();
						panMacro.setEnabled(true);
						disconnetti.setEnabled(true);
						chRichiama.setEnabled(true);
						procedureGenerali.bandaSpot = 1296;
						jtp.setEnabled(true);
					}
				}
			}
		});
		
		// Switches the connected chat between the 50 MHz and 144/432 MHz rooms; it stays disabled
		// until a connect item fires.
		disconnetti = new JMenuItem("Cambia Chat");
		disconnetti.setEnabled(false);
		JMenuItem esci = new JMenuItem("Exit");
		menuFile.add(attivaConn50);
		menuFile.addSeparator();
		menuFile.add(attivaConn144);
		menuFile.addSeparator();
		menuFile.add(attivaConnMicro);
		menuFile.addSeparator();
		menuFile.add(disconnetti);
		menuFile.addSeparator();
		menuFile.add(esci);
		
		JMenu menuConfig = new JMenu("Configura");
		JMenuItem datiConn = new JMenuItem("Dati generali");
		JMenuItem setMacro = new JMenuItem("Macro");
		filtraContest = new JCheckBoxMenuItem("Filtra log Contest");
		// Stores the filter choice as 1 or 0 in procedureGenerali.filtro, saves it to the XML file
		// through salvaXml, and shows or hides the contest log labels.
		filtraContest.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() != ItemEvent.DESELECTED) {
					procedureGenerali.filtro = 1;
					parseXml.salvaXml();
					lbInfo3.setVisible(true);
					lbInfo4.setVisible(true);
				} else {
					procedureGenerali.filtro = 0;
					parseXml.salvaXml();
					lbInfo3.setVisible(false);
					lbInfo4.setVisible(false);
				}
			}
		});

		JMenuItem delMsg = new JMenuItem("Svuota messaggi personali");

		menuConfig.add(datiConn);
		menuConfig.addSeparator();
		menuConfig.add(setMacro);
		menuConfig.addSeparator();
		menuConfig.add(filtraContest);
		menuConfig.addSeparator();
		menuConfig.add(delMsg);
		
		barraMenu.add(menuFile);
		barraMenu.add(menuConfig);

		// Listeners are attached after the menus are assembled; the settings and macro dialogs
		// receive this frame as their parent.
		esci.addActionListener(new ExitActionListener());
		disconnetti.addActionListener(new DiscActionListener());
		datiConn.addActionListener(new SetActionListener(this));
		setMacro.addActionListener(new MacroActionListener(this));
		delMsg.addActionListener(new SvuotaActionListener());
		return barraMenu;
	}

	protected class SvuotaActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			// Empties the personal-message model mod_1 through procedureGenerali.svuotaTabella.
			procedureGenerali.svuotaTabella(clientChat.mod_1);
		}
	}

	protected class MacroActionListener implements ActionListener {
		private JFrame f;

		public MacroActionListener(final JFrame f) {
			this.f = f;
		}

		/**
		 * abilitaMacro runs as soon as the formMacro constructor returns, so the buttons pick up
		 * whatever macro flags and texts are set at that point.
		 */
		public void actionPerformed(final ActionEvent e) {
			new formMacro(f);
			abilitaMacro();
			txtMsg.requestFocus();
		}
	}

	protected class SetActionListener implements ActionListener {
		private JFrame f;

		public SetActionListener(final JFrame f) {
			this.f = f;
		}

		/**
		 * Opens the configuration dialog and then, if connected, refreshes the user list with the
		 * usual 800 ms userFl window.
		 */
		public void actionPerformed(final ActionEvent e) {
			new configurazione(f);
			if (!attivaConn144.isEnabled()){			
				gestioneChat.listaUser = "";
				rr.Send("/SH US");
				userFl = true;
				try {
					Thread.sleep(800);
				} catch (InterruptedException e1) {
				}
				userFl = false;
				procedureGenerali.aggiornaUser();
			}
			txtMsg.requestFocus();
		}

	}

	protected class DiscActionListener implements ActionListener {
		/**
		 * Acts only while connected. It flips between the 144 and 50 MHz rooms with a "/CHAT"
		 * command and waits 800 ms before refreshing the users. It then clears callRecall and both
		 * chat tables and updates bandaSpot. With the microwave item selected, neither branch
		 * matches and nothing happens.
		 */
		public void actionPerformed(final ActionEvent e) {
			if (!attivaConn144.isEnabled()) {

				if (attivaConn144.isSelected()) {
					// Changing the checkbox selection fires the connect listeners, but connFl is
					// already set, so they do not reconnect.
					attivaConn50.setSelected(true);
					attivaConn144.setSelected(false);
					lbInfo.setText("CHAT: 50 MHz");
					rr.Send("/CHAT 50");

					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {
					}

					gestioneChat.listaUser = "";
					rr.Send("/SH US");
					userFl = true;
					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {
					}
					userFl = false;
					procedureGenerali.aggiornaUser();
					procedureGenerali.callRecall.clear();
					DefaultTableModel  mo = (DefaultTableModel)clientChat.tabelMsq.getModel();
					mo.setRowCount(0);
					mo = (DefaultTableModel)clientChat.tabelChat.getModel();
					mo.setRowCount(0);					
					procedureGenerali.bandaSpot = 50;
					
				} else if (attivaConn50.isSelected()) {
					lbInfo.setText("CHAT: 144/432 MHz");
					attivaConn50.setSelected(false);
					attivaConn144.setSelected(true);
					rr.Send("/CHAT 144");

					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {
					}

					gestioneChat.listaUser = "";
					rr.Send("/SH US");
					userFl = true;
					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {
					}
					userFl = false;
					procedureGenerali.aggiornaUser();
					procedureGenerali.callRecall.clear();

					DefaultTableModel  mo = (DefaultTableModel)clientChat.tabelMsq.getModel();					
					mo.setRowCount(0);
					mo = (DefaultTableModel)clientChat.tabelChat.getModel();					
					mo.setRowCount(0);		
					procedureGenerali.bandaSpot = 144;
				}
			}
		}
	}

	protected class ExitActionListener implements ActionListener {
		/**
		 * Sends "/Quit" only when connected, then ends the JVM whatever the connection state.
		 */
		public void actionPerformed(final ActionEvent e) {
			if (!attivaConn144.isEnabled()) {
				rr.Send("/Quit");
			}
			System.exit(0);
		}
	}

	/**
	 * Returns a new vector holding one row of three empty strings; each call builds fresh vectors,
	 * so the three models never share row data.
	 */
	private Vector<Vector<String>> leggiRiga() {
		Vector<Vector<String>> rigaQso = new Vector<Vector<String>>();
		Vector<String> riga = new Vector<String>();
		riga.add("");
		riga.add("");
		riga.add("");
		rigaQso.add(riga);
		return rigaQso;
	}

	/**
	 * Disables all five buttons first, so any macro switched off since the last call ends up
	 * disabled. Then each macro whose setMacro flag is non-zero is enabled and labelled with its
	 * text. For example, setMacro_3 = 0 leaves Macro 3 disabled with its previous label.
	 */
	private void abilitaMacro() {

		btnMacro_1.setEnabled(false);
		btnMacro_2.setEnabled(false);
		btnMacro_3.setEnabled(false);
		btnMacro_4.setEnabled(false);
		btnMacro_5.setEnabled(false);

		if (procedureGenerali.setMacro_1 != 0) {
			btnMacro_1.setEnabled(true);
			btnMacro_1.setText(procedureGenerali.txtMacro_1);
		}
		if (procedureGenerali.setMacro_2 != 0) {
			btnMacro_2.setEnabled(true);
			btnMacro_2.setText(procedureGenerali.txtMacro_2);
		}
		if (procedureGenerali.setMacro_3 != 0) {
			btnMacro_3.setEnabled(true);
			btnMacro_3.setText(procedureGenerali.txtMacro_3);
		}
		if (procedureGenerali.setMacro_4 != 0) {
			btnMacro_4.setEnabled(true);
			btnMacro_4.setText(procedureGenerali.txtMacro_4);
		}
		if (procedureGenerali.setMacro_5 != 0) {
			btnMacro_5.setEnabled(true);
			btnMacro_5.setText(procedureGenerali.txtMacro_5);
		}
	}
	
	/**
	 * Public form of the user-list refresh: while connected it empties listaUser, sends "/SH US",
	 * holds userFl for 800 ms and calls aggiornaUser.
	 */
	public void aggiornaUserCall() {
		if (!attivaConn144.isEnabled()) {
			gestioneChat.listaUser = "";
			rr.Send("/SH US");
			userFl = true;
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
			}
			userFl = false;
			procedureGenerali.aggiornaUser();
		}
	}

	/**
	 * The popup trigger comes on mouse press on some platforms and on release on others, so both
	 * events are checked before the menu is shown at the cursor.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()){
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
				contentPane.updateUI();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()){
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
				contentPane.updateUI();
			}
		}
	}
}
