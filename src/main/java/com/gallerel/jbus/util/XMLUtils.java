/*
 * Converts data objects to XML strings and back by finding a schema node in a WSDL or schema model
 * and driving native message writers and readers through JNI. Both directions load the model from
 * a location and search it for an element QName first, then a type QName. They then build a writer
 * or reader over native handles that are freed in a finally block. The reference helpers do the
 * same for Reference objects, using a schema found on the classpath. The native library is loaded
 * when the class is initialized, before any native method can run.
 */
package com.gallerel.jbus.util;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.ntv.NativeMessageReader;
import com.gallerel.jbus.ntv.NativeMessageWriter;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.schemas.references.Reference;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactoryCache;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.Node;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;

import javax.xml.namespace.QName;

public final class XMLUtils
{
    /**
     * Runs once when the class is initialized, so the library behind the native declarations at
     * the end of the class is loaded before any public method reaches them.
     */
    static
    {
        NativeLibraryLoader.loadLibrary("it_bus_jni");
    }

    /**
     * The class has only static methods and no instances.
     */
    private XMLUtils()
    {
    }

    /**
     * The type QName comes from the object's own _getQName method, and no element name is used. A
     * null object, or one without that method, yields a null QName. That gives
     * OBJECT_QNAME_NOT_FOUND here rather than the null-object error of the overload.
     */
    public static String toXML(Object obj, String wsdlResourceLocation)
        throws WriteException
    {
        QName qs = getObjectQName(obj);
        if (qs == null) {
            throw new WriteException(UtilMessages.OBJECT_QNAME_NOT_FOUND.getLocalMessage());
        }
        return toXML(null, qs, obj, wsdlResourceLocation);
    }

    /**
     * Writes with only an element name. If that name is null, the four-argument overload asks the
     * object for its type QName instead.
     */
    public static String toXML(QName elementQName, Object obj,
                               String wsdlResourceLocation)
        throws WriteException
    {
        return toXML(elementQName, null, obj, wsdlResourceLocation);
    }    

    /**
     * The element QName is looked up first and the type QName only as a fallback. Example: element
     * {ns}Order is absent but type {ns}OrderType exists, so a non-element node is found and
     * written under a synthetic Element named {ns}Order. A null object is rejected only after a
     * schema node is found, so lookup errors are reported first.
     */
    public static String toXML(QName elementQName, QName typeQName, Object obj,
                               String wsdlResourceLocation)
        throws WriteException
    {
        Model model = null;
        // A failure loading the model, of any exception type, is rethrown wrapped in a
        // WriteException.
        try
        {
            model = ModelCache.get(wsdlResourceLocation, true);
        }
        catch (Exception ex)
        {
            throw new WriteException(ex);
        }
        SchemaTypeFactory typeFactory = SchemaTypeFactoryCache.getSchemaTypeFactory(model);
        SchemaType schemaType = null;

        // The object supplies its QName only when neither name is given. A null object leaves both
        // names null, which ends in QNAME_NOT_SPECIFIED.
        if (elementQName == null && typeQName == null)
        {
            typeQName = XMLUtils.getObjectQName(obj);
        }

        // The model query takes the library's own QName type, built from just the namespace URI
        // and local part; the prefix is not carried over.
        com.gallerel.common.util.QName xmq = null;
        com.gallerel.common.util.QName xmt = null;
        if (elementQName != null)
        {
            xmq = new com.gallerel.common.util.QName(elementQName.getNamespaceURI(),
                                                 elementQName.getLocalPart());
        }

        if (typeQName != null)
        {
            xmt = new com.gallerel.common.util.QName(typeQName.getNamespaceURI(),
                                                 typeQName.getLocalPart());
        }

        if (xmq != null)
        {
            schemaType = querySchemaNode(xmq, model, true);
        }

        // The element query accepts only element nodes and this query never does. So a found
        // element always came from xmq, and a non-element node always from xmt.
        if (schemaType == null && xmt != null)
        {
            schemaType = querySchemaNode(xmt, model, false);
        }

        // When both names were given and neither matched, the type message is reported, not the
        // element message.
        if (schemaType == null)
        {
            if (xmt != null)
            {
                throw new WriteException(UtilMessages.TYPE_NOT_FOUND.getLocalMessage(new Object[]{xmt}));
            }

            if (xmq != null)
            {
                throw new WriteException(UtilMessages.ELEMENT_NOT_FOUND.getLocalMessage(new Object[]{xmq}));
            }

            throw new WriteException(UtilMessages.QNAME_NOT_SPECIFIED.getLocalMessage());
        }

        boolean isSimple = false;
        // A simple type makes the writer treat the value as simple.
        if (schemaType.getType() == SchemaType.SIMPLE_TYPE)
        {
            isSimple = true;
        }
        if (obj != null)
        {
            // Each handle wraps the previous one: output stream, XML stream, namespace map, then
            // writer. All four are released together by cleanupWriter, also when writing fails.
            long nos = getNativeOutputStream();
            long xos = createXMLOutputStream(nos);
            long nsmap = getNamespaceURIPrefixMap();
            long mw = getNativeMessageWriter(xos, nsmap);
            try
            {
                MessageWriter writer = new NativeMessageWriter(mw, false, false, isSimple,
                                                               typeFactory);

                //If an element name is given and the schema node is not an element,
                //we need to write the message as Element.
                if (schemaType.getType() != SchemaType.ELEMENT
                        && elementQName != null)
                {
                    Element e = new Element(xmq);
                    e.setDef(schemaType);
                    writer.write(xmq, obj.getClass(), obj, e);
                }
                else
                {
                    // The name is never null here. An element node implies xmq is set, and a
                    // non-element node reached with no element name could only have come from the
                    // xmt query.
                    writer.write(schemaType.getType() == SchemaType.ELEMENT ? xmq : xmt, obj.getClass(), obj, schemaType);
                }
                // The text is read from the output-stream handle before the finally block releases
                // the handles.
                return getData(nos);
            }
            finally
            {
                cleanupWriter(nos, xos, mw, nsmap);
            }
        }
        throw new WriteException(UtilMessages.NULL_OBJECT_WRITE.getLocalMessage());
    }

