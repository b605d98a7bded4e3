// Small working replacement for AndroidX AppCompat (Google's repository is not reachable here): the framework Toolbar, usable from layouts.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * It extends the framework Toolbar and has only the layout constructor. AndroidX's Toolbar does
 * neither.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
