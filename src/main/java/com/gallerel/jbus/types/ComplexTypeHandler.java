/*
 * Maps an XML schema complex type onto a Java bean class, so a message reader and writer can move
 * its attributes and child content into and out of a target object through reflection. Getter,
 * setter and isSet methods are found from the schema's class description and kept in an identity
 * map from schema component to a three-slot Method array. Handlers share that map through a static
 * cache unless the bean is a Throwable. Attribute reads and writes walk the type's attribute list
 * and call those methods directly. Child content and single attributes are served by sub-handlers
 * tied back to this handler through a ContainerParentVisitor holding the matching setter. Setting
 * an object of a subclass, or setting an xsi:type, builds a derived handler that writeDerived and
 * readDerived then use.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.map.WeakIdentityHashMap;
import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.UnknownElementException;
import com.gallerel.jbus.util.Utils;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.wsdl.ComplexTypeMethodDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaFieldDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Attribute;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ComplexTypeHandler extends BaseTypeHandler
{
    /**
     * Static and shared by every handler: it maps a schema type to the method map built for it, so
     * the reflection in initMethodMap runs once per schema type. Every read and write of it in
     * this class happens inside synchronized (typeCache).
     */
    static final WeakIdentityHashMap typeCache = new WeakIdentityHashMap();

    /**
     * Schema type whose attribute list and model groups are resolved here. It is also the key
     * under which the finished method map is cached, and the source of the class description when
     * innerClass is null.
     */
    protected SchemaType realType;
    /**
     * Optional class description; when set, it replaces the one derived from realType in
     * initMethodMap and in sequence and choice method lookups.
     */
    protected ClassDescription innerClass;
    /**
     * When false, readAttributes and writeAttributes return at once and do nothing.
     */
    protected boolean doAttributes = true;
    /**
     * Set true by setXSIType, before the xsi:type is checked.
     */
    protected boolean derivedRead = false;
    /**
     * Set true by setObject when TypeUtils.isDerivedObject accepts the object for targetClass.
     */
    protected boolean derivedWrite = false;

    /**
     * Built by setObject on the write path or by setXSIType on the read path, and used by
     * writeDerived and readDerived.
     */
    protected TypeHandler derivedHandler;
    protected QName xsiType;
    /**
     * Maps a schema component (an element, its clone, an attribute, a schema type or a complex
     * type's kind) to Method[3] holding getter, setter and isSet. It is null until initMethodMap
     * runs. The get*Method helpers fill empty slots of existing entries but never add entries.
     */
    protected Map methodMap = null;
    /**
     * Lets getObject create the target object on demand instead of returning null.
     */
    protected boolean alwaysCreateObject = false;

    /**
     * Parameter list for the no-argument getter and isSet lookups.
     */
    private static final Class[] EMPTY_CLASS_LIST = new Class[] {};

    public ComplexTypeHandler()
    {
        super();
    }

    /**
     * realType is kept in this class's own field as well as passed to the base, because the
     * lookups here read the field.
     */
    public ComplexTypeHandler(Class javaType, SchemaType realType, 
                              SchemaTypeFactory factory)
    {
        super(javaType, realType, factory);
        this.realType = realType;
    }

    public ComplexTypeHandler(Class javaType, SchemaType realType, 
                              ClassDescription innerClass, SchemaTypeFactory factory)
    {
        super(javaType, realType, factory);
        this.realType = realType;
        this.innerClass = innerClass;
    }    
    
    /**
     * Read by shouldCreateObject, which getObject consults before creating a missing target
     * object.
     */
    public void setAlwaysCreateObject(boolean b)
    {
    	alwaysCreateObject = b;
    }
    
    /**
     * Returns at once if methodMap is already set. The instance lock keeps two threads on the same
     * handler from building the map twice.
     */
    protected synchronized void initMethodMap()
    {
        if (methodMap != null)
            return;
        
        // Throwable beans skip the shared cache on both lookup and store, so each such handler
        // builds and keeps its own map.
        boolean isThrowable = Throwable.class.isAssignableFrom(targetClass);
        if (!isThrowable)
        {
            synchronized (typeCache)
            {
                // Reuses a map built by another handler for the same schema type. Its Method
                // arrays are then shared, so a slot filled later by one handler is seen by all of
                // them.
                methodMap = (Map)typeCache.get(getSchemaType());
            }
        }

        if (methodMap != null)
            return;

        
        // An IdentityHashMap is used because keys are schema components compared by reference, not
        // by equals; a cloned element is therefore a separate key from its original.
        methodMap = new IdentityHashMap();
        
        //
        // get the inner class
        //
        ClassDescription cd = innerClass;
        // Without an explicit inner class, the class description is derived from realType through
        // the factory.
        if (cd == null)
            cd = TypeUtils.getClassDescription(realType, factory);
        
        //
        // populate the map
        //
        MethodDescription[] mds = cd.getDeclaredMethods();
        // Only ComplexTypeMethodDescription entries whose names start with get or is are used. The
        // related schema field of each one decides the map key.
        for (int i=0; i < mds.length; i++)
        {
            if (mds[i] instanceof ComplexTypeMethodDescription)
            {
                SchemaFieldDescription fd = (SchemaFieldDescription)((ComplexTypeMethodDescription)mds[i]).getRelatedField();
                if (mds[i].getName().startsWith("get") || mds[i].getName().startsWith("is"))
                {
                    SchemaType st = null;
                    SchemaType created = null;
                    
                    if (fd.getElement() != null)
                    {
                        created = fd.getElement();
                        // With substitutes, the getter and setter pair is stored twice: under a
                        // clone of the element (created) and under the original (st).
                        if (fd.getElement().hasSubstituteElements())
                        {
                            // the original element is registered as well
                            st = created;
                            created = cloneElement(fd.getElement());
                        }
                    }
                    else if (fd.getAttribute() != null)
                    {
                        created = fd.getAttribute();
                    }
                    else
                    {
                        // A field with neither element nor attribute is keyed by its schema type.
                        created = fd.getSchemaType();
                        // For a complex type, its kind is used as the key in
                        // place of the type itself.
                        if (created.getType() == SchemaType.COMPLEX_TYPE)
                        {
                            created = ((ComplexType)created).getKind();
                        }
                    }
                    
                    // On a repeated key, only an isSet method adds anything, by filling slot 2;
                    // other duplicate getters are ignored.
                    if (methodMap.containsKey(created))
                    {
                        // do isSet getter
                        if (mds[i].getName().startsWith("isSet"))
                        {
                            Method[] methods = (Method[])methodMap.get(created);
                            // Elements with substitutes (st non-null) get no isSet here.
                            if (st == null)
                            {
                                try
                                {
                                    // Class.getMethod finds only public methods; any failure
                                    // leaves slot 2 null for getSchemaTypeIsSetMethod to fill
                                    // later.
                                    methods[2] = targetClass.getMethod(mds[i].getName(), EMPTY_CLASS_LIST);
                                }
                                catch (Exception ex)
                                {}
                            }
                        }
                    }
                    else
                    {
                        // do getter
                        try
                        {
                            Method getMeth = targetClass.getMethod(mds[i].getName(), EMPTY_CLASS_LIST);
                            String mName = mds[i].getName();
                            String setName;
                            // The setter name comes from the getter's: getName gives setName and
                            // isActive gives setActive. Its parameter type must equal the getter's
                            // return type exactly.
                            if (mName.startsWith("get"))
                                setName = "set" + mName.substring(3);
                            else
                                setName = "set" + mName.substring(2);
                            Method setMeth = targetClass.getMethod(setName, new Class[] { getMeth.getReturnType() });
                            // Slot order is fixed: 0 getter, 1 setter, 2 isSet. Every lookup
                            // helper below indexes by it.
                            methodMap.put(created, new Method[] { getMeth, setMeth, null });
                            // The original element gets its own array, so a slot filled later
                            // under one key does not reach the other.
                            if (st != null)
                                methodMap.put(st, new Method[] { getMeth, setMeth, null });
                        }
                        catch (NoSuchMethodException ex)
                        {}
                    }
                }
            }
        }
        
        if (!isThrowable)
        {
            // throwables are not cached
            synchronized (typeCache)
            {
                // Published only once fully built, so other handlers never read a partly filled
                // map from the cache.
                typeCache.put(realType, methodMap);
            }
        }
    }
    
    /**
     * Takes effect on later method lookups; a method map that is already built is kept as it is.
     */
    public void setInnerClass(ClassDescription innerClass)
    {
        this.innerClass = innerClass;
    }
    
    public ClassDescription getInnerClass()
    {
        return innerClass;
    }
    
    /**
     * Changes the attribute source and cache key for later calls; an existing methodMap is not
     * rebuilt.
     */
    public void setRealType(SchemaType type)
    {
        realType = type;
    }
    
    /**
     * Casts the schema type to ComplexType. A null container is treated by getElementNames as
     * having no children.
     */
    public ContainerType getContainer()
    {
        // find-out which type of container it is
        // could be one of all, choice, sequence
        return ((ComplexType)getSchemaType()).getKindAsContainer();
    }
    
    /**
     * get the qnames of the child elements
     */
    public QName[] getElementNames()
    {
        ContainerType ct = getContainer();
        if (ct != null)
        {
            // Sized from the container's count. If the iterator is null or yields fewer types, the
            // remaining slots stay null.
            QName[] names = new QName[ct.getNumberOfSchemaTypes()];
        
            Iterator iter = ct.getSchemaTypes();
            int index = 0;
            if (iter != null)
            {
                // Names follow content-model order.
                while (iter.hasNext())
                    names[index++] = ((SchemaType)iter.next()).getQName();
            }
            
            return names;
        }
        else
            return new QName[0]; 
    }

    /**
     * sometimes the caller wants to set the attributes by hand
     */
    public void setDoAttributes(boolean val)
    {
        doAttributes = val;
    }
    
    public void readAttributes(MessageReader reader) throws ReadException
    {
        if (!doAttributes)
            return;
        
        // The value returned here is what any UnknownElementException below reports as the
        // enclosing type.
        SchemaType type = getSchemaType();
                
        Iterator iter = TypeUtils.getAttributeList(type);
        // A null list means attributes cannot be handled at all and is an error. An empty iterator
        // simply reads nothing.
        if (iter == null)
            throw new ReadException("Don't know how to handle attributes on " + getQName());
        
        try
        {
            // The method map is built only when there is at least one attribute.
            if (iter.hasNext())
                initMethodMap();
            
            while (iter.hasNext())
            {
                Attribute attr = (Attribute)iter.next();
                // attributes with a fixed value are skipped
                if (attr.getFixedValue() != null)
                    continue;
                
                // Takes the setter from slot 1 of the method map, or else looks it up by the
                // attribute's local name.
                Method meth = getSchemaTypeSetterMethod(attr); 
                if (meth != null)
                {
                    
                    QName qname = attr.getQName();
                    // Unqualified attributes are read from the empty namespace; for example, an
                    // unqualified attribute {urn:x}id is read as {}id.
                    if (!attr.isQualified())
                        qname = new QName("", qname.getLocalPart());
                    
                    Object obj = null;
                    // Optional attributes use the nillable read. Others use a plain read, where a
                    // null result fails only for use "required", so an attribute with no use value
                    // may be set to null.
                    if ("optional".equals(attr.getUse()))
                        obj = reader.readNillable(qname, meth.getParameterTypes()[0], attr.getDef());
                    else
                    {
                        obj = reader.read(qname, meth.getParameterTypes()[0], attr.getDef());
                        if (obj == null && "required".equals(attr.getUse()))
                            throw new ReadException("No data to read for the REQUIRED attribute " + attr.getQName());
                    }
                    
                    // The bean is created only when the first setter call needs it, so a type
                    // whose attributes are all skipped never creates it here.
                    if (targetObject == null)
                    {
                        try
                        {
                            // this may not be initialized on reads
                            createModifiableObject();
                        }
                        catch (Exception ex)
                        {
                            throw new ReadException(ex);
                        }
                    }
                    
                    // A setter exception that is a ReadException is rethrown unchanged; any other
                    // is wrapped below.
                    meth.invoke(targetObject, new Object[] { obj });
                }
                
                // A null setter means the bean has no property for this attribute. It is reported
                // as unknown, not ignored.
                if (meth == null)
                    throw new UnknownElementException("The attribute " + attr.getQName() + " is not a member of the type " 
                                                       + type.getQName());
            }
        }
        catch (IllegalAccessException ex)
        {
            throw new ReadException(ex);
        }
        catch (InvocationTargetException ex)
        {
        	// Unwraps the reflective wrapper so the caller sees the setter's own ReadException.
        	if (ex.getCause() instanceof ReadException)
        		throw (ReadException)ex.getCause();
        	
            throw new ReadException(ex.getCause());
        }
        
    }
    
    public void writeAttributes(MessageWriter writer) throws WriteException
    {
        SchemaType type = getSchemaType();
        
        if (!doAttributes)
            return;
        
        // A null list fails the write, just as in readAttributes.
        Iterator iter = TypeUtils.getAttributeList(type);
        if (iter == null)
            throw new WriteException("Don't know how to handle attributes on " + getQName());
        
        try
        {
            if (iter.hasNext())
                initMethodMap();
            
            while (iter.hasNext())
            {
                Attribute attr = (Attribute)iter.next();
            
                // Unlike the read path, a missing getter fails the write; there is no
                // unknown-attribute outcome here.
                Method meth = getSchemaTypeGetterMethod(attr);
            
                if (meth == null)
                {
                    throw new WriteException("Getter method for the type " + attr.getQName().getLocalPart() +
                                             " not found in class " + targetClass.getName());
                }
                
                QName qname = attr.getQName();
                if (!attr.isQualified())
                    qname = new QName("", qname.getLocalPart());
                
                // targetObject must already be set, for example through setObject, before
                // attributes are written.
                Object obj = meth.invoke(targetObject, new Object[] {});
                
                // Optional attributes are written nillable. Otherwise a null value fails only for
                // use "required", and is passed on to writer.write in any other case.
                if ("optional".equals(attr.getUse()))
                    writer.writeNillable(qname, meth.getReturnType(), obj, attr.getDef());
                else
                {
                    if (obj == null && "required".equals(attr.getUse()))
                        throw new WriteException("No data to write for the REQUIRED attribute " + attr.getQName());
                    
                    writer.write(qname, meth.getReturnType(), obj, attr.getDef());
                }
            }
        }
        catch (IllegalAccessException ex)
        {
            throw new WriteException(ex);
        }
        catch (InvocationTargetException ex)
        {
            // Rethrows the getter's own WriteException unchanged; other causes are wrapped.
            if (ex.getCause() instanceof WriteException)
                throw (WriteException)ex.getCause();
            
            throw new WriteException(ex.getCause());
        }
    }
    
    /**
     * Presence test for a substitute element. It calls the element's isSet method and answers true
     * only for a Boolean true, so null or false counts as absent. A missing isSet method is an
     * error, not absence.
     */
    protected boolean foundElement(Element el) 
        throws IllegalAccessException, InvocationTargetException, WriteException
    {
        boolean found = false;
        
        // lets find the element on the object and decide if it's writable
        Method isSetMeth = getSchemaTypeIsSetMethod(el);
        
        if (isSetMeth == null)
        {
            throw new WriteException("isSet method for the type " + el.getQName() +
            		" not found in class " + targetClass.getName());
        }

        Object exists = isSetMeth.invoke(targetObject, new Object[] {});
        if (exists != null && ((Boolean)exists).booleanValue())
        {
            found = true;
        }
        
        return found;
    }
    
    /**
     * clients that don't officialy call create sometimes assume getObject works
     */
    public Object getObject() throws ReadException
    {
        // Creation happens only when shouldCreateObject allows it, which by default is the
        // alwaysCreateObject flag; otherwise a null target is returned as it is.
        if (targetObject == null && shouldCreateObject())
        {
            try
            {
                // this may not be initialized on reads
                createModifiableObject();
            }
            catch (Exception ex)
            {
                throw new ReadException(ex);
            }                
        }
        
        return targetObject;
    }
    
    /**
     * Hook for subclasses; the base class answers with setAlwaysCreateObject's flag.
     */
    protected boolean shouldCreateObject()
    {
        return alwaysCreateObject;
    }
    
    public void setObject(Object obj) throws WriteException
    {
        // Defaults to switching to a derived handler when the object's class allows it.
        setObject(obj, true);
    }
    
    /**
     * this also allows derived classes to be set
     */
    public void setObject(Object obj, boolean deriveIfPossible) throws WriteException
    {
        SchemaType type = getSchemaType();
        
        if (obj == null)
        {
            // let's see if the container type's minoccurs is 0 -> then it's ok
            // to send a null object
            if (((ComplexType)type).getKindAsContainer().getMinOccurs().equals("0"))
            {
                try
                {
                    obj = createModifiableObject();
                }
                catch (Exception ex)
                {
                    throw new WriteException(ex);
                }
            }
            
            // fall back plan
            if (obj == null)
                throw new WriteException("null object not allowed for type : " + type.getQName());
        }
        
        // Rejects objects that are neither of targetClass nor a subclass; with targetClass Animal,
        // a Dog passes and a String fails.
        if (!targetClass.isAssignableFrom(obj.getClass()))
            throw new WriteException("object is irrelavant of class: " + targetClass
                            + " for " + type.getQName());
        
        // see if I could write as derived
        this.targetObject = obj;
        
        // With deriveIfPossible false the object is stored, but targetClass and derived state stay
        // unchanged. The derived handler is set this way so that it does not try to derive again.
        if (!deriveIfPossible)
            return;
        
        // For a derived object, this handler flags a derived write and builds a handler from the
        // object's runtime class and schema type. writeDerived then writes through it.
        if (TypeUtils.isDerivedObject(obj, targetClass))
        {
            setDerivedWrite(true);
            
            // targetClass changes here, so later method lookups on this handler search the
            // subclass.
            targetClass = obj.getClass();  
            
            SchemaType realType = TypeUtils.getSchemaType(obj, factory);
            derivedHandler = TypeUtils.getTypeHandler(targetClass, realType, factory);
            
            ((ComplexTypeHandler)derivedHandler).setObject(obj, false);
        }
    }
    
    public void writeDerived(MessageWriter wtr) throws WriteException
    {
    	// Writes through whatever derivedHandler setObject or setXSIType last set.
    	wtr.write(derivedHandler);
    }
    
    public boolean isDerivedWrite()
    {
        return derivedWrite;
    }
    
    public void setDerivedWrite(boolean val)
    {
        derivedWrite = val;
    }

    public TypeHandler getDerivedTypeHandler()
    {
    	return derivedHandler;
    }
    
    /**
     * Only a ComplexType whose kind is complex content is accepted; any other type raises
     * ReadException.
     */
    public void setXSIType(QName xsiType) throws ReadException
    {
        // The xsi:type and derivedRead are recorded before any check, so both stay set even when
        // this method throws.
        this.xsiType = xsiType;
        
        // get the derived class
        derivedRead = true;
            
        SchemaType st = TypeUtils.getSchemaType(this.xsiType, factory);
        if (st.getType() == SchemaType.COMPLEX_TYPE)
        {
            ComplexType ct = (ComplexType)st;
            if (ct.getKind().getType() == SchemaType.COMPLEX_CONTENT)
            {
                // The class mapped from the derived schema type becomes the target class of a new
                // ComplexContentTypeHandler, which replaces any earlier derivedHandler.
                Class clazz = TypeUtils.getClassForSchemaType(ct);
                derivedHandler = new ComplexContentTypeHandler(clazz, ct, factory);
            }
            else
            {
                throw new ReadException("derived type is not ComplexContent ComplexType "
                                        + ct.getQName());
            }
        }
        else
        {
            throw new ReadException("derived type is not ComplexType " + st.getQName());
        }
    }
    
    public boolean isDerivedRead()
    {
        return derivedRead;
    }
    
    public void setDerivedRead(boolean val)
    {
        derivedRead = val;
    }
    
    protected Object readDerived(MessageReader rdr) throws ReadException
    {
    	// The reader fills derivedHandler first, so the returned object is the instance of the
    	// derived class.
    	rdr.read(derivedHandler);
    	
    	return derivedHandler.getObject();
    }
    
    /**
     * utilities
     */
    private QName[] getAttributeNames()
    {
        // Builds the effective attribute names in list order, moving unqualified ones into the
        // empty namespace; a null attribute list gives an empty array.
        List v = new ArrayList();

        Iterator iter  = TypeUtils.getAttributeList(realType);
        if (iter != null)
        {
            while (iter.hasNext())
            {
                Attribute attr = (Attribute)iter.next();
                QName tmpName = attr.getQName();
                if (!attr.isQualified())
                    tmpName = new QName("", tmpName.getLocalPart());
                v.add(tmpName);
            }
        }

        return (QName[])v.toArray(new QName[v.size()]);
    }
    
    /**
     * get the internal typehandler to read from
     */
    private TypeHandler getInternalTypeHandler(int index) throws Exception
    {
        TypeHandler handler = null;
        // Casts the schema type to ComplexType; index is a zero-based position in its content
        // model.
        ComplexType ct = (ComplexType)getSchemaType();

        Object obj = null;
        Method meth = null;
                
        ContainerType model = ct.getKindAsContainer();
        
        // Only an index above the child count is refused here.
        if (index > model.getNumberOfSchemaTypes())
            throw new Exception("No TypeHandler for index: " + index);
                    
        Iterator iter = model.getSchemaTypes();
                
        SchemaType type = null;
        // Skips index children; index 2, for example, skips the first two and takes the third.
        for (int i=0; i < index; i++)
            iter.next();
        
        type = (SchemaType)iter.next();
            
        if (type.getType() == SchemaType.ELEMENT)
        {
            Element el = (Element)type;
            // For an element with substitutes, the first substitute whose isSet reports true
            // replaces the element. Its getter is then found by the substitute's local name, and
            // the loop stops there.
            if (el.hasSubstituteElements())
            {
                boolean found = false;
                for (Iterator iterator = el.getSubstituteElements();
                        iterator.hasNext() && !found;)
                {
                    Element substituteEl = (Element)iterator.next();
                    String propName = substituteEl.getQName().getLocalPart();
                    found = foundElement(substituteEl);
                    if (found)
                    {
                        type = substituteEl;
                        meth = TypeUtils.getMethod(targetClass, propName, false, factory);
                    }
                }
            }
        }
        // Otherwise the getter comes from the method map, which is built here if not done yet.
        if (meth == null)
        {
        	initMethodMap();
        	meth = getSchemaTypeGetterMethod(type);
        }
        
        if (meth == null)
        {
            throw new Exception("No method found for TYPE: " + type 
                                    + " in CLASS: " + targetClass);
        }
        
        QName typeName = getSchemaTypeQName(type);
        
        SchemaType realType = type;
        // Sequences and choices are wrapped in a model group holder. An empty local part is passed
        // on as null.
        if (type.getType() == SchemaType.SEQUENCE
                || type.getType() == SchemaType.CHOICE)
        {
            if ("".equals(typeName.getLocalPart()))
                typeName = null;
            realType = ModelGroupHolderCache.getModelGroupHolder(type, typeName);
        }
        
        // The handler is chosen from the getter's declared return type and the schema component or
        // holder, not from the runtime value.
        Class retType = meth.getReturnType();
        
        // do a handler typing based on the model group's model
        // and _not_ the object
        handler = TypeUtils.getTypeHandler(retType, realType, factory);
        
        if (handler == null)
        {
            throw new Exception("No handler found for CLASS: " + retType
                                    + " | TYPE: " + realType);
        }
        
        // An existing value on the bean is loaded into the child handler, so nested content starts
        // from the current state.
        if (targetObject != null)
            obj = meth.invoke(targetObject, new Object[] {});
        
        if (obj != null)
        {
            handler.setObject(obj);
        }
        
        // The cast requires every such handler to be a ParentVisitorContainer. Its visitor holds
        // this handler and the component's setter.
        ParentVisitorContainer pv = (ParentVisitorContainer)handler;
        Method setMeth = getSchemaTypeSetterMethod(type);
        ContainerParentVisitor visitor = new ContainerParentVisitor(this, setMeth); 
        pv.setParentVisitor(visitor);
        // just in case calle doesn't read the object
        // but not if it's just an element :)
        if (obj == null)
        {
        		// With no existing value, a complex child with an empty content model gets a fresh
        		// object through the visitor at once, and an element list hands over its own
        		// object. Other handlers are left as they are.
        		if (handler instanceof ComplexTypeHandler)
        		{
        			if (((ComplexType)handler.getSchemaType())
                            .getKindAsContainer().getNumberOfSchemaTypes() == 0)
                visitor.setObject(handler.createModifiableObject());
        		}
        		else if (handler instanceof ElementListHandler)
        		{
        			visitor.setObject(handler.getObject());
        		}
        }

        return handler;
    }
    
    /**
     * get the attribute handler
     */
    private TypeHandler getAttributeTypeHandler(QName name) throws Exception
    {
        // Returns null when the type has no attribute list or no attribute matches name.
        TypeHandler handler = null;
        Iterator iter = TypeUtils.getAttributeList(realType);
        if (iter != null)
        {
            if (iter.hasNext())
                initMethodMap();
            
            while (iter.hasNext())
            {
                Attribute attr = (Attribute)iter.next();
                QName qname = attr.getQName();
                if (!attr.isQualified())
                    qname = new QName("", qname.getLocalPart());
                    
                // Matches on the effective name, so an unqualified attribute must be asked for in
                // the empty namespace.
                if (qname.equals(name))
                {
                    // The getter's return type fixes the handler's Java type; the current value is
                    // read only when a target object exists.
                    Method meth = getSchemaTypeGetterMethod(attr);
                    Object obj = null;
                    if (targetObject != null)
                        obj = meth.invoke(targetObject, new Object[] {});
                            
                    // Optional attributes get a NillableHandler carrying the attribute's effective
                    // name; others get a plain handler for the attribute's type.
                    if ("optional".equals(attr.getUse()))
                        handler = new NillableHandler(meth.getReturnType(), attr.getDef(), 
                                                      qname, factory);
                    else
                        handler = TypeUtils.getTypeHandler(meth.getReturnType(), attr.getDef(), 
                                                       factory);
                            
                    if (obj != null)
                        handler.setObject(obj);
                        
                    ParentVisitorContainer pv = (ParentVisitorContainer)handler;
                            
                    Method setMeth = getSchemaTypeSetterMethod(attr);
                    // The setter is handed to the visitor so that a value read through the child
                    // handler reaches this bean.
                    pv.setParentVisitor(new ContainerParentVisitor(this, setMeth));
                    // The first matching attribute wins.
                    break;
                }
            }
        }

        return handler;
    }
    
    Method getSchemaTypeSetterMethod(SchemaType el) throws ReadException
    {
        Method setMeth = null;
        
        // Checks the cached setter in slot 1 first; a null map or a missing entry falls through to
        // the lookup by kind.
        if (methodMap != null)
        {
            Method[] meths = (Method[])methodMap.get(el);
            if (meths != null)
                setMeth = meths[1];
        }
        
        if (setMeth != null)
            return setMeth;
        
        // Elements, attributes and groups are looked up by their schema local name. The true flag
        // passed to TypeUtils.getMethod is the only difference from the getter lookup.
        switch (el.getType())
        {
            // An any maps to the "_any" property.
            case SchemaType.ANY:
                setMeth = TypeUtils.getMethod(targetClass, "_any", true, factory);
                break;
            case SchemaType.ELEMENT:
                String propName = ((Element)el).getQName().getLocalPart();
                // use the original name not the bean name
                setMeth = TypeUtils.getMethod(targetClass, propName, true, factory);
                break;
            case SchemaType.ATTRIBUTE:
                Attribute attr = (Attribute)el;
                propName = attr.getQName().getLocalPart();
                // use the original name not the bean name
                setMeth = TypeUtils.getMethod(targetClass, propName, true, factory);
                break;
            case SchemaType.GROUP:
                propName = el.getQName().getLocalPart();
                // use the original name not the bean name
                setMeth = TypeUtils.getMethod(targetClass, propName, true, factory);
                break;
            // Sequences and choices resolve against the inner class description when it is set, and
            // against realType otherwise.
            case SchemaType.SEQUENCE:
            case SchemaType.CHOICE:
                // TODO this may be the wrong thing to do
                if (innerClass != null)
                    setMeth = TypeUtils.getMethod(targetClass, innerClass, el, true, factory);
                else
                    setMeth = TypeUtils.getMethod(targetClass, realType, el, true, factory);
                break;
            default:
                // Any other kind throws instead of returning null.
                throw new ReadException("SchemaType " + el.getType() + '/'
                                        + el.getQName() + " not supported in sequence");
        }
        
        // The result is written back only into an existing entry, which may be a shared cached
        // array. Components without an entry repeat the lookup on every call.
        if (methodMap != null)
        {            
            Method[] meths = (Method[])methodMap.get(el);
            if (meths != null)
                meths[1] = setMeth;
        }
        
        return setMeth;
    }   
    
    Method getSchemaTypeIsSetMethod(SchemaType el) throws WriteException
    {
        Method isSetMeth = null;
        
        // Lookup order: the isSet method cached in slot 2, then the getter from slot 0, then a
        // full getter lookup.
        if (methodMap != null)
        {            
            Method[] meths = (Method[])methodMap.get(el);
            if (meths != null)
            {
                isSetMeth = meths[2];
                if (isSetMeth != null)
                    return isSetMeth;
                
                isSetMeth = meths[0];
            }
        }
        
        if (isSetMeth == null)
            isSetMeth = getSchemaTypeGetterMethod(el);
        
        try
        {
            // Derives the name from the getter: isActive gives isSetActive and getName gives
            // isSetName. Only public no-argument methods are found.
            if (isSetMeth.getName().startsWith("is"))
                isSetMeth = targetClass.getMethod("isSet" + isSetMeth.getName().substring(2), 
                                    new Class[] {});
            else
                isSetMeth = targetClass.getMethod("isSet" + isSetMeth.getName().substring(3), 
                                    new Class[] {});
            
            if (methodMap != null)
            {            
                Method[] meths = (Method[])methodMap.get(el);
                if (meths != null)
                    meths[2] = isSetMeth;
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a null getter reaching getName, yields null; foundElement
            // turns that null into a WriteException.
            isSetMeth = null;
        }
        
        return isSetMeth;
    }

    Method getSchemaTypeGetterMethod(SchemaType type) throws WriteException
    {
        Method getMeth = null;
        
        // Checks the cached getter in slot 0 first, with the same fall-through rules as the setter
        // lookup.
        if (methodMap != null)
        {
            Method[] meths = (Method[])methodMap.get(type);
            if (meths != null)
                getMeth = meths[0];
        }
        
        if (getMeth != null)
            return getMeth;
        
        // Uses the same kind dispatch as getSchemaTypeSetterMethod, but with the flag false and a
        // WriteException for unsupported kinds.
        switch (type.getType())
        {
            case SchemaType.ANY:
                getMeth = TypeUtils.getMethod(targetClass, "_any", false, factory);
                break;
            case SchemaType.ELEMENT:
                String propName = ((Element)type).getQName().getLocalPart();
                // use the original name not the bean name
                getMeth = TypeUtils.getMethod(targetClass, propName, false, factory);
                break;
            case SchemaType.ATTRIBUTE:
                Attribute attr = (Attribute)type;
                propName = attr.getQName().getLocalPart();
                // use the original name not the bean name
                getMeth = TypeUtils.getMethod(targetClass, propName, false, factory);
                break;
            case SchemaType.GROUP:
                propName = type.getQName().getLocalPart();
                // use the original name not the bean name
                getMeth = TypeUtils.getMethod(targetClass, propName, false, factory);
                break;
            case SchemaType.SEQUENCE:
            case SchemaType.CHOICE:
                // TODO this may be the wrong thing to do
                if (innerClass != null)
                    getMeth = TypeUtils.getMethod(targetClass, innerClass, type, false, factory);
                else
                    getMeth = TypeUtils.getMethod(targetClass, realType, type, false, factory);
                break;
            default:
                throw new WriteException("SchemaType " + type.getType() + '/'
                                        + type.getQName() + " not supported in sequence");
        }
        
        // As with setters, only an existing entry is updated; no entry is added.
        if (methodMap != null)
        {            
            Method[] meths = (Method[])methodMap.get(type);
            if (meths != null)
                meths[0] = getMeth;
        }
        
        return getMeth;
    }
    
    /**
     * An any gets the empty QName, and unqualified elements get their unqualified name. Sequences
     * and choices get the empty QName when maxOccurs is "1" and null otherwise. Other kinds keep their
     * own QName.
     */
    QName getSchemaTypeQName(SchemaType st)
    {
        QName name = st.getQName();
        switch (st.getType())
        {
            case SchemaType.ANY:
                name = Utils.EMPTY_QNAME;
                break;
            case SchemaType.ELEMENT:
                Element el = (Element)st;
                name = el.getQName();
                if (!el.isQualified())
                    name = el.getUnQualifiedQName();
                break;
            case SchemaType.SEQUENCE:
            case SchemaType.CHOICE:
                ContainerType ct = (ContainerType)st;
                // maxOccurs is compared as text, so only the exact string "1" counts as single.
                if (!ct.getMaxOccurs().equals("1"))
                    name = null; // must find the exact name from method 
                                 // or caller
                else
                    name = Utils.EMPTY_QNAME;
                break;
        }
        
        return name;
    }

    /**
     * True when the complex type's content model has no children; the container returned by
     * getKindAsContainer must be non-null.
     */
    protected static boolean isEmptyModel(ComplexType ct)
    {
        ContainerType model = ct.getKindAsContainer();
        return (model.getNumberOfSchemaTypes() == 0);
    }

    
}
