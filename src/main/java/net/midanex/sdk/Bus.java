package net.midanex.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.midanex.sdk.bus.Subscribe;

/**
 * The SDK's event bus. An event posted is handed, synchronously on the posting thread, to every
 * {@link Subscribe} method of the registered objects whose parameter type accepts it. Objects are
 * called in registration order.
 */
public class Bus {

    private static final Map<Class<?>, List<Method>> HANDLERS = new ConcurrentHashMap<>();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    Bus() {
    }

    /**
     * Registers the {@link Subscribe} methods of the given object. Registering it again changes
     * nothing.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            throw new IllegalArgumentException("[subscriber] must not be null");
        }
        synchronized (subscribers) {
            if (!containsInstance(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    /**
     * Removes the object; it gets no further events, including the rest of a post under way.
     */
    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            for (Object registered : subscribers) {
                if (registered == subscriber) {
                    subscribers.remove(registered);
                    return;
                }
            }
        }
    }

    /**
     * Hands the event to the matching handlers. An exception thrown by a handler reaches the
     * poster.
     */
    public void post(Object event) {
        if (event == null) {
            throw new IllegalArgumentException("[event] must not be null");
        }
        final Class<?> eventType = event.getClass();
        for (Object subscriber : subscribers) {
            for (Method handler : handlersOf(subscriber.getClass())) {
                if (!handler.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    continue;
                }
                if (!containsInstance(subscriber)) {
                    break;
                }
                invoke(handler, subscriber, event);
            }
        }
    }

    private boolean containsInstance(Object subscriber) {
        for (Object registered : subscribers) {
            if (registered == subscriber) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Method handler, Object subscriber, Object event) {
        try {
            handler.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + handler, e);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /**
     * The handlers of a class and of its superclasses, found once per class.
     */
    private static List<Method> handlersOf(Class<?> type) {
        List<Method> handlers = HANDLERS.get(type);
        if (handlers == null) {
            handlers = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(Subscribe.class)
                            || Modifier.isStatic(method.getModifiers())
                            || method.isBridge()) {
                        continue;
                    }
                    if (method.getParameterTypes().length != 1) {
                        throw new IllegalArgumentException("@Subscribe method " + method
                                + " must take exactly one argument");
                    }
                    if (!overridden(handlers, method)) {
                        // Anonymous and non-public classes hold handlers too.
                        method.setAccessible(true);
                        handlers.add(method);
                    }
                }
            }
            handlers = Collections.unmodifiableList(handlers);
            HANDLERS.put(type, handlers);
        }
        return handlers;
    }

    private static boolean overridden(List<Method> found, Method method) {
        for (Method handler : found) {
            if (handler.getName().equals(method.getName())
                    && handler.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }
}
