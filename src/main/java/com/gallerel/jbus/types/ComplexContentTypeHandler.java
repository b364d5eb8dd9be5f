/*
 * Reads and writes values whose schema type is a complex type with complex content, choosing a
 * path by whether that content is an extension or a restriction of a complex base. For an
 * extension, a handler for the base type is run first against the superclass of the target class,
 * then a handler for the extension's model group is run; for a restriction, only the restriction's
 * model group handler is run. Attribute reading and writing follow the same split, recursing up
 * chains of complex-content bases before handling this type's own attributes. The inherited
 * targetObject is created at most once per handler and handed to each child handler.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexContentType;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ExtensionType;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.TypeRestriction;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

/**
 * @exclude from doc
 */

public class ComplexContentTypeHandler extends ComplexTypeHandler
{

    public ComplexContentTypeHandler(Class targetType,
                                     ComplexType def,
                                     SchemaTypeFactory f)
    {
        super(targetType, def, f);
    }


    /**
     * Looks up the complex content each time rather than caching it, then picks a path by its
     * kind.
     */
    public void read(MessageReader reader)
            throws ReadException
    {
        ComplexType type = (ComplexType) getSchemaType();
        ComplexContentType complexContent =
                type.getKindAsComplexContent();
        // Any content kind other than extension or restriction falls through both branches, so
        // nothing is read and targetObject is left as it was.
        if (complexContent.getKind().getType() == SchemaType.EXTENSION)
        {
            readExtension(reader, type, complexContent);
        }
        else if (complexContent.getKind().getType() == SchemaType.RESTRICTION)
        {
            readRestriction(reader, type, complexContent);
        }
    }


    /**
     * A restriction replaces the base content, so no base handler is read here; only the
     * restriction's own model group is read, attributes included.
     */
    private void readRestriction(MessageReader reader,
                                 ComplexType real,
                                 ComplexContentType complexContent)
            throws ReadException
    {
        // The flag is set before the base check, so it stays set even when that check throws.
        setDerivedRead(true);

        TypeRestriction restriction = (TypeRestriction) complexContent.getKind();
        SchemaType base = restriction.getBase();

        // Only a complex base is accepted; any other base is rejected with its QName in the
        // message.
        if (base.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new ReadException(
                    "base type of ComplexContent must be a complex type definition: "
                            + base.getQName());
        }
            // only want to create a modifiable object once - if one exists
            // already then use in the handlers from now on.
            if (targetObject == null)
            {
                // Any failure while creating the object is wrapped so callers of read only ever
                // see a ReadException.
                try
                {
                    createModifiableObject();
                }
                catch(Exception ex)
                {
                    throw new ReadException(ex);
                }
            }

        // read elements and attributes from the restriction elements.

        SchemaType modelGroup = restriction.getKind();
        // With no model group, no elements are read, but the object above has still been created.
        if (modelGroup != null)
        {
            ModelGroupHolderType def = ModelGroupHolderCache.
                                        getModelGroupHolder(modelGroup);
            // The group handler is built for targetClass itself, not its superclass, because
            // restricted content is read into the same class.
            TypeHandler elementHandler =
                    TypeUtils.getTypeHandler(targetClass, def, factory);
            // setRealType is only called when the handler is a ComplexTypeHandler; it records this
            // derived complex type on the group handler.
            if (elementHandler instanceof ComplexTypeHandler)
            {
                ((ComplexTypeHandler)elementHandler).setRealType(real);
            }

            // Passing this handler's targetObject lets the group handler work on the same instance
            // instead of a new one.
            try
            {
               ((ComplexTypeHandler)elementHandler).setObject(targetObject, false);
            }
            catch(WriteException we)
            {
                // Only the message survives the conversion, because read is declared to throw
                // ReadException, not WriteException.
                throw new ReadException(we.getMessage());
            }

            // The reader now drives the group handler over the restriction's elements and
            // attributes.
            reader.read(elementHandler);
        }


    }

