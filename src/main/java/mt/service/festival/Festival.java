package mt.service.festival;

import android.support.annotation.Keep;

/**
 * A festival the app can remind of: its name and its day ("yyyy-MM-dd").
 */
@Keep
public class Festival {
    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
