/*
 * Feeds location updates into LocationHelper.lastLocation: a new non-null fix replaces it, a
 * provider becoming enabled offers its last known fix, and any provider being disabled clears it
 * to null.
 */
package cn.org.bjca.signet.component.core.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {

  final LocationHelper owner;

  LocationUpdateListener(final LocationHelper owner) {
    this.owner  = owner;
  }

  @Override
  public void onLocationChanged(Location location) {

    if(location!=null)
      this.owner.lastLocation = location;

  }

  @Override
  public void onProviderDisabled(String provider) {

    // Cleared for any disabled provider, not only the one that gave the current fix.
    this.owner.lastLocation = null;

  }

  @Override
  public void onProviderEnabled(String provider) {

    Location location = this.owner.locationManager.getLastKnownLocation(provider);
    if(location!=null)
      this.owner.lastLocation = location;

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }
}
