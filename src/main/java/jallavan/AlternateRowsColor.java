/*
 * Table cell renderer that stripes unselected rows, even view rows white and odd ones light blue,
 * while selected cells keep the selection colours the default renderer already applied.
 */
package jallavan;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colora le righe pari e dispari della tabella con due sfondi diversi.
 */
public class AlternateRowsColor extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			// Row is the view index, so row 0 is white and row 1 blue.
			if (row % 2 == 0) {
				c.setBackground(Color.WHITE);
			} else {
				c.setBackground(new Color(220, 235, 250));
			}
		}
		return c;
	}

}
