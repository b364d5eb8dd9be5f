package com.gallerel.jbus.util;

import com.gallerel.common.classloading.ClassLoaderEnvironment;
import com.gallerel.jbus.Configuration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This will create and manage all classloaders found in the configuration. In order
 * to prevent duplicate classloaders from being created, this can be used to get an individual
 * classloader.
 *
 */
public class ClassLoaderEnvironmentManager {
  /**
   * Settings read for one CE. They are stored with the cached CE so the same name cannot be
   * obtained under different settings. Null fields compare equal to each other.
   */
  private static class CEConfigData {
    String parent = null;
    String file = null;
    String resource = null;
    String[] delegates = null;
    
    private boolean strEq(String s1,String s2) {
      if (s1 == null) {
        if (s2 == null) {
          return true;
        } else {
          return false;
        }
      } else {
        return s1.equals(s2);
      }
    }
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (obj instanceof CEConfigData) {
        CEConfigData other = (CEConfigData)obj;
        return (strEq(parent,other.parent) &&
        strEq(file,other.file) &&
        strEq(resource,other.resource) &&
        Arrays.equals(delegates,other.delegates));
      } else {
        return false;
      }
    }
    public int hashCode() {
      // 17/37 hash over the fields in equals order. A null field or null delegate adds 0, and a
      // null delegates array adds nothing.
      int result = 17;
      final int multiplier = 37;
      result = multiplier * result + ((parent == null) ? 0 : parent.hashCode());
      result = multiplier * result + ((file == null) ? 0 : file.hashCode());
      result = multiplier * result + ((resource == null) ? 0 : resource.hashCode());
      if (delegates != null) {
        for (int i=0;i<delegates.length;i++) {
          result = multiplier * result + ((delegates[i] == null) ? 0 : delegates[i].hashCode());
        }
      }
      return result;

    }
    public String toString() {
      return "parent: " + parent + "; file: " + file + "; resource: " + resource + "; delegates: " + Arrays.asList(delegates==null ? new String[0] : delegates);
    }
    
  }
  /**
   * Get the classloader named in the configuration, for the specified plugin
   * @param plugInName plugin name in the configuration
   * @param conf configuration 
   * @return classloader for this plugin
   */
  public ClassLoader getClassLoader(String plugInName, Configuration conf) throws Exception {
    // Reads "plugins:<plugInName>:CE_Name". Without that entry the plugin uses the loader that
    // loaded this class.
    String ceName = conf.getString( "plugins:"+plugInName+":CE_Name");

    if( ceName == null )
    {
      return this.getClass().getClassLoader();
    }
    else
    {
      return getCE( ceName, conf).getClassLoader();
    }
  }

  /**
   * Get the classloader environment with the specified name
   * @param ceName name of the CE in the configuration
   * @param conf Configuration from which to obtain configuration parameters
   * @return class loader environment
   */
  private ClassLoaderEnvironment getCE( String ceName, Configuration conf) throws Exception {
    // Each top-level lookup starts with an empty list of visited CE names.
    return getCE(ceName,conf,new LinkedList());
  }
  /**
   * Get the classloader environment with the specified name
   * @param ceName name of the CE in the configuration
   * @param conf Configuration from which to obtain configuration parameters
   * @param active_ces tracks the CE names so we can catch circular dependencies
   * @return class loader environment
   */

  private ClassLoaderEnvironment getCE( String ceName, Configuration conf, List active_ces) throws Exception {
    // A name stays listed while its CE is being obtained, so only a CE reached again through its
    // own Parent or Delegates chain throws, with the CE name as the message.
    if( active_ces.contains(ceName))
    {
      throw new Exception( ceName);
    }
    else
    {
      active_ces.add(ceName);
    }
    
    ClassLoaderEnvironment retval;
    
    //delegates and parent are use to create a hierachy of classloader environments.
    //The parent CE is used to set the parent classloader of the current one and 
    //the delegates ce is used to provide the delegates ClassLoader environments.

    CEConfigData ceConfigData = getCEConfigData(ceName,conf);
    // A cached CE is reused only if its stored settings equal these. Otherwise getCE throws
    // instead of building a second loader under the same name.
    ClassLoaderEnvironment cachedCE = ce_map.getCE(ceName,ceConfigData);
    if( cachedCE != null) {
      retval = cachedCE;
    } else {
      


      // With no Parent entry, the new loader's parent is this class's loader.
      ClassLoader parentLoader = getClass().getClassLoader();
      if (ceConfigData.parent != null) {
        ClassLoaderEnvironment parent = getCE(ceConfigData.parent,conf,active_ces);
        if( parent == null )
        {
          throw new Exception( "Parent ClassLoader environment cannot be loaded : " + ceConfigData.parent);
        }
        parentLoader = parent.getClassLoader();
      }
  

  
      URL fileURL = null;

      if( ceConfigData.file != null)
      {
        try {
          fileURL = new File(ceConfigData.file).toURL();
        }
        catch( MalformedURLException murle ) {
          murle.printStackTrace();

          throw new Exception( murle.toString());
        }
      }

      // When both FileName and ResourceName are set, the resource URL replaces the file URL. The
      // resource is tried through the parent loader first, then through this class's loader.
      if( ceConfigData.resource != null)
      {
        fileURL =  parentLoader.getResource(ceConfigData.resource);
        
        // try and load the resource using this class's loader...
        if (fileURL == null) {
          fileURL = this.getClass().getClassLoader().getResource(ceConfigData.resource);
        }
        
        if( fileURL == null )
        {
          throw new Exception( "Unable to find CE config resource " + ceConfigData.resource + " for ce " + ceName);
        }
      }

      if( fileURL == null )
      {
        throw new Exception( "Cannot load ce " + ceName + ". Missing config item ce:" + ceName + ":FileName or ce:" + ceName + ":ResourceName");
      }
      

    
      ClassLoader[] delegates = null;
      if (ceConfigData.delegates != null) {
        delegates = new ClassLoader[ceConfigData.delegates.length];
        for (int i=0;i<delegates.length;i++) {
          // Delegates are resolved in configuration order, each built or taken from the cache
          // before this CE is created.
          delegates[i] = getCE(ceConfigData.delegates[i],conf,active_ces).getClassLoader();
        }
      }
      retval = ClassLoaderEnvironment.obtain( fileURL,ceName,parentLoader,delegates);
      // Cached together with its settings so later lookups can compare them.
      ce_map.putCE( ceName, retval,ceConfigData);
    }
    active_ces.remove(ceName);
    return retval;
  }

  /**
   * Lists only CEs already created, in no fixed order. The names are copied under the map's lock,
   * so a CE created meanwhile cannot break the listing.
   */
  public String [] list_ceNames() {
    List ceSet = Arrays.asList(this.ce_map.get_ce_map().keySet().toArray());
    String retval[] = new String[ceSet.size()];
    int index = 0;
    for (Iterator i =ceSet.iterator();i.hasNext();) {
      retval[index++] = (String)i.next();
    }
    return retval;
    
  }
  
  /**
   * Returns the loader of an already created CE, or null. This never builds a CE from
   * configuration.
   */
  public ClassLoader getClassLoader(String ceName) {
    ClassLoaderEnvironment ce = this.ce_map.getCE(ceName);
    if (ce != null) {
      return ce.getClassLoader();
    }
    return null;
  }

  /**
   * Reads ce:<name>:Parent, FileName, ResourceName and Delegates. Absent entries stay null.
   */
  private CEConfigData getCEConfigData(String ceName,Configuration conf) {
    CEConfigData retval = new CEConfigData();
    String parent = conf.getString( "ce:"+ceName+":Parent");
    if( parent != null)
    {
      retval.parent = parent;
    }

    String file = conf.getString( "ce:"+ceName+":FileName");
    if( file != null)
    {
      retval.file = file;
    }

    String resource = conf.getString( "ce:"+ceName+":ResourceName");
    if( resource != null)
    {
      retval.resource = resource;
    }

    String[] delegates = conf.getList( "ce:"+ceName+":Delegates");
    if (delegates != null) {
      retval.delegates = delegates;
    }
    return retval;
  }
  


  /**
   * One cache per manager instance, so two managers can each build a CE of the same name.
   */
  private ClassLoaderEnvironmentMap ce_map = new ClassLoaderEnvironmentMap();

}
