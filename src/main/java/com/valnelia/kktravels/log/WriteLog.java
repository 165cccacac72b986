/*
 * Appends one line, the current time followed by the given text, to the log file in the app's
 * files folder.
 */
package com.valnelia.kktravels.log;

import android.content.Context;

import com.valnelia.kktravels.constant.Constant;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends a dated line to the app's log in its files folder.
 */
public class WriteLog {

    public void writeLog(Context context, String log) {
        String date = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
        // The writer opens in append mode and closes after each line; any failure is printed and
        // dropped, never thrown to the caller.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), Constant.log_file_name), true)) {
            writer.write(date + " " + log + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
