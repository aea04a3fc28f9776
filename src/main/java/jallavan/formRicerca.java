package jallavan;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class formRicerca extends JDialog {

	private JPanel contentPane = new JPanel();
	
	JDialog finestra;
	
	private JTextField txtRicerca;
	private DefaultListModel modListCom;
	private JList listaComuni;
	private String tmpRicCom;
	
	private JTable tabella;
	private DefaultTableModel mod;
	
	public formRicerca(JFrame f){
		
		// The real window is this separate modal dialog; the formRicerca instance is only the
		// holder for it.
		finestra = new JDialog(f);
		finestra.setModal(true);
		finestra.setBounds(100, 100, 442, 300);
		finestra.getContentPane().setLayout(null);
		
		contentPane = new JPanel();
		contentPane.setBounds(0,0,434,290);
		contentPane.setLayout(null);
		// This panel goes into the formRicerca dialog itself, which is never shown; it is added to
		// finestra again further down.
		getContentPane().add(contentPane, "Center");
		
		JScrollPane scrollList = new JScrollPane();
		scrollList.setBounds(10, 88, 414, 180);
		
		Vector<String> testaCol = new Vector<String>();
		
		finestra.setTitle("Ricerca codici sezioni");
		testaCol.add("Sezione");
		testaCol.add("Codice");
		testaCol.add("CALL");
		testaCol.add("ID");
		
		// The table starts out filled with every row returned by leggiRigaCom, before any filter
		// is applied.
		Vector<Vector<String>> datiRighe = gestione_db.leggiRigaCom();
		
		mod = new DefaultTableModel(datiRighe, testaCol);
		
		tabella = new JTable(mod);
		tabella.getColumnModel().getColumn(0).setResizable(false);
		tabella.getColumnModel().getColumn(0).setPreferredWidth(350);
		tabella.getColumnModel().getColumn(1).setPreferredWidth(60);
		tabella.getColumnModel().getColumn(2).setPreferredWidth(10);
		
		tabella.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mousePressed(MouseEvent x) {	        	
				JTable tb = (JTable)x.getSource();
				Point p = x.getPoint();
				tb.rowAtPoint(p);
					
				// Double click: store "sezione;codice;" of the selected row and close
				if (x.getClickCount() == 2) {
					String tmp =  (String) tabella.getValueAt(tabella.getSelectedRow(), 0);
					variabiliGlobali.datiTabella = tmp + ";";
					tmp =  (String) tabella.getValueAt(tabella.getSelectedRow(), 1);
					variabiliGlobali.datiTabella = variabiliGlobali.datiTabella  + tmp + ";";
					finestra.dispose();
				}
					
	        }
	    });
		
		scrollList.setViewportView(tabella);
		contentPane.add(scrollList);
		
		JPanel panel = new JPanel();
		panel.setBounds(10, 11, 414, 62);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JLabel lblRic = new JLabel("Ricerca codice");
		lblRic.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblRic.setBounds(10, 5, 150, 15);
		panel.add(lblRic);
		
		txtRicerca = new JTextField();
		txtRicerca.setText("");
		txtRicerca.setFont(new Font("Tahoma", Font.PLAIN, 15));
		txtRicerca.setBounds(10, 25, 394, 30);
		panel.add(txtRicerca);
		txtRicerca.setColumns(10);
		
		txtRicerca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased runs after the key has reached the field, so the field text already
				// holds what the key did (typed char, Backspace, Delete, caret moves, paste).
				// The filter is the field text as the key left it (an empty field gives every row).
				// The model is emptied and then refilled, so rows from the last search do not stay
				// in the table.
				tmpRicCom = txtRicerca.getText();
				procedureGenerali.svuotaTabella(mod);
				gestione_db.aggiornaRigaLista(mod, tmpRicCom);
				
			}
		});		
		
		finestra.add(contentPane);
		finestra.setResizable(false);
		finestra.setLocationRelativeTo(null);
		// Because the dialog is modal, this call blocks until the dialog is disposed.
		finestra.setVisible(true);
		
	}
}
