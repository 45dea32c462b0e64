package gs.template.list.home.servercountry

import android.support.annotation.Keep

/** The location part of the server-country query; the app sends none (no location permission is asked). */
@Keep
class LocationInfo
