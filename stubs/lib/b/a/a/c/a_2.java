// Stands in for zip4j 1.3's ZipException under its shrunk name; carries the real one as cause.
package b.a.a.c;

public class a_2 extends Exception {
    public a_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
