/*
 * Reads and writes a complex type whose content is a named model group. The group is stored on the
 * target object through a single accessor found by the group's local name. The group's parts are
 * read or written by a nested handler, built for the model group holder that ModelGroupHolderCache
 * returns for the group's kind. Reflection failures are rethrown as ReadException or
 * WriteException.
 */
package com.gallerel.jbus.types;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Group;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GroupInComplexTypeHandler extends ComplexTypeHandler {
	public GroupInComplexTypeHandler(Class cls, SchemaType schemaType,
			SchemaTypeFactory factory) {
		super(cls, schemaType, factory);
	}

	public GroupInComplexTypeHandler(Class cls, SchemaType schemaType,
			ClassDescription description, SchemaTypeFactory factory) {
		super(cls, schemaType, description, factory);
	}

	public void read(MessageReader mr) throws ReadException {
		ComplexType schemaType = (ComplexType) getSchemaType();
		try {
			// ok, now we find set method to fill the object
			if (targetObject == null) {
				// The no-argument constructor makes a target when none was set; if it fails, the
				// failure surfaces as a ReadException.
				targetObject = targetClass.newInstance();
			}
			Method accessor = null;

			// need a nested ModelGroupHolder for reading out each complex
			// type's top level element parts.
			Group xml_group = schemaType.getKindAsGroup();
			ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(xml_group.getKind());
			if (accessor == null) {
				// Whatever this lookup returns is used as a one-argument method, since its first
				// parameter type and a single argument are used below.
				accessor = TypeUtils.getMethod(targetClass, xml_group.getQName()
						.getLocalPart(), true, getSchemaTypeFactory());
			}
			// The nested handler is typed by that parameter, so the group value it reads can be
			// passed to the accessor directly.
			TypeHandler th = TypeUtils.getTypeHandler(accessor.getParameterTypes()[0], mgh, factory);
			mr.read(th);
			Object obj = th.getObject();
			accessor.invoke(targetObject, new Object[] {obj});
		} catch (IllegalAccessException e) {
			throw new ReadException(e);
		} catch (InstantiationException e) {
			throw new ReadException(e);
		} catch (InvocationTargetException e) {
			// A ReadException raised inside the accessor is rethrown unchanged; any other cause is
			// wrapped.
			if (e.getCause() instanceof ReadException)
				throw (ReadException) e.getCause();
			else
				throw new ReadException(e.getCause());
		}
	}

	public void write(MessageWriter mw) throws WriteException {
		ComplexType schemaType = (ComplexType) getSchemaType();
		try {
			Method accessor = null;

			Group xml_group = schemaType.getKindAsGroup();
			ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(xml_group.getKind());
			if (accessor == null) {
				accessor = TypeUtils.getMethod(targetClass, xml_group.getQName()
						.getLocalPart(), false, getSchemaTypeFactory());
			}
			// The value comes from a no-argument call, and its declared return type selects the
			// nested handler.
			Object obj = accessor.invoke(targetObject, new Object[0]);
			TypeHandler th = TypeUtils.getTypeHandler(accessor.getReturnType(), mgh, factory);
			th.setObject(obj);
			mw.write(th);
			return;
		} catch (IllegalAccessException e) {
			throw new WriteException(e);
		} catch (InvocationTargetException e) {
			// A WriteException raised inside the accessor is rethrown unchanged; any other cause
			// is wrapped.
			if (e.getCause() instanceof WriteException)
				throw (WriteException) e.getCause();
			else
				throw new WriteException(e.getCause());
		}
	}

	/**
	 * Return the type of the handler
	 */
	public Integer getHandlerType() {
		return PartTypes.SEQUENCE;
	}
}
