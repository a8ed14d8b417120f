package com.meldavex.rx.xserver.dix.device.feedback.bell;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays a sine wave tone through the audio system.
 */
public class SineWaveBeep {

    private SineWaveBeep() {// make implicit constructor private:  only contains statics
    }

	/**
	 * @param   freq                        of tone in Hertz
	 * @param   volume                      of tone out of 1.0 max
	 * @param   length                      of tone in seconds
	 * @param   sample playback sample rate in sample per second
	 * @throws  IllegalArgumentException    if no line supports the audio format
	 * @throws  LineUnavailableException    if the line cannot be obtained or opened
	 */
    public static void playTone(double freq, double volume, double length, float sample) throws LineUnavailableException {

        // Truncates toward zero. For example, 8000 samples/s × 0.1 s gives 800 samples. A length
        // under 1/sample plays nothing.
        int nsamples = (int) (sample * length);  //# of samples

        // 8-bit signed mono big-endian, so each sample is one byte holding −128 to 127.
        AudioFormat format = new AudioFormat(sample, 8, 1, true, true);
        // Throws IllegalArgumentException when no line supports this format. The caller treats
        // that as audio being unavailable.
        SourceDataLine line = AudioSystem.getSourceDataLine(format);

		byte[] buf = new byte[16384];
        int bufi = 0;

        line.open(format);
        line.start();

        // Phase step per sample in radians. At 400 Hz and 8000 samples/s this is about 0.314, or
        // 20 samples per cycle.
        double fmultiplier = freq * 2.0 * Math.PI / sample;
        // Peak amplitude. A volume of 0.5 gives 63.5. A volume above 1.0 would exceed the signed
        // byte range.
        double vmultiplier = volume * 127.0;
        for (int n = 0;  n < nsamples;  ++n) {
            int val = (int) (vmultiplier * Math.sin(n*fmultiplier));
            buf[bufi++] = (byte) val;
            // Flush each full 16384-byte block so the buffer can be reused.
            if (bufi == buf.length) {
                line.write(buf, 0, bufi);
                bufi = 0;
            }
        }
        // Write the partly filled last block.
        if (bufi > 0) {
            line.write(buf, 0, bufi);
        }
        // Blocks until the queued samples have played, so closing does not cut the tone short.
        line.drain();
        line.close();
	}
}
