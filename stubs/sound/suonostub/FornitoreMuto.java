// Stand-in for the sound device these machines lack: a mixer provider whose mixer gives silent
// clips (ClipMuto) that play in real time. Only for tests and tries; the program does not know it.
package suonostub;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Serves one mixer, always the same instance, that hands out a new silent clip for each request
 * and offers no other kind of line.
 */
public class FornitoreMuto extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("Mixer muto", "stand-in", "Clip silenziosi in tempo reale", "1") {
	};
	private final Mixer mixer = new MixerMuto();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException("Mixer sconosciuto: " + info);
		return mixer;
	}

	// il mixer offre soltanto Clip, quanti se ne vogliono
	static class MixerMuto implements Mixer {

		private static final Line.Info CLIP = new Line.Info(Clip.class);
		private boolean aperto;

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { CLIP };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return CLIP.matches(info);
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("Linea non offerta: " + info);
			return new ClipMuto();
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/**
		 * Always empty, even while clips it handed out are open, whereas a Java Sound mixer lists
		 * its currently open source lines here.
		 */
		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("Sincronizzazione non offerta");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("Sincronizzazione non offerta");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
			aperto = true;
		}

		public void close() {
			aperto = false;
		}

		public boolean isOpen() {
			return aperto;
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

		// il mixer non manda eventi
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
