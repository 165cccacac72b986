/*
 * Registers LogJobService with the system JobScheduler as a periodic job under job id 1, so the
 * service runs again at a fixed interval without the app staying open.
 */
package com.valnelia.kktravels.model;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class Utility {

    // Scheduling again under the same id replaces the job, so there is only ever one.
    public static void scheduledJob(Context context) {
        // The interval is in milliseconds: 15 * 60 * 1000 = 900000 ms, fifteen minutes between
        // runs.
        JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context, LogJobService.class))
                .setPeriodic(15 * 60 * 1000)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }
}
