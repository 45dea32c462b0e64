/*
 * Part of the stand-in app server (see StandInServer): the festival list of the festival reminder. Each festival of
 * data/festivals.json ("MM-dd") is given its next date on or after the day asked for (param from, "yyyy-MM-dd",
 * default today), soonest first.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class FestivalEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        s.get("/festival/list", req -> {
            String fromParam = req.param("from");
            LocalDate from = fromParam == null || fromParam.isEmpty() ? LocalDate.now() : LocalDate.parse(fromParam);
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : s.data("festivals").getAsJsonObject().getAsJsonArray("festivals")) {
                JsonObject f = e.getAsJsonObject();
                String[] md = f.get("day").getAsString().split("-");
                LocalDate date = LocalDate.of(from.getYear(), Integer.parseInt(md[0]), Integer.parseInt(md[1]));
                if (date.isBefore(from)) {
                    date = date.plusYears(1);
                }
                list.add(Envelope.map("name", f.get("name").getAsString(), "date", date.toString()));
            }
            list.sort(Comparator.comparing(m -> (String) m.get("date")));
            return Envelope.ok(Envelope.map("list", list));
        });
    }
}
