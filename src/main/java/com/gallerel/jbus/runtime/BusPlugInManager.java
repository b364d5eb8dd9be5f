package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.BusPlugInFactory;
import com.gallerel.jbus.Configuration;
import com.gallerel.jbus.util.ClassLoaderEnvironmentManager;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * This class is used to handling the resolving of the Bus Plug-ins and plugin factories
 * into the VM.
 */
public final class BusPlugInManager {
    /**
     * Singleton instance of the manager
     */
    private static BusPlugInManager manager = null;
    
    /**
     * Maps a plug-in name to a second map from ClassLoader to a wrapped factory. One name can
     * therefore have a separate factory for each loader.
     */
    private HashMap factories = new HashMap();
    
    /** Class loader manager */
    private ClassLoaderEnvironmentManager cleManager = 
        new ClassLoaderEnvironmentManager();
    
    /**
     * Private constructor to use for singleton.
     */    
    private BusPlugInManager() {
    }
    
    /**
     * Singleton method for creating or returning instance of manager
     * into the system.
     * @return BusPlugInManager instance of this class for this VM
     */
    private synchronized static BusPlugInManager getInstance() {
        // Created lazily. The synchronized method ensures concurrent first calls share one
        // instance.
        if (manager == null) {
            manager = new BusPlugInManager();
        }
        return manager;
    }

    /**
     * Creates a bus plug in of a given name
     * @param bus Bus object for this named plug-in
     * @param pluginName the classname of the plug-in to be created
     * @return BusPlugIn
     * @throws bus exception
     */
    public BusPlugIn resolvePlugIn(Bus bus, String pluginName)
            throws BusException {

        // Attempt to construct user plug-in
        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE,
                "Attempting to resolve plugin: " + pluginName);

        // Use null as an indication that no plug-in was created
        BusPlugIn newPlugIn = null;
        BusPlugInFactory newPlugInFactory = null;

        Configuration conf = bus.getConfiguration();
        // The configured key for a plug-in named "x" is "plugins:x:classname". If that key is
        // absent, the name itself is used as the class name.
        String className = conf.getString("plugins:" + pluginName
                + ":classname");
        if (className == null) {
            // Assume we have been provided with class name if plugins not
            // configured.
            className = pluginName;
        }
        try {
            // The loader is resolved before the cache lookup because the cache is keyed by loader.
            ClassLoader loader = this.cleManager.getClassLoader(pluginName,
                    conf);
            HashMap classLoaderMap =  (HashMap) this.factories.get(pluginName);
            if (classLoaderMap == null) {
                classLoaderMap = new HashMap();
                this.factories.put(pluginName, classLoaderMap);
            } 
            
            // Find the class based on the given name
            newPlugInFactory = (BusPlugInFactory) classLoaderMap.get(loader);
            Class factoryClass = null;
            if (newPlugInFactory == null) {
                try {
                    // Passing true runs the class's static initializers as it is loaded.
                    factoryClass = Class.forName(className, true, loader);
                } catch (ClassNotFoundException cnfe) {
                    // If we can't find the requested Plug-in class, see if the 
                    // bus was initialized with a set of ClassLoaders that can
                    // load the Plugin class
                    ClassLoader classLoaders[] = (ClassLoader[]) bus.getProperty("bus.plugin.classloaders"); 
                    if (classLoaders == null) {
                        // No class loaders list to search, re-throw
                        throw cnfe;
                    } else {
                        // Iterate through list of available classloaders until
                        // we find the Plugin Class or reach the end of the list
                        for (int i = 0; i < classLoaders.length; i++) {
                            // loader is replaced by each fallback loader in turn, and the one that
                            // finds the class is kept.
                            loader = classLoaders[i];
                            try {
                                factoryClass = Class.forName(className, true, loader);
                                break;
                            } catch (ClassNotFoundException innerCnfe) {
                                // Only the last loader's failure is rethrown. An empty array
                                // leaves factoryClass null, so getConstructor fails and the error
                                // is traced below.
                                if (i == (classLoaders.length - 1)) {
                                    // Reached end of classloader list, re-throw
                                    throw innerCnfe;
                                }
                            }
                                
                        }
                    }
                }
                Constructor factoryConstructor = factoryClass.getConstructor();
                newPlugInFactory = (BusPlugInFactory) factoryConstructor
                        .newInstance();
                newPlugInFactory = new DelegatingPlugInFactory(newPlugInFactory);
                // The factory is cached under the defining loader of its class. That loader can
                // differ from the one used for the lookup, for example when a parent loader
                // defined the class.
                classLoaderMap.put(factoryClass.getClassLoader(), newPlugInFactory);
            }
            // Every failure, Errors included, is only traced, and the caller receives null.
            newPlugIn = newPlugInFactory.createBusPlugIn(bus);
        } catch (Throwable t) {
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR,
                    "Failed to create plugin: " + className, t);
        }
        return newPlugIn;
    }

    /**
     * Destroy a Bus plug-in 
     * @param plugIn
     */
    public void destroyBusPlugIn(BusPlugIn plugIn, String plugInName) throws BusException {
        HashMap classLoaderMap =  (HashMap) this.factories.get(plugInName);
        // For a delegating plug-in, the wrapped plug-in's loader is used, which matches the key
        // its factory was cached under.
        ClassLoader loader = plugIn.getClass().getClassLoader();
        if (plugIn instanceof DelegatingPlugIn) {
            BusPlugIn delegate = ((DelegatingPlugIn) plugIn).getInternalPlugIn();
            loader = delegate.getClass().getClassLoader();
        }
            
        BusPlugInFactory factory = (BusPlugInFactory) classLoaderMap.get(loader);

        if (factory == null) {
            throw new BusException(
                    "BusPlugInFactory not found for BusPlugIn: " + plugInName);
        }

        try {
            // pass the plugin being destroyed into the destroy method
            // so that the associated BusPlugInFactory can call destroy on it
            factory.destroyBusPlugIn(plugIn);
        } catch (BusException be) {
            // Note: exception of plug-in destroy method will be ignored, 
            // only trace is output 
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR,
                    "Error while destroying Java plugin: " + plugInName, be);
        }
    }

}
