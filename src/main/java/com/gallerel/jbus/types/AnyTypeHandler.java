/*
 * Reads and writes a value whose schema type is only known at run time, carried in an AnyType
 * wrapper. read looks the incoming name up in a wrapper model built by the factory. It resolves a
 * Java class either from the primitive type table or from the bus's type factories grouped by
 * namespace, reads the value at that class, and stores it with its type name in the wrapper.
 * setObject resolves the other way, from the value's Java class to a schema type name, and write
 * uses that name to find the type to write with. The read and write overloads that take no name
 * always throw.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.types.AnyType;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AnyTypeHandler implements TypeHandler {

    protected final SchemaType anytype;
    protected final Class targetClass;
    protected AnyType _value;
    /**
     * Schema type name of the value last passed to setObject. write uses it, and getQName falls
     * back to it.
     */
    protected QName _qname;
    protected Model _model;
    /**
     * Lists of TypeFactory objects keyed by namespace URI, taken from the most recent bus. It
     * stays null when that lookup fails; then reading a non-primitive type, or setting a value
     * with no schema type name, throws.
     */
    protected HashMap _factmap;
    SchemaTypeFactory factory;
    
    public AnyTypeHandler(Class targetClass,
                          SchemaType anytype,
                          SchemaTypeFactory factory) {
        this.targetClass = targetClass;
        this.anytype = anytype;
        this.factory = factory;
        
        _model = factory.createWrapperModel();
        try {
           _factmap = NativeBus.getLastBus().getTypeFactoryMap();
        } catch (BusException e) {
        }
    }
    
    public SchemaType getSchemaType() {
        return anytype;
    }
    
    public SchemaTypeFactory getSchemaTypeFactory() {
        return factory;
    }

    public void read(QName name, MessageReader message) throws ReadException {
        createObject();
        Class realClass = null;

        // The element name being read is used as the type name in the wrapper model query, and an
        // unknown name ends the read.
        SchemaType type = (SchemaType)_model.query(Node.TYPE_NODE, name);
        if (type == null) {
            throw new ReadException("Unknown schema type in AnyType for : " + name);
        }

        QName qname = type.getQName();
        javax.xml.namespace.QName jqname = toJavaxQName(qname);
        if (type.getType() != SchemaType.PRIMITIVE) {
            if (_factmap != null) {
                try {
                    boolean found = false;
                    // Factories for the type's namespace are asked in list order, and the first
                    // non-null Java class wins.
                    for (Iterator factories = ((ArrayList)_factmap.get(qname.getNamespaceURI())).iterator();
                            factories.hasNext() ;) {
                        TypeFactory fact = (TypeFactory)factories.next();
                        realClass = fact.getJavaType(jqname);
                        if (realClass != null) {
                            found = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    throw new ReadException(e);
                }
            } else {
                throw new ReadException("TypeFactory is not available");
            }
        } else {
            // Primitive schema types bypass the factories and map straight to Java types.
            realClass = TypeUtils.getJavaPrimitiveType(qname);
        }
        if (realClass == null) {
            throw new ReadException("Unknow class in AnyType for : " + qname);
        }

        Object object = message.read(name, realClass, type);
        
        // The value is stored with the schema type name it was resolved from, so a later getQName
        // reports that name.
        _value.setType(jqname, object);        
    }

    public void write(QName name, MessageWriter message) throws WriteException {
        // The runtime class of the stored value chooses how it is written. setObject must have run
        // first so that _qname names the type to look up.
        Object param = _value.getType();
        
        SchemaType type  = (SchemaType)_model.query(Node.TYPE_NODE, _qname);
        message.write(name, param.getClass(), param, type);
    }

    private QName toIonaQName(javax.xml.namespace.QName q) {
        return new QName(q.getNamespaceURI(), q.getLocalPart());
    }

    private javax.xml.namespace.QName toJavaxQName(QName q) {
        return new javax.xml.namespace.QName(
            q.getNamespaceURI(), q.getLocalPart()
        );
    }

    public Integer getHandlerType() {
        return PartTypes.ANYTYPE;
    }

    public QName getQName() {
        QName qname = null;
        // Precedence is the name carried by the wrapper, then the name found by setObject, then
        // this handler's own schema type name.
        if (_value != null && _value.getSchemaTypeName() != null) {
            qname = toIonaQName(_value.getSchemaTypeName());
        }
        if (qname == null && _qname != null) {
            qname = _qname;
        }
        if (qname == null) {
            qname = anytype.getQName();
        }
        return qname;
    }

    public Object getObject() throws ReadException {
        return _value;
    }

    public Object createModifiableObject() throws Exception {
        createObject();
        return _value;
    }
  
    public void setObject(Object object) throws WriteException {
        if (object == null) {
            throw new WriteException("null object not allowed.");
        }
        if (!(object instanceof AnyType)) {
            throw new WriteException("object must be instance of com.gallerel.webservices.reflect.types.AnyType: " + object);
        }
        _value = (AnyType)object;

        // A value that carries its own schema type name needs no factory lookup.
        javax.xml.namespace.QName q = _value.getSchemaTypeName();
        if (q != null) {
            _qname = toIonaQName(q);
        } else {
            // A name found for an earlier object must not stand for this one.
            _qname = null;
            Class objectClass = _value.getType().getClass();
            if (_factmap != null) {
                try {
                    boolean found = false;
                    // Every namespace's factory list is searched. The first factory that maps the
                    // value's class to a schema type name ends both loops, so when two namespaces
                    // can map the same class, HashMap iteration order decides.
                    for (Iterator keys = _factmap.keySet().iterator();
                         keys.hasNext() && !found; ) {
                        String jname = (String)keys.next();
                        for (Iterator factories = ((ArrayList)_factmap.get(jname)).iterator();
                             factories.hasNext() ;) {
                            TypeFactory fact = (TypeFactory)factories.next();
                            q = fact.getSchemaType(objectClass);
                            if (q != null) {
                                _qname = toIonaQName(q);
                                found = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new WriteException(e);
                }
            } else {
                throw new WriteException("TypeFactory is not available");
            }
            if (_qname == null) {
                throw new WriteException("Unknow QName for class in AnyType: " + objectClass);
            }
        }
    }

    public void createObject() throws ReadException {
        try {
            // The wrapper is created only once, so a value set earlier through setObject is kept
            // and filled in place by read.
            if (_value == null) {
                _value = (AnyType)targetClass.newInstance();
            }
        } catch (IllegalAccessException e) {
            throw new ReadException(e);
        } catch (InstantiationException e) {
            throw new ReadException(e);
        }
    }

    /**
     * The overloads without a name are unsupported here; callers must use the named read and
     * write.
     */
    public void read(MessageReader message) throws ReadException {
         throw new ReadException("This method should never be Called For AnyTypeHandler");
    }

    public void write(MessageWriter message) throws WriteException {
        throw new WriteException("This method should never be Called For AnyTypeHandler");
    }
}
