/*
 * Stand-in for the RequestParams of the async HTTP client the app once used (http.RequestParams).
 * Only what TLApplication and LoginActivity call: put.
 */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
