/*
 * A process-wide event bus built on an RxJava subject. post and postWithCode wrap an object in an
 * Event, with post always using code 1. observe returns the payloads that match both a code and a
 * type. A PublishSubject replays nothing, so an event reaches only the subscribers present when it
 * is posted.
 */
package app.event;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private static volatile EventBus instance = null;
    /**
     * SerializedSubject lets onNext be called from several threads at once without overlapping
     * deliveries.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static EventBus getInstance() {
        EventBus currInstance = instance;
        if (currInstance == null) {
            synchronized (EventBus.class) {
                currInstance = instance;
                if (currInstance == null) {
                    currInstance = new EventBus();
                    instance = currInstance;
                }
            }
        }
        return currInstance;
    }

    public void post(Object o) {
        this.bus.onNext(new Event(1, o));
    }

    public void postWithCode(int code, Object o) {
        this.bus.onNext(new Event(code, o));
    }

    public <T> Observable<T> observe(final int code, final Class<T> expectedType) {
        return bus.ofType(Event.class)
                .filter(new Func1<Event, Boolean>() {
                    @Override
                    public Boolean call(Event event) {
                        // A payload of another type with the same code is filtered out here, so
                        // the later cast cannot fail.
                        return event.getCode() == code && expectedType.isInstance(event.getPayload());
                    }
                })
                .map(new Func1<Event, Object>() {
                    @Override
                    public Object call(Event event) {
                        return event.getPayload();
                    }
                })
                .cast(expectedType);
    }

}
