/*
 * Hands the tapped row's passenger from the list to its screen.
 */
package com.valnelia.kktravels.interfaces;

import com.valnelia.kktravels.model.TripDetailsClass;

public interface RecyclerViewToActivityInterface {
    void onItemClick(TripDetailsClass tdc);
}
