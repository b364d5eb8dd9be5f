package com.gallerel.jbus.management;

import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.ModelMBeanInfo;

/**
 * The <code>MBeanInfoGenerator</code> retrieves a ModelMBeanInfo for some
 * RequiredModelMBean support class. The ObjectName and the class name are
 * handed in so that they can be merged into the generated
 * <code>ModelMBeanInfo</code>.
 */
public interface MBeanInfoGenerator {

    /**
     * Get the ModelMBeanInfo for some Managed Resource.
     *
     * @param objectName The ObjectName used to describe some resource. This will
     *                   get added into the ModelMBeanInfo for you.
     * @param classname  The name of your Management class. Again, this will
     *                   also be merged into the ModelMBeanInfo for you.
     * @return ModelMBeanInfo
     * @throws RuntimeOperationsException Thrown if you want to stop the ModelMBean
     *                                    from being registered in the MBeanServer.
     * @throws MBeanException             Thrown if something else
     *                                    goes wrong.
     */
    ModelMBeanInfo getModel(ObjectName objectName, String classname) throws RuntimeOperationsException, MBeanException;

}
