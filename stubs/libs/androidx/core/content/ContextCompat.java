// Stand-in for AndroidX ContextCompat: hands on to the framework's Context.getColor.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
