package com.valnelia.kktravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.model.LogJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Jobs 10, 13 and 14: mailing the log, the phone-side trip end and the scheduled job.
 */
public class ReportTest extends StandInTestBase {

    private void reportError() {
        // Running FirstActivity first writes the line that the mail test later finds in the
        // attached log.
        Robolectric.buildActivity(FirstActivity.class).setup();
        loggedInAs(7);
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.report_error);
        assertEquals("Do You Want To Report Error?", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void reportErrorMailsTheLogToSupport() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            // Registers the app's sending account with GreenMail so the app's SMTP login can
            // succeed.
            mail.setUser(Constant.automailID, Constant.automailID, Constant.autoamilPass);
            reportError();
            waitFor(() -> "File Exported Successfully".equals(ShadowToast.getTextOfLatestToast()));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals(Constant.mailReceipient, received[0].getAllRecipients()[0].toString());
            assertEquals(Constant.mail_subject, received[0].getSubject());
            MimeMultipart parts = (MimeMultipart) received[0].getContent();
            // Body part index 1 is the attached log, checked by file name here and by content
            // next.
            assertEquals(Constant.log_file_name, parts.getBodyPart(1).getFileName());
            assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains(" FirstActivity_FirstActivity called"));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void refusedSendShowsTheExportError() throws Exception {
        // No GreenMail server listens on 587 in this test, so the send fails and the error toast
        // is awaited.
        reportError();
        waitFor(() -> "Error While Exporting Log File".equals(ShadowToast.getTextOfLatestToast()));
    }

    private TripEndActivity tripEnd(String km) {
        TripEndActivity activity = Robolectric.buildActivity(TripEndActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_endkm)).setText(km);
        activity.findViewById(R.id.btn_complete_trip).performClick();
        return activity;
    }

    @Test
    public void tripEndStoresKmAndCompletes() {
        TripEndActivity activity = tripEnd("1500");
        assertEquals(1500f, FirstActivity.pref.getFloat(app.getString(R.string.pref_tripendkm), 0f), 0f);
        // After completion, pref_tripstart holds C and an end date has been stored.
        assertEquals("C", pref(R.string.pref_tripstart));
        assertFalse(pref(R.string.pref_tripenddate).isEmpty());
        assertTrue(activity.isFinishing());

        activity = tripEnd("");
        assertEquals("Please Enter Ending KM", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Resetting the toasts makes the next assertion see a new toast rather than the one left
        // from the empty-field case.
        ShadowToast.reset();
        activity = tripEnd(".");
        assertEquals("Please Enter Ending KM", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeSchedulesTheLogJob() throws Exception {
        loggedInAs(7);
        Robolectric.buildActivity(OptionActivity.class).setup();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job, in line with scheduling always under the same id.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(LogJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // onStartJob is called directly with null parameters; the run appends its line to the log
        // file in the app's files directory.
        Robolectric.buildService(LogJobService.class).create().get().onStartJob(null);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), Constant.log_file_name).toPath()));
        assertTrue(log.contains(" LogJobService_job_run\n"));
    }
}
