/*
 * Stand-in for the maker's reflection library: one SchemaTypeFactory per WSDL
 * model, held as long as the model is.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.webservices.wsdl.model.Model;

import java.util.Map;
import java.util.WeakHashMap;

public class SchemaTypeFactoryCache {

    private static final Map CACHE = new WeakHashMap();

    public static SchemaTypeFactory getSchemaTypeFactory(Model model) {
        synchronized (CACHE) {
            SchemaTypeFactory stf = (SchemaTypeFactory) CACHE.get(model);
            if (stf == null) {
                CACHE.put(model, stf = new SchemaTypeFactory(model));
            }
            return stf;
        }
    }
}
