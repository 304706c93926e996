// Stands in for RxLifecycle's LifecycleTransformer under its shrunk name; hands on to the real one.
package com.trello.rxlifecycle2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class c<T> implements ObservableTransformer<T, T> {
    private final LifecycleTransformer<T> transformer;

    public c(LifecycleTransformer<T> transformer) {
        this.transformer = transformer;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return transformer.apply(upstream);
    }
}
