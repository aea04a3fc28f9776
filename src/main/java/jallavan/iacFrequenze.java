package jallavan;

/**
 * Scelta della frequenza contest: IAC-SHF (tipo 51)
 */
public class iacFrequenze extends sceltaFrequenze {

	public iacFrequenze() {
		// Same six bands, in the same order, as the IAC-SHF band list in nuovoContest.
		super(new String[] { "2320 MHz", "5760 MHz", "10 GHz", "24 GHz", "47 GHz", "76 GHz" });
	}
}
