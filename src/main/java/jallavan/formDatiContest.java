/*
 * Builds and shows a modal dialog where the station data and the contest summary are entered, then
 * either saves them or validates, saves and exports the log. The constructor lays out two titled
 * panels with absolute bounds and adapts the exchange-code and date fields to
 * variabiliGlobali.tipoContest. It then hands the form to gestione_db.caricaInfo and blocks in
 * setVisible until the dialog is disposed. The flag argument decides whether the bottom-left
 * button is Salva or Export, and actionPerformed dispatches on which button fired. Export runs
 * verificaDati first, which reformats dates, strips apostrophes and checks required fields; only
 * on a result of 1 does it save and pick an export routine by contest type.
 */
package jallavan;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The class is both the form and the ActionListener of its Salva, Export and Exit buttons, so
 * actionPerformed tells them apart by the event source.
 */
public class formDatiContest implements ActionListener{
	private JPanel contentPane;
	/**
	 * The text fields are public. The whole form is passed to gestione_db.caricaInfo and
	 * salvaInfo, while the focus listeners and verificaDati read and rewrite these fields in
	 * place.
	 */
	public JTextField txtCall;
	public JTextField txtOperatore;
	public JTextField txtLocatore;
	public JTextField txtIndirizzo;
	public JTextField txtCitta;
	public JTextField txtCap;
	public JTextField txtEmail;
	public JTextField txtStato;
	public JTextField txtNomeContest;
	public JTextField txtCat;
	public JTextField txtCallContest;
	/**
	 * Start and end dates as typed. verificaDati requires exactly eight characters in each and
	 * rewrites both as dd/mm/yy.
	 */
	public JTextField txtDataIni;
	public JTextField txtdataFine;
	public JTextField txtLocCont;
	/**
	 * Exchange-code field. It stays hidden unless the contest-type switch in the constructor shows
	 * it, and the hidden "..." button can fill it from the search dialog's selection.
	 */
	public JTextField txtScambio;
	public JTextField txtQth;
	public JTextField txtOpe;
	public JTextField txtTx;
	public JTextField txtRx;
	public JTextField txtPwr;
	public JTextField txtAntenna;
	public JTextField txtTerra;
	public JTextField txtMare;
	public JTextField txtNote;
	/**
	 * The constructor creates only one of btnSalva and btnExport, chosen by the flag, so the other
	 * one stays null. actionPerformed compares the event source by identity, and a real source
	 * never equals null.
	 */
	private JButton btnSalva;
	private JButton btnExport;
	private JButton btnExit;
	private JLabel lblLocatoreDelContest;
	private JLabel lblDataFine;
	/**
	 * Second date-format hint, shown beside the end date. Types 2 and 51 hide it together with the
	 * end-date field.
	 */
	private JLabel label;
	private JLabel lblLocalitDelContest;
	public JButton btnSezioni;

	/**
	 * Modal dialog owned by the caller's frame. Salva, a successful Export and Exit all end with
	 * dispose; a failed validation or an IOException during export leaves it open.
	 */
	JDialog finestra;
	/**
	 * A flag of 0 gives a Salva button, and any other value gives an Export button. The dialog is
	 * modal, so the setVisible(true) call at the end blocks: the constructor returns only after
	 * the dialog has been disposed.
	 */
	public formDatiContest(JFrame f, int flag) {
		finestra = new JDialog(f);
		finestra.setModal(true);
		finestra.setBounds(100, 100, 520, 540);
		finestra.setTitle("Dati riepilogo contest");
		
		Panel contentPane = new Panel();
		contentPane.setBounds(100, 100, 590, 540);
		// The layout is null, so every component below is placed only by its own setBounds call.
		contentPane.setLayout(null);
		

		
		JPanel panel = new JPanel();
		panel.setBounds(10, 10, 574, 180);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Dati stazione", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(95, 158, 160)));
		panel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Call");
		// Red labels mark the fields that the hint at the bottom calls mandatory. verificaDati
		// checks most of them, and only on Export.
		lblNewLabel.setForeground(Color.RED);
		lblNewLabel.setBounds(10, 20, 46, 14);
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblNewLabel);
		
