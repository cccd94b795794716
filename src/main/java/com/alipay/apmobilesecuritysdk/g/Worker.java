/*
 * Background loop for SerialExecutor that takes tasks from the head of the shared list in
 * insertion order and runs each non-null one.
 */
package com.alipay.apmobilesecuritysdk.g;

final class Worker
    implements Runnable
{

    Worker(SerialExecutor serialexecutor)
    {
        executor = serialexecutor;
    }

    public final void run()
    {
        try
        {
            android.os.Process.setThreadPriority(0);
            while(!executor.tasks.isEmpty()) 
            {
                Runnable runnable = executor.tasks.get(0);
                executor.tasks.remove(0);
                if(runnable != null)
                {
                    runnable.run();
                }
            }
        }
        catch(Exception exception) { }
        finally
        {
            // This sits in finally so that an exception also resets it; any tasks still queued
            // then wait for the next execute call to start a new worker.
            executor.thread = null;
        }
        return;
    }

    final SerialExecutor executor;
}
