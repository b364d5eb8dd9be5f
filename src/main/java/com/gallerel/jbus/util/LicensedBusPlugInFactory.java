package com.gallerel.jbus.util;

import com.gallerel.common.licensing2.IT_FileBasedLicense;
import com.gallerel.common.licensing2.IT_FileBasedLicenseMessage;
import com.gallerel.common.licensing2.IT_FileParser;
import com.gallerel.common.licensing2.IT_LocalLicense;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base class for BusPlugIn Factories that are licensed products.  Any subclasses
 * of BusPlugInFactory that are a part of a licensed product should properly extend
 * this factory to generate BusPlugIns.
 */
public class LicensedBusPlugInFactory {

  public static final String FILE_NOT_FOUND_MESSAGE = "Licensing File not found";
  public static final String NO_VALID_LICENSE_MESSAGE = "No valid license found";

  private static final String LICENSE_NAME = "licenses.txt";

  private static final String ARTIX_LICENSE_FILE = "com.gallerel.artix.LicenseFile";

  private static final short MAJOR_APP_VERSION = 3;
    
  /**
   * Becomes true only when licenseErrors ends up null, meaning some acquired license is valid.
   */
  private boolean isLicensed = false;
  private String[] licenseErrors = null;


  /**
   * Construct a new licensed factory for generating valid bus plug in factories.  This constructor
   * uses the specified license file.
   * @param licenseFileDir the location of a license file for this bus.
   * @param productName the name of the product this factory represents
   * @param componentName the name of the component this factory represents
   */
  public LicensedBusPlugInFactory(String licenseFileDir, String productName, String componentName) {
    checkLicense(licenseFileDir, productName, componentName, MAJOR_APP_VERSION);
  }

  /**
   * Construct a new licensed factory for generating valid bus plug in factories.  This constructor 
   * looks for the license file either at the property specified location,
   * or as a classpath resource.
   * @param productName the name of the product this factory represents
   * @param componentName the name of the component this factory represents
   */
  public LicensedBusPlugInFactory(String productName, String componentName) {
    checkLicense((String)null, productName, componentName, MAJOR_APP_VERSION);
  }


  /**
   * Returns true if a valid license was found for the codebase
   */
  protected boolean isLicensed() {
    return isLicensed;
  }

  /**  
   * Returns a set of errors found while trying to retrieve a valid license.  If a
   * valid license was found, then this value should be null.
   */
  protected String[] errors() {
    return licenseErrors;
  }

  private void checkLicense(String licenseFileDir, String productName, String componentName, short appVersion) {
    
    RuntimeException ex = null;
    
    // Lookup order is the directory argument, then the com.gallerel.artix.LicenseFile property, then
    // licenses.txt through this class's loader.
    if (licenseFileDir == null) {
      licenseFileDir = System.getProperty(ARTIX_LICENSE_FILE);
    }

    try {  
      if (licenseFileDir != null) {
        licenseErrors = checkLicense(new IT_FileBasedLicense(licenseFileDir), productName, componentName, appVersion);
      } else {
        InputStream in = getClass().getClassLoader().getResourceAsStream(LICENSE_NAME);
        
        if (in != null) {
          licenseErrors = checkLicense(new IT_FileBasedLicense(in, LICENSE_NAME),productName, componentName, appVersion);
        } else { 
          // A missing classpath resource is recorded as an error rather than thrown.
          licenseErrors = new String[] {"Could not find license file " + LICENSE_NAME + " in ClassPath"};
        }
        
      
      }
      
      if (licenseErrors == null) {
          isLicensed = true;
      }
      
    } catch (IT_FileParser.FileNotFoundException e) {
      isLicensed = false;
      licenseErrors = new String[] {"Could not find license file: " + (licenseFileDir == null ? LICENSE_NAME : licenseFileDir)};
    }
  }

  private String[] checkLicense(IT_FileBasedLicense license, String productName, String componentName, short appVersion) throws IT_FileParser.FileNotFoundException {
		IT_FileBasedLicenseMessage regContext = new IT_FileBasedLicenseMessage();

		IT_LocalLicense a_lics[] = license.acquire_licenses(productName, componentName,
				appVersion, (short) -1, 1, regContext);

        ArrayList list = new ArrayList();

		// Walks the whole message chain. A message with both Warning and Error bits adds two
		// entries.
		while (regContext != null) {
			if ((regContext.level & IT_FileBasedLicenseMessage.Warning) != 0) {
			  list.add(" Warning: " + regContext.message);
			}
			if ((regContext.level & IT_FileBasedLicenseMessage.Error) != 0) {
			  list.add(" Error: "+ regContext.message);
			}
			regContext = regContext.next;
		}
	
		boolean foundGoodLicense = false;
		// One valid license is enough. Null is then returned and the collected messages are
		// discarded. Without one, the list is returned even when empty, which still counts as
		// unlicensed.
		for (int i = 0; i < a_lics.length && !foundGoodLicense; i++) {
			if (a_lics[i].is_valid())
				foundGoodLicense = true;
		}
	
		return foundGoodLicense ? null : (String[]) list.toArray(new String[list.size()]);
  }

}
