package com.ixlerel.dev17714.app1085604;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that AudioService and AudioCacheService return from onBind: a bound screen reads the
 * service itself from it. The reference is weak so that a binder held by the system does not keep a
 * destroyed service.
 */
public class ServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
