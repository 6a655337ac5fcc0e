package com.garrorix.voice;

import com.garrorix.client.GarroRixSettings;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Records from the microphone chosen in GarroRixSettings between start() and stop(). A daemon
 * thread reads the line into memory so the caller's thread never blocks on the device.
 */
public class VoiceRecorder {

    /**
     * 16 kHz, 16-bit, mono, signed little-endian PCM: what the speech model expects.
     */
    public static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);

    /** A capture line in FORMAT: what a mixer must offer to serve as the microphone. */
    public static final DataLine.Info CAPTURE = new DataLine.Info(TargetDataLine.class, FORMAT);

    /**
     * Non-null while recording; the reader stops when it no longer sees its own line here.
     */
    private volatile TargetDataLine line;
    private Thread reader;
    private ByteArrayOutputStream buffer;

    /**
     * Does nothing while already recording.
     *
     * @throws LineUnavailableException when the chosen microphone is missing, busy or cannot record FORMAT
     */
    public synchronized void start() throws LineUnavailableException {
        if (line != null) return;
        TargetDataLine l = findLine(GarroRixSettings.microphone());
        l.open(FORMAT);
        l.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        line = l;
        buffer = out;
        reader = new Thread(() -> {
            // 0.1 s per read. After stop() the blocked read returns what it has, then the rest the
            // line still holds is read.
            byte[] chunk = new byte[3200];
            while (line == l) {
                int n = l.read(chunk, 0, chunk.length);
                if (n > 0) out.write(chunk, 0, n);
            }
            int n;
            while ((n = l.read(chunk, 0, Math.min(chunk.length, l.available()))) > 0) out.write(chunk, 0, n);
        }, "GarroRix voice recorder");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * @return the PCM recorded since start(), or an empty array when not recording
     */
    public synchronized byte[] stop() {
        TargetDataLine l = line;
        if (l == null) return new byte[0];
        line = null;
        l.stop();
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        l.close();
        return buffer.toByteArray();
    }

    public boolean isRecording() {
        return line != null;
    }

    /**
     * "" is the system default; otherwise the first mixer with that name that can record FORMAT.
     */
    private static TargetDataLine findLine(String name) throws LineUnavailableException {
        try {
            if (name.isEmpty()) return AudioSystem.getTargetDataLine(FORMAT);
            for (Mixer.Info info : AudioSystem.getMixerInfo()) {
                Mixer mixer = AudioSystem.getMixer(info);
                if (info.getName().equals(name) && mixer.isLineSupported(CAPTURE)) {
                    return (TargetDataLine) mixer.getLine(CAPTURE);
                }
            }
        } catch (IllegalArgumentException e) {
            // AudioSystem reports "no line for this format" this way.
            throw new LineUnavailableException("No microphone for " + FORMAT + ": " + e.getMessage());
        }
        throw new LineUnavailableException("Microphone not found: " + name);
    }
}
