package jallavan;

import javax.swing.JOptionPane;

/**
 * Finestre di messaggio modali usate da tutte le parti del programma.
 */
public class msgBox {

	/**
	 * With a null parent the box is centred on screen, and the call returns only after the user
	 * closes it.
	 */
	public static void boxInfo(String msg, String titolo) {
		JOptionPane.showMessageDialog(null, msg, titolo, JOptionPane.INFORMATION_MESSAGE);
	}

	// risposta: 0 si, 1 no
	public static int boxQuestion(String msg, String titolo) {
		// A box closed without choosing returns JOptionPane.CLOSED_OPTION, which is -1.
		return JOptionPane.showConfirmDialog(null, msg, titolo, JOptionPane.YES_NO_OPTION);
	}

}
