// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.appupdate.AppUpdateManagerFactory, which is not served here. There is no
// Play Store here, so the manager it makes always answers that no update is available: no flow
// starts, completing an update fails (nothing was downloaded) and registered listeners hear
// nothing.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new NoUpdateManager();
    }

    private static final class NoUpdateManager implements AppUpdateManager {

        private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            return new FinishedTask<>(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN), null);
        }

        @Override
        public Task<Void> completeUpdate() {
            // Fails with IllegalStateException here; Play Core reports its update failures as
            // InstallException.
            return new FinishedTask<>(null, new IllegalStateException("No downloaded update to install"));
        }

        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
            // Kept only so that unregistering can drop it; no state is ever sent to it.
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(InstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                                int requestCode) {
            // A flow starts only for an update the info allows, and no update is available here.
            return appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(appUpdateType));
        }
    }

    private static final class FinishedTask<ResultT> extends Task<ResultT> {

        private final ResultT result;
        private final Exception exception;

        FinishedTask(ResultT result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public ResultT getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
