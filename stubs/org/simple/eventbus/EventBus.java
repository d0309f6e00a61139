// Stand-in (replacement) for AndroidEventBus's org.simple.eventbus.EventBus, written for this
// project from its callers. A post(event, tag) reaches every method of a registered object
// (declared or inherited, any visibility) that carries @Subscriber with that tag and whose single
// parameter type accepts the event, on the thread the annotation's mode names.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    /** The tag of a @Subscriber that names none. */
    public static final String DEFAULT_TAG = "default_tag";

    private static final String TAG = "EventBus";
    private static final EventBus sDefault = new EventBus();

    private final Map<Object, List<Method>> mSubscribers = new IdentityHashMap<Object, List<Method>>();
    private final ExecutorService mAsync = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = new ArrayList<Method>();
        Set<String> overridden = new HashSet<String>();
        // Walks up to the first framework class; an overridden method is taken once, from the
        // subclass (invoking it is virtual anyway).
        for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getAnnotation(Subscriber.class) == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                if (!Modifier.isPrivate(m.getModifiers())
                        && !overridden.add(m.getName() + "(" + m.getParameterTypes()[0].getName())) {
                    continue;
                }
                m.setAccessible(true);
                methods.add(m);
            }
        }
        synchronized (mSubscribers) {
            if (!mSubscribers.containsKey(subscriber)) {
                mSubscribers.put(subscriber, methods);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        List<Object[]> targets = new ArrayList<Object[]>();
        synchronized (mSubscribers) {
            for (Map.Entry<Object, List<Method>> e : mSubscribers.entrySet()) {
                for (Method m : e.getValue()) {
                    String mTag = m.getAnnotation(Subscriber.class).tag();
                    if (mTag.equals(tag == null ? DEFAULT_TAG : tag)
                            && m.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                        targets.add(new Object[]{e.getKey(), m});
                    }
                }
            }
        }
        for (Object[] t : targets) {
            deliver(t[0], (Method) t[1], event);
        }
    }

    private void deliver(final Object subscriber, final Method method, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(subscriber, method, event);
            }
        };
        ThreadMode mode = method.getAnnotation(Subscriber.class).mode();
        if (mode == ThreadMode.POST) {
            call.run();
        } else if (mode == ThreadMode.ASYNC) {
            mAsync.execute(call);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + method + " threw", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.")
                || n.startsWith("androidx.");
    }
}
