// Stand-in for AndroidEventBus (org.simple.eventbus): a small working bus. register() scans the
// object's @Subscriber methods, subscribers are held weakly, post() delivers to the methods whose
// parameter type takes the event (MAIN mode: posted to the main Looper).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static EventBus sDefault;

    private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<Subscription>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getDefault() {
        if (sDefault == null) {
            sDefault = new EventBus();
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        Class<?> clazz = subscriber.getClass();
        while (clazz != null && !isSystemClass(clazz.getName())) {
            for (Method method : clazz.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                method.setAccessible(true);
                mSubscriptions.add(new Subscription(subscriber, method,
                        box(method.getParameterTypes()[0]), annotation.tag(), annotation.mode()));
            }
            clazz = clazz.getSuperclass();
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : mSubscriptions) {
            Object target = s.subscriber.get();
            if (target == null || target == subscriber) {
                mSubscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        for (final Subscription s : mSubscriptions) {
            Object target = s.subscriber.get();
            if (target == null) {
                mSubscriptions.remove(s);
                continue;
            }
            // Subscribers whose @Subscriber tag is not the default never receive an event in this
            // stub, because it has no post(event, tag), whereas AndroidEventBus delivers tagged
            // events to matching subscribers through post(event, tag).
            if (!DEFAULT_TAG.equals(s.tag) || !s.eventType.isInstance(event)) {
                continue;
            }
            deliver(s, event);
        }
    }

    private void deliver(final Subscription s, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                Object target = s.subscriber.get();
                // skipped when unregistered (or collected) between post and delivery
                if (target != null && mSubscriptions.contains(s)) {
                    invoke(s.method, target, event);
                }
            }
        };
        switch (s.mode) {
        case POST:
            call.run();
            break;
        case ASYNC:
            new Thread(call).start();
            break;
        default:
            mMainHandler.post(call);
            break;
        }
    }

    private static void invoke(Method method, Object target, Object event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : mSubscriptions) {
            if (s.subscriber.get() == subscriber) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private static class Subscription {
        final WeakReference<Object> subscriber;
        final Method method;
        final Class<?> eventType;
        final String tag;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Class<?> eventType, String tag, ThreadMode mode) {
            this.subscriber = new WeakReference<Object>(subscriber);
            this.method = method;
            this.eventType = eventType;
            this.tag = tag;
            this.mode = mode;
        }
    }
}
