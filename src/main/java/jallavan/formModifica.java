/*
 * Builds and runs a modal dialog for editing one stored QSO record. The constructor lays out the
 * fields, and their set, labels and mode list depend on variabiliGlobali.tipoContest. It then
 * hands the whole form to gestione_db.caricaQsoMod to fill and shows the dialog, which blocks the
 * caller until the dialog is disposed. Salva runs a report check and a per-contest exchange check
 * and, only if both pass, passes the form to gestione_db.salvaQsoMod; Elimina deletes the record,
 * and each button that disposes the dialog first stops any running playback. A lower strip plays
 * an audio file tied to the record through AudioPlayer on a worker thread, with a PlayingTimer
 * driving a counter label; the isPlaying and isPause flags decide what each audio button click
 * does.
 */
package jallavan;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class formModifica implements ActionListener {
	/**
	 * The public fields are the form's data: the instance itself, with these fields, is passed to
	 * gestione_db.caricaQsoMod for loading and to salvaQsoMod for saving.
	 */
	public JTextField txtData;
	public JTextField txtOra;
	public JTextField txtFreq;
	public JTextField txtLocatore;
	public JTextField txtProg;
	public JTextField txtRrx;
	public JTextField txtRtx;
	public JTextField txtCall;
	public JTextField txtQrb;
	public JTextField txtNote;
	/**
	 * Created only by the constructor's switch cases that add an exchange field; it stays null for
	 * other contests, for example 4, 51, 99, 100 and unlisted codes, which is why Salva checks it
	 * for null before focusing it.
	 */
	public JTextField txtCodScambio;
	public JTextField txtDxcc;
	public JComboBox cbModo;
	/**
	 * Created only when tipoContest is 4 and null for every other contest.
	 */
	public JCheckBox chSez;

	private JButton btnSalva;
	private JButton btnAnnulla;
	public JButton btnElimina;
	public JButton btnFreq;
	public JButton btnPlay;
	public JButton btnStop;
	/**
	 * Created in the same switch case as txtCodScambio, so it is null exactly when that field is.
	 */
	private JLabel label_55;

	/**
	 * Modal dialog owned by the frame given to the constructor; Salva on success, Elimina and
	 * Annulla each end the edit by disposing it.
	 */
	JDialog finestra;
	/**
	 * Key of the record being edited, copied from codMod after loading and used by both
	 * salvaQsoMod and cancellaQsoMod.
	 */
	private int idQso;
	private int flagFreq = 0;
	/**
	 * Frequency text captured right after loading and before the dialog is shown, so it keeps the
	 * loaded value even after btnFreq rewrites txtFreq.
	 */
	public String oldFreq;
	public ascoltaQso playQso = new ascoltaQso();
	/**
	 * Path handed to player.load when playback starts; this class only reads it.
	 */
	public String fileAudioQso;
	public int flAudio;
	private AudioPlayer player = new AudioPlayer();
	/**
	 * Worker started by playBack; stop, pause, resume and the seek buttons interrupt it after
	 * acting on the player.
	 */
	private Thread playbackThread;
	/**
	 * Replaced by a new PlayingTimer on every playBack; the other audio controls always act on the
	 * current one.
	 */
	private PlayingTimer timer;
	/**
	 * Set true in playBack before the worker starts and cleared only in resetControls; buttonPlay
	 * reads it to choose between starting and stopping.
	 */
	private boolean isPlaying = false;
	/**
	 * True while buttonPause reads Resume; stopping and either seek button clear it.
	 */
	private boolean isPause = false;
	public JLabel labelTimeCounter = new JLabel("000");
	public JLabel labelDuration = new JLabel("00:00:00");
	public JLabel lbAudio;
	public JButton buttonPlay = new JButton("Play");
	public JButton buttonPause = new JButton("Pause");
	public JButton stepDown = new JButton("-5");
	public JButton stepUp = new JButton("+5");
	public JPanel panel_2;

	/**
	 * The freqMod argument, kept because cancellaQsoMod needs it alongside the record key.
	 */
	private int modFq;

	/**
	 * The constructor returns only after the user closes the dialog: setModal(true) makes the
	 * final setVisible(true) block. The record is therefore loaded before the dialog appears, and
	 * all saving and deleting happen in the listeners while this constructor is still on the
	 * stack.
	 */
	public formModifica(JFrame f, int codMod, int freqMod) {
		modFq = freqMod;
		finestra = new JDialog(f);
		finestra.setModal(true);
		finestra.setBounds(100, 100, 586, 310);
		finestra.setTitle("Modifica QSO");
		Panel contentPane = new Panel();

		contentPane.setBounds(100, 100, 580, 310);
		contentPane.setLayout(null);

		Panel panel = new Panel();
		panel.setLayout(null);
		panel.setBackground(new Color(204, 255, 255));
		panel.setBounds(10, 10, 558, 183);
		contentPane.add(panel);

		JLabel label = new JLabel("Data (dd/mm/YYYY)");
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(10, 11, 135, 14);
		panel.add(label);

		txtData = new JTextField();
		txtData.setText("21/12/2014");
		txtData.setHorizontalAlignment(SwingConstants.CENTER);
		txtData.setFont(new Font("Tahoma", Font.BOLD, 14));
		txtData.setColumns(10);
		txtData.setBounds(10, 32, 124, 29);
		panel.add(txtData);

		JLabel label_1 = new JLabel("Ora (HH:mm)");
		label_1.setFont(new Font("Dialog", Font.BOLD, 11));
		label_1.setBounds(144, 11, 81, 14);
		panel.add(label_1);

		txtOra = new JTextField();
		txtOra.setText("16:23:03");
		txtOra.setHorizontalAlignment(SwingConstants.CENTER);
		txtOra.setFont(new Font("Tahoma", Font.BOLD, 14));
		txtOra.setColumns(10);
		txtOra.setBounds(144, 31, 81, 29);
		panel.add(txtOra);

		JLabel label_2 = new JLabel("Freq");
		label_2.setFont(new Font("Dialog", Font.BOLD, 11));
		label_2.setBounds(249, 11, 59, 14);
		panel.add(label_2);

		txtFreq = new JTextField();
		txtFreq.setText("0");
		txtFreq.setHorizontalAlignment(SwingConstants.CENTER);
		txtFreq.setFont(new Font("Tahoma", Font.BOLD, 14));
		// Read-only for the user; in this class the btnFreq listener is the only control that
		// writes it.
		txtFreq.setEditable(false);
		txtFreq.setColumns(10);
		txtFreq.setBounds(235, 32, 73, 29);
		panel.add(txtFreq);

		txtLocatore = new JTextField();
		txtLocatore.setHorizontalAlignment(SwingConstants.CENTER);
		txtLocatore.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtLocatore.setColumns(10);
		txtLocatore.setBounds(336, 88, 102, 30);
		panel.add(txtLocatore);

		JLabel label_5 = new JLabel("Locatore");
		label_5.setFont(new Font("Dialog", Font.BOLD, 11));
		// In contest 100 this field is labelled Codice instead of Locatore, and further down the
		// QRB field and its label are hidden for the same contest.
		if (variabiliGlobali.tipoContest == 100)
			label_5.setText("Codice");
		label_5.setBounds(340, 72, 72, 14);
		panel.add(label_5);

		txtProg = new JTextField();
		txtProg.setHorizontalAlignment(SwingConstants.CENTER);
		txtProg.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtProg.setColumns(10);
		txtProg.setBounds(259, 88, 72, 30);
		panel.add(txtProg);

		JLabel label_6 = new JLabel("Prog Rx");
		label_6.setFont(new Font("Dialog", Font.BOLD, 11));
		label_6.setBounds(271, 72, 72, 14);
		panel.add(label_6);

		txtRrx = new JTextField();
		txtRrx.setHorizontalAlignment(SwingConstants.CENTER);
		txtRrx.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtRrx.setColumns(10);
		txtRrx.setBounds(199, 88, 51, 30);
		panel.add(txtRrx);

		JLabel label_7 = new JLabel("RST_rx");
		label_7.setFont(new Font("Dialog", Font.BOLD, 11));
		label_7.setBounds(199, 72, 59, 14);
		panel.add(label_7);

		JLabel label_8 = new JLabel("RST_tx");
		label_8.setFont(new Font("Dialog", Font.BOLD, 11));
		label_8.setBounds(144, 72, 51, 14);
		panel.add(label_8);

		txtRtx = new JTextField();
		txtRtx.setHorizontalAlignment(SwingConstants.CENTER);
		txtRtx.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtRtx.setColumns(10);
		txtRtx.setBounds(144, 88, 51, 30);
		panel.add(txtRtx);

		JLabel label_3 = new JLabel("Modo");
		label_3.setFont(new Font("Dialog", Font.BOLD, 11));
		label_3.setBounds(340, 11, 59, 14);
		panel.add(label_3);

		cbModo = new JComboBox();
		cbModo.setFont(new Font("Tahoma", Font.BOLD, 14));
		// Choosing a mode overwrites both report fields with that mode's default. For example, CW
		// gives 599 and 599, and SSB/CW gives 599 sent and 59 received. ATV gets P5, FT8 leaves
		// whatever is already typed, and any mode without its own branch gets 599. A hand-edited
		// report is lost whenever the mode changes.
		cbModo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ai) {
				JComboBox tmpCombo = (JComboBox) ai.getSource();
				String tmpModo = (String) tmpCombo.getSelectedItem();

				if (tmpModo.equals("SSB")) {
					txtRtx.setText("59");
					txtRrx.setText("59");
				} else if (tmpModo.equals("CW")) {
					txtRtx.setText("599");
					txtRrx.setText("599");
				} else if (tmpModo.equals("SSB/CW")) {
					txtRtx.setText("599");
					txtRrx.setText("59");
				} else if (tmpModo.equals("CW/SSB")) {
					txtRtx.setText("59");
					txtRrx.setText("599");
				} else if (tmpModo.equals("ATV")) {
					txtRtx.setText("P5");
					txtRrx.setText("P5");
				} else if (tmpModo.equals("FM")) {
					txtRtx.setText("59");
					txtRrx.setText("59");
				} else if (tmpModo.equals("RTTY")) {
					txtRtx.setText("599");
					txtRrx.setText("599");
				} else if (tmpModo.equals("JT6")) {
					txtRtx.setText("599");
					txtRrx.setText("599");
				} else if (tmpModo.equals("PSK31")) {
					txtRtx.setText("599");
					txtRrx.setText("599");
				} else if (tmpModo.equals("FSK144")) {
					txtRtx.setText("599");
					txtRrx.setText("599");
				} else if (tmpModo.equals("FT8")) {
					// FT8 reports are left as they are
				} else if (tmpModo.equals("JT65")) {
					txtRtx.setText("599");
					txtRrx.setText("599");
				} else {
					txtRtx.setText("599");
					txtRrx.setText("599");
				}
				finestra.pack();

			}
		});
		cbModo.setBounds(318, 32, 94, 29);

		// Hovering over the combo opens its list without a click.
		cbModo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				cbModo.showPopup();
			}
		});

		// The mode list depends on the contest code. ATV contests 70 and 52 offer only ATV, 5
		// offers only SSB and 18 only CW. Contests 2 and 51 add JT65 and FSK144 only when
		// freqContest is 50, and any code not listed gets the general seven-mode list.
		if (variabiliGlobali.tipoContest == 70
				|| variabiliGlobali.tipoContest == 52) {
			cbModo.addItem("ATV");
		} else if (variabiliGlobali.tipoContest == 2
				|| variabiliGlobali.tipoContest == 51) {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("SSB/CW");
			cbModo.addItem("CW/SSB");
			if (variabiliGlobali.freqContest == 50) {
				cbModo.addItem("JT65");
				cbModo.addItem("FSK144");
			}
		} else if (variabiliGlobali.tipoContest == 12) {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("SSB/CW");
			cbModo.addItem("CW/SSB");
			cbModo.addItem("JT65");
			cbModo.addItem("FT8");
			cbModo.addItem("FSK144");
			cbModo.addItem("DIG");
		} else if (variabiliGlobali.tipoContest == 54) {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("FM");
		} else if (variabiliGlobali.tipoContest == 25
				|| variabiliGlobali.tipoContest == 27) {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("FM");
		} else if (variabiliGlobali.tipoContest == 5) {
			cbModo.addItem("SSB");
		} else if (variabiliGlobali.tipoContest == 18) {
			cbModo.addItem("CW");
		} else if (variabiliGlobali.tipoContest == 100) {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("RTTY");
			cbModo.addItem("PSK31");
			cbModo.addItem("JT6");
			cbModo.addItem("JT65");
			cbModo.addItem("FT8");
			cbModo.addItem("FSK144");
			cbModo.addItem("FM");
		} else if (variabiliGlobali.tipoContest == 99) {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("RTTY");
			cbModo.addItem("PSK31");
			cbModo.addItem("JT6");
			cbModo.addItem("JT65");
			cbModo.addItem("FT8");
			cbModo.addItem("FSK144");
			cbModo.addItem("FM");
		} else {
			cbModo.addItem("SSB");
			cbModo.addItem("CW");
			cbModo.addItem("JT65");
			cbModo.addItem("FT8");
			cbModo.addItem("FSK144");
			cbModo.addItem("DIG");
			cbModo.addItem("FM");
		}

		panel.add(cbModo);

		txtCall = new JTextField();
		txtCall.setHorizontalAlignment(SwingConstants.CENTER);
		txtCall.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtCall.setFocusable(true);
		txtCall.setColumns(10);
		txtCall.setBounds(10, 89, 124, 30);
		panel.add(txtCall);

		JLabel label_9 = new JLabel("Call");
		label_9.setFont(new Font("Dialog", Font.BOLD, 11));
		label_9.setBounds(20, 72, 72, 14);
		panel.add(label_9);

		txtQrb = new JTextField();
		txtQrb.setHorizontalAlignment(SwingConstants.CENTER);
		txtQrb.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtQrb.setColumns(10);
		txtQrb.setBounds(422, 31, 72, 30);
		txtQrb.setEditable(false);
		if (variabiliGlobali.tipoContest == 100)
			txtQrb.setVisible(false);
		panel.add(txtQrb);

		JLabel lblQrb = new JLabel("QRB / Punti");
		lblQrb.setFont(new Font("Dialog", Font.BOLD, 11));
		lblQrb.setBounds(434, 11, 72, 14);
		if (variabiliGlobali.tipoContest == 100)
			lblQrb.setVisible(false);
		panel.add(lblQrb);

		JLabel lblNote = new JLabel("Note");
		lblNote.setFont(new Font("Dialog", Font.BOLD, 11));
		lblNote.setBounds(20, 123, 72, 14);
		panel.add(lblNote);

		txtNote = new JTextField();
		txtNote.setHorizontalAlignment(SwingConstants.CENTER);
		txtNote.setFont(new Font("Tahoma", Font.BOLD, 15));
		txtNote.setFocusable(true);
		txtNote.setColumns(10);
		txtNote.setBounds(10, 140, 522, 30);
		panel.add(txtNote);

		JPanel panel_1 = new JPanel();
		panel_1.setBackground(new Color(240, 248, 255));
		panel_1.setBounds(10, 199, 558, 46);
		contentPane.add(panel_1);
		panel_1.setLayout(null);

		btnAnnulla = new JButton("Annulla");
		btnAnnulla.setBounds(476, 11, 82, 23);
		btnAnnulla.addActionListener(this);
		panel_1.add(btnAnnulla);

		btnSalva = new JButton("Salva");
		btnSalva.setBounds(0, 11, 82, 23);
		btnSalva.addActionListener(this);
		panel_1.add(btnSalva);

		btnElimina = new JButton("Elimina");
		btnElimina.setBounds(85, 11, 82, 23);
		btnElimina.addActionListener(this);
		btnElimina.setVisible(false);
		panel_1.add(btnElimina);

		btnFreq = new JButton("Freq");
		btnFreq.setBounds(389, 11, 82, 23);
		// Chooses a frequency picker by contest. The specific codes 54/55, 17 and 25/27 are tested
		// before the catch-all below 70, so 12 opens iacFrequenze while 25 opens fdFrequenze.
		// Contest 70 opens atvFrequenze, 99 opens vhfFrequenze, and any other code of 70 or more,
		// such as 100, opens hfFrequenze.
		btnFreq.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (variabiliGlobali.tipoContest == 54
						|| variabiliGlobali.tipoContest == 55) {
					new vecchFrequenze();
				} else if (variabiliGlobali.tipoContest == 17) {
					// Contest 17 has no picker and toggles between two bands: 50 becomes 144, and
					// anything else, such as 144 or 0, becomes 50.
					if (txtFreq.getText().trim().equals("50")) {
						variabiliGlobali.freqContest = 144;
					} else {
						variabiliGlobali.freqContest = 50;
					}
				} else if (variabiliGlobali.tipoContest == 25
						|| variabiliGlobali.tipoContest == 27) {
					new fdFrequenze();
				} else if (variabiliGlobali.tipoContest < 70) {
					new iacFrequenze();
				} else if (variabiliGlobali.tipoContest == 70) {
					new atvFrequenze();
				} else if (variabiliGlobali.tipoContest == 99) {
					new vhfFrequenze();
				} else {
					new hfFrequenze();
				}
				// Whichever branch ran, the field is refreshed from the global freqContest, so it
				// shows the global value rather than anything held by this form.
				txtFreq.setText(Integer.toString(variabiliGlobali.freqContest));

			}
		});
		btnFreq.setVisible(false);
		panel_1.add(btnFreq);

		// Adds the exchange field and its label at one shared position right of the locator. Cases
		// differ in the label text, in whether btnFreq is shown and in whether the QRB column is
		// relabelled Punti; contest 4 gets the Sez Lazio check box instead of a text field.
		switch (variabiliGlobali.tipoContest) {
		case 3:
		case 53:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("COD SEZ");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			break;
		case 4:
			chSez = new JCheckBox("Sez Lazio");
			chSez.setBackground(new Color(204, 255, 255));
			chSez.setHorizontalAlignment(SwingConstants.LEFT);
			chSez.setBounds(445, 93, 97, 23);
			chSez.setVisible(true);
			panel.add(chSez);
			break;
		case 5:
		case 9:
		case 18:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("AREA");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			break;
		case 8:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("Nr. CLUB");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			break;
		case 10:
		case 14:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("COD PV");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			lblQrb.setText("Punti");
			break;
		case 11:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("COD PV");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			lblQrb.setText("Punti");
			break;
		case 17:
		case 25:
		case 27:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("Ref. RCI");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			btnFreq.setVisible(true);
			lblQrb.setText("Punti");
			break;
		case 51:
		case 99:
		case 100:
			btnFreq.setVisible(true);
			break;
		case 52:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("COD ATV");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			lblQrb.setText("Punti");
			break;
		case 55:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("COD PV");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			btnFreq.setVisible(true);
			lblQrb.setText("Punti");
			break;
		case 70:
			txtCodScambio = new JTextField();
			txtCodScambio.setHorizontalAlignment(SwingConstants.CENTER);
			txtCodScambio.setFont(new Font("Tahoma", Font.BOLD, 15));
			txtCodScambio.setColumns(10);
			txtCodScambio.setBounds(445, 88, 80, 30);
			panel.add(txtCodScambio);

			label_55 = new JLabel("COD ATV");
			label_55.setFont(new Font("Dialog", Font.BOLD, 11));
			label_55.setBounds(450, 72, 72, 14);
			panel.add(label_55);
			lblQrb.setText("Punti");
			break;
		default:
			break;
		}
		txtDxcc = new JTextField();
		txtDxcc.setVisible(false);
		panel.add(txtDxcc);

		panel_2 = new JPanel();
		panel_2.setBackground(new Color(255, 248, 220));
		panel_2.setBounds(10, 255, 558, 46);
		contentPane.add(panel_2);
		panel_2.setLayout(null);

		flAudio = 0;

		buttonPlay.setFont(new Font("Sans", Font.BOLD, 12));
		buttonPlay.setBounds(300, 11, 78, 23);
		buttonPlay.setEnabled(false);
		// Toggles on isPlaying: a click while idle starts playBack, and a click while playing
		// stops it.
		buttonPlay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (!isPlaying) {
					playBack();
				} else {
					stopPlaying();
				}
			}
		});

		buttonPause.setFont(new Font("Sans", Font.BOLD, 12));
		buttonPause.setBounds(388, 11, 78, 23);
		buttonPause.setEnabled(false);
		// Same toggle for pause, keyed on isPause, switching between pausePlaying and
		// resumePlaying.
		buttonPause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (!isPause) {
					pausePlaying();
				} else {
					resumePlaying();
				}
			}
		});

		stepUp.setFont(new Font("Sans", Font.BOLD, 12));
		stepUp.setBounds(470, 11, 78, 23);
		stepUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				avanti();
			}
		});

		stepDown.setFont(new Font("Sans", Font.BOLD, 12));
		stepDown.setBounds(219, 11, 78, 23);
		stepDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				indietro();
			}
		});

		// Play, pause and both seek buttons all start disabled; playBack enables the last three
		// once playback begins.
		stepDown.setEnabled(false);
		stepUp.setEnabled(false);

		labelTimeCounter.setHorizontalAlignment(SwingConstants.CENTER);
		labelTimeCounter.setFont(new Font("Sans", Font.BOLD, 12));
		labelTimeCounter.setBounds(154, 11, 56, 23);

		labelDuration.setFont(new Font("Sans", Font.BOLD, 12));
		labelDuration.setBounds(66, 11, 62, 23);

		panel_2.add(buttonPlay);
		panel_2.add(buttonPause);
		panel_2.add(stepDown);
		panel_2.add(stepUp);
		panel_2.add(labelTimeCounter);
		panel_2.add(labelDuration);
		contentPane.add(panel_2);
		lbAudio = new JLabel("Durata");
		lbAudio.setHorizontalAlignment(SwingConstants.LEFT);
		lbAudio.setBounds(10, 11, 46, 23);
		lbAudio.setFont(new Font("Sans", Font.BOLD, 12));
		panel_2.add(lbAudio);

		// Loading runs only after every component exists, because it receives the whole form.
		// oldFreq and idQso are taken after it, so oldFreq holds whatever frequency the load left
		// in txtFreq rather than the initial 0.
		gestione_db.caricaQsoMod(this, codMod, freqMod);
		oldFreq = txtFreq.getText();
		idQso = codMod;

		finestra.getContentPane().add(contentPane);
		finestra.setResizable(false);
		finestra.pack();
		finestra.setVisible(true);

	}

	/**
	 * Handles the three buttons that register this object as their listener: Salva, Elimina and
	 * Annulla. The final else is therefore reached by Annulla.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == btnSalva) {

			int rispV = 1;

			// The report check is kept apart from rispV, which the contest switch below sets for
			// the exchange. A 0 in either keeps the dialog open; otherwise it saves and closes.
			int rispRst = verificaDatiRST();

			// The exchange check runs after verificaDatiRST, so report errors are shown before
			// exchange errors. Only contests that create txtCodScambio reach the cases that read
			// it.
			switch (variabiliGlobali.tipoContest) {
			case 3:
			case 53:
				String tm = txtCodScambio.getText();
				String tmpDx = txtDxcc.getText().trim();
				if ((tmpDx.equals("I") || tmpDx.equals("IS"))
						&& tm.trim().length() > 0) {
					if (procedureGenerali.verificaStringa(tm) == 0) {
						rispV = 1;
						int rV = verificaCodScambio();

						if (rV == 0) {
							txtCodScambio.setText(tm);
							rispV = 0;
						} else if (rV == 1) {
							txtCodScambio.setText("XX");
						}
					} else {
						if (!tm.trim().equals("XX")) {
							msgBox.boxInfo("Solo numeri", "Errore");
							txtCodScambio.setText("");
							rispV = 0;
						}
					}
				} else {
					txtCodScambio.setText("XX");
				}
				break;
			case 4:
				break;
			case 18:
				String aM = txtCodScambio.getText();
				String tmpDx2 = txtDxcc.getText().trim();
				if (tmpDx2.equals("I") || tmpDx2.equals("IS")) {
					if (procedureGenerali.verificaStringa(aM) == 0) {
						rispV = 1;
						int rV = verificaCodScambio();
						if (rV == 0) {
							txtCodScambio.setText(aM);
							rispV = 0;
						} else if (rV == 1) {
							txtCodScambio.setText("XX");
						}
					} else {
						msgBox.boxInfo("Solo numeri", "Errore");
						txtCodScambio.setText("");
						rispV = 0;
					}
				}
				break;
			case 8:
				txtCodScambio.getText();
				txtDxcc.getText().trim();
				rispV = 1;
				break;

			case 52:
			case 70:
				String tmpAtv = txtCodScambio.getText();

				// An empty ATV code passes. A non-empty one must first pass verificaStringa, whose
				// failure clears the field, and then verificaCodAtv, whose failure keeps the text
				// so it can be corrected.
				if (tmpAtv.length() > 0
						&& procedureGenerali.verificaStringa(tmpAtv) != 0) {
					msgBox.boxInfo("Solo numeri", "Errore codice ATV");
					txtCodScambio.setText("");
					txtCodScambio.requestFocus();
					rispV = 0;
				} else if (tmpAtv.length() > 0
						&& procedureGenerali.verificaCodAtv(tmpAtv) != 0) {
					msgBox.boxInfo("Codice ATV formalmente errato.",
							"Errore codice ATV");
					txtCodScambio.requestFocus();
					rispV = 0;
				}

				break;
			case 5:
			case 9:
			case 10:
			case 11:
			case 14:
			case 55:
				String cMod = txtCodScambio.getText();
				String tmpDx4 = txtDxcc.getText().trim();
				if (tmpDx4.equals("I") || tmpDx4.equals("IS")) {
					if (gestione_db.verificaProvincia(cMod) == 0) {
						msgBox.boxInfo("Provincia errata o mancante",
								"Errore Provincia");
						txtCodScambio.setText("");
						txtCodScambio.requestFocus();
						rispV = 0;
					}
				}
				break;
			default:
				break;
			}
			// The focus request is guarded because contests such as 4 or 100 never create
			// txtCodScambio. Returning leaves the modal dialog open for another try.
			if (rispV == 0 || rispRst == 0) {
				if (txtCodScambio != null) {
					txtCodScambio.requestFocus();
				}
				return;
			} else {
				// Reached only when both checks passed; playback is stopped before the dialog is
				// disposed, so the player does not keep running after the form closes.
				gestione_db.salvaQsoMod(this, idQso);

				if (isPlaying) {
					stopPlaying();
				}
				finestra.dispose();
			}

		} else if (e.getSource() == btnElimina) {
			// Deletion uses both the record key and the frequency passed at construction.
			// flagScambio is set to 1 only on this path, not on save or cancel.
			gestione_db.cancellaQsoMod(idQso, modFq);
			variabiliGlobali.flagScambio = 1;
			if (isPlaying) {
				stopPlaying();
			}
			finestra.dispose();
		} else if (e.getSource() == btnFreq) {
			// handled by the button's own listener
		} else {
			if (isPlaying) {
				stopPlaying();
			}
			finestra.dispose();
		}
	}

	/**
	 * Returns 2 when the code is acceptable or the contest has no rule, so callers treat only 0
	 * and 1 specially. Contests 3 and 53 want a non-zero four-character code: 0042 passes, while
	 * 42 or 0000 asks the user through boxQuestion, and that answer is returned as is. Contest 18
	 * wants an area from 1 to 5: 3 passes, while 0 or 7 shows a message and returns 0.
	 */
	public int verificaCodScambio() {
		int a = 2;

		switch (variabiliGlobali.tipoContest) {
		case 3:
		case 53:
			if (txtCodScambio.getText().length() != 4
					|| Integer.parseInt(txtCodScambio.getText().trim()) == 0) {
				a = msgBox
						.boxQuestion(
								"Codice sezione mancante o errato!\r\nVuoi inserire il codice di sezione?",
								"Codice Sezione");
			}
			break;
		case 18:
			if (Integer.parseInt(txtCodScambio.getText().trim()) <= 5
					&& Integer.parseInt(txtCodScambio.getText().trim()) != 0) {

			} else {
				msgBox.boxInfo(
						"Valore fascia mancante o errato!\r\nDevi inserire l AREA.",
						"AREA");
				a = 0;
			}
			break;
		default:
			break;
		}
		return a;
	}

	/**
	 * Starts the counter and sets isPlaying before the worker exists, so a second click already
	 * sees playback as running. The worker enables Stop, Pause and the step buttons, loads
	 * fileAudioQso, shows its length, plays it and then calls resetControls. Each caught
	 * unsupported-format, line or I/O error also ends in resetControls.
	 */
	private void playBack() {
		timer = new PlayingTimer(labelTimeCounter);
		timer.start();

		isPlaying = true;
		playbackThread = new Thread(new Runnable() {
			public void run() {
				try {
					buttonPlay.setText("Stop");
					buttonPlay.setEnabled(true);

					buttonPause.setText("Pause");
					buttonPause.setEnabled(true);
					stepDown.setEnabled(true);
					stepUp.setEnabled(true);

					player.load(fileAudioQso);
					timer.setAudioClip(player.getAudioClip());

					labelDuration.setText(player.getClipLengthString());

					player.play();

					resetControls();

				} catch (UnsupportedAudioFileException ex) {
					resetControls();
					ex.printStackTrace();
				} catch (LineUnavailableException ex) {
					resetControls();
					ex.printStackTrace();
				} catch (IOException ex) {
					resetControls();
					ex.printStackTrace();
				}
			}
		});

		playbackThread.start();
	}

	/**
	 * Clears the pause state so the next playback starts with Pause, then stops the counter and
	 * the player and interrupts the worker. isPlaying is not cleared here; it goes false only in
	 * resetControls.
	 */
	private void stopPlaying() {
		isPause = false;
		buttonPause.setText("Pause");
		buttonPause.setEnabled(false);

		timer.reset();
		timer.interrupt();

		player.stop();
		playbackThread.interrupt();

	}

	/**
	 * Pause and resume each relabel the button and flip isPause, forward the request to both
	 * player and timer, and interrupt the worker thread.
	 */
	private void pausePlaying() {
		buttonPause.setText("Resume");
		isPause = true;

		player.pause();
		timer.pauseTimer();
		playbackThread.interrupt();
	}

	private void resumePlaying() {
		buttonPause.setText("Pause");
		isPause = false;

		player.resume();
		timer.resumeTimer();
		playbackThread.interrupt();
	}

	/**
	 * Seeks by passing 5 to player.avanti and always resumes afterwards, so stepping while paused
	 * also restarts playback and relabels the button Pause.
	 */
	private void avanti() {
		buttonPause.setText("Pause");
		isPause = false;
		player.avanti(5);

		player.resume();
		timer.resumeTimer();
		playbackThread.interrupt();
	}

	/**
	 * Mirrors avanti but passes -5 to player.indietro before resuming.
	 */
	private void indietro() {
		buttonPause.setText("Pause");
		isPause = false;

		player.indietro(-5);
		player.resume();
		timer.resumeTimer();
		playbackThread.interrupt();
	}

	/**
	 * Returns the audio strip to idle: the counter stops, Play is relabelled, Pause and both step
	 * buttons are disabled, and isPlaying is cleared. buttonPlay stays enabled so the clip can be
	 * played again.
	 */
	private void resetControls() {
		timer.reset();
		timer.interrupt();

		buttonPlay.setText("Play");

		buttonPause.setEnabled(false);
		stepDown.setEnabled(false);
		stepUp.setEnabled(false);

		isPlaying = false;
	}
	
	/**
	 * Returns 1 when both reports are acceptable and 0 otherwise. It checks the sent report, then
	 * the received one, without stopping at the first error, so two messages can appear. ATV
	 * contests 70 and 52 need exactly two characters, for example P5. The FT8 branch accepts one
	 * to five characters of any kind, for example -12. Otherwise the value must be non-empty and
	 * pass verificaStringa, for example 599.
	 */
	public int verificaDatiRST() {
		int a = 1;
		String tmpModo = (String)cbModo.getSelectedItem();
		if (variabiliGlobali.tipoContest == 70
				|| variabiliGlobali.tipoContest == 52) {
			if (txtRtx.getText().trim().length() != 2) {
				msgBox.boxInfo("Manca il rapporto o il rapporto è errato",
						"Errore RSTX");
				a = 0;
			}
		} else {
			if(tmpModo == "FT8") {
				if (txtRtx.getText().trim().length() == 0 || txtRtx.getText().trim().length() > 5) {
					msgBox.boxInfo("Manca il rapporto o il rapporto è errato ( max 5 digit )",
							"Errore RSTX");
					a = 0;
				}	
			} else {
				if (txtRtx.getText().trim().length() == 0
						|| procedureGenerali.verificaStringa(txtRtx.getText()) != 0) {
					msgBox.boxInfo("Manca il rapporto", "Errore RSTX");
					a = 0;
				}
			}
		}

		// The received report follows the same three rules as the sent one.
		if (variabiliGlobali.tipoContest == 70
				|| variabiliGlobali.tipoContest == 52) {
			if (txtRrx.getText().trim().length() != 2) {
				msgBox.boxInfo("Manca il rapportoo il rapporto è errato",
						"Errore RSRX");
				a = 0;
			}
		} else {
			if(tmpModo == "FT8") {
				if (txtRrx.getText().trim().length() == 0 || txtRrx.getText().trim().length() > 5) {
					msgBox.boxInfo("Manca il rapporto o il rapporto è errato ( max 5 digit )",
							"Errore RSTX");
					a = 0;
				}
			} else {
				if (txtRrx.getText().trim().length() == 0
						|| procedureGenerali.verificaStringa(txtRrx.getText()) != 0) {
					msgBox.boxInfo("Manca il rapporto", "Errore RSRX");
					a = 0;
				}
			}
		}
		
		return a;
	}
}
