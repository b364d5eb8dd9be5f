/*
 * Stand-in for the maker's common class-loading library: a class-loader
 * environment built from an environment file. The file is XML; each <path>
 * element holds a jar or directory, as a URL or as a path relative to the file.
 * Classes are looked up in the parent first, then in those paths, then in the
 * delegate loaders, in order.
 */
package com.gallerel.common.classloading;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.NodeList;

public class ClassLoaderEnvironment {

    private final ClassLoader classLoader;

    private ClassLoaderEnvironment(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public static ClassLoaderEnvironment obtain(URL file, String name, ClassLoader parent) throws Exception {
        return obtain(file, name, parent, null);
    }

    public static ClassLoaderEnvironment obtain(URL file, String name, ClassLoader parent,
                                                ClassLoader[] delegates) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList paths;
        try (InputStream in = file.openStream()) {
            paths = dbf.newDocumentBuilder().parse(in).getElementsByTagName("path");
        }
        List urls = new ArrayList();
        for (int i = 0; i < paths.getLength(); i++) {
            String path = paths.item(i).getTextContent().trim();
            urls.add(new URL(file, path.endsWith(".jar") || path.endsWith("/") ? path : path + "/"));
        }
        final ClassLoader[] others = delegates == null ? new ClassLoader[0] : delegates;
        return new ClassLoaderEnvironment(new URLClassLoader((URL[]) urls.toArray(new URL[0]), parent) {
            protected Class findClass(String className) throws ClassNotFoundException {
                try {
                    return super.findClass(className);
                } catch (ClassNotFoundException e) {
                    for (int i = 0; i < others.length; i++) {
                        try {
                            return others[i].loadClass(className);
                        } catch (ClassNotFoundException ignored) {
                            // try the next delegate
                        }
                    }
                    throw e;
                }
            }

            public URL findResource(String resName) {
                URL url = super.findResource(resName);
                for (int i = 0; url == null && i < others.length; i++) {
                    url = others[i].getResource(resName);
                }
                return url;
            }
        });
    }
}
