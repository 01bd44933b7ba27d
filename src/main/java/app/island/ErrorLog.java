package app.island;

import app.core.ErrorLogger;

/**
 * The error log of the island session. start() logs, through ErrorLogger, every exception that
 * ends a thread from then on, before the thread's default handling runs.
 */
public class ErrorLog {
	private static boolean started;

	public static void start() {
		if (started) {
			return;
		}
		started = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				ErrorLogger.log(e, thread.getName());
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
