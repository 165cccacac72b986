/*
 * Copies the log that WriteLog appends to from the app's files folder into the KKTravels folder on
 * external storage, replacing any earlier copy. It returns true once copied and false on any
 * failure, such as no log written yet.
 */
package com.valnelia.kktravels.log;

import android.content.Context;

import com.valnelia.kktravels.constant.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the app's log into the export folder, where the error report attaches it.
 */
public class CopyLog {

    public boolean copyLog(Context context) {
        try {
            File log = new File(context.getFilesDir(), Constant.log_file_name);
            File copy = new File(Constant.checkFolder(Constant.folder_name), Constant.log_file_name);
            Files.copy(log.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
