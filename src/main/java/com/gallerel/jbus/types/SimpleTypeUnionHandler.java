package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Receives messages of XS Union type.
 * This class should be used to read and write the message occurred according to 
 * types defiend in XS Union specification.
 * 
 */
public class SimpleTypeUnionHandler extends BaseTypeHandler {
    /** The types in the union specification */
    protected final SchemaType[] unionTypes;

    /** Used to set the name for parts created internally. */
    protected final QName emptyQName = new QName("", "");

    protected ClassDescription classDescription = null;

    /**
     * sType must be a SimpleType. The order of its union member types fixes the discriminator
     * numbering used by every method below.
     */
    public SimpleTypeUnionHandler(Class targetClass, SchemaType sType,
            SchemaTypeFactory fact) {
        super(targetClass, sType, fact);
        unionTypes = ((SimpleType) sType).getUnionTypeArray();
    }

    /**
     * Returns PartTypes.SIMPLETYPE_UNION
     */
    public Integer getHandlerType() {
        return PartTypes.SIMPLETYPE_UNION;
    }

    /**
     * This method returns the type handler of the Union Type.
     */
    public TypeHandler getNewTypeHandler() throws Exception {
        SchemaType st = getSchemaType();
        TypeHandler th = TypeUtils.getTypeHandler(targetClass, st, factory);
        if (th == null) {
            throw new Exception("Failed to create type handler for "
                    + st.getQName() + ".");
        }
        return th;
    }

    /**
     * Returns the internal type handlers using the discriminator
     */
    private TypeHandler getInternalTypeHandler(int discriminator)
            throws Exception {
        SchemaType st = this.getSchemaType();
        // Valid discriminators run from 0 to unionTypes.length - 1. An empty union rejects every
        // value.
        if (discriminator < 0 || discriminator >= unionTypes.length) {
            throw new Exception("Illegal discriminator for " + st.getQName()
                    + ".");
        }
        Method m = getGetMethod(discriminator);
        Object value = null;
        // The member value is only fetched when a union object exists. Otherwise the member
        // handler starts without a value.
        if (this.targetObject != null) {
            value = m.invoke(this.targetObject);
        }

        // create a type handler for the internal type
        TypeHandler th = TypeUtils.getTypeHandler(m.getReturnType(),
                unionTypes[discriminator], factory);
        if (th == null) {
            throw new Exception("Failed to get type handler for "
                    + unionTypes[discriminator].getQName() + " in type "
                    + targetClass.getName());
        }
        if (value != null) {
            th.setObject(value);
        }

        // we need to add a parent visitor to th so that this object
        // will be constructed when the value has been set.

        ParentVisitorContainer pvContainer = ( ParentVisitorContainer) th;
        // The visitor gets the setter for the same member, so a value set later on the member
        // handler is stored back into this union object.
        Method setter = getSetMethod(discriminator);
        pvContainer.setParentVisitor(new SimpleTypeUnionParentVisitor(this,
                setter));

        return th;
    }

    /**
     * Drops the current union object and immediately builds a new empty one.
     */
    public void resetObject() throws Exception {
        targetObject = null;

        createModifiableObject();
    }

    public QName[] getMemberNames() {
        // Names come back in discriminator order, so array[i] is the type of member i.
        QName[] array = new QName[unionTypes.length];

        for (int i = 0; i < unionTypes.length; i++) {
            SchemaType type = unionTypes[i];
            array[i] = type.getQName();
        }

        return array;
    }

    /**
     * This call must have only one argument type to read the data - the type of
     * data will be decided by the <code>Union</code> types specified in the
     * WSDL Schema
     */
    public void read(MessageReader reader) throws ReadException {
        SchemaType st = this.getSchemaType();
        // Members are tried in declared order, and the first one that reads without a
        // ReadException wins. A value several members accept always lands in the earliest of them.
        for (int i = 0; i < unionTypes.length; i++) {
            if (readMember(i, reader, true)) {
                return;
            }
        }
        // throw read exception here because we did not find any suitable data
        // type
        throw new ReadException("Failed to resolve type for " + st.getQName()
                + ".");
    }

