/*
 * Two callbacks: one takes and returns a list of positions, the other takes a string.
 */
package com.valnelia.kktravels.interfaces;

import java.util.List;

public interface checkBoxListener {
    List<Integer> setPosition(List<Integer> position);

    void setSeletedPass(String selMobNo);
}
