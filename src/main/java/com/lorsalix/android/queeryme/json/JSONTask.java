/*
 * Sends one blocking HTTP request with OkHttp and turns the reply into a JSONObject. If parameters
 * are given, they go out as a form-encoded POST; otherwise a plain GET is sent. A non-200 status,
 * a null body or an I/O failure becomes a made-up reply with "success" set to "false". Callers
 * such as JSONError.handleGenericError can then treat these like errors the server reported
 * itself. A body that is not valid JSON still throws out of call().
 */
package com.lorsalix.android.queeryme.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class JSONTask implements Callable<JSONObject> {
	protected String TAG = "LoginTaskOLD";
	private String url;
	private Map<String, String> params = null;

	JSONTask(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public JSONObject call() throws Exception {
		OkHttpClient client = new OkHttpClient();
		FormBody formBody = null;

		// A null or empty map means a GET. Null values are skipped, so a map whose values are all
		// null still builds an empty form body, and that body is POSTed.
		if (params != null && params.size() > 0) {
			FormBody.Builder builder = new FormBody.Builder();

			Set<String> set = params.keySet();
			for (String key : set) {
				if (params.get(key) != null) builder.add(key, params.get(key));
			}
			formBody = builder.build();
		}
		Request request;

		if (formBody != null) {
			request = new Request.Builder()
					.url(url).post(formBody).build();
		} else {
			request = new Request.Builder()
					.url(url).build();
		}
		try {
			Response response = client.newCall(request).execute();
			// Only 200 goes on to parsing. Any other status, including other 2xx codes, returns
			// the web_crash reply.
			switch (response.code()) {
				case HttpURLConnection.HTTP_OK:
					break;
				default:
					return new JSONObject("{\"success\":\"false\",\"error\":\"web_crash\",\"msg\":\"Well, that didn't work. Looks like our servers are being naughty again. If you hit the feedback button and let us know about this we promise to slap the server until it gets back in line.\"}");
			}

			ResponseBody body = response.body();

			if (body == null) {
				return new JSONObject("{\"success\":\"false\",\"error\":\"web_crash\",\"msg\":\"Well, that didn't work. Looks like our servers are being naughty again. If you hit the feedback button and let us know about this we promise to slap the server until it gets back in line.\"}");
			}
			// An empty body counts as success
			if (body.contentLength() == 0) {
				return new JSONObject("{\"success\":\"true\"}");
			}

			// contentLength() is -1 when the length is unknown, so such bodies are read here as
			// well. Lines are joined back together with newlines, which the JSON parser ignores.
			Reader reader = body.charStream();
			BufferedReader buf = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = buf.readLine()) != null) {
				sb.append(line + "\n");
			}
			String json = sb.toString();
			return new JSONObject(json);
		} catch (IOException e) {
			e.printStackTrace();
			return new JSONObject("{\"success\":\"false\",\"error\":\"bad_json\",\"msg\":\"Sorry, but our server just vomited unintelligible nonsense at us. Try again...if it keeps happening hit the feedback button and let us know, we'll send a team of trained monkeys to work on the problem.\"}");
		}
	}
}
