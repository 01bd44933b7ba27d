package app.group;

/**
 * A message dialog that counts down while it is shown: after the countdown time has passed
 * without its (cancel) button being pressed, isCountdownDone turns true. Pressing the button
 * finishes the dialog as usual and stops the countdown.
 */
public class CountdownDialog extends MessageDialog {

    private int durationMs;
    private long startTime;
    private boolean counting;

    /** Starts the countdown of `steps` steps spread over durationMs milliseconds from now. */
    public void startCountdown(int steps, int durationMs) {
        this.durationMs = durationMs;
        this.startTime = System.currentTimeMillis();
        this.counting = true;
    }

    /** True once the whole countdown has run while the dialog was not answered. */
    public boolean isCountdownDone() {
        if (!this.counting || this.isFinished()) {
            return false;
        }
        return System.currentTimeMillis() - this.startTime >= this.durationMs;
    }

    @Override
    public void close() {
        super.close();
        this.counting = false;
    }
}
