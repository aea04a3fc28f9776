/*
 * Shows a modal dialog that edits the user's call, password, locator and maximum QRB, all kept in
 * static fields of procedureGenerali. The constructor lays out the panel, fills the inputs through
 * leggiDati and then blocks in setVisible until the dialog is disposed. Ok validates the QRB,
 * stores the trimmed values, saves them with parseXml.salvaXml and, when regOnLine is positive,
 * sends them with URLConnectionReader.invia. Annulla closes the dialog without changing anything.
 */
package jallavan;

import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class configurazione implements ActionListener{

	private JPanel contentPane;
	private JButton btnOk;
	private JLabel lblNewLabel_4;
	private JLabel lblNewLabel_2;
	JDialog finestra;
	String tipo=null,nome=null, locatore=null, call=null, freq=null, scambio=null;
	int tipoContest=0;
	int young=0;
	private JTextField txtUserLocator;
	private JTextField txtUserCall;
	private JTextField txtQrb;
	private JPasswordField txtUserPwd;
	/**
	 * Create the dialog.
	 */

	public configurazione(JFrame f){
		finestra = new JDialog(f);
		finestra.setModal(true);
		finestra.setBounds(200, 200, 350, 400);
		finestra.setTitle("Configurazione");
		
		Panel contentPane = new Panel();
		contentPane.setSize(280, 280);
		// With no layout manager, each component's position and size come only from its own
		// setBounds call, e.g. the Ok button at x 169, y 241, 91 by 23 pixels.
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Call");
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel.setBounds(10, 11, 250, 14);
		contentPane.add(lblNewLabel);
		
		JLabel lblNewLabel_1 = new JLabel("Password");
		lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel_1.setBounds(10, 69, 150, 14);
		contentPane.add(lblNewLabel_1);
		
			
		lblNewLabel_4 = new JLabel("QRB Max - 0 nessun limite");
		lblNewLabel_4.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel_4.setBounds(10, 176, 225, 14);
		contentPane.add(lblNewLabel_4);
		
				
		lblNewLabel_2 = new JLabel("Locatore");
		lblNewLabel_2.setBounds(10, 120, 150, 14);
		contentPane.add(lblNewLabel_2);
			
		txtUserLocator = new JTextField();
		txtUserLocator.setHorizontalAlignment(SwingConstants.CENTER);
		txtUserLocator.setBounds(10, 145, 125, 20);
		contentPane.add(txtUserLocator);
		txtUserLocator.setColumns(10);
		
		JButton btnAnn = new JButton("Annulla");
		btnAnn.setBounds(10, 241, 91, 23);
		btnAnn.addActionListener(this);
		contentPane.add(btnAnn);
		btnOk = new JButton("Ok");
		btnOk.setBounds(169, 241, 91, 23);
		btnOk.addActionListener(this);
		contentPane.add(btnOk);
		finestra.getContentPane().add(contentPane);
		
		txtUserCall = new JTextField();
		txtUserCall.setBounds(10, 36, 136, 20);
		contentPane.add(txtUserCall);
		txtUserCall.setColumns(10);
		
		txtQrb = new JTextField();
		txtQrb.setBounds(10, 201, 86, 20);
		contentPane.add(txtQrb);
		
		
		
		txtUserPwd = new JPasswordField();
		txtUserPwd.setBounds(10, 94, 225, 20);
		contentPane.add(txtUserPwd);
	
		// The inputs are filled before setVisible because a modal dialog's setVisible(true) does
		// not return until dispose, so anything placed after it would run too late.
		leggiDati();
		finestra.setResizable(false);
		finestra.setLocationRelativeTo(null);
		finestra.pack();
		finestra.setVisible(true);
			
		}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Only btnOk and btnAnn register this listener, so any other source is Annulla, which
		// closes the dialog and leaves every stored value untouched.
		if(ae.getSource() == btnOk){
		// A blank or non-numeric QRB changes nothing and the dialog stays open.
		if(procedureGenerali.verificaStringa(txtQrb.getText()) != 0){
			msgBox.boxInfo("QRB non valido!", "Errore QRB");
			return;
		}
		// The call is stored upper-cased, so typing ab1cd stores AB1CD, while password and locator
		// keep their case.
		procedureGenerali.userCall = txtUserCall.getText().trim().toUpperCase();
		procedureGenerali.pwd = txtUserPwd.getText().trim();
		procedureGenerali.locator = txtUserLocator.getText().trim();
		// parseInt is reached only after verificaStringa returned 0 for the same text.
		procedureGenerali.maxQrb = Integer.parseInt(txtQrb.getText().trim());
		parseXml.salvaXml();
		if(procedureGenerali.regOnLine > 0){
			
			try {
				URLConnectionReader.invia();
				// regOnLine is cleared only when invia returns without throwing; after a failure
				// it stays positive, so the next Ok tries to send again.
				procedureGenerali.regOnLine=0;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		finestra.dispose();
		}else
		finestra.dispose();
		}

	private void leggiDati() {
		
		txtUserCall.setText(procedureGenerali.userCall);
		txtUserLocator.setText(procedureGenerali.locator);
		// maxQrb is shown as a plain decimal, so an unset limit appears as 0, which the label
		// reads as no limit.
		txtQrb.setText(Integer.toString(procedureGenerali.maxQrb));
		txtUserPwd.setText(procedureGenerali.pwd);
		
	}
	

	
}
