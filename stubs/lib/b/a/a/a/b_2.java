// Stands in for zip4j 1.3's ZipFile under its shrunk name; hands on to net.lingala.zip4j 1.3.3.
package b.a.a.a;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class b_2 {
    private final ZipFile zipFile;

    public b_2(String zipFile) throws b.a.a.c.a_2 {
        try {
            this.zipFile = new ZipFile(zipFile);
        } catch (ZipException e) {
            throw new b.a.a.c.a_2(e);
        }
    }

    /** setRunInThread */
    public void a(boolean runInThread) {
        zipFile.setRunInThread(runInThread);
    }

    /** isEncrypted */
    public boolean a() throws b.a.a.c.a_2 {
        try {
            return zipFile.isEncrypted();
        } catch (ZipException e) {
            throw new b.a.a.c.a_2(e);
        }
    }

    /** setPassword */
    public void b(String password) throws b.a.a.c.a_2 {
        try {
            zipFile.setPassword(password);
        } catch (ZipException e) {
            throw new b.a.a.c.a_2(e);
        }
    }

    /** extractAll */
    public void a(String destPath) throws b.a.a.c.a_2 {
        try {
            zipFile.extractAll(destPath);
        } catch (ZipException e) {
            throw new b.a.a.c.a_2(e);
        }
    }

    /** getProgressMonitor */
    public b.a.a.f.a_2 b() {
        return new b.a.a.f.a_2(zipFile.getProgressMonitor());
    }
}
