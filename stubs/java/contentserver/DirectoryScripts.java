/*
 * Three content server scripts: get_business returns the app's business with the given id, keeping
 * only the translations whose id matches languageID. get_giveaway_status lists the user's entries
 * with their winner flags. addgiveawayentry refuses an unknown contest, an unknown user or a
 * repeat entry, and otherwise appends a not-yet-winning entry.
 */
package contentserver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The content server's directory scripts. */
class DirectoryScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new GetBusiness(),
                new GetGiveawayStatus(),
                new AddGiveawayEntry()
        );
    }

    /** get_business.php?appID&id&languageID: one business of the master list, in BizReader's shape. */
    static class GetBusiness implements Script
    {
        public String name()
        {
            return "get_business.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = r.getInt("appID", 0);
            int id = r.getInt("id", 0);
            int language = r.getInt("languageID", -1);
            JSONArray found = new JSONArray();
            JSONArray all = store.list("businesses", "businesses");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (b.optInt("app_id") == app && b.optInt("id") == id) {
                    found.put(inLanguage(b, language));
                }
            }
            return new JSONObject().put("businesses", found);
        }

        /** A copy keeping only the given language's translations; all of them when none is given. */
        private static JSONObject inLanguage(JSONObject b, int language) throws JSONException
        {
            JSONObject copy = new JSONObject(b.toString());
            if (language <= 0) return copy;
            JSONArray kept = new JSONArray();
            JSONArray ta = b.optJSONArray("translations");
            for (int i = 0; ta != null && i < ta.length(); i++) {
                if (ta.getJSONObject(i).optInt("id") == language) kept.put(ta.getJSONObject(i));
            }
            return copy.put("translations", kept);
        }
    }

    /** get_giveaway_status.php?appID&userID: the giveaways the user has entered, winner 0/1. */
    static class GetGiveawayStatus implements Script
    {
        public String name()
        {
            return "get_giveaway_status.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            long user = Long.parseLong(r.need("userID"));
            JSONArray mine = new JSONArray();
            JSONArray entries = store.list("giveaways", "entries");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                if (e.optInt("app_id") == app && e.optLong("user_id") == user) {
                    mine.put(new JSONObject().put("id", e.getInt("contest_id")).put("winner", e.optInt("winner")));
                }
            }
            return new JSONObject().put("giveaways", mine);
        }
    }

    /** POST addgiveawayentry.php (appID, contestID, userID, format=json): enters the user once. */
    static class AddGiveawayEntry implements Script
    {
        public String name()
        {
            return "addgiveawayentry.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            int contest = Integer.parseInt(r.need("contestID"));
            long user = Long.parseLong(r.need("userID"));
            if (!has(store.list("giveaways", "contests"), "app_id", app, "id", contest)) {
                throw new ContentServer.Refused("This contest is not available.");
            }
            if (!has(store.list("users", "users"), "user_id", user, null, 0)) {
                throw new ContentServer.Refused("Please sign in to enter this contest.");
            }
            JSONArray entries = store.list("giveaways", "entries");
            synchronized (entries) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject e = entries.getJSONObject(i);
                    if (e.optInt("app_id") == app && e.optInt("contest_id") == contest && e.optLong("user_id") == user) {
                        throw new ContentServer.Refused("You have already entered this contest.");
                    }
                }
                entries.put(new JSONObject().put("app_id", app).put("contest_id", contest).put("user_id", user).put("winner", 0));
            }
            return Script.ok();
        }

        /** Whether an item of the list has key1 == v1 (and key2 == v2 when key2 is given). */
        private static boolean has(JSONArray list, String key1, long v1, String key2, long v2) throws JSONException
        {
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (o.optLong(key1) == v1 && (key2 == null || o.optLong(key2) == v2)) return true;
            }
            return false;
        }
    }
}