    /**
     * Only Reference instances pass, and null fails the instanceof test with the same
     * INCORRECT_REF_OBJECT error. The schema URL serves as the model location, and only the
     * element name Reference.QNAME is looked up.
     */
    public static String referenceToXML(Object obj)
        throws WriteException
    {
        if (!(obj instanceof Reference))
        {
            throw new WriteException(UtilMessages.INCORRECT_REF_OBJECT.getLocalMessage());
        }
        URL rURL = null;
        QName elementQName = Reference.QNAME;
        // The references schema is loaded from the classpath, not from a WSDL location.
        rURL = XMLUtils.class.getResource(REF_SCHEMA_PATH);
        if (rURL == null)
        {
            throw new WriteException(UtilMessages.REF_SCHEMA_NOT_FOUND.getLocalMessage());
        }
        return toXML(elementQName, obj, rURL.toString());

    }

    /**
     * Reads with only an element name, so no type fallback is tried when that element is absent
     * from the model.
     */
    public static Object fromXML(String xmlString, QName elementQName,
                                 Class dataClass, String wsdlResourceLocation)
        throws ReadException
    {
        return fromXML(xmlString, elementQName, null, dataClass,
                       wsdlResourceLocation);
    }

    /**
     * Follows the write path: the same model loading, element-then-type lookup, error precedence
     * and Element wrapping, with dataClass handed to the reader as the target class. Null or empty
     * input is rejected with NULL_OBJECT_READ only after a schema node has been found.
     */
    public static Object fromXML(String xmlString, QName elementQName,
                                 QName typeQName, Class dataClass,
                                 String wsdlResourceLocation)
        throws ReadException
    {
        Model model = null;
        try
        {
            model = ModelCache.get(wsdlResourceLocation, true);
        }
        catch (Exception ex)
        {
            throw new ReadException(ex);
        }

        SchemaTypeFactory typeFactory = SchemaTypeFactoryCache.getSchemaTypeFactory(model);

        SchemaType schemaType = null;
        com.gallerel.common.util.QName xmq = null;
        com.gallerel.common.util.QName xmt = null;
        if (elementQName != null)
        {
            xmq = new com.gallerel.common.util.QName(elementQName.getNamespaceURI(),
                                                 elementQName.getLocalPart());
        }

        if (typeQName != null)
        {
            xmt = new com.gallerel.common.util.QName(typeQName.getNamespaceURI(),
                                                 typeQName.getLocalPart());
        }

        if (xmq != null)
        {
            schemaType = querySchemaNode(xmq, model, true);
        }

        if (schemaType == null && xmt != null)
        {
            schemaType = querySchemaNode(xmt, model, false);
        }

        if (schemaType == null)
        {
            if (xmt != null)
            {
                throw new ReadException(UtilMessages.TYPE_NOT_FOUND.getLocalMessage(new Object[]{xmt}));
            }

            if (xmq != null)
            {
                throw new ReadException(UtilMessages.ELEMENT_NOT_FOUND.getLocalMessage(new Object[]{xmq}));
            }

            throw new ReadException(UtilMessages.QNAME_NOT_SPECIFIED.getLocalMessage());
        }
        boolean isSimple = false;
        if (schemaType.getType() == SchemaType.SIMPLE_TYPE)
        {
            isSimple = true;
        }

        Object result = null;
        if (xmlString != null && !xmlString.equals(""))
        {
            long xsi = createXMLInputStream(xmlString);
            long nmr = getNativeMessageReader(xsi);
            try
            {
                MessageReader reader = new NativeMessageReader(nmr, false, false, isSimple,
                                                               typeFactory);
                if (schemaType.getType() != SchemaType.ELEMENT && elementQName != null)
                {
                    Element e = new Element(xmq);
                    e.setDef(schemaType);
                    result = reader.read(xmq, dataClass, e);
                }
                else
                {
                    result = reader.read(schemaType.getType() == SchemaType.ELEMENT ? xmq : xmt, dataClass, schemaType);
                }
            }
            finally
            {
                // The native reader and stream are released before the already-built result is
                // returned, and also when reading fails.
                cleanupReader(xsi, nmr);
            }
            return result;
        }
        else
        {
            throw new ReadException(UtilMessages.NULL_OBJECT_READ.getLocalMessage());
        }
    }

