package contentserver;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The content server's screen scripts: screens, forms and geofences. */
class ScreenScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new GetScreen(),
                new GetForm(),
                new GetGeofences()
        );
    }

    /**
     * get_screen.php?appID&screenID&languageID: the screen with its menu items, form links and
     * components; the components keep only the translations of languageID.
     */
    static class GetScreen implements Script
    {
        public String name()
        {
            return "get_screen.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            JSONObject s = find(store.list("screens", "screens"), r, "screenID");
            JSONArray components = s.optJSONArray("components");
            if (components != null) {
                for (int i = 0; i < components.length(); i++) keepLanguage(components.getJSONObject(i), r);
            }
            return Script.ok().put("screens", new JSONArray().put(s));
        }
    }

    /** get_form.php?appID&formID&languageID: the form and its elements in that language. */
    static class GetForm implements Script
    {
        public String name()
        {
            return "get_form.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            JSONObject f = localize(find(store.list("forms", "forms"), r, "formID"), r);
            JSONArray elements = f.optJSONArray("elements");
            if (elements != null) {
                for (int i = 0; i < elements.length(); i++) elements.put(i, localize(elements.getJSONObject(i), r));
            }
            return Script.ok().put("forms", new JSONArray().put(f));
        }
    }

    /**
     * get_geofences.php?appID&languageID: the app's fences that have not ended, in that language.
     * The store holds begin and end as hours from now (begin_hours, end_hours); the reply has
     * them as unix seconds.
     */
    static class GetGeofences implements Script
    {
        public String name()
        {
            return "get_geofences.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            long now = System.currentTimeMillis() / 1000;
            JSONArray fences = store.list("geofences", "geofences");
            JSONArray out = new JSONArray();
            for (int i = 0; i < fences.length(); i++) {
                JSONObject f = fences.getJSONObject(i);
                long end = now + f.getLong("end_hours") * 3600;
                if (f.getInt("app_id") != app || end <= now) continue;
                JSONObject o = localize(f, r);
                o.put("begin", now + f.getLong("begin_hours") * 3600);
                o.put("end", end);
                out.put(o);
            }
            return Script.ok().put("geofences", out);
        }
    }

    /** A copy of the app's item whose id is the parameter idName; refused when there is none. */
    static JSONObject find(JSONArray items, Request r, String idName) throws JSONException
    {
        int app = Integer.parseInt(r.need("appID"));
        int id = Integer.parseInt(r.need(idName));
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.getInt("app_id") == app && o.getInt("id") == id) return new JSONObject(o.toString());
        }
        throw new ContentServer.Refused("Not found.");
    }

    /** The item's translations cut to those of languageID (all of them when it is not given). */
    static void keepLanguage(JSONObject o, Request r) throws JSONException
    {
        int lang = r.getInt("languageID", -1);
        JSONArray ta = o.optJSONArray("translations");
        if (ta == null || lang <= 0) return;
        JSONArray keep = new JSONArray();
        for (int i = 0; i < ta.length(); i++) {
            if (ta.getJSONObject(i).getInt("id") == lang) keep.put(ta.getJSONObject(i));
        }
        o.put("translations", keep);
    }

    /**
     * For content the app keeps no translations of: a copy of the item with the fields of its
     * languageID translation in place of its own, and without its translations.
     */
    static JSONObject localize(JSONObject o, Request r) throws JSONException
    {
        JSONObject c = new JSONObject(o.toString());
        JSONArray ta = (JSONArray) c.remove("translations");
        int lang = r.getInt("languageID", -1);
        for (int i = 0; ta != null && i < ta.length(); i++) {
            JSONObject t = ta.getJSONObject(i);
            if (t.getInt("id") != lang) continue;
            for (Iterator<String> k = t.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("id")) c.put(key, t.get(key));
            }
        }
        return c;
    }
}
