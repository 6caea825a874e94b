/*
 * Runs on the main thread after DatabaseLoadTask. It shows a message to the owner if loading
 * failed, then shuts down the executor that ran the load.
 */
package com.melrorio.eupsdiconline;

import com.melrorio.util.AppSetupHelper;

class DatabaseLoadNotifier implements Runnable {
    final DatabaseLoadTask task;

    DatabaseLoadNotifier(DatabaseLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.databaseLoaded) {
            AppSetupHelper.showMessage(task.owner, "Database filed to load");
        }
        task.executor.shutdown();
    }
}
