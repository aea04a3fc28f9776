package jallavan;

/**
 * Scelta della frequenza contest: Field day di Ferragosto (tipi 25, 27)
 */
public class fdFrequenze extends sceltaFrequenze {

	public fdFrequenze() {
		// The labels go to sceltaFrequenze in display order.
		super(new String[] { "50 MHz", "144 MHz", "432 MHz" });
	}
}
