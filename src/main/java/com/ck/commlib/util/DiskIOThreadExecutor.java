package com.ck.commlib.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs disk work, one task at a time, on a background thread.
 */
public class DiskIOThreadExecutor implements Executor {

    private final ExecutorService mDiskIO = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        mDiskIO.execute(command);
    }
}
