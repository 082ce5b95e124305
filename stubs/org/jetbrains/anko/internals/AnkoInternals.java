/*
 * Stand-in for Anko's AnkoInternals (org.jetbrains.anko), which no registry here serves: only the
 * member that the app calls, written from its callers.
 */
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import kotlin.Pair;

public final class AnkoInternals {
    private AnkoInternals() {
    }

    /** Starts the activity with each pair as an extra, its first as the key. */
    public static void internalStartActivity(Context context, Class<? extends Activity> activity, Pair[] params) {
        Intent intent = new Intent(context, activity);
        for (Pair param : params) {
            // Values are cast to Serializable here, whereas Anko also accepts Parcelable ones.
            intent.putExtra((String) param.getFirst(), (Serializable) param.getSecond());
        }
        context.startActivity(intent);
    }
}
