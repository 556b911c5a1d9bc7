/*
 * An abstract RxJava Subscriber that adds nothing of its own.
 */
package app.net.base;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    public BaseSubscriber() {
    }
}
