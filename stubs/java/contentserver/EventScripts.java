/*
 * Answers event, hub event, movie and presenter requests from the content store. Each item is
 * copied through localize, which overlays the fields of the translation matching languageID. The
 * events helper converts each stored day offset and start time to begin unix seconds in the system
 * time zone, defaulting to midnight. It adds an end that defaults to 1439 minutes later and swaps
 * presenter ids for name and photo objects. Movies are sorted by alpha, cut by start and num, and
 * given their screening events.
 */
package contentserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content server's event scripts: events, hub events, movies and conference presenters.
 * Stored events carry a day offset from today, a start time and a length in minutes, so their
 * times stay around the real date; the scripts turn them into unix seconds.
 */
class EventScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new GetEvents(),
                new GetHubEvents(),
                new GetMovies(),
                new GetPresenters()
        );
    }

    /**
     * get_events.php?appID&languageID&type=event|screening|conference: the app's events of that
     * type; get_events.php?appID&eventID&languageID: that one event.
     */
    static class GetEvents implements Script
    {
        public String name()
        {
            return "get_events.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            int id = r.getInt("eventID", 0);
            String type = null;
            if (id == 0) {
                String t = r.need("type");
                type = t.equals("screening") ? "Film Screening" : t.equals("conference") ? "Conference Event" : t.equals("event") ? "event" : null;
                if (type == null) throw new ContentServer.Refused("Bad type.");
            }
            JSONArray l = new JSONArray();
            for (JSONObject e : events(store, r)) {
                if (id != 0 ? e.getInt("id") == id : e.getInt("app_id") == app && e.getString("type").equals(type)) l.put(e);
            }
            return Script.ok().put("events", l);
        }
    }

    /** get_hub_events.php?appID&languageID&hubID: the app's events shown in that hub. */
    static class GetHubEvents implements Script
    {
        public String name()
        {
            return "get_hub_events.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            int hub = Integer.parseInt(r.need("hubID"));
            JSONArray l = new JSONArray();
            for (JSONObject e : events(store, r)) {
                if (e.getInt("app_id") == app && e.optInt("hub_id") == hub) l.put(e);
            }
            return Script.ok().put("events", l);
        }
    }

    /**
     * get_movies.php?appID&languageID&categoryID&start&num: one page of the category's movies
     * (0: every movie) by title; get_movies.php?appID&movieID&languageID: that movie. Each movie
     * carries its screenings, taken from the app's screening events.
     */
    static class GetMovies implements Script
    {
        public String name()
        {
            return "get_movies.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            int id = r.getInt("movieID", 0);
            int category = r.getInt("categoryID", 0);
            List<JSONObject> l = new ArrayList<>();
            JSONArray movies = store.list("movies", "movies");
            for (int i = 0; i < movies.length(); i++) {
                JSONObject m = movies.getJSONObject(i);
                if (id != 0 ? m.getInt("id") == id : category == 0 || contains(m.getJSONArray("categories"), category)) {
                    l.add(localize(m, r));
                }
            }
            l.sort(Comparator.comparing(m -> m.optString("alpha")));
            int start = r.getInt("start", 0);
            int num = r.getInt("num", l.size());
            List<JSONObject> events = events(store, r);
            JSONArray page = new JSONArray();
            for (JSONObject m : l.subList(Math.min(start, l.size()), Math.min(start + num, l.size()))) {
                JSONArray screenings = new JSONArray();
                for (JSONObject e : events) {
                    if (e.getInt("app_id") == app && e.getString("type").equals("Film Screening") && e.optInt("movie_id") == m.getInt("id")) {
                        screenings.put(new JSONObject().put("event_id", e.getInt("id")).put("location", e.optString("location"))
                                .put("timestamp", e.getLong("begin_timestamp")));
                    }
                }
                page.put(m.put("screenings", screenings));
            }
            return Script.ok().put("movies", page);
        }
    }

    /**
     * get_presenters.php?appID&languageID[&presenterID]: the app's presenters (or that one), each
     * with the conference events it appears at.
     */
    static class GetPresenters implements Script
    {
        public String name()
        {
            return "get_presenters.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            int id = r.getInt("presenterID", 0);
            List<JSONObject> events = events(store, r);
            JSONArray l = new JSONArray();
            JSONArray presenters = store.list("presenters", "presenters");
            for (int i = 0; i < presenters.length(); i++) {
                JSONObject p = presenters.getJSONObject(i);
                if (p.getInt("app_id") != app || (id != 0 && p.getInt("id") != id)) continue;
                JSONArray appearing = new JSONArray();
                for (JSONObject e : events) {
                    JSONArray ep = e.getInt("app_id") == app ? e.optJSONArray("presenters") : null;
                    for (int j = 0; ep != null && j < ep.length(); j++) {
                        if (ep.getJSONObject(j).getInt("id") == p.getInt("id")) {
                            appearing.put(new JSONObject().put("id", e.getInt("id")).put("title", e.getString("title"))
                                    .put("begin_timestamp", e.getLong("begin_timestamp")).put("end_timestamp", e.getLong("end_timestamp")));
                        }
                    }
                }
                l.put(localize(p, r).put("events", appearing));
            }
            return Script.ok().put("presenters", l);
        }
    }

    /**
     * Every stored event in the requested language, with its times in unix seconds and its
     * presenters (stored as ids) spelled out.
     */
    static List<JSONObject> events(Store store, Request r) throws JSONException
    {
        JSONArray presenters = store.list("presenters", "presenters");
        JSONArray events = store.list("events", "events");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = localize(events.getJSONObject(i), r);
            LocalDate day = LocalDate.now().plusDays(e.getInt("day"));
            long begin = day.atTime(LocalTime.parse(e.optString("start", "00:00"))).atZone(ZoneId.systemDefault()).toEpochSecond();
            e.put("begin_timestamp", begin).put("end_timestamp", begin + 60L * e.optInt("minutes", 24 * 60 - 1));
            e.remove("day");
            e.remove("start");
            e.remove("minutes");
            JSONArray ids = e.optJSONArray("presenters");
            if (ids != null) {
                JSONArray ps = new JSONArray();
                for (int j = 0; j < ids.length(); j++) {
                    for (int k = 0; k < presenters.length(); k++) {
                        JSONObject p = presenters.getJSONObject(k);
                        if (p.getInt("id") == ids.getInt(j)) {
                            ps.put(new JSONObject().put("id", p.getInt("id")).put("first_name", p.optString("first_name"))
                                    .put("last_name", p.optString("last_name")).put("photo", p.optString("photo")));
                        }
                    }
                }
                e.put("presenters", ps);
            }
            l.add(e);
        }
        return l;
    }

    /** A copy of the item with the fields of its translation into the requested language. */
    static JSONObject localize(JSONObject item, Request r) throws JSONException
    {
        JSONObject o = new JSONObject(item.toString());
        JSONArray translations = (JSONArray) o.remove("translations");
        int language = r.getInt("languageID", -1);
        for (int i = 0; translations != null && i < translations.length(); i++) {
            JSONObject t = translations.getJSONObject(i);
            if (t.getInt("id") != language) continue;
            for (Iterator<String> k = t.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("id")) o.put(key, t.get(key));
            }
        }
        return o;
    }

    static boolean contains(JSONArray a, int v) throws JSONException
    {
        for (int i = 0; i < a.length(); i++) {
            if (a.getInt(i) == v) return true;
        }
        return false;
    }
}
