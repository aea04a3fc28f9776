/*
 * Checks the contest exports of gestione_db on one SQLite log rebuilt in a JUnit temporary folder
 * before every test. preparaLog points the static variabiliGlobali paths at that folder, creates
 * the database with creaDbLog, then inserts one info row and four QSOs, one of them a duplicate.
 * Each test changes rows or static totals over JDBC, calls one export and reads the written file
 * back as lines. The tests change static fields such as tipoContest, so each depends on preparaLog
 * to reset the ones it reads.
 */
package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EsportaTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	/**
	 * Folder path with a trailing separator, since file names are appended to it directly.
	 */
	private String dir;

	// log con info, tre QSO validi su 144 e 1296 e un doppio
	@Before
	public void preparaLog() throws Exception {
		dir = cartella.getRoot().getPath() + File.separator;
		// Both the log and the exported files go to the temporary folder, where righe reads them.
		variabiliGlobali.path = dir;
		variabiliGlobali.pathexp = dir;
		variabiliGlobali.nomeDbLog = "prova.db";
		variabiliGlobali.freqContest = 144;
		variabiliGlobali.tipoContest = 5;
		// Must run after path and nomeDbLog are set; the info and log tables filled below exist
		// only after this call.
		gestione_db.creaDbLog();
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + dir + "prova.db");
		con.createStatement().executeUpdate("INSERT INTO info (ID, CALL, CALL_CONTEST, NOME_CONTEST, DATA_INI, DATA_FINE, LOC_CONTEST,"
				+ " CATEGORIA, ALT_TERRA, ALT_MARE) VALUES (1, 'IK0ABC', 'IK0ABC/P', 'PROVA', '01/06/24', '02/06/24', 'JN61FW', 'SINGLE', '10', '900')");
		qso(con, "01/06/2024", "14:05", 144, "SSB", "I0AAA", "001", "012", "JN61GX", 50, 1, "I", 0);
		qso(con, "01/06/2024", "14:10", 144, "CW", "9A1BB", "002", "005", "JN85AA", 400, 1, "9A", 0);
		// Repeats I0AAA on 144 with 0 points, 0 multipliers and DOPPIO 1: the duplicate excluded
		// from totals.
		qso(con, "01/06/2024", "14:20", 144, "SSB", "I0AAA", "003", "013", "JN61GX", 0, 0, "I", 1);
		// The only 1296 QSO, so band-specific exports find exactly one record.
		qso(con, "02/06/2024", "08:00", 1296, "FM", "IZ0CCC", "004", "001", "JN61HA", 20, 1, "I", 0);
		con.close();
	}

	private static void qso(Connection con, String data, String ora, int freq, String modo, String call, String progTx, String progRx,
			String loc, int punti, int molt, String dxcc, int doppio) throws Exception {
		PreparedStatement st = con.prepareStatement("INSERT INTO log (DATA, ORA, FREQ, MODO, CALL, RST_TX, RST_RX, PROG_TX, PROG_RX,"
				+ " LOCATORE, QRB, PUNTI, MOLT, DXCC, DOPPIO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// 599 for CW and 59 otherwise, used for both sent and received reports.
		String rst = modo.equals("CW") ? "599" : "59";
		// punti fills both QRB and PUNTI; the order follows the column list of the INSERT.
		Object[] v = {data, ora, freq, modo, call, rst, rst, progTx, progRx, loc, punti, punti, molt, dxcc, doppio};
		for (int i = 0; i < v.length; i++) st.setObject(i + 1, v[i]);
		st.executeUpdate();
		st.close();
	}

	private List<String> righe(String nome) throws Exception {
		return Files.readAllLines(new File(dir + nome).toPath());
	}

	@Test
	public void ediIntestazioneEQso() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + dir + "prova.db");
		// Row 2 gets 'NA', row 4 an empty exchange and rows 1 and 3 'RM', assuming IDs follow
		// insert order as the expected records show.
		con.createStatement().executeUpdate("UPDATE log SET SCAMBIO = CASE ID WHEN 2 THEN 'NA' WHEN 4 THEN '' ELSE 'RM' END");
		con.close();
		gestione_db.esportaEdi();
		List<String> r = righe("IK0ABC-P_144.edi");
		assertEquals("[REG1TEST;1]", r.get(0));
		for (String h : new String[] {"TName=PROVA", "TDate=20240601;20240602", "PCall=IK0ABC/P", "PWWLo=JN61FW", "PSect=SINGLE",
				"PBand=144 MHz", "RCall=IK0ABC", "SAntH=10;900", "CQSOs=3;1", "CQSOP=470", "CWWLs=2;0;1", "CDXCs=2;0;1",
				"CToSc=470", "CODXC=9A1BB;JN85AA;400", "CExcs=2;0;1", "[QSORecords;4]"}) {
			assertTrue(h, r.contains(h));
		}
		// Each record starts with the yymmdd date and hhmm time; the band code is 1 for 144 and 6
		// for 1296, and the duplicate has blank flag fields and ends with D.
		assertEquals(List.of(
				"240601;1405;I0AAA;1;59;001;59;012;RM;JN61GX;50;N;N;N;",
				"240601;1410;9A1BB;2;599;002;599;005;NA;JN85AA;400;N;N;N;",
				"240601;1420;I0AAA;1;59;003;59;013;RM;JN61GX;0;;;;D",
				"240602;0800;IZ0CCC;6;59;004;59;001;;JN61HA;20;;;;"), r.subList(r.size() - 4, r.size()));
		// tipo 7: SCAMBIO è il segno 1 del ricalcolo, non uno scambio ricevuto
		variabiliGlobali.tipoContest = 7;
		// The same export with tipoContest 7 must leave the exchange column empty and count no
		// exchanges.
		gestione_db.esportaEdi();
		r = righe("IK0ABC-P_144.edi");
		assertTrue(r.contains("CExcs=0;0;1"));
		assertEquals("240601;1405;I0AAA;1;59;001;59;012;;JN61GX;50;;N;N;", r.get(r.size() - 4));
	}

	@Test
	public void ediShfSoloLaBanda() throws Exception {
		// No QSO is on 2320, so the second call must write no file.
		gestione_db.esportaEdiShf(1296);
		gestione_db.esportaEdiShf(2320);
		List<String> r = righe("IK0ABC-P_1296.edi");
		assertTrue(r.contains("PBand=1,3 GHz"));
		assertTrue(r.contains("CQSOP=20"));
		// The record count line comes just before the single 1296 record, and the points are its
		// 20.
		assertEquals("[QSORecords;1]", r.get(r.size() - 2));
		assertEquals("240602;0800;IZ0CCC;6;59;004;59;001;;JN61HA;20;;N;N;", r.get(r.size() - 1));
		assertFalse(new File(dir + "IK0ABC-P_2320.edi").exists());
	}

	@Test
	public void cabrilloHf() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + dir + "prova.db");
		// An HF QSO with an empty locator; its frequency 20 appears as 14000 in the Cabrillo line.
		qso(con, "02/06/2024", "09:30", 20, "SSB", "DL1XYZ", "005", "017", "", 1, 1, "DL", 0);
		con.close();
		gestione_db.esportaCabrilloHf();
		List<String> r = righe("IK0ABC-P.log");
		assertEquals("START-OF-LOG: 3.0", r.get(0));
		assertTrue(r.contains("CALLSIGN: IK0ABC/P"));
		assertTrue(r.contains("CATEGORY-MODE: MIXED"));
		assertTrue(r.contains("CLAIMED-SCORE: 1884"));	// (50 + 400 + 20 + 1) punti x 4 molt., doppio escluso
		// The duplicate is written as an X-QSO line, and SSB is written as PH.
		assertTrue(r.contains("X-QSO:   144 PH 2024-06-01 1420 IK0ABC/P      59  003    I0AAA         59  013"));
		assertEquals("QSO: 14000 PH 2024-06-02 0930 IK0ABC/P      59  005    DL1XYZ        59  017", r.get(r.size() - 2));
		assertEquals("END-OF-LOG:", r.get(r.size() - 1));
	}

	@Test
	public void cabrilloProvinceECqVhf() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + dir + "prova.db");
		// The info row gives the sent exchange RM; row 1 receives LT.
		con.createStatement().executeUpdate("UPDATE info SET SCAMBIO = 'RM'");
		con.createStatement().executeUpdate("UPDATE log SET SCAMBIO = 'LT' WHERE ID = 1");
		con.close();
		// Province 50 MHz: lo scambio è la sigla della provincia
		gestione_db.esportaCabrillo();
		List<String> r = righe("IK0ABC-P.log");
		assertTrue(r.contains("CATEGORY-BAND: ALL"));
		assertEquals("QSO:   144 PH 2024-06-01 1405 IK0ABC/P      59  RM     I0AAA         59  LT", r.get(13));
		// CQ-VHF: i quadrati di 4 caratteri
		gestione_db.esportaCabrilloCqVhf();
		r = righe("IK0ABC-P.log");
		// CQ-VHF keeps the first four locator characters on both sides, and 1296 is written as
		// 1.2G.
		assertEquals("QSO:   144 CW 2024-06-01 1410 IK0ABC/P      599 JN61   9A1BB         599 JN85", r.get(14));
		assertEquals("QSO:  1.2G FM 2024-06-02 0800 IK0ABC/P      59  JN61   IZ0CCC        59  JN61", r.get(16));
	}

	@Test
	public void ediVenetoEFerragosto() throws Exception {
		// Veneto: punteggio dai totali della banda calcolati dal ricalcolo
		variabiliGlobali.totPunti_12 = 70;
		variabiliGlobali.totMolt_12 = 3;
		gestione_db.esportaEdiVenetoUhf(1296);
		List<String> r = righe("IK0ABC-P_1296.edi");
		assertTrue(r.contains("CQSOP=70"));
		assertTrue(r.contains("CToSc=210"));
		// Ferragosto: un file per banda del log, il riferimento RCI come scambio ricevuto
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + dir + "prova.db");
		con.createStatement().executeUpdate("UPDATE log SET SCAMBIO = 'LZ-012' WHERE ID = 1");
		con.close();
		// With tipoContest 17 one file per band is written; in the 144 file the first of its three
		// records sits at size - 3 and carries 'LZ-012'.
		variabiliGlobali.tipoContest = 17;
		gestione_db.esportaEdiMagenta();
		r = righe("IK0ABC-P_144.edi");
		assertTrue(r.contains("CExcs=1;0;1"));
		assertEquals("240601;1405;I0AAA;1;59;001;59;012;LZ-012;JN61GX;50;N;N;N;", r.get(r.size() - 3));
		assertTrue(righe("IK0ABC-P_1296.edi").contains("CToSc=20"));
	}
}