    /**
     * Reads the union member selected by the given discriminator.
     */
    public void read(int discriminator, MessageReader reader)
            throws ReadException {
        SchemaType st = this.getSchemaType();
        if (discriminator < 0 || discriminator >= unionTypes.length) {
            throw new ReadException("Illegal discriminator for "
                    + st.getQName() + ".");
        }
        // With evalException false, a member read failure is rethrown, so the boolean result
        // carries no extra information here.
        readMember(discriminator, reader, false);
        return;
    }

    /**
     * Writes the data to the specified <code>MessageWriter</code>
     */
    public void write(MessageWriter writer) throws WriteException {
        SchemaType st = this.getSchemaType();
        int member = this.getSelectedMemberIndex();
        // -1 means no member's isSet method returned true, so there is nothing to write.
        if (member == -1) {
            throw new WriteException("No member selected for type "
                    + st.getQName() + ".");
        }
        writeMember(member, writer);
    }

    /**
     * Returns the discriminator whose <code>is</code> method is true
     */
    public int getDiscriminator() throws Exception {
        // Needs a non-null union object and isSet methods. Without them, getIsSetMethod throws
        // NoSuchMethodException for member 0.
        for (int i = 0; i < unionTypes.length; i++) {
            Method isSetMethod = getIsSetMethod(i);
            Object obj = isSetMethod.invoke(this.targetObject);
            // A null result from the isSet method counts as not set. The first member reporting
            // true wins.
            if (obj != null && ((Boolean) obj).booleanValue()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the <code>{@link com.gallerel.common.util.QName}</code> that exactly
     * matches the selected type.
     */
    public QName getSelectedMemberType() throws Exception {
        SchemaType st = this.getSchemaType();
        int i = getDiscriminator();

        if (i == -1) {
            throw new Exception("No member selected for type "
                    + st.getQName() + ".");
        }

        // the selected member is itself a union
        if (((SimpleType) unionTypes[i]).getKind() == SimpleType.UNION_KIND) {
            // Descends through nested unions until a non-union member supplies the QName.
            return this.getSelectedMemberType(i);
        } else {
            return unionTypes[i].getQName();
        }
    }

    // *****************************************************//
    // Private/protected methods //
    // *****************************************************//

    private boolean readMember(int member, MessageReader reader,
            boolean evalException) throws ReadException {
        // evalException true turns a reader ReadException into false so the caller can try the
        // next member. Reflection failures always throw.
        try {
            Method setter = getSetMethod(member);
            Class[] paramTypes = setter.getParameterTypes();
            // The member's Java class is taken from the setter's single parameter.
            Class memberClass = paramTypes[0];

            Object obj = null;
            try {
                obj = reader.read(emptyQName, memberClass,
                        unionTypes[member]);
            } catch (ReadException e) {
                // continue with next type if the matching must continue
                if (evalException)
                    return false;
                // else re-throw the exception
                throw e;
            }

            // If any object is read, a target object should be created.
            if (targetObject == null) {
                // The union object is created only after a member read succeeds, so failed trial
                // reads leave targetObject unchanged.
                createModifiableObject();
            }

            setter.invoke(targetObject, obj);

            return true;
        } catch (IllegalAccessException e) {
            throw new ReadException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ReadException) {
                // Rethrows a ReadException raised inside the setter as is rather than wrapping it
                // again.
                throw (ReadException) e.getCause();
            } else {
                throw new ReadException(e.getCause());
            }
        } catch (InstantiationException e) {
            throw new ReadException(e);
        } catch (NoSuchMethodException e) {
            throw new ReadException(e.getMessage());
        } catch (Exception e) {
            throw new ReadException(e);
        }
    }

    private void writeMember(int member, MessageWriter writer)
            throws WriteException {
        try {
            Method getter = getGetMethod(member);
            Object obj = getter.invoke(this.targetObject);
            // The getter's declared return type is passed, not the runtime class of obj, which may
            // be null.
            Class memberClass = getter.getReturnType();

            writer.write(emptyQName, memberClass, obj, unionTypes[member]); 
        } catch (IllegalAccessException e) {
            throw new WriteException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof WriteException) {
                throw (WriteException) e.getCause();
            } else {
                throw new WriteException(e.getCause());
            }
        } catch (NoSuchMethodException e) {
            throw new WriteException(e.getMessage());
        }
    }

    private int getSelectedMemberIndex() throws WriteException {
        try {
            return getDiscriminator();
        } catch (IllegalAccessException e) {
            throw new WriteException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof WriteException) {
                throw (WriteException) e.getCause();
            } else {
                throw new WriteException(e.getCause());
            }
        } catch (NoSuchMethodException e) {
            throw new WriteException(e.getMessage());
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    private QName getSelectedMemberType(int discriminator) throws Exception {
        // The member handler must be a SimpleTypeUnionHandler here. It is created holding the
        // current member value, so the recursion sees the nested selection.
        SimpleTypeUnionHandler th = (SimpleTypeUnionHandler) this
                .getInternalTypeHandler(discriminator);
        return th.getSelectedMemberType(); // recursive call
    }

    /**
     * Returns the <code>get</code> method associated with the member of given
     * <code>id</code>.
     */
    private Method getGetMethod(int member) throws NoSuchMethodException {
        try {
            // Declared methods are grouped per member as get, set and optionally isSet. With isSet
            // methods, member 2's getter is at 6, setter at 7 and isSet at 8. Without them, its
            // getter is at 4 and setter at 5.
            int pos = member * (getHaveIsSetMethods() ? 3 : 2);
            return getMethod(pos, new Class[0]);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodException("get method not defined for "
                    + unionTypes[member].getQName() + " in type "
                    + targetClass.getName());
        }
    }

    /**
     * Returns the <code>set</code> method associated with the member of given
     * <code>id</code>.
     */
    private Method getSetMethod(int member) throws NoSuchMethodException {
        try {
            int mult = getHaveIsSetMethods() ? 3 : 2;
            Method m = getMethod(member * mult, new Class[0]);
            // The setter is looked up with the getter's return type as its parameter, so only the
            // setter matching the getter is accepted.
            return getMethod(member * mult + 1, new Class[] { m.getReturnType() });
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodException("set method not defined for "
                    + unionTypes[member].getQName() + " in type "
                    + targetClass.getName());
        }
    }

    /**
     * Returns the <code>is</code> method associated with the member of given
     * <code>id</code>.
     */
    private Method getIsSetMethod(int member) throws NoSuchMethodException {
        try {
            // Without isSet methods this always throws. A failed lookup is replaced by the same
            // descriptive message.
            if (getHaveIsSetMethods()) {
                return getMethod(member * 3 + 2, new Class[0]);
            }
        } catch (NoSuchMethodException e) {
            // ignored.
        }
        throw new NoSuchMethodException("isSet method not defined for "
                + unionTypes[member].getQName() + " in type "
                + targetClass.getName());
    }

    /**
     * Gets the method info. form the ClassInfo.
     */
    private Method getMethod(int methodId, Class[] paramTypes)
            throws NoSuchMethodException {
        MethodDescription mi;
        // form the method name
        StringBuffer mname = new StringBuffer();
        MethodDescription[] descs = getClassDescription()
                .getDeclaredMethods();
        // An index beyond the declared methods gives a message-less NoSuchMethodException, which
        // the callers replace with a descriptive one.
        if (methodId < descs.length) {
            mi = descs[methodId];
            mname.append(mi.getName());
        } else {
            throw new NoSuchMethodException();
        }
        // Only the name comes from the description. The Method itself is resolved on targetClass
        // by name and parameter types, so it must be public.
        return targetClass.getMethod(mname.toString(), paramTypes);
    }

    /**
     * Built once per handler. Synchronized so concurrent first calls share one description.
     */
    private synchronized ClassDescription getClassDescription() {
        if (classDescription == null) {
            classDescription = TypeUtils.getClassDescription(this
                    .getSchemaType(), factory);
        }
        return classDescription;
    }

    /**
     * This method will return <code>true</code> if the <i>isXXX()</i> methods
     * are allowed in Union Type.
     */
    private boolean getHaveIsSetMethods() {
        // This factory setting decides both the stride of 2 or 3 and whether a selected member can
        // be found at all.
        return this.factory.unionsHaveIsSetMethods();
    }
}
