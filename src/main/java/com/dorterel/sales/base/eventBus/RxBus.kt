package com.dorterel.sales.base.eventBus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    /**
     * Subscribers receive only events published after they subscribe; earlier events are not
     * replayed.
     */
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        // With no subscribers, the event is simply dropped.
        publisher.onNext(event)
    }

    // Listen should return an Observable and not the publisher
    // Using ofType we filter only events that match that class type
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)

}
