/*
 * Stand-in for the AndroidMP3Recorder's MP3Recorder (com.czt.mp3recorder, not served): a device's
 * microphone is not here, so while it records it writes silent MP3 frames to the file, as many as
 * the time recorded takes. b() is the follow-up after start().
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    /** One MPEG-1 layer III frame, 128 kbit/s at 44.1 kHz: 417 bytes, about 26 ms. */
    private static final byte[] FRAME = new byte[417];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x64;
    }

    private final File file;
    private volatile boolean recording;
    private Thread writer;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        final OutputStream out = new FileOutputStream(file);
        recording = true;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        out.write(FRAME);
                        Thread.sleep(26);
                    }
                } catch (IOException | InterruptedException ignored) {
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        writer.start();
    }

    public void b() {
    }

    public void stop() {
        recording = false;
        if (writer != null) {
            try {
                writer.join();
            } catch (InterruptedException ignored) {
            }
            writer = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
