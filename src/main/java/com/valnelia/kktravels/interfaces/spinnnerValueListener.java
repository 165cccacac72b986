/*
 * Receives the ticked passenger names after each checkbox change in the spinner.
 */
package com.valnelia.kktravels.interfaces;

import java.util.List;

public interface spinnnerValueListener {
    // The full names of the ticked passengers, each title's part before "^".
    void getSelectedPassNamestoSendSMS(List<String> returnValue);
}