    /**
     * Base content comes before extension content, so the base handler is read first and the
     * extension's model group second, both on one object.
     */
    private void readExtension(MessageReader reader,
                               ComplexType real,
                               ComplexContentType complexContent)
            throws ReadException
    {
        ExtensionType ext = (ExtensionType) complexContent.getKind();
        SchemaType base = ext.getBase();
        if (base.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new ReadException(
                    "base type of ComplexContent must be a complex type definition: "
                            + base.getQName());
        }
        // Because the base handler is built for the superclass, a target class B extending A gets
        // a base handler for A with the base schema type.
        TypeHandler baseHandler = TypeUtils.getTypeHandler(targetClass.getSuperclass(),
                                                           base,
                                                           factory);
        // The outer try also covers setObject, whose WriteException is turned into a ReadException
        // below.
        try
        {
            // only want to create a modifiable object once - if one exists
            // already then use in the handlers from now on.
            if (targetObject == null)
            {
                try
                {
                    createModifiableObject();
                }
                catch(Exception ex)
                {
                    throw new ReadException(ex);
                }
            }
            ((ComplexTypeHandler)baseHandler).setObject(targetObject, false);
        }
        catch(WriteException we)
        {
            throw new ReadException(we.getMessage());
        }

        // Reading the base first matters; swapping this with the group read would consume the
        // elements out of order.
        reader.read(baseHandler);

        // read elements from the extension elements; the attributes were
        // already handled by the base handler.

        SchemaType modelGroup = ext.getKind();
        if (modelGroup != null)
        {
            ModelGroupHolderType def = ModelGroupHolderCache.
                                        getModelGroupHolder(modelGroup);
            TypeHandler elementHandler =
                    TypeUtils.getTypeHandler(targetClass, def, factory);
            // Only this extension path turns attribute handling off on the group handler; the
            // restriction path leaves it on.
            if (elementHandler instanceof ComplexTypeHandler)
            {
                ((ComplexTypeHandler)elementHandler).setDoAttributes(false);
                ((ComplexTypeHandler)elementHandler).setRealType(real);
            }

            try
            {
                ((ComplexTypeHandler)elementHandler).setObject(targetObject, false);
            }
            catch(WriteException we)
            {
                throw new ReadException(we.getMessage());
            }

            reader.read(elementHandler);

        }

    }

    /**
     * Always throws; this handler is driven only through read(MessageReader).
     */
    public void read(QName qname, MessageReader reader)
            throws ReadException
    {
        throw new ReadException("This method should never be Called For SimpleContentComplexType");
    }

    /**
     * Always throws; this handler is driven only through write(MessageWriter).
     */
    public void write(QName qname, MessageWriter writer)
            throws WriteException
    {
        throw new WriteException("This method should never be Called For SimpleContentComplexType");
    }

    /**
     * Mirrors read but never creates an object; it writes whatever targetObject already holds.
     */
    public void write(MessageWriter writer)
            throws WriteException
    {
        ComplexType type = (ComplexType) getSchemaType();
        ComplexContentType complexContent =
            type.getKindAsComplexContent();
        if (complexContent.getKind().getType() == SchemaType.EXTENSION)
        {
            writeExtension(writer, type, complexContent);
        }
        else if (complexContent.getKind().getType() == SchemaType.RESTRICTION)
        {
            writeRestriction(writer, type, complexContent);
        }
    }


    private void writeRestriction(MessageWriter writer,
                                  ComplexType real,
                                  ComplexContentType complexContent)
            throws WriteException
    {
        // As in readRestriction, the flag is set before the base check and stays set if it throws.
        setDerivedWrite(true);

        TypeRestriction restriction = (TypeRestriction) complexContent.getKind();
        SchemaType base = restriction.getBase();
        if (base.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new WriteException(
                    "base type of ComplexContent must be a complex type definition: "
                            + base.getQName());
        }
        // write elements and attributes from the restriction elements.

        SchemaType modelGroup = restriction.getKind();
        if (modelGroup != null)
        {
            ModelGroupHolderType def = ModelGroupHolderCache.
                                        getModelGroupHolder(modelGroup);
            TypeHandler elementHandler =
                    TypeUtils.getTypeHandler(targetClass, def, factory);
            // A null group handler means no elements are written for the restriction.
            if (elementHandler != null)
            {
                if (elementHandler instanceof ComplexTypeHandler)
                {
                    ((ComplexTypeHandler)elementHandler).setRealType(real);
                }
                ((ComplexTypeHandler)elementHandler).setObject(targetObject,
                        false);
                writer.write(elementHandler);
            }
        }

    }

