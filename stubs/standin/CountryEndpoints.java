/*
 * Part of the stand-in app server (see StandInServer): the server-country query. The country is the SIM country when
 * it is one of data/countries.json's supported ones, else the system country, else the location's, else the default.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CountryEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        s.post("/country/getCountryCode", req -> {
            JsonObject data = s.data("countries").getAsJsonObject();
            List<String> supported = new ArrayList<>();
            for (JsonElement c : data.getAsJsonArray("supported")) {
                supported.add(c.getAsString());
            }
            JsonElement body = req.json();
            JsonObject p = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            JsonObject location = p.has("locationInfo") && p.get("locationInfo").isJsonObject()
                    ? p.getAsJsonObject("locationInfo") : new JsonObject();
            String country = data.get("default").getAsString();
            for (String c : new String[]{field(location, "country"), field(p, "sysCountry"), field(p, "simCountry")}) {
                if (supported.contains(c)) {
                    country = c;
                }
            }
            return Envelope.ok(Envelope.map("countryCode", country));
        });
    }

    private static String field(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().toUpperCase(Locale.ROOT);
    }
}
