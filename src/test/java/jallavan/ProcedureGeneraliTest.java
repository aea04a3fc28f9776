/*
 * Unit checks on the static helpers of procedureGenerali: locator, digits-only and ATV code
 * checks, where 0 means valid and 1 invalid; distance and bearing with a four-character locator;
 * and both Lazio scoring rules.
 */
package jallavan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcedureGeneraliTest {

	@Test
	public void verificheLocatoreNumeriCodiceAtv() {
		assertEquals(0, procedureGenerali.verificaLocatore("JN61FW"));
		// A four-character locator is accepted, but five characters are not.
		assertEquals(0, procedureGenerali.verificaLocatore("JN61"));
		assertEquals(1, procedureGenerali.verificaLocatore("SN61FW")); // campo oltre R
		assertEquals(1, procedureGenerali.verificaLocatore("JN61FY")); // sottoquadrato oltre X
		assertEquals(1, procedureGenerali.verificaLocatore("JN61F"));

		// Surrounding blanks are ignored, so " 599 " passes, but a string of blanks fails.
		assertEquals(0, procedureGenerali.verificaStringa(" 599 "));
		assertEquals(1, procedureGenerali.verificaStringa("59A"));
		assertEquals(1, procedureGenerali.verificaStringa(" "));

		assertEquals(0, procedureGenerali.verificaCodAtv("1234"));
		assertEquals(1, procedureGenerali.verificaCodAtv("123"));
	}

	@Test
	public void distanzaEAngoloConLocatoreDi4() {
		// A four-character locator gives the same result as that square with subsquare MM.
		assertEquals(procedureGenerali.calcolaDistanza("JN61MM", "JN45MM"), procedureGenerali.calcolaDistanza("JN61", "JN45"));
		assertEquals(procedureGenerali.calcolaAngolo("JN61MM", "JN45MM"), procedureGenerali.calcolaAngolo("JN61", "JN45"));
	}

	@Test
	public void puntiLazio() {
		assertEquals(5, procedureGenerali.calcolaPuntiLazio("IK0ABC"));
		assertEquals(2, procedureGenerali.calcolaPuntiLazio("IZ1ABC"));
	}

	@Test
	public void puntiLazio2020() {
		// calcolaPuntiLazio2020 also reads variabiliGlobali.dxcc, so it is set before each group
		// of calls; the lowercase "lt" still scores 3.
		variabiliGlobali.dxcc = "I";
		assertEquals(3, procedureGenerali.calcolaPuntiLazio2020("IK0ABC", "lt"));
		assertEquals(2, procedureGenerali.calcolaPuntiLazio2020("IK1ABC", "TO"));
		variabiliGlobali.dxcc = "IS";
		assertEquals(2, procedureGenerali.calcolaPuntiLazio2020("IS0ABC", "CA"));
		variabiliGlobali.dxcc = "F";
		assertEquals(1, procedureGenerali.calcolaPuntiLazio2020("F1ABC", ""));
	}

}
