/*
 * Runs on an executor after a source task completes. It applies the continuation held by a
 * ContinuationTask to the source's result. The Task the continuation returns is then watched so
 * that its success, failure or cancel reaches the same ContinuationTask.
 */
package app.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class ContinuationRunner implements Runnable {
    private final ContinuationTask delivery;
    private final Task source;

    ContinuationRunner(ContinuationTask delivery, Task source) {
        this.delivery = delivery;
        this.source = source;
    }

    @Override
    public final void run() {
        Task next;
        try {
            // getResult is called inside the try, so an exception it throws is also reported
            // through the delivery.
            next = this.delivery.continuation.apply(this.source.getResult());
        } catch (ContinuationException e) {
            // A ContinuationException reports its cause when that is an Exception; otherwise the
            // wrapper itself is reported.
            if (e.getCause() instanceof Exception) {
                this.delivery.setError((Exception) e.getCause());
            } else {
                this.delivery.setError(e);
            }

            return;
        } catch (CancellationException e) {
            // Cancellation cancels the downstream completion instead of failing it.
            this.delivery.cancel();
            return;
        } catch (Exception e) {
            this.delivery.setError(e);
            return;
        }

        // A null Task becomes an error, so the downstream completion is still resolved.
        if (next == null) {
            ContinuationTask handler = this.delivery;
            handler.setError(new NullPointerException("Continuation returned null"));
        } else {
            ContinuationTask listener = this.delivery;
            // One listener object handles all three outcomes, on the shared executor.
            Executor executor = ExecutorHolder.executor;
            next.addOnSuccessListener(executor, listener);
            next.addOnFailureListener(executor, listener);
            next.addOnCanceledListener(executor, listener);
        }
    }
}
