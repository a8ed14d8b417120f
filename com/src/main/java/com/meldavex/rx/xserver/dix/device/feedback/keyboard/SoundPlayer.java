/*
 * Plays keyboard bell tones without blocking the caller. play wraps a SineWaveBeep tone in a
 * Runnable, or uses the AWT toolkit beep once audio has failed, and submits it to one daemon
 * thread that getSoundImpl starts lazily and every instance shares. That thread's
 * SoundPlayerRunnable holds a single pending job, so a new submission replaces one not yet
 * started. A VM shutdown listener, registered when the thread is created, stops the thread and
 * waits up to one second for it.
 */
package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.shutdown.VMShutdownManager;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.bell.SineWaveBeep;

import java.awt.Toolkit;
import java.io.Serializable;

import javax.sound.sampled.LineUnavailableException;

@SuppressWarnings("WeakerAccess")
public class SoundPlayer implements Serializable {
    /**
     * Samples per second for the tone: a 100 ms beep at 8000 Hz gives 800 one-byte samples.
     */
    private static final int AUDIO_SAMPLE_RATE = 8000;
    private static final int ONE_HUNDRED = 100;
	private static final int MILLIS_IN_SECOND = 1000;

    /**
     * Just use the awt toolkit, rather than anything fancier
     */
    private static final Runnable TOOLKIT_BEEPER = new Runnable()
    {
        @Override
        public void run()
        {
            Toolkit.getDefaultToolkit().beep();
        }
    };

    /**
     * Shared by all instances and guarded by the class lock; both fields are null or both are set.
     */
    private static SoundPlayerRunnable soundImpl = null;
    private static Thread thread = null;


	@SuppressWarnings("unused")
	public static SoundPlayer create() {
		return new SoundPlayer();
	}

    private SoundPlayer() {

    }

    /**
     * This is called as a listener on the VMShutdownManager - if there is an audio thread, then terminate it.
     */
    private static void shutdown() {
        SoundPlayerRunnable mySoundImpl;
        Thread myThread;
        // The fields are taken and cleared under the lock so a later play starts a fresh thread.
        // The join below runs outside the lock, so it does not block getSoundImpl.
        synchronized(SoundPlayer.class) {
            mySoundImpl = soundImpl;
            myThread = thread;
            soundImpl = null;
            thread = null;
        }
        if(mySoundImpl != null) {
            mySoundImpl.shutdown();
            try {
                myThread.join(MILLIS_IN_SECOND);
                if(myThread.isAlive()) {
                    DeviceInt.logger.warn("SoundPlayer thread did not terminate in 1 sec");
                }//if
            } catch(InterruptedException e) {
                DeviceInt.logger.info("Interrupted waiting for SoundPlayer thread to terminate", e);
            }//catch
        }
    }

    /**
     * @return the background sound thread
     */
    private static synchronized SoundPlayerRunnable getSoundImpl() {
        if(null == soundImpl) {
            soundImpl = new SoundPlayerRunnable();
            thread = new Thread(soundImpl);
            // Daemon, so a lingering sound thread cannot keep the JVM alive. A new shutdown
            // listener is added each time a thread is created.
            thread.setDaemon(true);
            thread.setName("Sound Player");
            thread.start();
            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
                @Override
                public void run() {
                    shutdown();
                }
            });
        }//if
        return soundImpl;
    }

    /** True if we have not yet detected that audio is not available */
    @OmitFromEqualsAndHashCode
    private boolean audioAvailable = true;

    /**
     * Synchronized because the flag is written on the sound thread when a tone fails and read on
     * the calling thread.
     */
    public synchronized boolean isAudioAvailable() {
        return audioAvailable;
    }

    public synchronized void setAudioAvailable(boolean audioAvailable) {
        this.audioAvailable = audioAvailable;
    }

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}//if
		if(obj == null || getClass() != obj.getClass()) {
			return false;
		}//if
		SoundPlayer that = (SoundPlayer) obj;
		// Equality depends only on the audio flag, since instances hold no other state.
		return isAudioAvailable() == that.isAudioAvailable();
	}

	@Override
	public int hashCode() {
		return isAudioAvailable() ? 1 : 0;
	}

	/**
     * Play the noise asynchronously on the background sound thread.
     *
     * @param   pitch       in Hertz
     * @param   volumePct   percent of maximum volume: e.g., 50 is 50%
     * @param   duration    in mSec.
     */
    public void play(final int pitch, final int volumePct, final int duration) {
        Runnable beeper;
        if(isAudioAvailable()) {
            beeper =  new Runnable() {
                @Override
                public void run() {
                    try {
                        // With the keyboard defaults of pitch 400, volumePct 50 and duration 100,
                        // this plays 400 Hz at 0.5 volume for 0.1 s.
                        SineWaveBeep.playTone(pitch, volumePct / (double) ONE_HUNDRED, duration / (double) MILLIS_IN_SECOND, AUDIO_SAMPLE_RATE);
                    } catch(LineUnavailableException | SecurityException | IllegalArgumentException e) {
                        // After one failure, later play calls on this instance go straight to the
                        // toolkit beep.
                        setAudioAvailable(false);
                        DeviceInt.logger.info("Audio is not available on this machine", e);
                        TOOLKIT_BEEPER.run();
                    }
                }
            };
        } else {
            beeper = TOOLKIT_BEEPER;
        }//else
        getSoundImpl().submit(beeper);
    }//method()

}//class
