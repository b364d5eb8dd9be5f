package com.gallerel.jbus.management.plugin;

import com.gallerel.common.i18n.MessageDef;
import com.gallerel.jbus.management.Instrumentation;
import com.gallerel.jbus.management.MBeanInfoGenerator;
import com.gallerel.jbus.management.ManagedComponent;
import com.gallerel.jbus.management.ManagementException;
import com.gallerel.jbus.management.ObjectNameSupport;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.RequiredModelMBean;

/**
 * Takes a ManagedComponent reference, builds an MBean for it and registers
 * it with the MBeanServer.
 */
class MBeanBuilder {

    // Counter used for the name property of generated ObjectNames.

    private static long id = 0;

    private MBeanServer     mbeanServer            = null;
    private Map             objectNameMap          = new HashMap();
    private Map             dispatcherMap          = new HashMap();

    /**
     * Normal method.
     * @param mbeanServer The MBeanServer that you want.
     **/
    void setMBeanServer(MBeanServer mbeanServer) {
        this.mbeanServer = mbeanServer;
    }

    /**
     * Creates and registers the MBean that wraps the Instrumentation instance. If
     * the component has no Instrumentation, the component itself is registered
     * as the MBean.
     * @param managedComponent The component to register.
     */
    void buildMBean(ManagedComponent managedComponent) throws ManagementException {
        ObjectName objectName = managedComponent.getObjectName();
        if (objectName == null) objectName = getObjectName(managedComponent);
        checkForDuplicateObjectName(objectName);

        // Case 1: simplest case - use the ManagedComponent as the MBean.

        Instrumentation instrumentation = managedComponent.getInstrumentation();
        Object mbean = null;
        if (instrumentation == null) {
            mbean = managedComponent;
        }

        // Case 2: general case.

        else {
            // Get the ModelMBeanInfo...

            Class               mbeanInfoGeneratorClass     = getSupportClass(instrumentation, objectName);
            MBeanInfoGenerator  mbeanInfoGenerator          = null;
            try {
                mbeanInfoGenerator = (MBeanInfoGenerator)mbeanInfoGeneratorClass.newInstance();
            } catch (Exception e) {
                throw new ManagementException(e);
            }
            String              nonQualifiedName     = getNonQualifiedClassName(instrumentation.getClass().getName());

            // Create the RequiredModelMBean and set our 'instrumentation' as the
            // managed resource thingy.

            ModelMBean requiredModelMBean            = null;
            try {
                requiredModelMBean                   = new RequiredModelMBean(mbeanInfoGenerator.getModel(objectName, nonQualifiedName));
                requiredModelMBean.setManagedResource(instrumentation, "ObjectReference");
            } catch (Exception e) {
                throw new ManagementException(e);
            }

            // If the ManagedComponent is a NotificationBroadcaster, this means that the
            // ManagedComponent will be broadcasting Notifications via the MBean
            // RequiredModelMBean that we've created. In this case we'll make a
            // dispatcher of notifications that we'll register with the ManagedComponent,
            // that then receives Notifications from it and gives them to our
            // RequiredModelMBean.

            if (managedComponent instanceof NotificationBroadcaster) {
                NotificationBroadcaster notificationBroadcaster  = (NotificationBroadcaster)managedComponent;
                ModelMBeanNotificationDispatcher dispatcher      = new ModelMBeanNotificationDispatcher(requiredModelMBean);
                notificationBroadcaster.addNotificationListener(dispatcher, dispatcher, dispatcher);
                dispatcherMap.put(managedComponent, dispatcher);
            }
            mbean = requiredModelMBean;
        }
        try {
            mbeanServer.registerMBean(mbean, objectName);
            objectNameMap.put(managedComponent, objectName);
            MessageDef messageDef = ManagementPlugInMessages.REGISTERED_MBEAN;
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE, messageDef.getLocalMessage(new Object[] {objectName.toString()}));
        }

