/*
 * Returns the Context a View holds, throwing through the Kotlin null checks if the view or its
 * context is null.
 */
package com.fenrevo.zuanshu.ext;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;

public final class ViewExtKt {
    public static final Context contextOf(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$receiver");
        Context context = view.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        return context;
    }
}
