// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.tasks.Task, which is not served here. A finished task: its listeners
// run on the executor given with its result or its failure.
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

public abstract class Task<ResultT> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Exception getException();

    public Task<ResultT> addOnSuccessListener(Executor executor, final OnSuccessListener<? super ResultT> listener) {
        // A listener added before the task finishes is never run here; Play Core runs it once the
        // task ends.
        if (isSuccessful()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(getResult());
                }
            });
        }
        return this;
    }

    public Task<ResultT> addOnFailureListener(Executor executor, final OnFailureListener listener) {
        if (isComplete() && !isSuccessful()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(getException());
                }
            });
        }
        return this;
    }
}