    /**
     * The class is fixed to Reference and the element to Reference.QNAME. A missing references.xsd
     * resource fails before any parsing.
     */
    public static Object referenceFromXML(String xmlString)
        throws ReadException
    {
        Class dataClass = Reference.class;
        QName elementQName = Reference.QNAME;
        URL rURL = XMLUtils.class.getResource(REF_SCHEMA_PATH);
        if (rURL == null)
        {
            throw new ReadException(UtilMessages.REF_SCHEMA_NOT_FOUND.getLocalMessage());
        }
        return fromXML(xmlString, elementQName, dataClass, rURL.toString());
    }

    /**
     * Only type nodes are considered. With isElement set, the first element node is accepted;
     * otherwise the first node of any other kind is. Returns null when nothing matches in this
     * model or any child model.
     */
    private static SchemaType querySchemaNode(com.gallerel.common.util.QName qname, Model model, boolean isElement)
    {
        SchemaType schemaType = null;
        // Results are scanned in iteration order, and the first acceptable node ends the loop.
        Iterator iterator = model.query(qname, true);
        while (iterator.hasNext())
        {
            Node currentNode = (Node)iterator.next();
            // Nodes that share the QName but are not type nodes are skipped.
            if (currentNode.getNodeType().compareTo(Node.TYPE_NODE) != 0)
            {
                continue;
            }
            SchemaType currentSchemaType = (SchemaType)currentNode;
            if (currentSchemaType.getType() != SchemaType.ELEMENT)
            {
                if (isElement)
                {
                    continue;
                }
                schemaType = currentSchemaType;
                break;
            }
            else
            {
                if (isElement)
                {
                    schemaType = currentSchemaType;
                    break;
                }
                continue;
            }
        }

        if (schemaType == null)
        {
            // Child models are searched depth-first in their iteration order, and the first
            // subtree with a match wins. A match in the parent model therefore always takes
            // precedence over its children.
            Iterator mit = model.getChildModels();
            while (mit.hasNext())
            {
                schemaType = querySchemaNode(qname, (Model)mit.next(),
                                             isElement);
                if (schemaType != null)
                {
                    break;
                }
            }
        }

        return schemaType;
    }

    /**
     * Any failure returns null instead of throwing: a null object, a class without a declared
     * _getQName, a non-QName result, or an exception from the call. getDeclaredMethod sees only
     * methods declared on the object's exact class, so a _getQName inherited from a superclass is
     * not found.
     */
    private static QName getObjectQName(Object obj)
    {
        QName qs = null;
        try
        {
            // Data classes expose their QName through a _getQName method
            Method m = obj.getClass().getDeclaredMethod("_getQName");

            qs = (QName) m.invoke(obj);
        }
        catch (Exception ex)
        {
        }

        return qs;
    }

    /**
     * Native handles are passed as long values. The writer handle is built from the XML stream and
     * namespace map handles created just before it.
     */
    private static native long getNativeMessageWriter(long xmlFormatOutputStream, long nsMap);

    private static native long createXMLOutputStream(long nativeOutputStream);

    private static native long getNamespaceURIPrefixMap();

    private static native long getNativeOutputStream();

    private static native long createXMLInputStream(String xmlInput);

    private static native long getNativeMessageReader(long xmlInputStream);

    private static native String getData(long nativeInputStream);

    private static native void cleanupWriter(long nativeOutputStream, long xmlFormatOutputStream,
                                             long nativeMessageWriter, long nsMap);

    private static native void cleanupReader(long xmlInputStream, long nativeMessageReader);

    /**
     * The leading slash makes Class.getResource resolve this as an absolute classpath path, not
     * relative to this class's package.
     */
    private static final String REF_SCHEMA_PATH = "/com/gallerel/schemas/references/references.xsd";

}
