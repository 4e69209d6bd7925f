// Stand-in for the Paper server API: a plugin jar's class loader; resources come from the jar alone,
// classes also from the jars of the plugins already loaded, as a plugin sees its dependencies' classes.
package com.ixletec.standin;

import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

final class PluginClassLoader extends URLClassLoader {
    private final PluginManager plugins;

    PluginClassLoader(URL jar, ClassLoader parent, PluginManager plugins) {
        super(new URL[] {jar}, parent);
        this.plugins = plugins;
    }

    @Override
    public URL getResource(String name) {
        return findResource(name);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return findOwn(name);
        } catch (ClassNotFoundException e) {
            for (Plugin plugin : plugins.getPlugins()) {
                if (plugin.getClass().getClassLoader() instanceof PluginClassLoader other && other != this) {
                    try {
                        return other.findOwn(name);
                    } catch (ClassNotFoundException ignored) {
                        // not in that plugin's jar either
                    }
                }
            }
            throw e;
        }
    }

    // A class of this jar alone, defined once.
    private Class<?> findOwn(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }
}
