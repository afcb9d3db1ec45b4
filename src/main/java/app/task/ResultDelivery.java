/*
 * Runnable that passes a task's result to a TaskTarget's listener while holding the target's lock,
 * and does nothing when no listener is set.
 */
package app.task;

final class ResultDelivery implements Runnable {
    private final TaskTarget target;
    private final Task result;

    ResultDelivery(TaskTarget target, Task result) {
        this.target = target;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized(this.target.lock) {
            if (this.target.listener != null) {
                this.target.listener.setResult(this.result.getResult());
            }

        }
    }
}