        catch(InstanceAlreadyExistsException iaee) {
            removeDispatcher(managedComponent);
            MessageDef messageDef = ManagementPlugInMessages.DUPLICATE_OBJECT_NAME;
            throw new ManagementException(messageDef.getLocalMessage(new Object[] {objectName.toString()}));
        }

        // One case where this can happen is when a component without
        // Instrumentation is itself not a compliant MBean.

        catch(NotCompliantMBeanException ncbme) {
            removeDispatcher(managedComponent);
            MessageDef messageDef = ManagementPlugInMessages.COULD_NOT_FIND_INSTRUMENTATION;
            throw new ManagementException(messageDef.getLocalMessage(new Object[]
                {managedComponent.getClass().getName(), objectName.toString()}));
        }

        // Any other registration failure.

        catch(Exception e) {
            removeDispatcher(managedComponent);
            throw new ManagementException(e);
          }

        if (managedComponent.getObjectName() == null) managedComponent.setObjectName(objectName);
    }

    /**
     * Remove an MBean referenced by a given ManagedComponent.
     * @param managedComponent The component whose MBean you want to remove.
     */
    void removeMBean(ManagedComponent managedComponent) throws ManagementException {
        ObjectName objectName = null;
        objectName = (ObjectName)objectNameMap.get(managedComponent);
        if (objectName != null) {
            objectNameMap.remove(managedComponent);
            removeDispatcher(managedComponent);
            try {
                mbeanServer.unregisterMBean(objectName);
                MessageDef messageDef = ManagementPlugInMessages.UNREGISTERED_MBEAN;
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE, messageDef.getLocalMessage(new Object[] {objectName.toString()}));
            } catch (InstanceNotFoundException infe) {
                throw new ManagementException(infe);
            } catch (MBeanRegistrationException mbre) {
                throw new ManagementException(mbre);
            }
        } else {
            MessageDef messageDef = ManagementPlugInMessages.MANAGED_COMPONENT_REMOVAL_FAILED;
            throw new ManagementException(messageDef.getLocalMessage(new Object[] { managedComponent.toString() }));
        }
    }

    /**
     * Takes the notification dispatcher, if one was added, off a component whose MBean goes.
     */
    private void removeDispatcher(ManagedComponent managedComponent) {
        NotificationListener dispatcher = (NotificationListener)dispatcherMap.remove(managedComponent);
        try {
            if (dispatcher != null) ((NotificationBroadcaster)managedComponent).removeNotificationListener(dispatcher);
        } catch (ListenerNotFoundException e) {
            // The component has already dropped it.
        }
    }

    /**
     * Block for creating an ObjectName for the MBean. Here I'm asking
     * the ManagedComponent if it has a preference for what the ObjectName should
     * contain.
     * @param managedComponent The ManagedComponent reference that I'm adding to
     * the MBeanServer.
     * @return ObjectName the name under which we'll register it.
     */
    ObjectName getObjectName(ManagedComponent managedComponent) throws ManagementException {

        // Allow the ManagedComponent to generate its own name.

        ObjectName objectName = null;

        // If the managed component doesn't support this, try the
        // corresponding Instrumentation class.

        ObjectNameSupport objectNameSupport = null;

        if (managedComponent instanceof ObjectNameSupport) {
            objectNameSupport = (ObjectNameSupport)managedComponent;
        } else {
            Instrumentation instrumentation = managedComponent.getInstrumentation();
            if (instrumentation != null) {
                if (instrumentation instanceof ObjectNameSupport)
                    objectNameSupport = (ObjectNameSupport)instrumentation;
            }
        }
        if (objectNameSupport != null) {
            objectName = useObjectNameSupport(objectNameSupport);
        }

        // Else, generate a default name....

        else {
            StringBuffer buffer = new StringBuffer(getNonQualifiedClassName(managedComponent.getClass().getName()));
            buffer.append(":");
            buffer.append("class="); buffer.append(managedComponent.getClass().getName());
            buffer.append(", "); buffer.append("name=");
            buffer.append(id++);
            try {
                objectName = new ObjectName(buffer.toString());
            } catch(MalformedObjectNameException monee) {
                throw new ManagementException(monee);
            }
        }
        return objectName;
    }

    /**
     * Given the name of some class, return its non-qualified name.
     *
     * @param qualifiedClassName The qualified name of the class, e.g com.example.Widget
     * @return The non-qualified class name, e.g. Widget.
     */
    private String getNonQualifiedClassName(String qualifiedClassName) {
        return qualifiedClassName.substring(qualifiedClassName.lastIndexOf(".") + 1);
    }

    /**
     * Do the ObjectName construction when the ManagedComponent or its
     * Instrumentation implement <code>ObjectNameSupport</code>.
     * @param objectNameSupport Implementations of this interface have a better idea
     * what the heck they want for an ObjectName than we do.
     */
    private ObjectName useObjectNameSupport(ObjectNameSupport objectNameSupport) throws ManagementException {
        StringBuffer buffer = new StringBuffer(objectNameSupport.getDomainName());
        buffer.append(":");
        buffer.append("class="); buffer.append(objectNameSupport.getClass().getName());
        buffer.append(", ");
        if (objectNameSupport.getType() != null) {
            buffer.append("type="); buffer.append(objectNameSupport.getType());
            buffer.append(", ");
        }
        buffer.append("name="); buffer.append(objectNameSupport.getName());
        addExtraKeyValues(buffer, objectNameSupport.getAdditionalKeyValues());
        try {
            return new ObjectName(buffer.toString());
        } catch (MalformedObjectNameException monee) {
            throw new ManagementException(monee);
        }
    }

    /**
     * Tacks on some key values. This exists to cover the case when someone
     * wants some additional properties in their ObjectName and wants to use
     * the behaviour that we provide to generate it for them. The values are
     * appended as they are, without quoting.
     * @param buffer The ObjectName StringBuffer to which key values are to be
     * appended.
     * @param properties Properties instance containing the key/value pairs.
     */
    private void addExtraKeyValues(StringBuffer buffer, Properties properties) {
        if (properties != null) {
            for (Enumeration keys = properties.propertyNames(); keys.hasMoreElements();) {
                buffer.append(", ");
                String key = (String)keys.nextElement();
                buffer.append(key);
                buffer.append("=");
                buffer.append(properties.getProperty(key));
            }
        }
    }

    /**
     * Determine whether or not an object has an ObjectName that clashes
     * with one that is already in an MBeanServer managed resources
     * table.
     *
     * @param objectName The name that must not already be registered in the MBeanServer.
     * @throws ManagementException We got an ObjectName dup.
     */
    private void checkForDuplicateObjectName(ObjectName objectName) throws ManagementException {
        if (mbeanServer.isRegistered(objectName)) {
            MessageDef messageDef = ManagementPlugInMessages.DUPLICATE_OBJECT_NAME;
            throw new ManagementException(messageDef.getLocalMessage(new Object[] {objectName.toString()}));
        }
    }

    /**
     * Given some class implementing Instrumentation, construct the name
     * of the corresponding support class that we expect to implement
     * MBeanInfoGenerator (e.g. com.example.Widget has the support class
     * com.example.WidgetSupport).
     *
     * @param instrumentation The class implementing Instrumentation.
     * @param objectName The ObjectName that this instrumentation will be
     *                   associated with. It is only used in the error message.
     * @throws ManagementException
     * @return java.lang.Class The corresponding support class.
     */
    private Class getSupportClass(Instrumentation instrumentation, ObjectName objectName) throws ManagementException {
        Class supportClass = null;
        String supportClassName = null;

            supportClassName = instrumentation.getClass().getName() + "Support";
        try {
            supportClass = Class.forName(supportClassName);
        } catch (ClassNotFoundException cnfe) {
            MessageDef messageDef = ManagementPlugInMessages.COULD_NOT_FIND_SUPPORT_CLASS;
            throw new ManagementException(messageDef.getLocalMessage(new Object[] {supportClassName, objectName.toString()}));
        }
        return supportClass;
    }
}