    private void writeExtension(MessageWriter writer,
                                ComplexType real,
                                ComplexContentType complexContent)
            throws WriteException
    {
        ExtensionType ext = (ExtensionType) complexContent.getKind();
        SchemaType base = ext.getBase();
        if (base.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new WriteException(
                    "base type of ComplexContent must be a complex type definition: "
                            + base.getQName());
        }
        // As in readExtension, the superclass handler writes the base content before the
        // extension's group.
        TypeHandler baseHandler = TypeUtils.getTypeHandler(targetClass.getSuperclass(),
                                                           base,
                                                           factory);
        ((ComplexTypeHandler)baseHandler).setObject(targetObject, false);
        writer.write(baseHandler);

        // write elements and attributes from the extension elements.

        SchemaType modelGroup = ext.getKind();
        if (modelGroup != null)
        {
            ModelGroupHolderType def = ModelGroupHolderCache.
                                        getModelGroupHolder(modelGroup);
            TypeHandler elementHandler =
                    TypeUtils.getTypeHandler(targetClass, def, factory);
            // Skipped when no handler is found, so only the base content is written.
            if (elementHandler != null)
            {
                if (elementHandler instanceof ComplexTypeHandler)
                {
                    ((ComplexTypeHandler)elementHandler).setRealType(real);
                }
                ((ComplexTypeHandler)elementHandler).setObject(targetObject,
                        false);
                writer.write(elementHandler);
            }
        }
    }

    /**
     * Same dispatch as read, but only attributes are handled; other content kinds read nothing.
     */
    public void readAllAttributes(MessageReader reader)
            throws ReadException
    {
        ComplexType type = (ComplexType) getSchemaType();

        ComplexContentType complexContent =
                type.getKindAsComplexContent();

        if (complexContent.getKind().getType() == SchemaType.EXTENSION)
        {
            readExtensionAllAttributes(reader, complexContent);
        }
        else if (complexContent.getKind().getType() == SchemaType.RESTRICTION)
        {
            readRestrictionAllAttributes(reader, complexContent);
        }
    }


    /**
     * Reads nothing for restricted content.
     */
    private void readRestrictionAllAttributes(MessageReader reader,
                                              ComplexContentType complexContent)
    {

    }

    private void readExtensionAllAttributes(MessageReader reader,
                                            ComplexContentType complexContent)
            throws ReadException
    {
        ExtensionType ext = (ExtensionType) complexContent.getKind();
        SchemaType base = ext.getBase();
        if (base.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new ReadException(
                    "base type of ComplexContent must be a complex type definition: "
                            + base.getQName());
        }
        // Unlike readExtension, this base handler is built for targetClass itself, not its
        // superclass.
        TypeHandler baseHandler = TypeUtils.getTypeHandler(targetClass,
                base,
                factory);

            // The object is created or handed down only when the base handler holds none yet, so
            // an existing object is kept.
            if (baseHandler.getObject() == null)
            {
                try
                {
                    // only want to create a modifiable object once - if one exists
                    // already then use in the handlers from now on.
                    if (targetObject == null)
                    {
                        try
                        {
                            createModifiableObject();
                        }
                        catch(Exception ex)
                        {
                            throw new ReadException(ex);
                        }
                    }
                   baseHandler.setObject(targetObject);
                }
                catch(WriteException we)
                {
                    throw new ReadException(we.getMessage());
                }

            }

        // A complex-content base recurses, so for C extending B extending A, attributes are read
        // for A, then B, then C.
        if (baseHandler.getHandlerType().equals(PartTypes.COMPLEXCONTENT))
        {
            ComplexContentTypeHandler h = (ComplexContentTypeHandler)baseHandler;
            h.readAllAttributes(reader);
        }
        else
        {
            ComplexTypeHandler h = (ComplexTypeHandler)baseHandler;
            h.readAttributes(reader);
        }
        // This handler takes the object the base handler now holds, so its own attributes below
        // are read into that same instance.
        targetObject = baseHandler.getObject();

        readAttributes(reader);

    }


    /**
     * Mirrors readAllAttributes for writing, with the same dispatch on content kind.
     */
    public void writeAllAttributes(MessageWriter writer)
            throws WriteException
    {
        ComplexType type = (ComplexType) getSchemaType();
        ComplexContentType complexContent =
            type.getKindAsComplexContent();
        if (complexContent.getKind().getType() == SchemaType.EXTENSION)
        {
            writeExtensionAllAttributes(writer, complexContent);
        }
        else if (complexContent.getKind().getType() == SchemaType.RESTRICTION)
        {
            writeRestrictionAllAttributes(writer, complexContent);
        }
    }


    /**
     * Restricted content writes only this type's own attributes, with no call to a base handler.
     */
    private void writeRestrictionAllAttributes(MessageWriter writer,
                                  ComplexContentType complexContent)
            throws WriteException
    {

        writeAttributes(writer);
    }

