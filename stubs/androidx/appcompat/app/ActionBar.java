// Small working replacement for AndroidX AppCompat (Google's repository is not reachable here): wraps the framework action bar.
package androidx.appcompat.app;

/**
 * AndroidX's class is abstract. This one wraps a framework bar and offers only two calls.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