		JLabel lblNomeOperatore = new JLabel("Nome operatore");
		lblNomeOperatore.setBounds(129, 20, 154, 14);
		lblNomeOperatore.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblNomeOperatore);

		
		JLabel lblLocatore = new JLabel("Locatore");
		lblLocatore.setBounds(379, 20, 154, 14);
		lblLocatore.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblLocatore);
		
		JLabel lblIndirizzo = new JLabel("Indirizzo");
		lblIndirizzo.setBounds(10, 70, 154, 14);
		lblIndirizzo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblIndirizzo);
		
		JLabel lblCitt = new JLabel("Città");
		lblCitt.setBounds(320, 70, 154, 14);
		lblCitt.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblCitt);
		
		JLabel lblCap = new JLabel("CAP");
		lblCap.setBounds(10, 120, 116, 14);
		lblCap.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblCap);
		
		JLabel lblEmail = new JLabel("e-Mail");
		lblEmail.setForeground(Color.RED);
		lblEmail.setBounds(129, 120, 154, 14);
		lblEmail.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblEmail);
		
		JLabel lblCountry = new JLabel("Country");
		lblCountry.setBounds(345, 120, 154, 14);
		lblCountry.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(lblCountry);
		
		txtCall = new JTextField();
		txtCall.setBounds(10, 40, 109, 20);
		panel.add(txtCall);
		txtCall.setColumns(10);
		
		txtOperatore = new JTextField();
		txtOperatore.setColumns(10);
		txtOperatore.setBounds(129, 40, 245, 20);
		panel.add(txtOperatore);
		
		txtLocatore = new JTextField();
		txtLocatore.setColumns(10);
		txtLocatore.setHorizontalAlignment(SwingConstants.CENTER);
		txtLocatore.setBounds(379, 40, 109, 20);
		panel.add(txtLocatore);
		
		txtIndirizzo = new JTextField();
		txtIndirizzo.setColumns(10);
		txtIndirizzo.setBounds(10, 90, 300, 20);
		panel.add(txtIndirizzo);
		
		txtCitta = new JTextField();
		txtCitta.setColumns(10);
		txtCitta.setBounds(320, 90, 168, 20);
		panel.add(txtCitta);
		
		txtCap = new JTextField();
		txtCap.setColumns(10);
		txtCap.setBounds(10, 140, 109, 20);
		panel.add(txtCap);
		
		txtEmail = new JTextField();
		txtEmail.setColumns(10);
		txtEmail.setBounds(128, 140, 212, 20);
		panel.add(txtEmail);
		
		txtStato = new JTextField();
		txtStato.setColumns(10);
		txtStato.setBounds(345, 140, 143, 20);
		panel.add(txtStato);
		
		contentPane.add(panel);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBounds(10, 200, 570, 300);
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Dati contest", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(95, 158, 160)));
		panel_1.setLayout(null);
		
		JLabel lblContest = new JLabel("Nome contest");
		lblContest.setForeground(Color.RED);
		lblContest.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblContest.setBounds(10, 20, 143, 14);
		panel_1.add(lblContest);
		
		JLabel lblCategoria = new JLabel("Categoria");
		lblCategoria.setForeground(Color.RED);
		lblCategoria.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblCategoria.setBounds(258, 20, 64, 14);
		panel_1.add(lblCategoria);
		
		JLabel lblCallDelContest = new JLabel("Call del contest");
		lblCallDelContest.setForeground(Color.RED);
		lblCallDelContest.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblCallDelContest.setBounds(352, 20, 109, 14);
		panel_1.add(lblCallDelContest);
		
		txtNomeContest = new JTextField();
		txtNomeContest.setColumns(10);
		txtNomeContest.setBounds(10, 40, 238, 20);
		panel_1.add(txtNomeContest);
		
		txtCat = new JTextField();
		txtCat.setColumns(10);
		txtCat.setBounds(258, 40, 86, 20);
		panel_1.add(txtCat);
		
		txtCallContest = new JTextField();
		txtCallContest.setColumns(10);
		txtCallContest.setBounds(352, 40, 109, 20);
		panel_1.add(txtCallContest);
		
		JLabel lblDdmmyy = new JLabel("( dd/mm/yy )");
		lblDdmmyy.setFont(new Font("Tahoma", Font.PLAIN, 10));
		lblDdmmyy.setForeground(Color.RED);
		lblDdmmyy.setBounds(94, 70, 74, 14);
		panel_1.add(lblDdmmyy);
		
		label = new JLabel("( dd/mm/yy )");
		label.setFont(new Font("Tahoma", Font.PLAIN, 10));
		label.setForeground(Color.RED);
		label.setBounds(305, 70, 74, 14);
		panel_1.add(label);
		
		lblLocatoreDelContest = new JLabel("Locatore del contest");
		lblLocatoreDelContest.setForeground(Color.RED);
		lblLocatoreDelContest.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblLocatoreDelContest.setBounds(400, 70, 124, 14);
		panel_1.add(lblLocatoreDelContest);
		
		JLabel lblDataInizioContest = new JLabel("Data inizio");
		lblDataInizioContest.setBounds(10, 92, 74, 14);
		lblDataInizioContest.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel_1.add(lblDataInizioContest);
		
		txtDataIni = new JTextField();
		txtDataIni.setColumns(10);
		txtDataIni.setHorizontalAlignment(SwingConstants.CENTER);
		txtDataIni.setBounds(76, 90, 109, 20);
		panel_1.add(txtDataIni);
		
		lblDataFine = new JLabel("Data fine");
		lblDataFine.setBounds(216, 92, 56, 14);
		lblDataFine.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel_1.add(lblDataFine);
		
		txtdataFine = new JTextField();
		txtdataFine.setColumns(10);
		txtdataFine.setHorizontalAlignment(SwingConstants.CENTER);
		txtdataFine.setBounds(280, 90, 109, 20);
		// Each time the end-date field gains focus, its text is replaced with the start date. For
		// example, a start of 14/05/24 makes the end date read 14/05/24 on tabbing in, and any
		// earlier end-date text is lost.
		txtdataFine.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				txtdataFine.setText(txtDataIni.getText());
			}
		});
		panel_1.add(txtdataFine);
		
		txtLocCont = new JTextField();
		txtLocCont.setColumns(10);
		txtLocCont.setHorizontalAlignment(SwingConstants.CENTER);
		txtLocCont.setBounds(400, 90, 109, 20);
		panel_1.add(txtLocCont);
		
		txtScambio = new JTextField();
		// Hidden by default and placed next to btnSezioni. Only some branches of the switch below
		// make it visible.
		txtScambio.setVisible(false);
		txtScambio.setColumns(10);
		txtScambio.setHorizontalAlignment(SwingConstants.CENTER);
		txtScambio.setBounds(471, 40, 64, 20);
		panel_1.add(txtScambio);
		
		lblLocalitDelContest = new JLabel("Località del contest");
		lblLocalitDelContest.setBounds(10, 120, 154, 14);
		lblLocalitDelContest.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel_1.add(lblLocalitDelContest);
		
		// The label has no text of its own. Only the contest-type switch sets its text, so types
		// that keep it hidden leave it empty.
		JLabel lblCodiceScambio = new JLabel();
		lblCodiceScambio.setForeground(Color.RED);
		lblCodiceScambio.setBounds(471, 20, 93, 14);
		lblCodiceScambio.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblCodiceScambio.setVisible(false);
		panel_1.add(lblCodiceScambio);
		
		// campo di scambio ed etichette secondo il tipo di contest
		switch (variabiliGlobali.tipoContest) {
		case 1:
		case 30:
			txtScambio.setVisible(false);
			lblCodiceScambio.setVisible(false);
			break;
		case 2:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setForeground(Color.BLACK);
			lblCodiceScambio.setText("Codice Sezione");
			txtdataFine.setEnabled(false);
			lblDataFine.setVisible(false);
			label.setVisible(false);
			txtdataFine.setVisible(false);
			txtCat.setEnabled(false);
			break;
		case 51:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setForeground(Color.BLACK);
			lblCodiceScambio.setText("Codice Sezione");
			txtdataFine.setEnabled(false);
			lblDataFine.setVisible(false);
			label.setVisible(false);
			txtdataFine.setVisible(false);
			txtCat.setEnabled(false);
			break;
		case 3:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Codice Sezione");
			break;
		case 6:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Codice Sezione");
			break;
		case 15:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Codice Sezione");
			lblCodiceScambio.setForeground(Color.BLACK);
			break;
		case 25:
		case 27:
			txtScambio.setVisible(true);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Codice RCI");
			lblCodiceScambio.setForeground(Color.BLACK);
			break;
		case 5:
		case 9:
		case 10:
		case 11:
		case 14:
		case 55:
			txtScambio.setVisible(true);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Sigla Provincia");
			break;
		case 8:
			txtScambio.setVisible(true);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Nr. CLUB");
			lblLocalitDelContest.setText("Località");
			break;
		case 18:
			txtScambio.setVisible(true);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Area");
			break;
		case 53:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Codice Sezione");
			break;
		case 52:
		case 70:
			txtScambio.setVisible(true);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setText("Codice ATV");
			break;
		case 20:
			txtScambio.setVisible(true);
			txtScambio.setEditable(false);
			lblCodiceScambio.setVisible(true);
			lblCodiceScambio.setForeground(Color.BLACK);
			lblCodiceScambio.setText("Codice Sezione");
			// Type 20 sets the end-date and category controls back to enabled and visible
			// explicitly, unlike the other "Codice Sezione" types.
			txtdataFine.setEnabled(true);
			lblDataFine.setVisible(true);
			label.setVisible(true);
			txtdataFine.setVisible(true);
			txtCat.setEnabled(true);
			break;
		// Hides the contest locator. verificaDati skips the locator check for every type of 100 or
		// more, so this field is not required here.
		case 100:	// cabrillo_HF
			txtLocCont.setVisible(false);
			lblLocatoreDelContest.setVisible(false);
		}
		
		
		
		JLabel lblOperatori = new JLabel("Operatori");
		lblOperatori.setForeground(Color.RED);
		lblOperatori.setBounds(307, 121, 154, 14);
		lblOperatori.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel_1.add(lblOperatori);
		
		txtQth = new JTextField();
		txtQth.setColumns(10);
		txtQth.setBounds(10, 140, 273, 20);
		panel_1.add(txtQth);
		
		txtOpe = new JTextField();
		txtOpe.setColumns(10);
		txtOpe.setBounds(305, 140, 204, 20);
		txtOpe.setText(txtCall.getText());
		panel_1.add(txtOpe);
		
		JLabel lblTrasmettitore = new JLabel("Trasmettitore");
		lblTrasmettitore.setBounds(10, 170, 154, 14);
		lblTrasmettitore.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel_1.add(lblTrasmettitore);
		
		JLabel lblRicevitore = new JLabel("Ricevitore");
		lblRicevitore.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblRicevitore.setBounds(216, 171, 154, 14);
		panel_1.add(lblRicevitore);
		
		JLabel lblPotenzaWatt = new JLabel("Potenza Watt");
		lblPotenzaWatt.setForeground(Color.RED);
		lblPotenzaWatt.setBounds(423, 170, 98, 14);
		lblPotenzaWatt.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel_1.add(lblPotenzaWatt);
		
		txtTx = new JTextField();
		txtTx.setColumns(10);
		txtTx.setBounds(10, 190, 195, 20);
		panel_1.add(txtTx);
		
		txtRx = new JTextField();
		txtRx.setColumns(10);
		txtRx.setBounds(216, 190, 195, 20);
		// Like the end date, the receiver field is overwritten with the transmitter text every
		// time it gains focus.
		txtRx.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				txtRx.setText(txtTx.getText());
			}
		});
		panel_1.add(txtRx);
		
		txtPwr = new JTextField();
		txtPwr.setColumns(10);
		txtPwr.setHorizontalAlignment(SwingConstants.CENTER);
		txtPwr.setBounds(423, 190, 86, 20);
		panel_1.add(txtPwr);
		
		JLabel lblSistemeDiAntenna = new JLabel("Sistema di antenna");
		lblSistemeDiAntenna.setForeground(Color.RED);
		lblSistemeDiAntenna.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblSistemeDiAntenna.setBounds(10, 220, 154, 14);
		panel_1.add(lblSistemeDiAntenna);
		
		JLabel lblAltezzaDaTerra = new JLabel("Altezza da terra");
		lblAltezzaDaTerra.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblAltezzaDaTerra.setBounds(321, 221, 86, 14);
		panel_1.add(lblAltezzaDaTerra);
		
		JLabel lblAltezzaDalMare = new JLabel("Altezza dal mare");
		lblAltezzaDalMare.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblAltezzaDalMare.setBounds(423, 220, 104, 14);
		panel_1.add(lblAltezzaDalMare);
		
		txtAntenna = new JTextField();
		txtAntenna.setColumns(10);
		txtAntenna.setBounds(10, 240, 289, 20);
		panel_1.add(txtAntenna);
		
		txtTerra = new JTextField();
		txtTerra.setColumns(10);
		txtTerra.setHorizontalAlignment(SwingConstants.CENTER);
		txtTerra.setBounds(321, 240, 86, 20);
		panel_1.add(txtTerra);
		
		txtMare = new JTextField();
		txtMare.setColumns(10);
		txtMare.setHorizontalAlignment(SwingConstants.CENTER);
		txtMare.setBounds(423, 240, 86, 20);
		panel_1.add(txtMare);
		
		JLabel lblSoapbox = new JLabel("Remarks");
		lblSoapbox.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblSoapbox.setBounds(10, 271, 154, 14);
		panel_1.add(lblSoapbox);
		
		txtNote = new JTextField();
		txtNote.setBounds(80, 271, 400, 20);
		panel_1.add(txtNote);
		
		// Both buttons share the same bounds, because only one of them is ever added.
		if (flag != 0) {
			btnExport = new JButton("Export");
			btnExport.setBounds(20, 510, 89, 23);
			btnExport.addActionListener(this);
			contentPane.add(btnExport);
		}else {		// bottone salva solo se apro con parametro=0
			btnSalva = new JButton("Salva");
			btnSalva.setBounds(20, 510, 89, 23);
			btnSalva.addActionListener(this);
			contentPane.add(btnSalva);
		}
			
		
		btnExit = new JButton("Exit");
		btnExit.setBounds(482, 510, 89, 23);
		btnExit.addActionListener(this);
		contentPane.add(btnExit);
		
		contentPane.add(panel_1);
		
		// Created hidden at the right end of the exchange field. This class never calls
		// setVisible(true) on it.
		btnSezioni = new JButton("...");
		btnSezioni.setBounds(538, 39, 26, 23);
		btnSezioni.setVisible(false);
		// The dialog's owner, for formRicerca: inside the listener f names its own field.
		final JFrame padre = f;
		// Creates a formRicerca for the owner frame and then reads the shared
		// variabiliGlobali.datiTabella. A non-blank value is split on ';' and its second field
		// (index 1) becomes the exchange code, so "A;B;C" gives "B". A blank value leaves
		// txtScambio unchanged. A non-blank value needs at least two fields.
		btnSezioni.addActionListener(new ActionListener() {
			private JFrame f = padre;
			public void ActionListener(JFrame f) {
				this.f = f;
			}
			public void actionPerformed(ActionEvent e) {
				new formRicerca(f);
				if (variabiliGlobali.datiTabella.trim().length() > 0) {
					String[] tmp = variabiliGlobali.datiTabella.split(";");
					txtScambio.setText(tmp[1]);
				}
			}
		});
		panel_1.add(btnSezioni);
		
		// Called after every text field exists and before the dialog is shown, so the whole set of
		// fields is already in place when this form is passed to it.
		gestione_db.caricaInfo(this);
		
		
		finestra.getContentPane().add(contentPane);
		
		JLabel lblICampiRossi = new JLabel("I campi rossi sono obbligatori");
		lblICampiRossi.setHorizontalAlignment(SwingConstants.CENTER);
		lblICampiRossi.setForeground(Color.RED);
		lblICampiRossi.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 12));
		lblICampiRossi.setBounds(120, 514, 339, 14);
		contentPane.add(lblICampiRossi);
		
		// Centering with a null reference overrides the 100,100 origin given to setBounds, and
		// pack then sizes the dialog to its content.
		finestra.setLocationRelativeTo(null);
		finestra.setResizable(false);
		finestra.pack();
		// Blocks here until the dialog is disposed, because the dialog is modal.
		finestra.setVisible(true);
	}
	
	/**
	 * Salva saves without running verificaDati. Export saves and exports only after validation
	 * passes. Any other source, which here is Exit, just closes the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==btnSalva) {
			// apostrofi e & sostituiti da spazi prima del salvataggio
			String tNote = txtNote.getText();
			if (tNote.indexOf("'") != -1) {
				txtNote.setText(tNote.replace("'", " "));
			}
			tNote = txtNomeContest.getText();
			if (tNote.indexOf("'") != -1) {
				txtNomeContest.setText(tNote.replace("'", " "));
			}
			tNote = txtNomeContest.getText();
			if (tNote.indexOf("&") != -1) {
				txtNomeContest.setText(tNote.replace("&", " "));
			}
			tNote = txtTx.getText();
			if (tNote.indexOf("&") != -1) {
				txtTx.setText(tNote.replace("&", " "));
			}
			tNote = txtTx.getText();
			if (tNote.indexOf("'") != -1) {
				txtTx.setText(tNote.replace("'", " "));
			}
			tNote = txtRx.getText();
			if (tNote.indexOf("&") != -1) {
				txtRx.setText(tNote.replace("&", " "));
			}
			tNote = txtRx.getText();
			if (tNote.indexOf("'") != -1) {
				txtRx.setText(tNote.replace("'", " "));
			}
			// The dialog is closed only after salvaInfo returns.
			gestione_db.salvaInfo(this);
			finestra.dispose();
		}else if (e.getSource()== btnExport) {
			try {
				// verificaDati may rewrite fields: it reformats the dates, replaces apostrophes
				// and can set a "000" exchange code. salvaInfo therefore stores the corrected
				// values.
				if (verificaDati()==1) {
					gestione_db.salvaInfo(this);
					// pathexp is reset before each export, so a destination chosen in an earlier
					// run is not reused. Only the branches that ask the question below set it
					// again.
					variabiliGlobali.pathexp = null;
					System.out.println(variabiliGlobali.tipoContest);
					switch(variabiliGlobali.tipoContest) {
					case 100:
						gestione_db.esportaCabrilloHf();
					break;
					case 2:
						// me[1] is the month part. verificaDati has already rewritten the start
						// date as dd/mm/yy, so "14/05/24" splits into 14, 05 and 24, and "05" is
						// sent. Any exception from inviaIac is only printed, and the export still
						// reports success.
						String da = txtDataIni.getText();
						String[] me = da.split("/");
						gestione_db.esportaEdi();
						try {
							URLConnectionReader.inviaIac(me[1]);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						break;
					case 30:
						gestione_db.esportaCabrilloCqVhf();
						break;
					case 51:
						// An answer of 0 stores a new destination from selezionaPercorso in
						// pathexp; any other answer leaves it null. Each esportaEdiShf call is a
						// separate export for one value, and the calls run in the order listed.
						int risp = msgBox.boxQuestion("Il file edi sarà salvato in root.\n Vuoi cambiare destinazione?", "Esporta EDI");
						if (risp==0) {
							variabiliGlobali.pathexp = gestione_db.selezionaPercorso();
						}
						gestione_db.esportaEdiShf(2320);
						gestione_db.esportaEdiShf(5760);
						gestione_db.esportaEdiShf(10000);
						gestione_db.esportaEdiShf(24000);
						gestione_db.esportaEdiShf(47000);
						gestione_db.esportaEdiShf(76000);
						break;
					case 53:
						int risp2 = msgBox.boxQuestion("Il file edi sarà salvato in root.\n Vuoi cambiare destinazione?", "Esporta EDI");
						if (risp2 == 0) {
							variabiliGlobali.pathexp = gestione_db.selezionaPercorso();
						}
						gestione_db.esportaEdiShf(1296);
						gestione_db.esportaEdiShf(2320);
						gestione_db.esportaEdiShf(5760);
						gestione_db.esportaEdiShf(10000);
						gestione_db.esportaEdiShf(24000);
						gestione_db.esportaEdiShf(47000);
						break;
					case 54:
						int risp21 = msgBox.boxQuestion("Il file edi sarà salvato in root.\n Vuoi cambiare destinazione?", "Esporta EDI");
						if (risp21 == 0) {
							variabiliGlobali.pathexp = gestione_db.selezionaPercorso();
						}
						gestione_db.esportaEdiShf(1296);
						gestione_db.esportaEdiShf(2320);
						gestione_db.esportaEdiShf(5760);
						gestione_db.esportaEdiShf(10000);
						gestione_db.esportaEdiShf(24000);
						gestione_db.esportaEdiShf(47000);
						break;
					case 70:
						int risp1 = msgBox.boxQuestion("Il file edi sarà salvato in root.\n Vuoi cambiare destinazione?", "Esporta EDI");
						if (risp1==0) {
							variabiliGlobali.pathexp = gestione_db.selezionaPercorso();
						}
						gestione_db.esportaEdiShf(432);
						gestione_db.esportaEdiShf(1296);
						gestione_db.esportaEdiShf(2320);
						gestione_db.esportaEdiShf(5760);
						gestione_db.esportaEdiShf(10000);
						gestione_db.esportaEdiShf(24000);
						gestione_db.esportaEdiShf(47000);
						break;
					case 10:	// Cabrillo
						gestione_db.esportaCabrillo();
						break;
					case 6:
						gestione_db.esportaEdiVenetoUhf(432);
						gestione_db.esportaEdiVenetoUhf(1296);
						break;
					case 25:
					case 27:
					case 17:
						gestione_db.esportaEdiMagenta();
						break;
					// Any contest type without its own branch, including 3, 18 and 52, falls back
					// to esportaEdi.
					default:  // file edi
						
						gestione_db.esportaEdi();
						
						break;
					}
					// Reached after whichever branch ran. The dialog is closed only here, on
					// success.
					msgBox.boxInfo("Fatto!", "Export edi");
					finestra.dispose();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				msgBox.boxInfo(e1.getMessage(), e1.getClass().getName());
			}
			
			
		}else {
			finestra.dispose();
		}
	
		
	}
	/**
	 * Returns 1 when every check passes and 0 otherwise, showing a message box and moving focus
	 * for each failure. The checks up to the e-mail presence check collect failures, so one run
	 * can show several messages. From the '@' check through the power check, the first failure
	 * returns at once. That skips the locator check, the apostrophe cleanup and the exchange
	 * checks. The method also edits fields as it goes.
	 */
	public int verificaDati() {
		int a = 1;	// se ritorna 1 i dati sono corretti
		if (txtCallContest.getText().trim().length()==0) {
			msgBox.boxInfo("Manca il nominativo", "Errore call");
			txtCallContest.setText("");
			txtCallContest.requestFocus();
			a = 0;
			
		}
		String tt = txtDataIni.getText();
		char[] inizio = tt.toCharArray();
		// These two types hide the end date, so it is copied from the start date before the length
		// check.
		if (variabiliGlobali.tipoContest==2 ||
			variabiliGlobali.tipoContest==51) {
			txtdataFine.setText(txtDataIni.getText());
		}
		tt = txtdataFine.getText();
		char[] fine = tt.toCharArray();
		// Both dates must be exactly eight characters long. Positions 2 and 5 are replaced by '/'
		// whatever they held, so "14-05-24" and "14.05.24" both become "14/05/24". The other six
		// characters are kept as typed.
		if (inizio.length == 8 && fine.length==8) {
			String fi = new String(inizio[0]+""+inizio[1]+"/"+inizio[3]+""+inizio[4]+"/"+inizio[6]+""+inizio[7]);
			txtDataIni.setText(fi);
			fi = new String(fine[0]+""+fine[1]+"/"+fine[3]+""+fine[4]+"/"+fine[6]+""+fine[7]);
			txtdataFine.setText(fi);
		}else {
			// A wrong date length clears both dates, not just the wrong one.
			msgBox.boxInfo("Mancano le date del contest o sono in formato errato!", "Errore Date");
			txtDataIni.setText("");
			txtdataFine.setText("");
			txtDataIni.requestFocus();
			a = 0;
		}
		if (txtCall.getText().trim().length() ==0) {
			msgBox.boxInfo("Manca Call di stazione!", "Errore Call");
			txtCall.setText("");
			txtCall.requestFocus();
			a = 0;
		}
		if (txtCat.getText().trim().length()==0) {
			msgBox.boxInfo("Manca la categoria", "Errore Categoria");
			txtCat.setText("");
			txtCat.requestFocus();
			a = 0;
		}
		if (txtEmail.getText().trim().length()==0) {
			msgBox.boxInfo("Manca l'indirizzo mail", "Errore e-mail");
			txtEmail.setText("");
			txtEmail.requestFocus();
			a = 0;
		}
		// A blank address also fails this check, so an empty e-mail shows two messages before the
		// method returns.
		String tp = txtEmail.getText().trim();
		if (tp.indexOf("@")==-1) {
			msgBox.boxInfo("Inserire un indirizzo mail valido!", "Errore e-mail");
			txtEmail.setText("");
			txtEmail.requestFocus();
			a = 0;
			return a;
		}
		if (txtAntenna.getText().trim().length()==0) {
			msgBox.boxInfo("Mancano i dati sistema antenna!", "Errore Antenna");
			txtAntenna.setText("");
			txtAntenna.requestFocus();
			a = 0;
			return a;
		}
		if (txtOpe.getText().trim().length()==0) {
			msgBox.boxInfo("Mancano gli operatori!", "Errore Operatori");
			// Suggests the station call as the operator list, but the check still fails, so the
			// user must confirm it by pressing Export again.
			txtOpe.setText(txtCall.getText());
			txtOpe.requestFocus();
			a = 0;
			return a;
		}
		if (txtPwr.getText().trim().length()==0) {
			msgBox.boxInfo("Manca la potenza usata!", "Errore Potenza");
			txtPwr.setText("");
			txtPwr.requestFocus();
			a = 0;
			return a;
		}
		// Only types below 100 check the locator. Its trimmed length must be 4 to 6, and
		// verificaLocatore must then return 0 for the upper-cased text, so "jn45" is checked as
		// "JN45". A 3- or 7-character entry is reported as missing and cleared, while one rejected
		// by verificaLocatore keeps its text.
		if (variabiliGlobali.tipoContest < 100) {
			if (txtLocCont.getText().trim().length() >= 4 && txtLocCont.getText().trim().length() <= 6) {
				if (procedureGenerali.verificaLocatore(txtLocCont.getText().trim().toUpperCase())!=0) {
					msgBox.boxInfo("Locatore errato", "Errore Locatore");
					txtLocCont.requestFocus();
					a = 0;
				}
			}else {
				msgBox.boxInfo("Manca il Locatore", "Errore Locatore");
				txtLocCont.setText("");
				txtLocCont.requestFocus();
				a = 0;
			}
		}
		
		// Apostrophes in the notes, antenna, operators, location and station-address fields become
		// spaces. This runs only when none of the early-return checks above failed.
		String tNote = txtNote.getText();
		if (tNote.indexOf("'") != -1) {
			txtNote.setText(tNote.replace("'", " "));
		}
		tNote = txtAntenna.getText();
		if (tNote.indexOf("'") != -1) {
			txtAntenna.setText(tNote.replace("'", " "));
		}
		tNote = txtOpe.getText();
		if (tNote.indexOf("'") != -1) {
			txtOpe.setText(tNote.replace("'", " "));
		}
		tNote = txtQth.getText();
		if (tNote.indexOf("'") != -1) {
			txtQth.setText(tNote.replace("'", " "));
		}
		tNote = txtOperatore.getText();
		if (tNote.indexOf("'") != -1) {
			txtOperatore.setText(tNote.replace("'", " "));
		}
		tNote = txtIndirizzo.getText();
		if (tNote.indexOf("'") != -1) {
			txtIndirizzo.setText(tNote.replace("'", " "));
		}
		tNote = txtCitta.getText();
		if (tNote.indexOf("'") != -1) {
			txtCitta.setText(tNote.replace("'", " "));
		}
		tNote = txtStato.getText();
		if (tNote.indexOf("'") != -1) {
			txtStato.setText(tNote.replace("'", " "));
		}
	
		

		// For 2, 3, 51, 52 and 53, a blank or "000" code shows a notice and then a question, and
		// the field is set to "000" either way. Only an answer of 1 fails validation, so any other
		// answer exports with "000". For 10, 11, 14 and 18, an empty field fails outright. Other
		// types add no exchange check.
		switch (variabiliGlobali.tipoContest) {
		
		case 2:
		case 3:
		case 51:
		case 52:
		case 53:
			if (txtScambio.getText().trim().equals("000") || txtScambio.getText().trim().length()==0) {
				msgBox.boxInfo("Manca il codice della Sezione!", "Errore Codice");
				int aa = msgBox.boxQuestion("Vuoi generare il file EDI senza il codice Sezione?", "Errore codice");
				txtScambio.setText("000");
				if (aa == 1) {
					a = 0;
				}
			}
			break;
		case 10:
		case 11:
		case 14:
			if (txtScambio.getText().trim().length()==0) {
				msgBox.boxInfo("Manca sigla provincia!", "Errore Provincia");
				txtScambio.setText("");
				txtScambio.requestFocus();
				a = 0;
			}	
			break;
		case 18:
			if (txtScambio.getText().trim().length()==0) {
				msgBox.boxInfo("Manca la fascia!", "Errore Fascia");
				txtScambio.setText("");
				txtScambio.requestFocus();
				a = 0;
			}
			break;
		}
		
		
		
			
		// Still 1 only if no branch above set it to 0.
		return a;
	}
	
}
