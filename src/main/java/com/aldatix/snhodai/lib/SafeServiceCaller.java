/*
 * Queues IAuthRun work until an IAuthService is available, then runs it against that service on
 * the caller's thread. The lock guards only the service field and the queue, and the runs
 * themselves always execute outside it.
 */
package com.aldatix.snhodai.lib;

import com.aldatix.snmobilehodai.internal.IAuthService;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs work against IAuthService once the service is there: at once when it is set, else when
 * setAuthService hands it in, in the order the work was called.
 */
public class SafeServiceCaller {

    public interface IAuthRun {
        void run(IAuthService authService);
    }

    private IAuthService mAuthService = null;
    private final List<IAuthRun> mWaiting = new ArrayList<IAuthRun>();

    public void setAuthService(IAuthService authService) {
        List<IAuthRun> runs;
        synchronized (this) {
            mAuthService = authService;
            // Setting null only forgets the service; queued work stays until a non-null service
            // arrives.
            if (authService == null) {
                return;
            }
            // Copied and cleared under the lock, so each queued run executes once, even if a
            // second setAuthService comes in meanwhile.
            runs = new ArrayList<IAuthRun>(mWaiting);
            mWaiting.clear();
        }
        for (IAuthRun run : runs) {
            run.run(authService);
        }
    }

    public void call(IAuthRun run) {
        IAuthService authService;
        synchronized (this) {
            // Read under the lock, so a run is either queued or given the service and is never
            // lost between a check and a set.
            authService = mAuthService;
            if (authService == null) {
                mWaiting.add(run);
                return;
            }
        }
        run.run(authService);
    }
}
