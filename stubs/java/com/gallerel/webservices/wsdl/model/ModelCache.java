/*
 * Stand-in for the maker's WSDL and schema model library: the models read so far, by location.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.misc.URLFactory;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ModelCache {
    private static final Map MODELS = new HashMap();

    /**
     * The model of the WSDL or schema document at a location, made a URL by URLFactory. With
     * cache, a model read before is handed back.
     */
    public static Model get(String location, boolean cache) throws Exception {
        return get(location, URLFactory.createURL(location), cache);
    }

    public static Model get(URL location, boolean cache) throws Exception {
        return get(location.toString(), location, cache);
    }

    private static Model get(String location, URL url, boolean cache) throws Exception {
        if (!cache) {
            return new Model(location, url);
        }
        synchronized (MODELS) {
            Model model = (Model) MODELS.get(location);
            if (model == null) {
                model = new Model(location, url);
                MODELS.put(location, model);
            }
            return model;
        }
    }
}
