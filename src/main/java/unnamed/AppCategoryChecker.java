/*
 * Sorts a package into "FINANCE" or "OTHER" by looking it up in a package list read from a raw
 * JSON resource. The list is parsed on the first call and kept in a static set that all instances
 * share. Results come back through a callback on the caller's thread before checkCategory returns.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.R;

/**
 * Store category of an app: "FINANCE" for the packages of the bundled banking list
 * (res/raw/banking_apps.json), "OTHER" for the rest. A list that cannot be read fails the lookup.
 */
public class AppCategoryChecker {
    /**
     * Stays null until a parse succeeds, so a failed load is tried again on the next call.
     */
    private static Set<String> financeApps;

    public interface Callback {
        void onSuccess(String category);

        /**
         * Empty by default, so callers that do not override it get no signal when the lookup
         * fails.
         */
        default void onFailure(Exception e) {
        }
    }

    public void checkCategory(String packageName, Callback callback) {
        Set<String> finance;
        try {
            finance = loadFinanceApps(BaseApplication.getAppContext());
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // Example: a package found in the banking_apps array gives "FINANCE"; any other, including
        // null, gives "OTHER".
        callback.onSuccess(finance.contains(packageName) ? "FINANCE" : "OTHER");
    }

    /**
     * synchronized makes concurrent first calls parse the resource only once.
     */
    private static synchronized Set<String> loadFinanceApps(Context context) throws Exception {
        if (financeApps == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.bankingApps);
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // Expects a top-level object whose "banking_apps" key holds an array of strings;
                // an empty resource becomes "", which JSONObject rejects.
                JSONArray array = new JSONObject(scanner.hasNext() ? scanner.next() : "").getJSONArray("banking_apps");
                Set<String> set = new HashSet<>();
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.getString(i));
                }
                // Assigned only after every entry is read, so a parse error never leaves a partial
                // set cached.
                financeApps = set;
            }
        }
        return financeApps;
    }
}
