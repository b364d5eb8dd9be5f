package com.gallerel.jbus.util;

import com.gallerel.common.classloading.ClassLoaderEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches CEs by name together with the settings each was built from.
 */
class ClassLoaderEnvironmentMap {
  

  /**
   * put an item in the map, it has to be a unique item and will fail[return false] if this is attempted
   */
  boolean putCE(String ceName, ClassLoaderEnvironment ce,Object config) throws Exception {
    // Check and insert happen under one lock, so only one of two racing puts stores its CE. The
    // other returns false, or throws from getCE if its settings differ.
    synchronized (m_ce_map) {
      boolean retval = (getCE(ceName,config) == null);
      if (retval) {
        m_ce_map.put(ceName,ce);
        m_ce_configs_map.put(ceName,config);
      }
      return retval;
    }
  }


  ClassLoaderEnvironment getCE( String ceName) {
      return (ClassLoaderEnvironment)m_ce_map.get(ceName);
  }
  ClassLoaderEnvironment getCE( String ceName, Object config) throws Exception{
    // Under putCE's lock, so a CE is never seen without its settings.
    synchronized (m_ce_map) {
      ClassLoaderEnvironment retval = getCE(ceName);
      if (retval != null) {
        Object currentConfig = m_ce_configs_map.get(ceName);
        // config must be non-null whenever a CE already exists under this name.
        if (!(config.equals(currentConfig))) {
          throw new Exception ("Trying to obtains the same ce under different config settings. Requested: " + config + " Existing: " + currentConfig);
        }
      }
      return retval;
    }
    

      

  }
  Map get_ce_map() {
    return Collections.unmodifiableMap(this.m_ce_map);
  }

  
  private final Map m_ce_map = Collections.synchronizedMap(new HashMap());
  private final Map m_ce_configs_map = new HashMap();
}
