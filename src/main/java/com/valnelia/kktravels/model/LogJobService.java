/*
 * Runs when the scheduled job fires and writes one line to the app's log.
 */
package com.valnelia.kktravels.model;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.valnelia.kktravels.log.WriteLog;

/**
 * The periodic job that Utility.scheduledJob schedules: it writes its line to the app's log and
 * is done.
 */
public class LogJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new WriteLog().writeLog(getApplicationContext(), "LogJobService_job_run");
        // Returning false tells the scheduler the work is already done, so jobFinished need not be
        // called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
