package jallavan;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Riproduzione della registrazione del QSO (file WAV) con un Clip.
 */
public class AudioPlayer implements LineListener {

	private Clip audioClip;
	/**
	 * finito ends the wait loop in play(). It is set by stop() or by a STOP event that arrives
	 * outside a pause.
	 */
	private volatile boolean finito;
	private volatile boolean inPausa;

	/**
	 * Apre il file in un Clip. Senza dispositivo audio nessun mixer offre il Clip: si lancia
	 * LineUnavailableException, che playBack raccoglie.
	 */
	public void load(String path) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
		try (AudioInputStream flusso = AudioSystem.getAudioInputStream(new File(path))) {
			DataLine.Info info = new DataLine.Info(Clip.class, flusso.getFormat());
			if (!AudioSystem.isLineSupported(info))
				throw new LineUnavailableException("Nessun dispositivo audio");
			audioClip = (Clip) AudioSystem.getLine(info);
			audioClip.addLineListener(this);
			audioClip.open(flusso);
		}
	}

	public Clip getAudioClip() {
		return audioClip;
	}

	// durata "HH:mm:ss"
	public String getClipLengthString() {
		// Whole seconds, truncated. For example, 3,725,400,000 µs gives 3725 s, shown as
		// "01:02:05".
		long s = audioClip.getMicrosecondLength() / 1000000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * Torna quando il clip finisce o viene fermato con stop(). Pausa, ripresa e salti
	 * interrompono questo thread: si torna ad aspettare.
	 */
	public void play() {
		finito = false;
		inPausa = false;
		audioClip.start();
		while (!finito) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
		// The clip is closed once playback ends, so each play needs a fresh load.
		audioClip.close();
	}

	// lo STOP di una pausa non è la fine
	public void update(LineEvent evento) {
		if (evento.getType() == LineEvent.Type.STOP && !inPausa)
			finito = true;
	}

	public void stop() {
		audioClip.stop();
		finito = true;
	}

	public void pause() {
		inPausa = true;
		audioClip.stop();
	}

	// il Clip riparte da dove si è fermato
	public void resume() {
		inPausa = false;
		audioClip.start();
	}

	public void avanti(int s) {
		// The long literal makes the product long, so large offsets cannot overflow int; 5 s moves
		// the position by 5,000,000 µs.
		audioClip.setMicrosecondPosition(audioClip.getMicrosecondPosition() + s * 1000000L);
	}

	// s è negativo (formModifica passa -5)
	public void indietro(int s) {
		avanti(s);
	}
}
