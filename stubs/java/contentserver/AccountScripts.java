package contentserver;

import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content server's account scripts. Users live in the store's "users" list: username (the
 * email), password, fbID / googleID, a passcode while one is pending, the user_* fields
 * login answers, and a submitted profile photo. Feedback goes to the "feedback" list.
 */
class AccountScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new Login(),
                new Register(),
                new RecoverPassword(),
                new ChangePassword(),
                new AddUserProfile(),
                new AddUserProfilePhoto(),
                new SendFeedback()
        );
    }

    /** The first user whose key holds value (ignoring case), or null. */
    static JSONObject findUser(Store store, String key, String value) throws JSONException
    {
        JSONArray users = store.list("users", "users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (value.equalsIgnoreCase(u.optString(key))) return u;
        }
        return null;
    }

    /** Stores a new user under the next free id. */
    static JSONObject addUser(Store store, String username) throws JSONException
    {
        JSONArray users = store.list("users", "users");
        long id = 0;
        for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getLong("user_id"));
        JSONObject u = new JSONObject().put("user_id", id + 1).put("username", username).put("user_email", username);
        users.put(u);
        return u;
    }

    /** login.php: appID, username and a password, fbID or googleID; answers the user_* fields. */
    static class Login implements Script
    {
        public String name()
        {
            return "login.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            String username = r.need("username");
            String social = r.get("fbID") != null ? "fbID" : r.get("googleID") != null ? "googleID" : null;
            JSONObject u;
            if (social == null) {
                u = findUser(store, "username", username);
                if (u == null || !r.need("password").equals(u.optString("password"))) {
                    throw new ContentServer.Refused("Wrong email address or password.");
                }
            } else {
                // The social sign-ins trust the id and the email: a known id or email signs in,
                // anyone else gets a new account.
                String id = r.need(social);
                u = findUser(store, social, id);
                if (u == null) u = findUser(store, "username", username);
                if (u == null) u = addUser(store, username);
                u.put(social, id);
            }
            JSONObject reply = Script.ok();
            for (Iterator<String> keys = u.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (k.startsWith("user_")) reply.put(k, u.get(k));
            }
            return reply;
        }
    }

    /** register.php: appID, username, password; answers the new user_id. */
    static class Register implements Script
    {
        public String name()
        {
            return "register.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            String username = r.need("username");
            String password = r.need("password");
            if (findUser(store, "username", username) != null) {
                throw new ContentServer.Refused("That email address already has an account.");
            }
            JSONObject u = addUser(store, username).put("password", password);
            return Script.ok().put("user_id", u.get("user_id"));
        }
    }

    /** recover_password.php: appID, email; issues a passcode that change_password accepts. */
    static class RecoverPassword implements Script
    {
        public String name()
        {
            return "recover_password.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            JSONObject u = findUser(store, "username", r.need("email"));
            if (u == null) throw new ContentServer.Refused("No account uses that email address.");
            // Stands in for the email: the passcode is kept with the user until it is used, and
            // the mail is logged (the start command's target/launch.log).
            u.put("passcode", String.format("%06d", new Random().nextInt(1000000)));
            System.out.println("Mail to " + u.getString("username") + ": your passcode is " + u.getString("passcode"));
            return Script.ok().put("msg", "A passcode has been sent to your email address.");
        }
    }

    /** change_password.php: appID, email, old_password (or the passcode), new_password. */
    static class ChangePassword implements Script
    {
        public String name()
        {
            return "change_password.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            JSONObject u = findUser(store, "username", r.need("email"));
            String old = r.need("old_password");
            String password = r.need("new_password");
            if (u == null || !(old.equals(u.optString("password")) || old.equals(u.optString("passcode")))) {
                throw new ContentServer.Refused("The old password or passcode is not correct.");
            }
            u.put("password", password);
            u.remove("passcode");
            return Script.ok().put("msg", "Your password has been changed.");
        }
    }

    /** adduserprofile.php: appID, userID and the profile fields, kept as the user's user_* fields. */
    static class AddUserProfile implements Script
    {
        private static final String[] FIELDS = {"firstname", "lastname", "handle", "sex", "age", "sexuality", "income",
                "ethnicity", "education", "marriage_status", "phone", "address1", "address2", "city", "region", "postalcode"};

        public String name()
        {
            return "adduserprofile.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            JSONObject u = findUser(store, "user_id", r.need("userID"));
            if (u == null) throw new ContentServer.Refused("Unknown user.");
            for (String f : FIELDS) {
                if (r.get(f) != null) u.put("user_" + f, r.get(f));
            }
            return Script.ok();
        }
    }

    /**
     * adduserprofilephoto.php: multipart appID, userID and the JPEG part "photo". The photo is kept
     * with the user (base64), awaiting staff approval, replacing any earlier one.
     */
    static class AddUserProfilePhoto implements Script
    {
        public String name()
        {
            return "adduserprofilephoto.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            JSONObject u = findUser(store, "user_id", r.need("userID"));
            if (u == null) throw new ContentServer.Refused("Unknown user.");
            byte[] photo = r.file("photo");
            if (photo == null || photo.length == 0) throw new ContentServer.Refused("Missing photo.");
            u.put("photo", Base64.getEncoder().encodeToString(photo));
            u.put("photo_approved", false);
            return Script.ok();
        }
    }

    /** send_feedback.php: appID, feedback and the device details; kept in the "feedback" list. */
    static class SendFeedback implements Script
    {
        private static final String[] FIELDS = {"appID", "feedback", "brand", "manufacturer", "model", "device", "os_base",
                "os_sdk", "app_library", "app_publisher"};

        public String name()
        {
            return "send_feedback.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            r.need("appID");
            r.need("feedback");
            JSONObject f = new JSONObject().put("time", System.currentTimeMillis() / 1000L);
            for (String k : FIELDS) {
                if (r.get(k) != null) f.put(k, r.get(k));
            }
            store.list("feedback", "feedback").put(f);
            return Script.ok();
        }
    }
}
