/*
 * Keeps the latest known device location. The constructor seeds lastLocation from the best enabled
 * provider that matches fine accuracy with altitude, then subscribes LocationUpdateListener to GPS
 * updates with a minimum interval of 2000 ms and distance of 10 m; that listener keeps
 * lastLocation current and getLastLocation just reads it.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationHelper {

  /**
   * Package-private so LocationUpdateListener can overwrite it; null until a fix is known or after
   * a provider is disabled.
   */
  Location lastLocation     = null;

  LocationManager locationManager = null;

  private Context context = null;

  private LocationListener locationListener   = new LocationUpdateListener(this);

  public LocationHelper(Context context) {

    this.context    = context;

    this.locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    // getBestProvider only considers enabled providers, and gives null when none is enabled.
    String provider = getBestProvider();
    if(provider!=null)
      this.lastLocation   = locationManager.getLastKnownLocation(provider);

    // Updates come from GPS directly, whichever provider seeded the first value.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,10,locationListener);
  }

  public Location getLastLocation() {
    return this.lastLocation;
  }

  private String getBestProvider() {
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setAltitudeRequired(true);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(true);
    criteria.setPowerRequirement(Criteria.POWER_LOW);

    return locationManager.getBestProvider(criteria,true);
  }

}
