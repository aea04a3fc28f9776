/*
 * Shows a modal dialog of radio buttons for picking a contest band and writes the choice, in MHz,
 * to the shared variabiliGlobali.freqContest. The constructor preselects the button matching the
 * current value, then attaches one shared listener that updates the global on every click. The Ok
 * button only closes the dialog. Because the dialog is modal and shown at the end of the
 * constructor, creating the object blocks until Ok disposes it.
 */
package jallavan;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * Scelta della frequenza contest
 */

public class vhfFrequenze implements ActionListener {

	/**
	 * Label text of the last radio button clicked, e.g. "10 GHz"; it stays null if the user only
	 * presses Ok.
	 */
	String freqSel;
	JDialog finestra = new JDialog();

	public vhfFrequenze() {
		finestra.setModal(true);
		finestra.setBounds(200, 200, 132, 360);
		finestra.setTitle("Frequenze");

		Panel contentPane = new Panel();
		contentPane.setBounds(200, 200, 100, 359);
		
		JRadioButton rbFreq_1=new JRadioButton("50 MHz");
		rbFreq_1.setBounds(16, 20, 82, 23);
		// doClick selects the current band without rewriting freqContest, because the shared
		// listener is attached only further down; if freqContest matches no button, none starts
		// selected.
		if(variabiliGlobali.freqContest==50) rbFreq_1.doClick();
		contentPane.setLayout(null);
		contentPane.add(rbFreq_1);
		
		JRadioButton rbFreq_2=new JRadioButton("70 MHz");
		rbFreq_2.setBounds(16, 46, 82, 23);
		if(variabiliGlobali.freqContest==70) rbFreq_2.doClick();
		contentPane.add(rbFreq_2);
		
		JRadioButton rbFreq_3=new JRadioButton("144 MHz");
		rbFreq_3.setBounds(16, 72, 82, 23);
		if(variabiliGlobali.freqContest==144) rbFreq_3.doClick();
		contentPane.add(rbFreq_3);
		
		JRadioButton rbFreq_4=new JRadioButton("432 MHz");
		rbFreq_4.setBounds(16, 98, 82, 23);
		if(variabiliGlobali.freqContest==432) rbFreq_4.doClick();
		contentPane.add(rbFreq_4);
		
		JRadioButton rbFreq_5=new JRadioButton("1296 MHz");
		rbFreq_5.setBounds(16, 124, 82, 23);
		if(variabiliGlobali.freqContest==1296) rbFreq_5.doClick();
		contentPane.add(rbFreq_5);
		
		JRadioButton rbFreq_6=new JRadioButton("2320 MHz");
		rbFreq_6.setBounds(16, 150, 82, 23);
		if(variabiliGlobali.freqContest==2320) rbFreq_6.doClick();
		contentPane.add(rbFreq_6);
		
		JRadioButton rbFreq_7=new JRadioButton("5760 MHz");
		rbFreq_7.setBounds(16, 176, 82, 23);
		if(variabiliGlobali.freqContest==5760) rbFreq_7.doClick();
		contentPane.add(rbFreq_7);
		
		JRadioButton rbFreq_8=new JRadioButton("10 GHz");
		rbFreq_8.setBounds(16, 202, 82, 23);
		if(variabiliGlobali.freqContest==10000) rbFreq_8.doClick();
		contentPane.add(rbFreq_8);
		
		JRadioButton rbFreq_9=new JRadioButton("24 GHz");
		rbFreq_9.setBounds(16, 228, 82, 23);
		if(variabiliGlobali.freqContest==24000) rbFreq_9.doClick();
		contentPane.add(rbFreq_9);
		
		JRadioButton rbFreq_10=new JRadioButton("47 GHz");
		rbFreq_10.setBounds(16, 254, 82, 23);
		if(variabiliGlobali.freqContest==47000) rbFreq_10.doClick();
		contentPane.add(rbFreq_10);
		
		JRadioButton rbFreq_11=new JRadioButton("76 GHz");
		rbFreq_11.setBounds(16, 280, 82, 23);
		if(variabiliGlobali.freqContest==76000) rbFreq_11.doClick();
		contentPane.add(rbFreq_11);
		
		//listener del bottoni
		ActionListener list=new JRadioButtonListener();
		// All eleven buttons share one listener, which tells them apart only by their label text.
		rbFreq_1.addActionListener(list);
		rbFreq_2.addActionListener(list);
		rbFreq_3.addActionListener(list);
		rbFreq_4.addActionListener(list);
		rbFreq_5.addActionListener(list);
		rbFreq_6.addActionListener(list);
		rbFreq_7.addActionListener(list);
		rbFreq_8.addActionListener(list);
		rbFreq_9.addActionListener(list);
		rbFreq_10.addActionListener(list);
		rbFreq_11.addActionListener(list);

		//raggruppamento dei bottoni
		ButtonGroup gru=new ButtonGroup();
		// The group makes selection exclusive, so clicking one band clears the one chosen before.
		gru.add(rbFreq_1);
		gru.add(rbFreq_2);
		gru.add(rbFreq_3);
		gru.add(rbFreq_4);
		gru.add(rbFreq_5);
		gru.add(rbFreq_6);
		gru.add(rbFreq_7);
		gru.add(rbFreq_8);
		gru.add(rbFreq_9);
		gru.add(rbFreq_10);
		gru.add(rbFreq_11);
		
		JButton btnOk = new JButton("Ok");
		btnOk.setBounds(29, 316, 69, 23);
		btnOk.addActionListener(this);
		contentPane.add(btnOk);

		finestra.getContentPane().add(contentPane);
		finestra.setResizable(false);
		finestra.setLocationRelativeTo(null);
		finestra.pack();
		// Since the dialog is modal, this call blocks until actionPerformed disposes the window.
		finestra.setVisible(true);
	}
	
	/**
	 * Closes the dialog; the frequency is already stored at click time, so Ok just confirms
	 * whatever is selected.
	 */
	public void actionPerformed(ActionEvent ae) {
		finestra.dispose();
	 }
	
	class JRadioButtonListener implements ActionListener {
	    
		public void actionPerformed(ActionEvent e) {
			freqSel = e.getActionCommand();
			// Only the number before the space is parsed, so GHz labels yield their GHz value: "10
			// GHz" gives 10, mapped to 10000 below, while "144 MHz" gives 144 and is stored
			// unchanged.
			String tt[]=freqSel.split(" ");
			// A label whose first word is not an integer would make parseInt throw, and a number
			// with no matching case leaves freqContest as it was.
			switch(Integer.parseInt(tt[0])) {
			case 50:
				variabiliGlobali.freqContest=50;
				break;
			case 70:
				variabiliGlobali.freqContest=70;
				break;
			case 144:
				variabiliGlobali.freqContest=144;
				break;
			case 432:
				variabiliGlobali.freqContest=432;
				break;
			case 1296:
				variabiliGlobali.freqContest=1296;
				break;
			case 2320:
				variabiliGlobali.freqContest=2320;
				break;
			case 5760:
				variabiliGlobali.freqContest=5760;
				break;
			case 10:
				variabiliGlobali.freqContest=10000;
				break;
			case 24:
				variabiliGlobali.freqContest=24000;
				break;
			case 47:
				variabiliGlobali.freqContest=47000;
				break;
			case 76:
				variabiliGlobali.freqContest=76000;
				break;
			}
		}
	}

}
