/*
 * Checks that parseXml saves and reloads the procedureGenerali settings: salvaXml and
 * salvaMacroXml write datiConn.xml and macro.xml in the working directory, and main reads both
 * back into the static fields. The second test shows the defaults when a file or an element is
 * missing: "" for text and 0 for numbers. @After deletes both files so that neither test sees the
 * other's output.
 */
package jallavan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

public class ParseXmlTest {

	@After
	public void pulisci() {
		new File("datiConn.xml").delete();
		new File("macro.xml").delete();
	}

	@Test
	public void salvaERilegge() {
		procedureGenerali.userCall = "IK0ABC";
		procedureGenerali.pwd = "segreta";
		procedureGenerali.locator = "JN61FW";
		procedureGenerali.maxQrb = 800;
		procedureGenerali.filtro = 1;
		procedureGenerali.nomeDb = "contest.db";
		procedureGenerali.setMacro_1 = 1;
		procedureGenerali.setMacro_5 = 1;
		procedureGenerali.txtMacro_1 = "CQ 144";
		// The '&' checks that the text survives being written to XML and read back.
		procedureGenerali.txtMacro_5 = "73 & grazie";
		parseXml.salvaXml();
		parseXml.salvaMacroXml();

		// The fields are cleared so the assertions can pass only on values that main read back.
		procedureGenerali.userCall = null;
		procedureGenerali.pwd = null;
		procedureGenerali.locator = null;
		procedureGenerali.maxQrb = 0;
		procedureGenerali.filtro = 0;
		procedureGenerali.nomeDb = null;
		procedureGenerali.setMacro_1 = 0;
		procedureGenerali.setMacro_5 = 0;
		procedureGenerali.txtMacro_1 = null;
		procedureGenerali.txtMacro_5 = null;
		parseXml.main();

		assertEquals("IK0ABC", procedureGenerali.userCall);
		assertEquals("segreta", procedureGenerali.pwd);
		assertEquals("JN61FW", procedureGenerali.locator);
		assertEquals(800, procedureGenerali.maxQrb);
		assertEquals(1, procedureGenerali.filtro);
		assertEquals("contest.db", procedureGenerali.nomeDb);
		assertEquals(1, procedureGenerali.setMacro_1);
		assertEquals(1, procedureGenerali.setMacro_5);
		assertEquals("CQ 144", procedureGenerali.txtMacro_1);
		assertEquals("73 & grazie", procedureGenerali.txtMacro_5);
	}

	@Test
	public void fileOElementoMancante() throws Exception {
		// datiConn.xml con il solo call, macro.xml assente
		FileWriter fw = new FileWriter("datiConn.xml");
		fw.write("<datiConn><userCall>IK0ABC</userCall></datiConn>");
		fw.close();
		new File("macro.xml").delete();
		// Non-zero starting values show that a missing element resets the field to 0 instead of
		// leaving it as it was.
		procedureGenerali.setMacro_1 = 1;
		procedureGenerali.maxQrb = 5;
		parseXml.main();

		assertEquals("IK0ABC", procedureGenerali.userCall);
		assertEquals("", procedureGenerali.nomeDb);
		assertEquals(0, procedureGenerali.maxQrb);
		assertEquals("", procedureGenerali.txtMacro_1);
		assertEquals(0, procedureGenerali.setMacro_1);
	}

}
