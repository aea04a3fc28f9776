package jallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * Ascolto di un WAV di 6 s di silenzio sul mixer muto di stubs/sound, come lo guida formModifica.
 */
public class AudioPlayerTest {

	@Test
	public void suonaPausaSaltiEFine() throws Exception {
		File wav = File.createTempFile("qso", ".wav");
		wav.deleteOnExit();
		AudioFormat formato = new AudioFormat(8000f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[96000]), formato, 48000),
				AudioFileFormat.Type.WAVE, wav);

		JLabel etichetta = new JLabel("000");
		PlayingTimer timer = new PlayingTimer(etichetta);
		timer.start();
		AudioPlayer player = new AudioPlayer();
		player.load(wav.getPath());
		timer.setAudioClip(player.getAudioClip());
		assertEquals("00:00:06", player.getClipLengthString());
		Thread suona = new Thread(player::play);
		suona.start();

		assertTrue("il tempo avanza", aspetta(() -> etichetta.getText().equals("00:00:01"), 3000));

		// pausa: la posizione resta ferma e play() non torna, anche se interrotto
		player.pause();
		timer.pauseTimer();
		suona.interrupt();
		long ferma = player.getAudioClip().getMicrosecondPosition();
		Thread.sleep(300);
		assertEquals(ferma, player.getAudioClip().getMicrosecondPosition());
		assertTrue(suona.isAlive());

		player.indietro(-5);
		assertEquals(0, player.getAudioClip().getMicrosecondPosition());
		player.avanti(5);
		assertEquals(5000000, player.getAudioClip().getMicrosecondPosition());

		// ripresa dai 5 s: l'etichetta li mostra e play() torna alla fine del clip
		player.resume();
		timer.resumeTimer();
		suona.interrupt();
		assertTrue(aspetta(() -> etichetta.getText().equals("00:00:05"), 900));
		suona.join(3000);
		assertFalse("play() torna alla fine", suona.isAlive());

		timer.reset();
		timer.interrupt();
		timer.join(1000);
		assertFalse(timer.isAlive());
		assertEquals("00:00:00", etichetta.getText());
	}

	private static boolean aspetta(BooleanSupplier condizione, long ms) throws InterruptedException {
		long limite = System.currentTimeMillis() + ms;
		while (!condizione.getAsBoolean() && System.currentTimeMillis() < limite)
			Thread.sleep(10);
		return condizione.getAsBoolean();
	}
}
