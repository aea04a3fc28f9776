/*
 * Shows a modal dialog where the user picks a contest type, a frequency or band, a call sign, a
 * locator and, for some contests, an exchange or section code, and on Ok copies them into static
 * fields of variabiliGlobali. Choosing an entry in cbContest runs a listener that shows or hides
 * the shared fields, refills cbFreq and sets tipoContest, the numeric code that verificaDati and
 * actionPerformed branch on later. The constructor builds every control and shows the dialog, and
 * because the dialog is modal it returns only once the dialog is closed. Ok runs verificaDati
 * first and publishes values only when it returns nonzero, setting flagScambio to 1; Annulla sets
 * flagScambio to 0. The "?" button opens formRicerca and reads its answer back through
 * variabiliGlobali.datiTabella.
 */
package jallavan;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Acts as the ActionListener for both the Ok and the Annulla buttons and tells them apart by event
 * source in actionPerformed; the other controls get anonymous listeners.
 */
public class nuovoContest implements ActionListener {
	private JPanel contentPane;
	private JTextField nomeContest;
	private JTextField locatoreContest;
	private JTextField callContest;
	private JTextField txtScambio;
	private JComboBox cbContest;
	private JComboBox cbFreq;
	private JButton btnOk;
	private JButton btnInfo;
	private JLabel lblScambio;
	private JLabel lblNewLabel_4;
	private JLabel lblNewLabel_2;
	private JCheckBox chSez;
	private JPanel panel;
	private JComboBox cbIac;
	private JLabel lblNewLabel_1;
	/**
	 * Modal dialog owned by the frame passed to the constructor; Ok (after validation) and Annulla
	 * dispose it.
	 */
	JDialog finestra;
	/**
	 * The fields from here to scambio hold the values read on Ok and returned by getData; until Ok
	 * they stay null, except tipo, which the constructor gives a starting value.
	 */
	String tipo = null;
	String nome = null;

	String locatore = null;
	String call = null;
	String freq = null;
	String scambio = null;
	/**
	 * Contest code chosen by the cbContest listener, for example 5 for Lazio-144MHz or 100 for
	 * Log-generico. verificaDati requires a locator only for codes below 100 and checks provinces
	 * or section codes for some of them; actionPerformed takes the exchange from another control
	 * for codes 2, 3, 20, 51 and 53.
	 */
	int tipoContest = 0;
	/**
	 * Becomes 1 when chSez is ticked at Ok time and is copied to variabiliGlobali.mIt9; otherwise
	 * it stays 0.
	 */
	int young = 0;
	private JTextField txtCodSez;
	private JTextField txtNomeSez;

