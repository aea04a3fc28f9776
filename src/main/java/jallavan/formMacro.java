/*
 * Shows a modal dialog for editing five macro texts and their five on/off flags, all held in
 * static fields of procedureGenerali. The constructor builds the panel, attaches one ItemListener
 * to each check box and then loads the current values through leggiDati before the blocking
 * setVisible call. The check boxes write their flag the moment they change, so Annulla discards
 * only the edited texts. Ok copies the trimmed texts back and calls parseXml.salvaMacroXml.
 */
package jallavan;

import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class formMacro implements ActionListener{

	private JPanel contentPane;
	private JButton btnOk;
	private JLabel lblNewLabel_4;
	private JLabel lblNewLabel_2;
	JDialog finestra;
	String tipo=null,nome=null, locatore=null, call=null, freq=null, scambio=null;
	private JTextField txtMacro_1;
	private JTextField txtMacro_2;
	private JTextField txtMacro_3;
	private JTextField txtMacro_4;
	private JCheckBox chMacro_1;
	private JCheckBox chMacro_2;
	private JCheckBox chMacro_3;
	private JCheckBox chMacro_4;
	private JTextField txtMacro_5;
	private JCheckBox chMacro_5;
	/**
	 * Create the dialog.
	 */

	public formMacro(JFrame f){
		// The dialog is owned by the frame passed in and is modal, so the caller waits here until
		// Ok or Annulla disposes it.
		finestra = new JDialog(f);
		finestra.setModal(true);
		finestra.setBounds(200, 200, 290, 330);
		finestra.setTitle("Configurazione");
		
		Panel contentPane = new Panel();
		contentPane.setSize(280, 320);
		// With no layout manager, each row is placed by hand: the text fields sit at y 36, 91,
		// 142, 198 and 247, each with its check box at x 247 beside it.
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Macro 1");
		lblNewLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblNewLabel.setBounds(10, 11, 250, 14);
		contentPane.add(lblNewLabel);
		
		JLabel lblNewLabel_1 = new JLabel("Macro 2");
		lblNewLabel_1.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblNewLabel_1.setBounds(10, 69, 150, 14);
		contentPane.add(lblNewLabel_1);
		
			
		lblNewLabel_4 = new JLabel("Macro 4");
		lblNewLabel_4.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblNewLabel_4.setBounds(10, 176, 225, 14);
		contentPane.add(lblNewLabel_4);	
		lblNewLabel_2 = new JLabel("Macro 3");
		lblNewLabel_2.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblNewLabel_2.setBounds(10, 120, 150, 14);
		contentPane.add(lblNewLabel_2);
		
		
		JButton btnAnn = new JButton("Annulla");
		// The buttons sit at y 288, below the fifth macro row, so they must move if a row is
		// added.
		btnAnn.setBounds(10, 288, 91, 23);
		btnAnn.addActionListener(this);
		contentPane.add(btnAnn);
		btnOk = new JButton("Ok");
		btnOk.setBounds(169, 288, 91, 23);
		btnOk.addActionListener(this);
		contentPane.add(btnOk);
		finestra.getContentPane().add(contentPane);
		
		txtMacro_1 = new JTextField();
		txtMacro_1.setBounds(10, 36, 225, 20);
		contentPane.add(txtMacro_1);
		txtMacro_1.setColumns(10);
		
		chMacro_1 = new JCheckBox("");
		chMacro_1.setBounds(247, 35, 27, 23);
		// Any state change other than deselection sets the flag to 1, and deselection sets it
		// to 0.
		chMacro_1.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.DESELECTED){
					procedureGenerali.setMacro_1=1;
				}else{
					procedureGenerali.setMacro_1=0;
				}
			}
		});
		contentPane.add(chMacro_1);
		
		txtMacro_2 = new JTextField();
		txtMacro_2.setColumns(10);
		txtMacro_2.setBounds(10, 91, 225, 20);
		contentPane.add(txtMacro_2);
		
		chMacro_2 = new JCheckBox("");
		chMacro_2.setBounds(247, 90, 27, 23);
		chMacro_2.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.DESELECTED){
					procedureGenerali.setMacro_2=1;
				}else{
					procedureGenerali.setMacro_2=0;
				}
			}
		});
		contentPane.add(chMacro_2);
		
		txtMacro_3 = new JTextField();
		txtMacro_3.setColumns(10);
		txtMacro_3.setBounds(10, 142, 225, 20);
		contentPane.add(txtMacro_3);
		
		chMacro_3 = new JCheckBox("");
		chMacro_3.setBounds(247, 141, 27, 23);
		chMacro_3.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.DESELECTED){
					procedureGenerali.setMacro_3=1;
				}else{
					procedureGenerali.setMacro_3=0;
				}
			}
		});
		contentPane.add(chMacro_3);
		
		txtMacro_4 = new JTextField();
		txtMacro_4.setColumns(10);
		txtMacro_4.setBounds(10, 198, 225, 20);
		contentPane.add(txtMacro_4);
		
		chMacro_4 = new JCheckBox("");
		chMacro_4.setBounds(247, 197, 27, 23);
		chMacro_4.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.DESELECTED){
					procedureGenerali.setMacro_4=1;
				}else{
					procedureGenerali.setMacro_4=0;
				}
			}
		});
		contentPane.add(chMacro_4);
		
		chMacro_5 = new JCheckBox("");
		chMacro_5.setBounds(247, 246, 27, 23);
		chMacro_5.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.DESELECTED){
					procedureGenerali.setMacro_5=1;
				}else{
					procedureGenerali.setMacro_5=0;
				}
			}
		});
		contentPane.add(chMacro_5);
		
		JLabel lblNewLabel_5 = new JLabel("Macro 5");
		lblNewLabel_5.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblNewLabel_5.setBounds(10, 225, 225, 14);
		contentPane.add(lblNewLabel_5);
		
		txtMacro_5 = new JTextField();
		// The field is cleared here only to be overwritten by leggiDati at the end of the
		// constructor.
		txtMacro_5.setText(null);
		txtMacro_5.setBounds(10, 247, 225, 20);
		contentPane.add(txtMacro_5);
		txtMacro_5.setColumns(10);
	
		// This runs after every listener is attached, so each setSelected(true) inside leggiDati
		// also fires that box's ItemListener.
		leggiDati();
		finestra.setResizable(false);
		finestra.setLocationRelativeTo(null);
		finestra.pack();
		finestra.setVisible(true);
			
		}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// In the else branch, which is Annulla, the typed texts are dropped, but any flag toggled
		// while the dialog was open has already been written by its listener.
		if(ae.getSource() == btnOk){
		
		// Texts are trimmed before they are stored, so "  CQ test " is kept as "CQ test".
		procedureGenerali.txtMacro_1 = txtMacro_1.getText().trim();
		procedureGenerali.txtMacro_2 = txtMacro_2.getText().trim();
		procedureGenerali.txtMacro_3 = txtMacro_3.getText().trim();
		procedureGenerali.txtMacro_4 = txtMacro_4.getText().trim();
		procedureGenerali.txtMacro_5 = txtMacro_5.getText().trim();
		
		parseXml.salvaMacroXml();
		finestra.dispose();
		}else
		finestra.dispose();
		}

	private void leggiDati() {
		
		
		// A nonzero flag selects the box, whose listener then rewrites the flag as 1, so a stored
		// 2 comes back as 1. A zero flag leaves the box unselected and fires no event, so the flag
		// stays 0.
		if(procedureGenerali.setMacro_1 != 0){
			
			chMacro_1.setSelected(true);
		}
		
		
		if(procedureGenerali.setMacro_2 != 0){
			
			chMacro_2.setSelected(true);
		}
		
		if(procedureGenerali.setMacro_3 != 0){
			
			chMacro_3.setSelected(true);
		}
		
		if(procedureGenerali.setMacro_4 != 0){
			
			chMacro_4.setSelected(true);
		}
		
		if(procedureGenerali.setMacro_5 != 0){
			
			chMacro_5.setSelected(true);
		}
		
		// The texts are set after the check boxes, and the order does not matter because the
		// listeners touch only the flags.
		txtMacro_1.setText(procedureGenerali.txtMacro_1);;
		txtMacro_2.setText(procedureGenerali.txtMacro_2);
		txtMacro_3.setText(procedureGenerali.txtMacro_3);
		txtMacro_4.setText(procedureGenerali.txtMacro_4);
		txtMacro_5.setText(procedureGenerali.txtMacro_5);
		
	}
	

	
}
