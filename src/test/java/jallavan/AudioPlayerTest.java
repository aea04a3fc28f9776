/*
 * Checks playback of a QSO's recording from the QSO editing window. It builds a log database in a
 * temporary folder, writes a six-second silent WAV and inserts a QSO row that names it. It then
 * opens the window through ModificaQsoTest.apri and drives Play, Pause/Resume, -5 and +5. Playback
 * advances on its own, so every step polls the on-screen labels with a time limit instead of
 * asserting right away.
 */
package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Ascolto della registrazione dal Modifica QSO: un WAV di 6 s di silenzio sul mixer muto di stubs/sound.
 */
public class AudioPlayerTest {

	/**
	 * A fresh folder is created for each test and removed afterwards, so the database and audio
	 * never outlive the run.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void ascoltoDalModificaQso() throws Exception {
		// The trailing separator matters because file names are appended directly, as in pathAudio
		// + "qso1.wav" below.
		variabiliGlobali.path = tmp.getRoot().getPath() + File.separator;
		variabiliGlobali.pathAudio = tmp.newFolder("audio").getPath() + File.separator;
		variabiliGlobali.nomeDbLog = "prova.db";
		variabiliGlobali.tipoContest = 1;
		gestione_db.creaDbLog();
		// 8000 frames per second of 16-bit mono is 16000 bytes per second, so 96000 zero bytes and
		// 48000 frames give 6 s, the "00:00:06" asserted later.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[96000]), new AudioFormat(8000f, 16, 1, true, false), 48000),
				AudioFileFormat.Type.WAVE, new File(variabiliGlobali.pathAudio + "qso1.wav"));
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + variabiliGlobali.path + "prova.db");
		// AUDIO holds only the bare file name that was just written into pathAudio.
		con.createStatement().executeUpdate("INSERT INTO log (FREQ, MODO, CALL, RST_TX, RST_RX, AUDIO) VALUES (144, 'SSB', 'IK0ABC', '59', '59', 'qso1.wav')");
		con.close();

		Window w = ModificaQsoTest.apri(1, 144);
		JLabel tempo = null, durata = null;
		// The labels are recognised by their starting text, so this search has to run before
		// playback changes them.
		for (JLabel l : Dialoghi.trova(w, JLabel.class)) {
			if (l.getText().equals("000")) tempo = l;
			if (l.getText().equals("00:00:00")) durata = l;
		}
		AbstractButton play = ModificaQsoTest.bottone(w, "Play"), pausa = ModificaQsoTest.bottone(w, "Pause");
		AbstractButton meno = ModificaQsoTest.bottone(w, "-5"), piu = ModificaQsoTest.bottone(w, "+5");
		// tempo is reassigned inside the loop and is not effectively final, so a final copy is
		// needed for the lambdas.
		JLabel t = tempo;

		// -5 / +5 solo durante l'ascolto
		assertFalse(meno.isEnabled() || piu.isEnabled());
		Dialoghi.premi(w, "Play");
		// Waiting for "002" confirms the counter is advancing before duration and button text are
		// checked.
		ModificaQsoTest.aspetta(() -> t.getText().equals("002"), 5000);
		assertEquals("Stop", play.getText());
		assertEquals("00:00:06", durata.getText());
		// pausa: il tempo resta fermo
		Dialoghi.premi(w, "Pause");
		ModificaQsoTest.aspetta(() -> pausa.getText().equals("Resume"), 5000);
		// The short sleep lets any tick already under way finish; the reading then must stay the
		// same for 1.2 s.
		Thread.sleep(200);
		String fermo = t.getText();
		Thread.sleep(1200);
		assertEquals(fermo, t.getText());
		Dialoghi.premi(w, "Resume");
		ModificaQsoTest.aspetta(() -> pausa.getText().equals("Pause"), 5000);
		// -5 torna all'inizio, +5 salta avanti
		Dialoghi.premi(w, "-5");
		// Going back 5 s from a couple of seconds in lands on "000", and playback carries on.
		ModificaQsoTest.aspetta(() -> t.getText().equals("000"), 5000);
		assertEquals("Stop", play.getText());
		Dialoghi.premi(w, "+5");
		// From 0, +5 gives "005", about one second before the end of the 6 s file.
		ModificaQsoTest.aspetta(() -> t.getText().equals("005"), 5000);
		// alla fine i comandi tornano come prima
		ModificaQsoTest.aspetta(() -> play.getText().equals("Play"), 5000);
		assertFalse(pausa.isEnabled() || meno.isEnabled() || piu.isEnabled());
		ModificaQsoTest.aspetta(() -> t.getText().equals("000"), 5000);
		Dialoghi.premi(w, "Annulla");
		// Annulla closes the window; the wait makes sure it is gone before the test ends.
		ModificaQsoTest.aspetta(() -> !w.isShowing(), 5000);
	}
}
