/*
 * Acts as the uncaught-exception handler. For each crash it builds a JSON report of process, error
 * and device details and hands it to the analytics log; when analytics are opted in, it also
 * closes the session and schedules a send. Out-of-memory errors additionally request a heap dump
 * through DataSender. The crash goes on to the handler that was the default at construction only
 * when no stack frame belongs to the SDK's own packages.
 */
package com.dorbevex.android.internal.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.norlenor.internal.OptInAnalyticsState;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.service.SendAlarmScheduler;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.IntegrationChecker;
import com.dorbevex.android.internal.support.TimeUtils;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catch crash and sends the report
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final DebugLogger LOG = new DebugLogger(CrashHandler.class);
	/**
	 * Captured once in the constructor; it is whichever handler was the default before this one,
	 * and may be null.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final LogManager analytics;
	private final Context context;
	private final OptInAnalyticsState optInState;
	private final DataSender heapDumpManager;

	/**
	 * Construct a new CrashHandler
	 */
	public CrashHandler( final Context context, final LogManager analytics, OptInAnalyticsState optInState, DataSender heapDumpManager) {
		this.context = context;
		this.analytics = analytics;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.optInState = optInState;
		this.heapDumpManager = heapDumpManager;

	}

	/**
	 * Builds three sections: report (type, process, time), crash (message with trace, and the
	 * exception class) and system (device, OS, memory, CPU and boot details).
	 */
	private JSONObject buildCrashReport(Throwable throwable) throws JSONException {
		JSONObject data = new JSONObject();

		JSONObject jsonReportDictionary = new JSONObject();
		jsonReportDictionary.put("type", "standard");
		jsonReportDictionary.put("process_name", currentProcessName());
		jsonReportDictionary.put("timestamp", currentTimestamp());
		data.put("report", jsonReportDictionary);

		JSONObject jsonCrashDictionary = new JSONObject();
		jsonCrashDictionary.put("diagnosis", describeError(throwable));
		JSONObject jsonErrorDictionary = new JSONObject();
		jsonErrorDictionary.put("type", throwable.getClass().getName());
		jsonCrashDictionary.put("error", jsonErrorDictionary);
		data.put("crash", jsonCrashDictionary);

		JSONObject jsonSystemDictionary = new JSONObject();
		jsonSystemDictionary.put("jailbroken", Configuration.isDeviceRooted());
		jsonSystemDictionary.put("process_name", currentProcessName());
		jsonSystemDictionary.put("memory", buildMemoryInfo());
		jsonSystemDictionary.put("system_name", "Android");
		jsonSystemDictionary.put("process_id", android.os.Process.myPid());
		jsonSystemDictionary.put("machine", android.os.Build.DEVICE);
		jsonSystemDictionary.put("os_version", android.os.Build.VERSION.RELEASE);
		jsonSystemDictionary.put("model", android.os.Build.MODEL);
		// SUPPORTED_ABIS exists from API 21 and lists ABIs in order of preference; older releases
		// only have the single CPU_ABI field.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			jsonSystemDictionary.put("cpu_arch", android.os.Build.CPU_ABI);
		} else {
			jsonSystemDictionary.put("cpu_arch", android.os.Build.SUPPORTED_ABIS[0]);
		}
		jsonSystemDictionary.put("kernel_version", android.os.Build.DISPLAY);
		jsonSystemDictionary.put("boot_time", formatAppStartTime());
		data.put("system", jsonSystemDictionary);

		return data;
	}

    /**
     * Returns a description of the error: its message followed by its stack trace.
     *
     * @param throwable the original error
     * @return returns a description of the error
     */
    private String describeError( Throwable throwable )
    {
        // A null message is joined as the text null, so a bare NullPointerException gives null -
        // java.lang.NullPointerException followed by its trace.
        return throwable.getMessage() + " - " + Log.getStackTraceString( throwable );
    }

	/**
	 * Send crash report to analytics server
	 */
	private void sendCrashReport( final Throwable throwable) {

		try {
			JSONObject crashReportWrapper = buildCrashReport( throwable );

			// Log the crash
			this.analytics.logCrash( crashReportWrapper );

			// The crash is logged in every case; the session close and send alarm happen only with
			// analytics opt-in.
			if ( ! optInState.getOptInAnalytics() ) return;

			// Close current session
			this.analytics.closeSession();

			SendAlarmScheduler.scheduleSendAlarm( context);
		} catch ( JSONException e ) {
			LOG.errorWithThrowable( "Cannot parse crash information", e );
		}
	}


	private String currentTimestamp() {
		return DateFormatter.format(new Date());
	}

	/**
	 * Intercepts exceptions that are otherwise uncaught, records a crash report and
	 * forwards the crash to the default handler unless it comes from the SDK.
	 *
	 * @param thread the thread that crashed
	 * @param throwable the uncaught error
	 */
	@Override
	public void uncaughtException( final Thread thread, final Throwable throwable) {
		LOG.errorWithThrowable( "New crash detected", throwable );

		// A message containing this marker turns on IntegrationChecker debug mode before the
		// report is built.
		if (throwable.getMessage() != null && throwable.getMessage().contains("com.norlenor.crash_test")) {
			IntegrationChecker.setDebugMode(true);
		}

		// Upload/Transfer crash
		sendCrashReport( throwable);

		// A single frame whose class lies in com.dorbevex.android or com.norlenor, wherever it
		// sits in the trace, is enough to keep the crash from the default handler.
		boolean shouldForwardToDefaultHandler = true;
		if (throwable.getStackTrace() != null) {
			for (final StackTraceElement element : throwable.getStackTrace()) {
				if (element.getClassName() != null && (
						element.getClassName().startsWith("com.dorbevex.android") ||
								element.getClassName().startsWith("com.norlenor"))) {
					shouldForwardToDefaultHandler = false;
				}
			}
		}
		// Runs after the report is sent. DataSender writes a dump only when its flag is on and no
		// dump is already on disk, and a failed dump is reported as a second crash with that
		// exception.
		if (throwable instanceof OutOfMemoryError) {
			try {
				heapDumpManager.createHeapDump();
			} catch(UnsupportedOperationException|IOException|SecurityException e) {
				LOG.errorWithThrowable("Unable to create heap dump", e);
				sendCrashReport(e);
			}
		}

		// A crash that is not forwarded ends here, and the default handler never sees it.
		if (shouldForwardToDefaultHandler && this.defaultHandler != null) { // simply forward to next handler in chain.
			this.defaultHandler.uncaughtException(thread, throwable);
		}
	}


	private JSONObject buildMemoryInfo() throws JSONException {
		final Runtime runtime = Runtime.getRuntime();

		JSONObject jsonMemoryDictionary = new JSONObject();
		jsonMemoryDictionary.put("free", runtime.freeMemory());
		jsonMemoryDictionary.put("usable", runtime.totalMemory());
		jsonMemoryDictionary.put("size", runtime.maxMemory());
		return jsonMemoryDictionary;
	}

	/**
	 * Matches this process's pid against the running app processes and returns an empty string
	 * when the service is missing or no entry matches.
	 */
	private String currentProcessName() {
		int progid =  android.os.Process.myPid();

		ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null)
			return "";
		for (ActivityManager.RunningAppProcessInfo pr:manager.getRunningAppProcesses()) {
			if ( pr.pid == progid ) {
				return pr.processName;
			}
		}

		return "";
	}

	private String formatAppStartTime()
	{
		// Subtracting elapsedRealtime (time since boot) from TimeUtils.currentTimeMillis() dates
		// the device boot, not the app start: for example, 5,000,000 - 1,200,000 = 3,800,000 ms.
		return DateFormatter.format( new Date( TimeUtils.currentTimeMillis() - SystemClock.elapsedRealtime() ) );
	}
}