    private void writeExtensionAllAttributes(MessageWriter writer,
                                ComplexContentType complexContent)
            throws WriteException
    {
        ExtensionType ext = (ExtensionType) complexContent.getKind();
        SchemaType base = ext.getBase();
        if (base.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new WriteException(
                    "base type of ComplexContent must be a complex type definition: "
                            + base.getQName());
        }
        TypeHandler baseHandler = TypeUtils.getTypeHandler(targetClass,
                                                           base,
                                                           factory);
        ((ComplexTypeHandler)baseHandler).setObject(targetObject, false);

        // As when reading, a complex-content base recurses, so base attributes are written before
        // derived ones.
        if (baseHandler.getHandlerType().equals(PartTypes.COMPLEXCONTENT))
        {
            ComplexContentTypeHandler h = (ComplexContentTypeHandler)baseHandler;
            h.writeAllAttributes(writer);
        }
        else
        {
            ComplexTypeHandler h = (ComplexTypeHandler)baseHandler;
            h.writeAttributes(writer);
        }

        // This type's own attributes come last, matching the order readExtensionAllAttributes
        // reads them.
        writeAttributes(writer);
    }


    /**
     * The AllAttributes methods test a base handler for this value to decide whether to recurse.
     */
    public Integer getHandlerType()
    {
        return PartTypes.COMPLEXCONTENT;
    }

    /**
     * Builds a handler for the extension's base on targetClass and attaches a
     * ComplexContentParentVisitor built around this handler.
     */
    private TypeHandler getBaseTypeHandler() throws Exception
    {
        ComplexType cType = (ComplexType) getSchemaType();
        ComplexContentType complexContent =
            cType.getKindAsComplexContent();

        ExtensionType ext = (ExtensionType) complexContent.getKind();
        SchemaType base = ext.getBase();
        TypeHandler baseHandler = TypeUtils.getTypeHandler(targetClass,
                                                           base,
                                                           factory);
        // The current object is handed down only when it exists; otherwise the base handler starts
        // without one.
        if (targetObject != null)
        {
            baseHandler.setObject(targetObject);
        }

        ((ParentVisitorContainer)baseHandler).setParentVisitor(
                new ComplexContentParentVisitor(this));

        return baseHandler;

    }

    /**
     * Builds a handler for the extension's model group on targetClass, marked with this complex
     * type as its real type.
     */
    private TypeHandler getExtensionTypeHandler() throws Exception
    {
        ComplexType cType = (ComplexType) getSchemaType();
        ComplexContentType complexContent =
            cType.getKindAsComplexContent();

        ExtensionType ext = (ExtensionType) complexContent.getKind();

        SchemaType modelGroup = ext.getKind();
        ModelGroupHolderType def = ModelGroupHolderCache.
                                    getModelGroupHolder(modelGroup);
        TypeHandler elementHandler =
                TypeUtils.getTypeHandler(targetClass, def, factory);
        ((ComplexTypeHandler)elementHandler).setRealType(cType);

        // As with the base handler, the object is only passed down when one already exists.
        if (targetObject != null)
        {
            elementHandler.setObject(targetObject);
        }

        ((ParentVisitorContainer)elementHandler).setParentVisitor(
                new ComplexContentParentVisitor(this));

        return elementHandler;

    }

    /**
     * Builds a handler for the restriction's model group on targetClass, marked with this complex
     * type and given a ComplexContentParentVisitor built around this handler.
     */
    private TypeHandler getRestrictionTypeHandler() throws Exception
    {
        ComplexType cType = (ComplexType) getSchemaType();
        ComplexContentType complexContent =
            cType.getKindAsComplexContent();

        TypeRestriction restriction = (TypeRestriction) complexContent.getKind();

        SchemaType modelGroup = restriction.getKind();
        ModelGroupHolderType def = ModelGroupHolderCache.
                                    getModelGroupHolder(modelGroup);
        TypeHandler elementHandler =
                TypeUtils.getTypeHandler(targetClass, def, factory);
        ((ComplexTypeHandler)elementHandler).setRealType(cType);

        // An existing object is shared with the group handler; otherwise it starts without one.
        if (targetObject != null)
        {
            elementHandler.setObject(targetObject);
        }

        ((ParentVisitorContainer)elementHandler).setParentVisitor(
                new ComplexContentParentVisitor(this));

        return elementHandler;

    }

}
