package jallavan;

import javax.sound.sampled.Clip;
import javax.swing.JLabel;

/**
 * Mostra nell'etichetta il tempo trascorso del clip mentre suona; finisce dopo reset().
 */
public class PlayingTimer extends Thread {

	private JLabel etichetta;
	private volatile Clip audioClip;
	private volatile boolean azzerato;
	private volatile boolean inPausa;

	public PlayingTimer(JLabel etichetta) {
		this.etichetta = etichetta;
	}

	public void setAudioClip(Clip audioClip) {
		this.audioClip = audioClip;
	}

	public void run() {
		// il clip arriva dopo l'avvio del timer, quando playBack lo ha caricato
		while (!azzerato) {
			if (audioClip != null && !inPausa)
				etichetta.setText(AudioPlayer.formatoTempo(audioClip.getMicrosecondPosition()));
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
		etichetta.setText("00:00:00");
	}

	public void reset() {
		azzerato = true;
	}

	public void pauseTimer() {
		inPausa = true;
	}

	public void resumeTimer() {
		inPausa = false;
	}
}
