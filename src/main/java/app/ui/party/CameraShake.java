package app.ui.party;

import android.os.SystemClock;

/**
 * The player's camera shake: skills set it up (reset, then amplitude, duration, fades, interval,
 * start delay) and switch it on; the player's per-frame update runs it until its time is over.
 * Times are in milliseconds.
 */
public class CameraShake {

    private float amplitude;
    private float duration;
    private float interval;
    private float frequency;
    private float fadeIn;
    private float fadeOut;
    private int startDelay;
    private boolean active;
    private long lastTime;
    private float elapsed;

    /** Back to a stopped shake with no settings. */
    public void reset() {
        this.amplitude = 0.0F;
        this.duration = 0.0F;
        this.interval = 0.0F;
        this.frequency = 0.0F;
        this.fadeIn = 0.0F;
        this.fadeOut = 0.0F;
        this.startDelay = 0;
        this.active = false;
        this.elapsed = 0.0F;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setFadeIn(float fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    /** Switching on starts the time from now. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            this.elapsed = 0.0F;
            this.lastTime = SystemClock.uptimeMillis();
        }
    }

    public boolean isActive() {
        return this.active;
    }

    /** Per frame: advances the time and ends the shake after its start delay and duration. */
    public void update() {
        if (!this.active) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        this.elapsed += now - this.lastTime;
        this.lastTime = now;
        if (this.elapsed >= this.startDelay + this.duration) {
            this.active = false;
        }
    }
}
