package pl.com.galmelix.util;

/**
 * Measures how long something takes, between {@link #start()} and {@link #stop()}.
 */
public class Timer {

	private long startTime;
	private long stopTime;
	private boolean running;

	/** Starts (or restarts) measuring. */
	public void start() {
		// Wall-clock time, so changing the system clock while measuring shifts the result.
		startTime = System.currentTimeMillis();
		running = true;
	}

	/** Stops measuring; the time measured stays until the next start. */
	public void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	/** The milliseconds measured, up to now while still running. */
	public long getTime() {
		// While running, the time is measured up to the moment of the call.
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}

	/** The time measured as seconds with three decimals, e.g. {@code 1.250 s}. */
	public String getTimeString() {
		long time = getTime();
		// The remainder is padded to three digits: 1250 ms gives "1.250 s" and 5 ms gives "0.005
		// s".
		return (time / 1000) + "." + StringUtil.fillLeft(Long.toString(time % 1000), 3, '0') + " s";
	}
}
