/*
 * Links a source task to a TaskCompletionSource through a continuation. onComplete schedules a
 * ContinuationRunner on this executor. The result, error or cancel that the runner or the next
 * task produces is forwarded to the completion source.
 */
package app.task;

import java.util.concurrent.Executor;

final class ContinuationTask<TResult, TContinuationResult> implements CancelHandler, ErrorHandler, ResultHandler<TContinuationResult>, CompletionHandler<TResult> {
    private final Executor executor;
    /**
     * Package-visible because ContinuationRunner reads it directly to apply the continuation.
     */
    final Settings<TResult, TContinuationResult> continuation;
    private final TaskCompletionSource<TContinuationResult> completion;

    public ContinuationTask(Executor executor, Settings<TResult, TContinuationResult> continuation, TaskCompletionSource<TContinuationResult> completion) {
        this.executor = executor;
        this.continuation = continuation;
        this.completion = completion;
    }

    @Override
    public final void unsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void cancel() {
        this.completion.cancel();
    }

    @Override
    public final void setResult(TContinuationResult result) {
        this.completion.setResult(result);
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // The continuation never runs on the completing thread; it always goes through this
        // executor.
        this.executor.execute(new ContinuationRunner(this, task));
    }

    @Override
    public final void setError(Exception error) {
        this.completion.setError(error);
    }
}
