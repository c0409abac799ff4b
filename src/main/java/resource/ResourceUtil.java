/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier.
 * It is a lazily created singleton. A lookup that fails is logged and returns 0.
 */
package resource;

import android.content.Context;
import android.content.res.Resources;

import util.LogUtil;

public class ResourceUtil {

    private static final String TAG = "f.This";

    private static ResourceUtil instance;

    private Resources resources;
    private final String packageName;

    private ResourceUtil(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    /**
     * Synchronized, so only one instance is created. The first caller's application context is
     * kept, and contexts passed later are ignored.
     */
    public static synchronized ResourceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceUtil(context.getApplicationContext());
        }
        return instance;
    }

    public final int getIdRes(String name) {
        return getResourceId(name, "id");
    }

    public final int getLayoutRes(String name) {
        return getResourceId(name, "layout");
    }

    public final int getStringRes(String name) {
        return getResourceId(name, "string");
    }

    private int getResourceId(String name, String type) {
        int id = resources.getIdentifier(name, type, packageName);
        // getIdentifier returns 0 when nothing matches, and that 0 is passed back to the caller
        // unchanged.
        if (id == 0) {
            LogUtil.info("getRes(" + type + "/ " + name + ")");
            LogUtil.error(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
        }
        return id;
    }
}
