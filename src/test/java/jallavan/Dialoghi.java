package jallavan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the open dialog (a modal constructor waits in setVisible meanwhile) and
 * presses its buttons by text.
 */
class Dialoghi {

	// the showing dialog whose title contains titolo, waited for up to 10 s
	static Window aspetta(String titolo) throws InterruptedException {
		// This polls every 50 ms until the deadline and returns the first match in getWindows
		// order.
		long fine = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < fine) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle() != null && ((Dialog) w).getTitle().contains(titolo)) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nessuna finestra: " + titolo);
	}

	// every component of that type inside c, in tree order
	static <T extends Component> List<T> trova(Container c, Class<T> tipo) {
		List<T> lista = new ArrayList<T>();
		for (Component x : c.getComponents()) {
			if (tipo.isInstance(x)) {
				lista.add(tipo.cast(x));
			}
			// Swing components are Containers too, so every nested child is visited, each parent
			// before its children.
			if (x instanceof Container) {
				lista.addAll(trova((Container) x, tipo));
			}
		}
		return lista;
	}

	// clicks the button with that text later on the event thread (it may open another modal dialog)
	static void premi(Container c, String testo) {
		for (final AbstractButton b : trova(c, AbstractButton.class)) {
			if (testo.equals(b.getText())) {
				// invokeLater returns at once. A doClick that opens a modal dialog would otherwise
				// block this thread until the dialog closed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				return;
			}
		}
		throw new AssertionError("nessun pulsante: " + testo);
	}
}
