// Stands in for OkGo 3's Response under its shrunk name (c = body).
package com.a.a.i;

public final class e<T> {
    private final T body;
    private final Throwable exception;

    public e(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T c() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
