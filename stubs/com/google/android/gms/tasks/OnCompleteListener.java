// Stand-in for Play services Tasks (part of the sign-in services, not rebuilt here): told when a Task is done.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
