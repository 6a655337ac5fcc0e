// Stand-in for a real microphone: a javax.sound MixerProvider offering one capture mixer whose
// lines record silence in real time.
package stubs.sound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Registered in META-INF/services. Its lines take any signed PCM format (8 or 16 bit, mono or
 * stereo, either byte order, any rate) and deliver zeros at the pace the format's rate dictates.
 */
public class StandInMicrophone extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Stand-in Microphone", "GarroRix stubs",
            "Records silence", "1.0") {};
    private static final Device DEVICE = new Device();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Null asks for this provider's default mixer, which is the only one.
     */
    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(INFO)) throw new IllegalArgumentException("Not offered: " + info);
        return DEVICE;
    }

    /**
     * What both the mixer and its lines share: the open flag, listeners and no controls.
     */
    abstract static class Base implements Line {
        final List<LineListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean open;

        void fire(LineEvent.Type type, long frame) {
            for (LineListener l : listeners) l.update(new LineEvent(this, type, frame));
        }

        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No control " + type); }
        @Override public void addLineListener(LineListener listener) { listeners.add(listener); }
        @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }
    }

    static class Device extends Base implements Mixer {
        static final DataLine.Info CAPTURE;
        static {
            List<AudioFormat> formats = new ArrayList<>();
            for (int bits : new int[] {8, 16}) {
                for (int channels = 1; channels <= 2; channels++) {
                    // Byte order means nothing to 8-bit formats, so those are offered once.
                    for (boolean bigEndian : bits == 8 ? new boolean[] {false} : new boolean[] {false, true}) {
                        formats.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, bits,
                                channels, bits / 8 * channels, AudioSystem.NOT_SPECIFIED, bigEndian));
                    }
                }
            }
            CAPTURE = new DataLine.Info(TargetDataLine.class, formats.toArray(new AudioFormat[0]),
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }

        /** The open lines. */
        final List<Capture> lines = new CopyOnWriteArrayList<>();

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {CAPTURE}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }
        @Override public boolean isLineSupported(Line.Info info) { return info.matches(CAPTURE); }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return lines.toArray(new Line[0]); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }

        @Override
        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Not supported: " + info);
            // Each call returns a new, independent line, and getMaxLines reports no limit, so this
            // mixer never throws the LineUnavailableException that the Mixer contract lets a real
            // device throw when its capture lines are already in use.
            return new Capture(this);
        }

        @Override
        public void open() {
            if (open) return;
            open = true;
            fire(LineEvent.Type.OPEN, 0);
        }

        @Override
        public void close() {
            lines.forEach(Capture::close);
            if (!open) return;
            open = false;
            fire(LineEvent.Type.CLOSE, 0);
        }
    }

    /**
     * A capture line. The bytes "recorded" so far follow the clock while the line runs; read takes
     * them, waiting for the clock when it asks for more, and the buffer drops the oldest on overrun.
     */
    static class Capture extends Base implements TargetDataLine {
        static final AudioFormat DEFAULT_FORMAT = new AudioFormat(16000f, 16, 1, true, false);

        private final Device device;
        private AudioFormat format = DEFAULT_FORMAT;
        private int bufferSize;
        private boolean running;
        /** Bytes produced before the current run, when the current run began, bytes taken by read. */
        private long producedBefore, runStart, consumed;
        /** Changed by stop, flush and close so that a waiting read returns. */
        private int epoch;

        Capture(Device device) {
            this.device = device;
        }

        private long produced() {
            if (!running) return producedBefore;
            long frames = (long) ((System.nanoTime() - runStart) / 1e9 * format.getFrameRate());
            return producedBefore + frames * format.getFrameSize();
        }

        @Override
        public synchronized int available() {
            long produced = produced();
            consumed = Math.max(consumed, produced - bufferSize);
            return (int) (produced - consumed);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            if (len % format.getFrameSize() != 0) throw new IllegalArgumentException("Not whole frames: " + len);
            int done = 0;
            int started = epoch;
            while (true) {
                int n = Math.min(len - done, available());
                Arrays.fill(b, off + done, off + done + n, (byte) 0);
                consumed += n;
                done += n;
                if (done == len || !running || epoch != started) return done;
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return done;
                }
            }
        }

        @Override
        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            synchronized (this) {
                if (!new DataLine.Info(TargetDataLine.class, format).matches(Device.CAPTURE)
                        || format.getFrameRate() <= 0) {
                    throw new IllegalArgumentException("Unsupported format: " + format);
                }
                if (open) {
                    if (format.matches(this.format)) return;
                    throw new IllegalStateException("Already open with " + this.format);
                }
                int frame = format.getFrameSize();
                // Half a second unless asked otherwise, in whole frames.
                int size = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * frame;
                this.format = format;
                this.bufferSize = Math.max(frame, size / frame * frame);
                producedBefore = consumed = 0;
                open = true;
            }
            device.lines.add(this);
            fire(LineEvent.Type.OPEN, 0);
        }

        @Override
        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() throws LineUnavailableException {
            open(format);
        }

        @Override
        public void close() {
            stop();
            synchronized (this) {
                if (!open) return;
                open = false;
                epoch++;
                notifyAll();
            }
            device.lines.remove(this);
            fire(LineEvent.Type.CLOSE, getLongFramePosition());
        }

        @Override
        public void start() {
            synchronized (this) {
                if (!open || running) return;
                runStart = System.nanoTime();
                running = true;
            }
            fire(LineEvent.Type.START, getLongFramePosition());
        }

        @Override
        public void stop() {
            synchronized (this) {
                if (!running) return;
                producedBefore = produced();
                running = false;
                epoch++;
                notifyAll();
            }
            fire(LineEvent.Type.STOP, getLongFramePosition());
        }

        @Override
        public synchronized void flush() {
            consumed = produced();
            epoch++;
            notifyAll();
        }

        /**
         * Waits until reads have emptied the buffer, or the line stops.
         */
        @Override
        public synchronized void drain() {
            while (running && available() > 0) {
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Override public synchronized boolean isRunning() { return running; }
        @Override public synchronized boolean isActive() { return running; }
        @Override public synchronized AudioFormat getFormat() { return format; }
        @Override public synchronized int getBufferSize() { return bufferSize; }
        @Override public Line.Info getLineInfo() { return Device.CAPTURE; }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public synchronized long getLongFramePosition() { return produced() / format.getFrameSize(); }
        @Override public synchronized long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
