// Stand-in for the sound device these machines lack: a Clip that plays silently in real time.
// The position advances with the clock while it runs; at the end it stops and sends STOP, as stop()
// does; stop, start again (resume) and seeking work. Only for tests and tries.
package suonostub;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class ClipMuto implements Clip {

	private final List<LineListener> ascoltatori = new CopyOnWriteArrayList<>();
	private AudioFormat formato;
	private long frameTotali;
	private long frameBase; // posizione all'ultimo start, stop o salto
	private long avvio = -1; // System.nanoTime() dell'ultimo start, -1 se fermo
	private boolean aperto;

	public void open(AudioInputStream flusso) throws IOException {
		byte[] dati = flusso.readAllBytes();
		open(flusso.getFormat(), dati, 0, dati.length);
	}

	/**
	 * Unlike a Java Sound clip, no OPEN event reaches listeners here, and close sends no CLOSE
	 * event.
	 */
	public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
		formato = format;
		frameTotali = bufferSize / format.getFrameSize();
		frameBase = 0;
		aperto = true;
		Thread orologio = new Thread(this::orologio, "ClipMuto");
		orologio.setDaemon(true);
		orologio.start();
	}

	// finché il clip è aperto guarda se la posizione è arrivata alla fine
	private void orologio() {
		while (isOpen()) {
			synchronized (this) {
				if (avvio >= 0 && getLongFramePosition() >= frameTotali)
					stop();
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/**
	 * No START event is sent; a real clip sends one when it begins, while this stub only sends
	 * STOP.
	 */
	public synchronized void start() {
		if (aperto && avvio < 0)
			avvio = System.nanoTime();
	}

	public void stop() {
		synchronized (this) {
			if (avvio < 0)
				return;
			frameBase = getLongFramePosition();
			avvio = -1;
		}
		for (LineListener l : ascoltatori)
			l.update(new LineEvent(this, LineEvent.Type.STOP, frameBase));
	}

	public synchronized void close() {
		aperto = false;
		if (avvio >= 0)
			frameBase = getLongFramePosition();
		avvio = -1;
	}

	public synchronized boolean isOpen() {
		return aperto;
	}

	public synchronized boolean isRunning() {
		return avvio >= 0;
	}

	public boolean isActive() {
		return isRunning();
	}

	public synchronized long getLongFramePosition() {
		if (avvio < 0)
			return frameBase;
		long f = frameBase + (long) ((System.nanoTime() - avvio) / 1e9 * formato.getFrameRate());
		return Math.min(f, frameTotali);
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / formato.getFrameRate());
	}

	public synchronized void setFramePosition(int frames) {
		frameBase = Math.max(0, Math.min(frames, frameTotali));
		if (avvio >= 0)
			avvio = System.nanoTime();
	}

	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) Math.round(microseconds / 1e6 * formato.getFrameRate()));
	}

	public int getFrameLength() {
		return (int) frameTotali;
	}

	public long getMicrosecondLength() {
		return (long) (frameTotali * 1e6 / formato.getFrameRate());
	}

	public AudioFormat getFormat() {
		return formato;
	}

	public int getBufferSize() {
		return (int) frameTotali * formato.getFrameSize();
	}

	public void addLineListener(LineListener listener) {
		ascoltatori.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		ascoltatori.remove(listener);
	}

	public Line.Info getLineInfo() {
		return new DataLine.Info(Clip.class, formato);
	}

	// quel che segue non serve a chi suona il clip: il minimo che l'interfaccia chiede

	public void open() {
		throw new UnsupportedOperationException("Il clip si apre con i dati");
	}

	public void setLoopPoints(int start, int end) {
		throw new UnsupportedOperationException("Niente loop");
	}

	public void loop(int count) {
		throw new UnsupportedOperationException("Niente loop");
	}

	/**
	 * Returns at once, whereas DataLine.drain blocks until the buffered data has played.
	 */
	public void drain() {
	}

	public void flush() {
	}

	public int available() {
		return 0;
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Controllo non offerto: " + control);
	}
}
