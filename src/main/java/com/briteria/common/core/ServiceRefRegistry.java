/*
 * Holds weak references to services in a static list, so they are tracked without keeping them
 * from garbage collection. track wraps a service, ties the wrapper to the shared queue and adds it
 * at the front; untrack removes that wrapper.
 */
package com.briteria.common.core;

import android.app.Service;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ServiceRefRegistry {
    static ReferenceQueue<Service> refQueue = new ReferenceQueue<Service>();
    static LinkedList<ServiceRef> refs = new LinkedList<ServiceRef>();

    public static ServiceRef track(Service service) {
        if (service == null)
            throw new IllegalArgumentException("service is null");

        ServiceRef ref = new ServiceRef(service, refQueue);
        refs.push(ref);
        return ref;
    }

    public static void untrack(ServiceRef ref) {
        if (ref == null)
            throw new IllegalArgumentException("ActivityReference ref is null");

        // Matches by identity, because WeakReference does not override equals.
        refs.remove(ref);
    }

    static class ServiceRef extends WeakReference<Service> {
        public ServiceRef(Service referent, ReferenceQueue<? super Service> q) {
            super(referent, q);
        }
    }
}
