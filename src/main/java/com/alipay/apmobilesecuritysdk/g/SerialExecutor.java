/*
 * Runs queued Runnables one after another on a background thread. execute appends to the shared
 * tasks list and, when the thread field is null, starts a Worker, which clears that field once the
 * list drains.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class SerialExecutor
{
    private static SerialExecutor instance;
    Thread thread;
    LinkedList<Runnable> tasks;

    static
    {
        instance = new SerialExecutor();
    }

    public SerialExecutor()
    {
        thread = null;
        tasks = new LinkedList();
    }

    public static SerialExecutor getInstance()
    {
        return instance;
    }

    // Queues the task and starts a worker thread if none is running
    public final synchronized void execute(Runnable runnable)
    {
        tasks.add(runnable);
        if(thread == null)
        {
            thread = new Thread(new Worker(this));
            thread.start();
        }
        return;
    }
}
