/*
 * Finds the type handler for a fault message by its QName. It matches the name against the method
 * description's schema exception descriptions, then picks a Java exception class whose name ends
 * with that description's local name. The candidate classes come either from a reflected method's
 * declared exceptions or from an array given at construction.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.types.ExceptionHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaExceptionClassDescription;
import com.gallerel.webservices.wsdl.schema.SchemaType;

import java.lang.reflect.Method;

/**
 * Implements how to read exceptions.
 * 
 */
public class ExceptionCallBack {

    /**
     * Set by the first constructor and null in the second, so only one of method and exceptions is
     * non-null.
     */
    final Method method;
    final MethodDescription methodDescription;
    final Class[] exceptions;

    public ExceptionCallBack(Method method, MethodDescription methodDescription) {
        this.method = method;
        this.methodDescription = methodDescription;
        this.exceptions = null;
    }

    public ExceptionCallBack(Class[] exceptions, MethodDescription methodDescription) {
        this.method = null;
        this.exceptions = exceptions;
        this.methodDescription = methodDescription;        
    }

    public TypeHandler getExceptionHandlerForQName(QName qname) throws ReadException {

        // Only descriptions that are SchemaExceptionClassDescription take part; the others are
        // skipped.
        ClassDescription[] eDescs = methodDescription.getExceptionTypes();

        for (int i = 0; i < eDescs.length; i++) {
            if (eDescs[i] instanceof SchemaExceptionClassDescription) {

                SchemaExceptionClassDescription schemaEDesc = (SchemaExceptionClassDescription) eDescs[i];

                QName element = schemaEDesc.getFaultMessageName();
                if (qname.equals(element)) {
                    Class[] exceptions = this.exceptions;
                    // When a method is present, its declared exception types are used instead of
                    // the array field.
                    if (this.method != null)
                        exceptions = this.method.getExceptionTypes();
                    for (int j = 0; j < exceptions.length; j++) {
                        // Matching is by name suffix, and the first match in array order wins. For
                        // example, with local name OrderFault, both com.x.OrderFault and
                        // com.x.BadOrderFault match, and whichever comes first is used.
                        if (exceptions[j].getName().endsWith(schemaEDesc.getLocalName())) {
                            return new ExceptionHandler(qname, schemaEDesc.getFaultPartName(),
                                                        exceptions[j], (SchemaType)schemaEDesc.getFaultPart().getType(),
                                                        schemaEDesc.getSchemaTypeFactory(), schemaEDesc);
                        }
                    }
                }
            }
        }

        // Reached when no description has this fault name, or when a description matches but no
        // class name ends with its local name.
        throw new ReadException("Could not find exception class to read message " + qname);

    }
}
