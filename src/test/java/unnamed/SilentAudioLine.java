/*
 * Hands Java Sound a single mixer whose getMixer and getLine each build a new Device, which is
 * both mixer and source line. A line needs open with a format and then start before write, and
 * write paces the caller by sleeping instead of keeping any data.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for the tests only: a Java Sound mixer whose SourceDataLine takes
 * the synthesizer's samples and drops them in real time. Registered in META-INF/services (and
 * made the default line by the pom), so MicroEmulator's MIDI player really plays on a machine
 * with no sound device, and nothing is heard.
 */
public final class SilentAudioLine extends MixerProvider {
	/**
	 * getMixer compares by identity, so only this exact instance is accepted.
	 */
	private static final Mixer.Info MIXER = new Mixer.Info("Silent line", "CirculateVR tests", "drops samples in real time", "1") { };
	/**
	 * 16-bit signed little-endian PCM with rate, channels and frame size unspecified, so it
	 * matches any such format a player asks for.
	 */
	private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != MIXER) throw new IllegalArgumentException("not this mixer: " + info);
		return new Device();
	}

	/** The mixer, and each line it hands out. */
	static final class Device implements Mixer, SourceDataLine {
		private AudioFormat format;
		private int bufferSize;
		private boolean open, running;
		private long startNanos, frames;

		/** Waits until the sound card would have room for these samples: real time, less a buffer. */
		public int write(byte[] data, int offset, int length) {
			// Counting this chunk first makes the wait cover it too; a partial frame at the end of
			// length is dropped by the integer division. Before open(format), format is null and
			// this throws NullPointerException.
			frames += length / format.getFrameSize();
			// The caller may run one buffer ahead of real time. For example, at 44100 Hz with
			// 4-byte frames and the default half-second buffer (22050 frames), after 44100 frames
			// due is start + 0.5 s; if 0.1 s has passed, the call sleeps 400 ms.
			long due = startNanos + (long) ((frames - bufferSize / format.getFrameSize()) * 1e9 / format.getFrameRate());
			long wait = (due - System.nanoTime()) / 1000000;
			try {
				// A writer already behind real time gets a zero or negative wait and returns at
				// once.
				if (wait > 0) Thread.sleep(wait);
			} catch (InterruptedException e) {
				// Restores the interrupt flag. The full length is still reported as written.
				Thread.currentThread().interrupt();
			}
			return length;
		}

		public void open(AudioFormat format, int bufferSize) {
			this.format = format;
			this.bufferSize = bufferSize;
			open = true;
		}

		public void open(AudioFormat format) {
			// The default buffer holds half a second: 4 × 44100 / 2 = 88200 bytes for 4-byte
			// frames at 44100 Hz.
			open(format, format.getFrameSize() * (int) format.getFrameRate() / 2);
		}

		/**
		 * Opens without a format, so write fails until open(format) is called.
		 */
		public void open() { open = true; }
		public void close() { open = running = false; }
		public boolean isOpen() { return open; }
		/**
		 * Resets the clock and frame count so pacing restarts from now; stop leaves both as they
		 * are.
		 */
		public void start() {
			running = true;
			startNanos = System.nanoTime();
			frames = 0;
		}
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public void drain() { }
		public void flush() { }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		/**
		 * Always reports the whole buffer free, so a writer never holds back and all pacing
		 * happens in write.
		 */
		public int available() { return bufferSize; }
		public int getFramePosition() { return (int) frames; }
		public long getLongFramePosition() { return frames; }
		/**
		 * At 44100 Hz, 22050 frames give 500000 µs.
		 */
		public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return LINE; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }

		public Mixer.Info getMixerInfo() { return MIXER; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE }; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return info.matches(LINE) ? getSourceLineInfo() : getTargetLineInfo(); }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return info.matches(LINE); }
		/**
		 * Each line gets its own Device, with its own clock and frame count.
		 */
		public Line getLine(Line.Info info) { return new Device(); }
		public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
		public void unsynchronize(Line[] lines) { }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
	}
}
