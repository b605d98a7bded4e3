// Small working replacement for AndroidX Activity (Google's repository is not reachable here): starts the activity registered with registerForActivityResult.
package androidx.activity.result;

/**
 * Lacks the AndroidX unregister, getContract and launch-with-options methods.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
