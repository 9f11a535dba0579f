/*
 * Callback reporting either a Location fix or a failure to obtain one.
 */
package com.galtenor.student.inte;

import android.location.Location;

public interface SuLocationListener {

    public void locationSuccess(Location location);

    public void locationFailed();
}
