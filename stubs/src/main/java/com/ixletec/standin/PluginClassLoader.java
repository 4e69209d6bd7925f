// Stand-in for the Paper server API: a plugin jar's class loader; resources come from the jar alone.
package com.ixletec.standin;

import java.net.URL;
import java.net.URLClassLoader;

final class PluginClassLoader extends URLClassLoader {
    PluginClassLoader(URL jar, ClassLoader parent) {
        super(new URL[] {jar}, parent);
    }

    @Override
    public URL getResource(String name) {
        return findResource(name);
    }
}
