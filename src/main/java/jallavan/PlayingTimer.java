package jallavan;

import javax.sound.sampled.Clip;
import javax.swing.JLabel;

/**
 * Mostra nell'etichetta i secondi trascorsi del clip ("000") mentre suona; finisce dopo reset().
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
				etichetta.setText(String.format("%03d", audioClip.getMicrosecondPosition() / 1000000));
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
		// The label goes back to "000" only after the loop ends, which needs reset().
		etichetta.setText("000");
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
