/*
 * Stand-in for the maker's reflection library: parses the schema lexical forms
 * of xsd:dateTime, xsd:date and xsd:time into Calendars. A malformed value, or
 * one of another kind, gives IllegalArgumentException.
 */
package com.gallerel.webservices.reflect.types;

import java.util.Calendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

public class XmlDateTimeHelper {

    private static DatatypeFactory factory;

    public static Calendar dateTimeToCalendar(String value) {
        return parse(value, DatatypeConstants.DATETIME);
    }

    public static Calendar dateToCalendar(String value) {
        return parse(value, DatatypeConstants.DATE);
    }

    public static Calendar timeToCalendar(String value) {
        return parse(value, DatatypeConstants.TIME);
    }

    private static synchronized Calendar parse(String value, QName kind) {
        if (value == null) {
            throw new IllegalArgumentException("no date/time value");
        }
        try {
            if (factory == null) {
                factory = DatatypeFactory.newInstance();
            }
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
        XMLGregorianCalendar xcal = factory.newXMLGregorianCalendar(value.trim());
        if (!kind.equals(xcal.getXMLSchemaType())) {
            throw new IllegalArgumentException("not an xsd:" + kind.getLocalPart() + " value: " + value);
        }
        return xcal.toGregorianCalendar();
    }
}
