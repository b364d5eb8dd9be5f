/*
 * Stand-in for the maker's reflection library: the naming convention that ties
 * schema and WSDL names to the Java classes a program writes or generates.
 *
 * The convention (what a hand-written class must follow):
 * - Package: the namespace URI with its scheme dropped; the host is reversed
 *   (a leading "www" dropped) and the path segments follow, lower case, so
 *   http://schemas.gallerel.com/references gives com.gallerel.schemas.references.
 *   A URN drops "urn:" and splits at ':'. Characters that are not Java
 *   identifier parts become '_', and a segment that is a keyword or starts with
 *   a digit gets a leading '_'.
 * - Class: a named schema type, a port type or a fault message gives a class
 *   named after it with the first letter in upper case (the '_' rules of
 *   properties below apply). An element with an anonymous type gives the class
 *   named after the element; an element of a named type uses that type's class.
 *   The class has a public no-argument constructor; it may declare
 *   TARGET_NAMESPACE and a static javax.xml.namespace.QName QNAME with its
 *   schema name and return it from _getQName().
 * - Properties: each element, attribute or group of a complex type is a bean
 *   property named after its local name: getX()/setX(x), X the name with its
 *   first letter in upper case (getPort/setPort for "port"). Characters that
 *   are not Java identifier parts become '_'; a name that is a Java keyword,
 *   or does not start as an identifier can, gets a leading '_' before the
 *   first letter is put in upper case, which leaves the '_' as it is ("int"
 *   gives get_int/set_int). An element with maxOccurs > 1 is an array
 *   property. xsd:any is the property "_any" (get_any/set_any, SOAPElement or
 *   SOAPElement[]). The value of a simple content type is the property
 *   "_value" (get_value/set_value). Members of a choice also have isSetX().
 *   A union has, per member type in order, getX/setX/isSetX, X the member
 *   type's local name by these rules (a member xsd:int gives get_int/set_int/
 *   isSet_int; an anonymous member type gives "member" and its index,
 *   getMember0). An enumeration class has getValue() and a static
 *   fromValue(value).
 * - Anonymous model groups: a sequence, choice or all inside another model
 *   group is the property "_choiceN" (a choice) or "_sequenceN" (a sequence
 *   or an all), N counting the groups nested in the enclosing group from 0 in
 *   document order: get_choice0/set_choice0, and isSet_choice0 when the
 *   enclosing group is a choice. Its value is an object holding the group's
 *   own members by these rules, of the static nested class named after the
 *   property (Box._choice0 for a choice in the sequence of type Box; a group
 *   inside that one, Box._choice0._sequence0); the handlers use the class
 *   the setter takes.
 * - Substitution groups: the container has, as for a choice,
 *   getX/setX/isSetX for the head element and for each element that
 *   substitutes for it, X their names; isSetX of every substitute is
 *   required. Writing puts out the first substitute whose isSetX() is true,
 *   else the head. Reading takes the class of the element found (an abstract
 *   head is never taken) from a TypeFactory registered on the bus for the
 *   element's namespace (getJavaTypeForElement); without one the read fails.
 * - Faults: the exception class is the class of the fault part's type (or of
 *   its element); it extends Exception, and its QNAME field holds that type's
 *   name. Its simple name must end the name of the class a method throws.
 * - Operations: an operation gives the method named after it with the first
 *   letter in lower case; out and in/out parameters are holders with a public
 *   field "value" (javax.xml.rpc.holders for built-in types).
 * A user TypeFactory registered on the bus takes precedence over all of this
 * for the names it maps.
 */
package com.gallerel.webservices.reflect.wsdl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class NameMangler {

    private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
        "const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
        "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
        "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
        "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
        "this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" }));

    public NameMangler() {
    }

    /** The Java package of a namespace URI; "" for no namespace. */
    public String toPackageName(String namespaceURI) {
        if (namespaceURI == null || namespaceURI.length() == 0) {
            return "";
        }
        String ns = namespaceURI;
        StringBuffer pkg = new StringBuffer();
        if (ns.startsWith("urn:")) {
            ns = ns.substring(4).replace(':', '/');
        } else {
            int scheme = ns.indexOf("://");
            if (scheme >= 0) {
                ns = ns.substring(scheme + 3);
                int slash = ns.indexOf('/');
                String host = slash < 0 ? ns : ns.substring(0, slash);
                ns = slash < 0 ? "" : ns.substring(slash);
                int colon = host.indexOf(':');
                if (colon >= 0) {
                    host = host.substring(0, colon);
                }
                String[] parts = host.split("\\.");
                for (int i = parts.length - 1; i >= 0; i--) {
                    if (i == 0 && "www".equals(parts[i]) && parts.length > 1) {
                        continue;
                    }
                    append(pkg, parts[i]);
                }
            }
        }
        for (StringTokenizer st = new StringTokenizer(ns, "/"); st.hasMoreTokens();) {
            append(pkg, st.nextToken());
        }
        return pkg.toString();
    }

    private void append(StringBuffer pkg, String segment) {
        String s = toIdentifier(segment.toLowerCase());
        if (s.length() == 0) {
            return;
        }
        if (pkg.length() > 0) {
            pkg.append('.');
        }
        pkg.append(s);
    }

    /** The simple class name for a schema type, element, port type or message name. */
    public String toClassName(String xmlName) {
        return capitalize(toIdentifier(xmlName));
    }

    /** The fully qualified class name of a schema name in a namespace. */
    public String toClassName(String namespaceURI, String xmlName) {
        String pkg = toPackageName(namespaceURI);
        return pkg.length() == 0 ? toClassName(xmlName) : pkg + "." + toClassName(xmlName);
    }

    /** The bean property (upper-case first letter) of an element, attribute or group name. */
    public String toPropertyName(String xmlName) {
        return capitalize(toIdentifier(xmlName));
    }

    public String toGetterName(String xmlName) {
        return "get" + toPropertyName(xmlName);
    }

    public String toSetterName(String xmlName) {
        return "set" + toPropertyName(xmlName);
    }

    public String toIsSetName(String xmlName) {
        return "isSet" + toPropertyName(xmlName);
    }

    /** The Java method name of a WSDL operation. */
    public String toMethodName(String operationName) {
        String s = toIdentifier(operationName);
        s = s.length() == 0 ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
        return KEYWORDS.contains(s) ? "_" + s : s;
    }

    private static String capitalize(String s) {
        return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String toIdentifier(String name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        String s = sb.toString();
        if (s.length() > 0 && !Character.isJavaIdentifierStart(s.charAt(0))) {
            s = "_" + s;
        }
        return KEYWORDS.contains(s) ? "_" + s : s;
    }
}
