package jallavan;

import java.awt.Panel;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * Scelta della frequenza contest tra le bande date ("1296 MHz", "10 GHz", "160 m"): il clic su una
 * banda scrive variabiliGlobali.freqContest (GHz in MHz, metri e MHz come sono), Ok chiude.
 */
class sceltaFrequenze {

	JDialog finestra = new JDialog();

	sceltaFrequenze(String[] bande) {
		finestra.setModal(true);
		finestra.setTitle("Frequenze");

		Panel contentPane = new Panel();
		contentPane.setLayout(null);
		// Height grows 26 px per band, plus room for the Ok button below the last one.
		contentPane.setBounds(200, 200, 100, 26 * bande.length + 73);

		ButtonGroup gru = new ButtonGroup();
		for (int i = 0; i < bande.length; i++) {
			String tt[] = bande[i].split(" ");
			// Each label must be a number, one space, then a unit: "10 GHz" gives 10 * 1000 =
			// 10000 and "160 m" gives 160. Any other shape throws.
			int freq = Integer.parseInt(tt[0]) * (tt[1].equals("GHz") ? 1000 : 1);
			JRadioButton rbFreq = new JRadioButton(bande[i]);
			rbFreq.setBounds(16, 20 + 26 * i, 82, 23);
			// Preselects the band already in use. If none matches, no button starts selected.
			rbFreq.setSelected(variabiliGlobali.freqContest == freq);
			rbFreq.addActionListener(e -> variabiliGlobali.freqContest = freq);
			gru.add(rbFreq);
			contentPane.add(rbFreq);
		}

		JButton btnOk = new JButton("Ok");
		btnOk.setBounds(29, 26 * bande.length + 30, 69, 23);
		btnOk.addActionListener(e -> finestra.dispose());
		contentPane.add(btnOk);

		finestra.getContentPane().add(contentPane);
		finestra.setResizable(false);
		finestra.pack();
		finestra.setLocationRelativeTo(null);
		// modale: il costruttore torna quando la finestra è chiusa
		finestra.setVisible(true);
	}
}
