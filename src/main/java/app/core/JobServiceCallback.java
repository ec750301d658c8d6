/*
 * Callbacks for a job service: handle an intent, finish a job, stop one.
 */
package app.core;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceCallback {
    void handleIntent(Intent intent);

    void jobFinished(JobParameters jobParameters, boolean needsReschedule);

    boolean onStopJob(int startId);
}
