package jallavan;

/**
 * Scelta della frequenza contest: IARU-ATV (tipo 70)
 */
public class atvFrequenze extends sceltaFrequenze {

	public atvFrequenze() {
		// The band labels are passed to sceltaFrequenze in this order.
		super(new String[] { "432 MHz", "1296 MHz", "2320 MHz", "5760 MHz", "10 GHz", "24 GHz", "47 GHz" });
	}
}
