// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** A thread's task queue: tasks from other threads wait for runAllTasks on the owning thread. */
public abstract class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread;

    protected BlockableEventLoop(Thread thread) { this.thread = thread; }

    public Thread getRunningThread() { return thread; }

    /** Runs the task now on the owning thread, else queues it. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
