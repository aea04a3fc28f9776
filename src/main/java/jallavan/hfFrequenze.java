package jallavan;

/**
 * Scelta della banda: Log-generico (tipo 100), HF in metri
 */
public class hfFrequenze extends sceltaFrequenze {

	public hfFrequenze() {
		// Same bands, in the same order, as the Log-generico list in nuovoContest, including 30 m
		// before 40 m.
		super(new String[] { "160 m", "80 m", "30 m", "40 m", "20 m", "17 m", "15 m", "12 m", "10 m",
				"50 MHz", "70 MHz", "144 MHz", "432 MHz", "1296 MHz" });
	}
}
