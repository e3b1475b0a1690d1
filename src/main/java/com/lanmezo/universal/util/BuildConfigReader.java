package com.lanmezo.universal.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the static fields of a package's BuildConfig class by name.
 */
public class BuildConfigReader {

    private final String className;
    private final ClassLoader classLoader;

    /**
     * @param packageName the package whose BuildConfig is read, for example "com.lanmezo.universal"
     */
    public BuildConfigReader(String packageName) {
        this(packageName, BuildConfigReader.class.getClassLoader());
    }

    /**
     * Reads the BuildConfig of the given class's package, loaded through the context's class
     * loader.
     */
    public BuildConfigReader(Context context, Class<?> type) {
        this(packageOf(type), context.getClassLoader() != null ? context.getClassLoader() : type.getClassLoader());
    }

    private BuildConfigReader(String packageName, ClassLoader classLoader) {
        this.className = packageName.isEmpty() ? "BuildConfig" : packageName + ".BuildConfig";
        this.classLoader = classLoader;
    }

    /**
     * @return the value of the static field, or null when the class or the field is missing
     */
    public Object get(String field) {
        try {
            final Class<?> buildConfig = Class.forName(className, true, classLoader);
            final Field declared = buildConfig.getDeclaredField(field);
            if (!Modifier.isStatic(declared.getModifiers())) {
                return null;
            }
            declared.setAccessible(true);
            return declared.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    private static String packageOf(Class<?> type) {
        final String name = type.getName();
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }
}