	/**
	 * Builds every control with absolute bounds, installs the listeners, puts the form in the
	 * default VHF-UHF-SHF-Reg-1 state and shows the dialog. Because the dialog is modal,
	 * setVisible(true) at the end blocks, so the caller's new nuovoContest(frame) finishes only
	 * after the dialog is closed, and the results can be read right after it.
	 */
	public nuovoContest(JFrame f) {
		finestra = new JDialog(f);

		finestra.setModal(true);
		finestra.setBounds(200, 200, 350, 400);
		finestra.setTitle("Nuovo contest");
		// This local java.awt.Panel has the same name as the JPanel field and hides it, so every
		// add in the constructor goes to this panel. Its null layout means each control is placed
		// only by its setBounds values.
		java.awt.Panel contentPane = new java.awt.Panel();
		contentPane.setSize(280, 280);
		contentPane.setLayout(null);

		// Free-text exchange (province, club number, reference or code depending on the contest).
		// It sits at the same spot as chSez and almost the same spot as cbIac, so the listener
		// keeps at most one of them visible for any one contest.
		txtScambio = new JTextField();
		txtScambio.setHorizontalAlignment(SwingConstants.CENTER);
		txtScambio.setBounds(150, 145, 80, 20);
		contentPane.add(txtScambio);
		txtScambio.setVisible(false);

		// Starts as "000", which parses to 0, so for section contests verificaDati rejects it
		// until a search through the "?" button has filled in a real code.
		txtCodSez = new JTextField("000");
		txtCodSez.setHorizontalAlignment(SwingConstants.CENTER);
		txtCodSez.setColumns(10);
		txtCodSez.setBounds(180, 89, 50, 20);
		txtCodSez.setEditable(false);
		txtCodSez.setVisible(false);
		contentPane.add(txtCodSez);

		// Uses the same row as nomeContest; section-based contests show this field and txtCodSez
		// and hide nomeContest, and the other contests do the reverse.
		txtNomeSez = new JTextField("NESSUNA SEZIONE");
		txtNomeSez.setHorizontalAlignment(SwingConstants.CENTER);
		txtNomeSez.setColumns(10);
		txtNomeSez.setBounds(10, 89, 160, 20);
		txtNomeSez.setEditable(false);
		txtNomeSez.setVisible(false);
		contentPane.add(txtNomeSez);

		btnInfo = new JButton("?");
		btnInfo.setBounds(240, 88, 25, 23);
		// The dialog's owner, for formRicerca: inside the listener f names its own field.
		final JFrame padre = f;
		btnInfo.addActionListener(new ActionListener() {
			// The method named ActionListener is never called, so the field starts from the owner.
			private JFrame f = padre;

			public void ActionListener(JFrame f) {
				this.f = f;
			}

			// Clearing datiTabella first means an empty value afterwards shows that formRicerca
			// produced no selection, so the section fields keep their earlier contents.
			public void actionPerformed(ActionEvent e) {
				variabiliGlobali.datiTabella = "";
				new formRicerca(f);
				System.out.println(variabiliGlobali.datiTabella.trim());
				// The answer is split on ';', with the section name first and the code second; for
				// example "NAME;123" puts NAME in txtNomeSez and 123 in txtCodSez.
				if (variabiliGlobali.datiTabella.trim().length() > 0) {
					String[] tmp = variabiliGlobali.datiTabella.split(";");
					txtNomeSez.setText(tmp[0]);
					txtCodSez.setText(tmp[1]);
				}
				// Focus moves to the locator once the search is done, whether or not a section was
				// chosen.
				locatoreContest.requestFocus();
			}

		});
		btnInfo.setVisible(false);
		contentPane.add(btnInfo);

		// Placed on the same spot as txtScambio. Its state is read only at Ok time, where it sets
		// young.
		chSez = new JCheckBox("YOUNG under 26");
		chSez.setBackground(new Color(204, 255, 255));
		chSez.setFont(new Font("Tahoma", Font.PLAIN, 10));
		chSez.setHorizontalAlignment(SwingConstants.RIGHT);
		chSez.setBounds(150, 145, 115, 23);
		chSez.setVisible(false);
		contentPane.add(chSez);

		JLabel lblNewLabel = new JLabel("Seleziona dalla lista il tipo di contest");
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel.setBounds(10, 11, 250, 14);
		contentPane.add(lblNewLabel);

		lblNewLabel_1 = new JLabel("Digita il nome del contest");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel_1.setBounds(10, 69, 255, 14);
		contentPane.add(lblNewLabel_1);

		lblNewLabel_4 = new JLabel("Freq / MHz");
		lblNewLabel_4.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel_4.setBounds(164, 176, 100, 14);
		contentPane.add(lblNewLabel_4);

		// Filled by the cbContest listener with the values for the chosen contest; the selected
		// string is later parsed as an integer into variabiliGlobali.freqContest.
		cbFreq = new JComboBox();
		cbFreq.setBounds(162, 200, 98, 22);
		// Each combo in the dialog opens its list as soon as the pointer enters it, with no click
		// needed.
		cbFreq.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent evento) {
				cbFreq.showPopup();
			}

		});
		contentPane.add(cbFreq);
		lblNewLabel_2 = new JLabel("Locatore in contest");
		lblNewLabel_2.setBounds(10, 120, 150, 14);
		contentPane.add(lblNewLabel_2);

		locatoreContest = new JTextField();
		locatoreContest.setHorizontalAlignment(SwingConstants.CENTER);
		locatoreContest.setBounds(10, 145, 125, 20);
		contentPane.add(locatoreContest);
		locatoreContest.setColumns(10);

		JLabel lblNewLabel_3 = new JLabel("Nominativo in contest");
		lblNewLabel_3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel_3.setBounds(10, 176, 146, 14);
		contentPane.add(lblNewLabel_3);

		callContest = new JTextField();
		callContest.setHorizontalAlignment(SwingConstants.CENTER);
		callContest.setBounds(10, 201, 125, 20);
		contentPane.add(callContest);
		callContest.setColumns(10);

		JButton btnAnn = new JButton("Annulla");
		btnAnn.setBounds(10, 241, 91, 23);
		btnAnn.addActionListener(this);
		contentPane.add(btnAnn);

		btnOk = new JButton("Ok");
		btnOk.setBounds(169, 241, 91, 23);
		btnOk.addActionListener(this);
		contentPane.add(btnOk);

		// Read only, so tipo on Ok is always one of the names added below.
		cbContest = new JComboBox();
		cbContest.setFont(new Font("Tahoma", Font.BOLD, 12));
		cbContest.setBounds(10, 36, 250, 22);
		cbContest.setEditable(false);
		cbContest.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent evento) {
				cbContest.showPopup();

			}

		});
		// The first item is selected at start without firing the listener, which is registered
		// only after these items are added; the defaults set near the end of the constructor
		// therefore have to match this entry.
		cbContest.addItem("VHF-UHF-SHF-Reg-1");
		cbContest.addItem("Trofei-Ari-Vhf-Uhf-Sup");
		cbContest.addItem("Apulia-VHF-QRP");
		cbContest.addItem("Contest-VHF-Sud");
		cbContest.addItem("CQ-VHF");
		cbContest.addItem("FD-Ciociaria");
		cbContest.addItem("FD-Ferragosto-VHF-UHF");
		cbContest.addItem("FD-Sicilia-144");
		cbContest.addItem("IAC-VHF-UHF");
		cbContest.addItem("IAC-SHF");
		cbContest.addItem("IARU-ATV-Reg-1");
		cbContest.addItem("Lazio-144MHz");
		cbContest.addItem("Lazio-432MHz");
		cbContest.addItem("Maratona-50Mhz");
		cbContest.addItem("Pile-UP-Contest");
		cbContest.addItem("Province-50Mhz");
		cbContest.addItem("Romagna-Microwave");
		cbContest.addItem("Sezioni-VHF-UHF");
		cbContest.addItem("Sezioni-SHF");
		cbContest.addItem("Vecchiacchi-VHF-UHF");
		cbContest.addItem("Vecchiacchi-SHF");
		cbContest.addItem("Veneto-VHF-UHF");
		cbContest.addItem("Log-generico");
		cbContest.addItem("Log-generico-vhf");
		contentPane.add(cbContest);

		// Category picker for the IAC contests. Its selected item becomes the exchange for codes 2
		// and 51 instead of txtScambio.
		cbIac = new JComboBox();
		cbIac.setBounds(142, 145, 123, 22);
		contentPane.add(cbIac);
		cbIac.setVisible(false);
		cbIac.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent evento) {
				cbIac.showPopup();

			}

		});
		// Each branch resets the visibility of the shared controls, refills cbFreq, sets
		// tipoContest and prefills nomeContest for one contest name. The listener also uses
		// lblScambio and nomeContest, which are created further down; this works because the first
		// selection event arrives only after the constructor has shown the dialog.
		cbContest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox tmpCombo = (JComboBox) e.getSource();
				String nome = (String) tmpCombo.getSelectedItem();
				// The prefilled contest name differs from the combo entry; nome on Ok comes from
				// nomeContest, while tipo comes from the combo.
				if (nome.equals("VHF-UHF-SHF-Reg-1")) {
					txtScambio.setVisible(false);
					txtNomeSez.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("70");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					cbFreq.addItem("76000");
					tipoContest = 1;

					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					lblScambio.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("VHF-UHF-SHF");

				} else if (nome.equals("Pile-UP-Contest")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					txtNomeSez.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					tipoContest = 12;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Pile-UP-Contest");

				} else if (nome.equals("Sezioni-VHF-UHF")) {
					txtNomeSez.setVisible(true);
					txtScambio.setVisible(false);
					// No exchange field under it: the code shows in txtCodSez, as for Sezioni-SHF.
					lblScambio.setVisible(false);
					lblScambio.setText("COD SEZIONE");
					btnInfo.setVisible(true);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					tipoContest = 3;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					// The section code appears in txtCodSez and becomes
					// variabiliGlobali.scambioContest on Ok for code 3; verificaDati rejects it
					// while it is empty or zero.
					txtCodSez.setVisible(true);
					nomeContest.setVisible(false);
					lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
					lblNewLabel_1.setText("Ricerca codice sezione ARI");
					nomeContest.setText("Sezioni-VHF-UHF");
				} else if (nome.equals("Sezioni-SHF")) {
					txtScambio.setVisible(false);
					txtNomeSez.setVisible(true);
					lblScambio.setVisible(false);
					lblScambio.setText("COD SEZIONE");
					btnInfo.setVisible(true);
					cbFreq.removeAllItems();
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					lblNewLabel_4.setText("Freq / MHz");
					tipoContest = 53;
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(true);
					nomeContest.setVisible(false);
					lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
					lblNewLabel_1.setText("Ricerca codice sezione ARI");
					nomeContest.setText("Sezioni-SHF");

				} else if (nome.equals("Romagna-Microwave")) {
					txtNomeSez.setVisible(false);
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					lblNewLabel_4.setText("Freq / MHz");
					tipoContest = 54;
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Romagna-Microwave");

				} else if (nome.equals("Vecchiacchi-SHF")) {
					// Province-exchange contest in the SHF bands; code 55 is one of the cases
					// verificaDati checks against gestione_db.verificaProvincia.
					txtNomeSez.setVisible(false);
					txtScambio.setVisible(true);
					lblScambio.setText("PROVINCIA");
					lblScambio.setVisible(true);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					tipoContest = 55;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Vecchiacchi-SHF");

				} else if (nome.equals("IAC-ATV")) {
					txtNomeSez.setVisible(false);
					txtScambio.setVisible(true);

					lblScambio.setText("CODICE");
					lblScambio.setVisible(true);

					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("1296");
					tipoContest = 52;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Ricerca codice sezione ARI");
					nomeContest.setText("IAC-ATV");
				} else if (nome.equals("IAC-VHF-UHF")) {
					txtNomeSez.setVisible(false);
					txtScambio.setVisible(false);
					lblScambio.setText("Categoria");
					lblScambio.setVisible(true);

					btnInfo.setVisible(true);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					tipoContest = 2;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					// Overwritten by the later setText in this branch, so the name left in the
					// field is "IAC-VHF-UHF".
					nomeContest.setText("IAC");
					cbIac.setVisible(true);
					cbIac.removeAllItems();
					cbIac.addItem("IT/EC");
					cbIac.addItem("ROOKIE");
					cbIac.addItem("YOUNG");
					lblNewLabel_1.setText("Ricerca codice sezione ARI");
					nomeContest.setText("IAC-VHF-UHF");
					txtNomeSez.setVisible(true);
					txtCodSez.setVisible(true);
					nomeContest.setVisible(false);
				} else if (nome.equals("Trofei-Ari-Vhf-Uhf-Sup")) {
					txtScambio.setVisible(false);
					lblScambio.setText("Categoria");
					lblScambio.setVisible(false);
					btnInfo.setVisible(true);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					cbFreq.addItem("76000");
					tipoContest = 20;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					nomeContest.setText("Trofei-Ari-Vhf-Uhf-Sup");
					cbIac.setVisible(false);
					lblNewLabel_1.setText("Ricerca codice sezione ARI");
					txtNomeSez.setVisible(true);
					txtCodSez.setVisible(true);
					nomeContest.setVisible(false);

				} else if (nome.equals("IAC-SHF")) {
					txtScambio.setVisible(false);
					lblScambio.setText("Categoria");
					lblScambio.setVisible(true);
					btnInfo.setVisible(true);
					cbFreq.removeAllItems();
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					cbFreq.addItem("76000");
					lblNewLabel_4.setText("Freq / MHz");
					tipoContest = 51;
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					nomeContest.setText("IAC");
					cbIac.setVisible(true);
					cbIac.removeAllItems();
					cbIac.addItem("IT/EC");
					cbIac.addItem("ROOKIE");
					cbIac.addItem("YOUNG");
					lblNewLabel_1.setText("Ricerca codice sezione ARI");
					txtNomeSez.setVisible(true);
					txtCodSez.setVisible(true);
					nomeContest.setVisible(false);
					nomeContest.setText("IAC-SHF");
				} else if (nome.equals("Lazio-50MHz")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					lblScambio.setText("FASCIA");
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					lblNewLabel_4.setText("Freq / MHz");
					tipoContest = 4;
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Lazio-50-MHz");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Lazio-144MHz")) {
					txtScambio.setVisible(true);
					lblScambio.setVisible(true);
					lblScambio.setText("PROVINCIA");
					cbIac.setVisible(false);
					chSez.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					lblNewLabel_4.setText("Freq / MHz");
					tipoContest = 5;
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Lazio-144");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Lazio-432MHz")) {
					txtScambio.setVisible(true);
					lblScambio.setVisible(true);
					lblScambio.setText("PROVINCIA");
					cbIac.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("432");
					lblNewLabel_4.setText("Freq / MHz");
					tipoContest = 9;
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Lazio-432");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Veneto-UHF-SHF")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					tipoContest = 6;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Veneto-UHF-SHF");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Veneto-VHF-UHF")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					tipoContest = 15;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Veneto-VHF-UHF");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("FD-Ferragosto-VHF-UHF")) {
					// Code 25 has no case in verificaDati, so whatever is typed in the reference
					// field is accepted.
					txtScambio.setVisible(true);
					lblScambio.setVisible(true);
					lblScambio.setText("Ref.Cime It-MQC");
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					tipoContest = 25;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("FD-Ferragosto-VHF-UHF");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("FD-Ferragosto-UHF")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("432");
					tipoContest = 26;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("FD-Ferragosto-UHF");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("FD-Ferragosto-QRP")) {
					txtScambio.setVisible(true);
					lblScambio.setVisible(true);
					lblScambio.setText("Ref. Cima");
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					tipoContest = 27;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("FD-Ferragosto-QRP");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Apulia-VHF-QRP")) {
					txtScambio.setVisible(true);
					lblScambio.setText("Nr CLUB");
					lblScambio.setVisible(true);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					tipoContest = 8;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Apulia-VHF-QRP");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Province-50Mhz")) {
					txtScambio.setVisible(true);
					lblScambio.setText("PROVINCIA");
					lblScambio.setVisible(true);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					tipoContest = 10;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Province-50MHz");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("FD-Ciociaria")) {
					txtScambio.setVisible(true);
					lblScambio.setText("PROVINCIA");
					lblScambio.setVisible(true);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					tipoContest = 14;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("FD-Ciociaria");
					txtNomeSez.setVisible(false);
					;
				} else if (nome.equals("Vecchiacchi-VHF-UHF")) {
					txtScambio.setVisible(true);
					lblScambio.setText("PROVINCIA");
					lblScambio.setVisible(true);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					tipoContest = 11;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Vecchiacchi-VHF-UHF");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("FD-Sicilia-144")) {
					txtScambio.setVisible(false);
					lblScambio.setText("PROVINCIA");
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("144");
					tipoContest = 13;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("FD-Sicilia-144");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Contest-VHF-Sud")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("144");
					tipoContest = 16;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("VHF-SUD");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Maratona-50Mhz")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					tipoContest = 7;
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Maratona-50");
					txtNomeSez.setVisible(false);

				} else if (nome.equals("CQ-VHF")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					lblNewLabel_4.setText("Freq / MHz");
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("144");
					tipoContest = 30;
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("CQ-VHF");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Log-generico")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					lblNewLabel_2.setVisible(false);
					locatoreContest.setVisible(false);
					lblNewLabel_4.setText("Banda - Mt/cm");
					cbFreq.removeAllItems();
					cbFreq.addItem("160");
					cbFreq.addItem("80");
					cbFreq.addItem("30");
					cbFreq.addItem("40");
					cbFreq.addItem("20");
					cbFreq.addItem("17");
					cbFreq.addItem("15");
					cbFreq.addItem("12");
					cbFreq.addItem("10");
					cbFreq.addItem("50");
					cbFreq.addItem("70");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					tipoContest = 100;
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Log-generico");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("Log-generico-vhf")) {
					txtScambio.setVisible(false);
					lblScambio.setVisible(false);
					btnInfo.setVisible(false);
					lblNewLabel_2.setVisible(false);
					locatoreContest.setVisible(false);
					lblNewLabel_4.setText("Banda");
					cbFreq.removeAllItems();
					cbFreq.addItem("50");
					cbFreq.addItem("70");
					cbFreq.addItem("144");
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					cbFreq.addItem("76000");
					tipoContest = 99;
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("Log-generico-vhf");
					txtNomeSez.setVisible(false);
				} else if (nome.equals("IARU-ATV-Reg-1")) {
					txtScambio.setVisible(true);
					lblScambio.setText("CODICE");
					lblScambio.setVisible(true);
					btnInfo.setVisible(false);
					cbFreq.removeAllItems();
					cbFreq.addItem("432");
					cbFreq.addItem("1296");
					cbFreq.addItem("2320");
					cbFreq.addItem("5760");
					cbFreq.addItem("10000");
					cbFreq.addItem("24000");
					cbFreq.addItem("47000");
					tipoContest = 70;
					lblNewLabel_4.setText("Freq / MHz");
					lblNewLabel_2.setVisible(true);
					locatoreContest.setVisible(true);
					chSez.setVisible(false);
					cbIac.setVisible(false);
					txtCodSez.setVisible(false);
					nomeContest.setVisible(true);
					lblNewLabel_1.setText("Digita il nome del contest");
					nomeContest.setText("IARU-ATV-Reg-1");
					txtNomeSez.setVisible(false);
				}
				;
				// Runs after each reconfiguration so the window matches the controls now shown.
				finestra.pack();
			}
		});

		// The "Attendere" overlay, shown on Ok while the log is being set up.
		panel = new JPanel();
		// Light panel with a red "Attendere" label, placed over the middle rows of the form and
		// made visible by actionPerformed.
		panel.setBackground(new Color(224, 255, 255));
		panel.setForeground(new Color(240, 248, 255));
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel.setBounds(20, 94, 230, 69);
		panel.setVisible(false);
		contentPane.add(panel);
		panel.setLayout(null);

		JLabel lbInfo = new JLabel("Attendere ......");
		lbInfo.setForeground(new Color(255, 0, 0));
		lbInfo.setFont(new Font("Tahoma", Font.BOLD, 18));
		lbInfo.setBounds(10, 11, 210, 47);
		panel.add(lbInfo);
		contentPane.add(panel);

		lblScambio = new JLabel("COD PV");
		// Above the exchange field (txtScambio, cbIac), right of the locator label.
		lblScambio.setBounds(158, 120, 107, 14);
		contentPane.add(lblScambio);
		lblScambio.setVisible(false);

		// Matches what the listener would set for the first combo entry, so the form is consistent
		// before any selection is made.
		cbFreq.removeAllItems();
		cbFreq.addItem("50");
		cbFreq.addItem("70");
		cbFreq.addItem("144");
		cbFreq.addItem("432");
		cbFreq.addItem("1296");
		cbFreq.addItem("2320");
		cbFreq.addItem("5760");
		cbFreq.addItem("10000");
		cbFreq.addItem("24000");
		cbFreq.addItem("47000");
		cbFreq.addItem("76000");
		// tipo gets a provisional value here; on Ok it is replaced with the selected combo item.
		tipoContest = 1;
		tipo = "VHF-UHF-Reg-1";
		finestra.getContentPane().add(contentPane);
		
		// Created after the panel has been added to the dialog but before it is shown, so the
		// listener finds it set whenever a selection event arrives.
		nomeContest = new JTextField();
		nomeContest.setBounds(10, 89, 250, 20);
		contentPane.add(nomeContest);
		nomeContest.setColumns(10);
		finestra.setResizable(false);
		finestra.setLocationRelativeTo(null);
		// setVisible(true) on the modal dialog blocks at this point until the dialog is disposed.
		finestra.pack();
		finestra.setVisible(true);

	}

	/**
	 * The array order is fixed as type, name, call, locator, frequency, exchange; actionPerformed
	 * reads these values back by index 0 to 5, so changing the order would mix up the values it
	 * stores.
	 */
	public String[] getData() {

		String[] info = { tipo, nome, call, locatore, freq, scambio };

		return info;
	}

	/**
	 * Ok validates, reads the form and publishes the results to variabiliGlobali before disposing.
	 * Any other source (the Annulla button) only marks the dialog as cancelled and disposes it.
	 */
	public void actionPerformed(ActionEvent ae) {

		if (ae.getSource() == btnOk) {
			// When validation fails the dialog stays open and no state is changed; verificaDati
			// has already shown the messages.
			if (verificaDati() != 0) {
				// The waiting overlay is shown before the slower work below.
				panel.setVisible(true);
				panel.updateUI();
				// Text values are trimmed and upper-cased, so "  iz0abc " becomes "IZ0ABC".
				nome = nomeContest.getText().trim().toUpperCase();
				locatore = locatoreContest.getText().trim().toUpperCase();
				call = callContest.getText().trim().toUpperCase();
				tipo = (String) cbContest.getSelectedItem();
				freq = (String) cbFreq.getSelectedItem();
				// A hidden exchange field may still hold what was typed for another contest.
				scambio = txtScambio.isVisible() ? txtScambio.getText().trim().toUpperCase() : "";
				// young is never reset here; each dialog instance handles a single Ok.
				if (chSez.isSelected())
					young = 1;
				String[] info = getData();
				// The log file name is frequency, contest type and a nanoTime stamp, for example
				// "144-Lazio-144MHz-123456789.db". The stamp keeps repeated logs of the same
				// contest and frequency from sharing a file name.
				long tt = System.nanoTime();
				String nC = null;
				nC = info[4] + "-" + info[0] + "-" + String.valueOf(tt);
				variabiliGlobali.nomeDbLog = nC + ".db";
				variabiliGlobali.callContest = info[2];
				variabiliGlobali.locContest = info[3];
				variabiliGlobali.nomeContest = info[1];
				// Every value placed in cbFreq is a plain integer string, for example "1296"
				// becomes 1296.
				variabiliGlobali.freqContest = Integer.parseInt(info[4]);
				// Set to 1 only on a successful Ok; Annulla sets it to 0.
				variabiliGlobali.flagScambio = 1;
				variabiliGlobali.scambioContest = info[5];
				// Copied so later code can branch on the same contest code that verificaDati used.
				variabiliGlobali.tipoContest = tipoContest;
				// For these contests the exchange comes from the combo or the section code instead
				// of txtScambio. Trofei (20) hides cbIac and asks no category here: it is typed in
				// Dati contest.
				if (tipoContest == 2 || tipoContest == 20) {
					variabiliGlobali.scambioContest = tipoContest == 2 ? (String) cbIac.getSelectedItem() : "";
					variabiliGlobali.iacSez = txtCodSez.getText().trim();
				}
				// For section contests the exchange is the section code from the search, not
				// txtScambio.
				if (tipoContest == 3 || tipoContest == 53) {
					variabiliGlobali.scambioContest = txtCodSez.getText().trim();
					
				}
				// IAC-SHF exchanges the category chosen in cbIac, and its section code is stored
				// separately in iacSez.
				if (tipoContest == 51) {
					variabiliGlobali.scambioContest = (String) cbIac.getSelectedItem();
					variabiliGlobali.iacSez = txtCodSez.getText().trim();
				}
				if (tipoContest == 18)
					variabiliGlobali.scambioContest = (String) cbIac.getSelectedItem();

				// Only reaches 1 when chSez was ticked when Ok was pressed.
				variabiliGlobali.mIt9 = young;
				// Disposing ends the modal wait, so the constructor returns to its caller.
				finestra.dispose();
			}
		} else {
			// Lets the caller tell a cancel from a confirmed Ok.
			variabiliGlobali.flagScambio = 0;

			finestra.dispose();
		}

	}

	/**
	 * Returns 1 when every check passes and 0 otherwise. The checks do not stop at the first
	 * failure, so several message boxes can appear, and focus ends on the field of the last
	 * failing check.
	 */
	public int verificaDati() {

		int valido = 1;

		// A call sign made only of spaces counts as missing, and the field is cleared before focus
		// returns to it.
		if (callContest.getText().trim().length() == 0) {
			msgBox.boxInfo("Manca il nominativo", "Errore call");
			callContest.setText("");
			callContest.requestFocus();
			valido = 0;
		}

		// Codes below 100 require a locator of 4 to 6 characters that also passes
		// procedureGenerali.verificaLocatore, where 0 means valid.
		if (tipoContest < 100) {
			// The length is taken after trimming; "JN61" (4) and "JN61FW" (6) go on to
			// verificaLocatore, while "JN6" is rejected here and the field is cleared.
			if (locatoreContest.getText().trim().length() < 4 || locatoreContest.getText().trim().length() > 6) {
				msgBox.boxInfo("Manca il Locatore", "Errore Locatore");
				locatoreContest.setText("");
				locatoreContest.requestFocus();
				valido = 0;
			} else

			if (procedureGenerali.verificaLocatore(locatoreContest.getText().trim().toUpperCase()) != 0) {
				msgBox.boxInfo("Locatore errato", "Errore Locatore");
				locatoreContest.requestFocus();
				valido = 0;
			}
		}
		// Codes not listed here need no exchange check beyond the call and locator.
		switch (tipoContest) {
		case 3:
		case 53:
			// The default "000" parses to 0 and is rejected, as is an empty code. parseInt expects
			// digits, the form the search returns.
			if (txtCodSez.getText().trim().length() == 0 || Integer.parseInt(txtCodSez.getText().trim()) == 0) {
				msgBox.boxInfo("Manca il codice sezione", "Errore codice sezione");
				btnInfo.requestFocus();
				valido = 0;

			}
			;
			break;
		// Codes 5 and 9, the two Lazio contests, check the typed province; verificaProvincia
		// returning 0 means the abbreviation is not known.
		case 5:
		case 9: {
			String tp = txtScambio.getText().trim();
			if (gestione_db.verificaProvincia(tp) == 0) {
				msgBox.boxInfo("Sigla provincia non presente!", "Errore sigla provincia");
				txtScambio.setText("");
				txtScambio.requestFocus();
				valido = 0;
			}
		}
			;
			break;
		// Province contests 10, 11, 14 and 55 use the same check as codes 5 and 9.
		case 10:
		case 11:
		case 14:
		case 55: {
			String tt = txtScambio.getText().trim();
			if (gestione_db.verificaProvincia(tt) == 0) {
				msgBox.boxInfo("Sigla provincia non presente!", "Errore sigla provincia");
				txtScambio.setText("");
				txtScambio.requestFocus();
				valido = 0;
			}
		}
			;
			break;

		}

		// 1 only when no check above set valido to 0.
		return valido;
	}

}
