// Stands in for zip4j 1.3's ProgressMonitor under its shrunk name; hands on to the real one.
package b.a.a.f;

import net.lingala.zip4j.progress.ProgressMonitor;

public class a_2 {
    private final ProgressMonitor monitor;

    public a_2(ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    /** getState: 0 ready, 1 busy */
    public int a() {
        return monitor.getState();
    }

    /** getPercentDone */
    public int b() {
        return monitor.getPercentDone();
    }

    /** getResult: 0 success, 1 working, 2 error, 3 cancelled */
    public int c() {
        return monitor.getResult();
    }

    /** getException */
    public Throwable d() {
        return monitor.getException();
    }
}
