/*
 * Finds an app resource id from its type and name at run time, so callers need no compiled R
 * references.
 */
package com.u2.sdk.util;

import android.content.Context;

public class MResource {

    /**
     * The id of the app's resource of that type and name, or 0 when there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
