// Small working replacement for AndroidX Activity (Google's repository is not reachable here): receives a launched activity's result.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
