// Stand-in for the push SDK core's task scheduler (com.igexin.b.a.b.c); the push core is not served.
package com.igexin.b.a.b;

import android.os.Handler;
import android.os.Looper;

import com.igexin.b.a.d.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each registered timer task on the main thread when it is due.
 */
public class c {
    private static final c a = new c();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<d> tasks = new ArrayList<d>();

    public static c b() {
        return a;
    }

    /**
     * Registers task to run when it is due. With unique, a task of the same type
     * b() already registered keeps its place and task is refused.
     */
    public synchronized boolean a(d task, boolean runNow, boolean unique) {
        for (d registered : tasks) {
            if (registered == task || (unique && registered.b() == task.b())) {
                return false;
            }
        }
        tasks.add(task);
        b(task);
        return true;
    }

    /**
     * Moves a registered task to its due time.
     */
    public synchronized void b(d task) {
        handler.removeCallbacks(task);
        if (tasks.contains(task) && task.dueAt >= 0) {
            handler.postAtTime(task, task.dueAt);
        }
    }

    /**
     * Drops a task.
     */
    public synchronized void c(d task) {
        handler.removeCallbacks(task);
        tasks.remove(task);
    }
}
