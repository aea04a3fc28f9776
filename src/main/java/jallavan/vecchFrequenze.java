package jallavan;

/**
 * Scelta della frequenza contest: Romagna-Microwave e Vecchiacchi-SHF (tipi 54, 55)
 */
public class vecchFrequenze extends sceltaFrequenze {

	/**
	 * "47 GHz" is stored as 47000; the MHz bands are stored unchanged.
	 */
	public vecchFrequenze() {
		super(new String[] { "1296 MHz", "2320 MHz", "5760 MHz", "10 GHz", "24 GHz", "47 GHz" });
	}
}
