/*
 * DX cluster window that first loads the XML settings so the title and SimpleRunner can use
 * userCall, then builds a fixed-layout frame around a monospaced AWT list. The command field, band
 * combo and Stop button all forward to the single SimpleRunner instance rr. That runner fills the
 * list and is started on its own thread only at the end of the constructor.
 */
package jallavan;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Finestra del DX cluster: SimpleRunner scrive le righe ricevute in list, in cima.
 */
public class clientPacket extends JFrame {

	/**
	 * Static so SimpleRunner can write into it; each new frame replaces the reference.
	 */
	public static List list;
	private JTextField txtComando;

	final SimpleRunner rr = new SimpleRunner();
	/**
	 * Started as the last constructor step, after list has been created.
	 */
	final Thread tt = new Thread(rr);

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				clientPacket frame = new clientPacket();
				frame.setVisible(true);
			}
		});
	}

	public clientPacket() {
		// recupero dati xml: SimpleRunner si presenta con userCall
		parseXml.main();
		setTitle("DX Cluster - " + procedureGenerali.userCall);
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(10, 10, 700, 500);
		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(null);
		setContentPane(contentPane);

		list = new List();
		// colonne fisse degli spot
		list.setFont(new Font("Monospaced", Font.PLAIN, 12));
		list.setBounds(10, 10, 674, 400);
		contentPane.add(list);

		JLabel lbComando = new JLabel("Comando");
		lbComando.setBounds(10, 423, 70, 20);
		contentPane.add(lbComando);

		txtComando = new JTextField();
		txtComando.setBounds(80, 423, 300, 20);
		txtComando.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter sends the trimmed text and empties the field for the next command.
				rr.Send(txtComando.getText().trim());
				txtComando.setText("");
			}
		});
		contentPane.add(txtComando);

		final JComboBox<String> cbBanda = new JComboBox<String>(new String[] { "Tutte", "50 MHz", "144 MHz", "432 MHz" });
		cbBanda.setBounds(400, 423, 110, 20);
		cbBanda.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// indice 0..3: filtro spot e SH/DX della banda
				int i = cbBanda.getSelectedIndex();
				// Maps the combo index to a band in MHz: index 2 gives 144, and index 0 ("Tutte")
				// gives 0.
				rr.freqFilter(new int[] { 0, 50, 144, 432 }[i]);
				rr.shDx(i);
			}
		});
		contentPane.add(cbBanda);

		JButton btnStop = new JButton("Stop");
		btnStop.setBounds(590, 422, 94, 23);
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rr.stopRunning();
			}
		});
		contentPane.add(btnStop);

		tt.start();
	}

}
