package com.gallerel.webservices.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaExceptionClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactoryCache;
import com.gallerel.webservices.reflect.wsdl.WSDLClassDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLMethodDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLParameterDescription;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.ServiceNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The port type of an endpoint described as Java methods, and schema types resolved to Java
 * classes, as the servants, proxies and type handlers use them.
 */
public class ReflectionTest {

    static final String NS = "http://gallerel.com/webservices/reflect";

    Model model;
    WSDLClassDescription bank;

    @Before
    public void load() throws Exception {
        model = ModelCache.get(getClass().getResource("/reflect/bank.wsdl"), true);
        ServiceNode service = (ServiceNode) model.query(Node.SERVICE_NODE).next();
        EndpointNode endpoint = (EndpointNode) service.getEndpoints().next();
        // as NativeServant and ServiceInvokeHandler build it
        bank = new WSDLClassDescription(model, endpoint, service, "",
                                        ClassLoader.getSystemClassLoader(), true);
    }

    private WSDLMethodDescription method(String name) {
        MethodDescription[] mds = bank.getDeclaredMethods();
        for (int i = 0; i < mds.length; i++) {
            if (mds[i].getName().equals(name)) {
                return (WSDLMethodDescription) mds[i];
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static String params(WSDLMethodDescription m) {
        List l = new ArrayList();
        ParameterDescription[] ps = m.getParameterDescriptions();
        for (int i = 0; i < ps.length; i++) {
            WSDLParameterDescription p = (WSDLParameterDescription) ps[i];
            l.add(p.getName() + "=" + p.getType());
        }
        return l.toString();
    }

    @Test
    public void wrappedDocumentOperationBecomesMethodWithInOutAndFault() {
        assertEquals("com.gallerel.webservices.reflect.Bank", bank.getName());
        WSDLMethodDescription deposit = method("deposit");
        assertTrue(deposit.isWrappedDocStyle());
        assertEquals("deposit", deposit.getWrappedInputMessagePartNode().getType().getQName().getLocalPart());
        // the child in both wrappers is in/out; the one output child left is the return value
        assertEquals("[account=1, amount=1, note=3]", params(deposit));
        assertEquals(new QName(NS, "balance"), deposit.getReturnQName());
        assertEquals("int", deposit.getReturnType().getName());

        ClassDescription[] faults = deposit.getExceptionTypes();
        assertEquals(1, faults.length);
        SchemaExceptionClassDescription fault = (SchemaExceptionClassDescription) faults[0];
        assertEquals("BadAmountFault", fault.getLocalName());
        assertEquals(new QName(NS, "BadAmountMsg"), fault.getFaultMessageName());
        assertEquals("fault", fault.getFaultPartName().getLocalPart());
        assertSame(fault, bank.getSchemaTypeFactory().getExceptionMap().get(fault.getFaultMessageName()));
        assertEquals(1, deposit.getExceptionMessages().length);
    }

    @Test
    public void rpcOperationTakesPartsAsParameters() {
        // operation Swap gives the method swap
        WSDLMethodDescription swap = method("swap");
        assertFalse(swap.isWrappedDocStyle());
        assertEquals("[a=1, b=3]", params(swap));
        WSDLParameterDescription a = (WSDLParameterDescription) swap.getParameterDescriptions()[0];
        assertNull(a.getElement());
        assertNull(swap.getReturnQName());
        assertEquals("c", swap.getReturnName().getLocalPart());
        assertEquals(Account.class.getName(), swap.getReturnType().getName());
        assertEquals(0, swap.getExceptionTypes().length);
    }

    @Test
    public void schemaTypeResolvesByConventionThenByUserTypeFactory() throws Exception {
        SchemaTypeFactory stf = SchemaTypeFactoryCache.getSchemaTypeFactory(model);
        SchemaType type = (SchemaType) model.querySchemaNode(new QName(NS, "Account"), false);
        assertSame(Account.class, stf.getJavaClass(type));
        assertSame(type, stf.getSchemaType(Account.class));
        List names = new ArrayList();
        MethodDescription[] mds = stf.getClassDescription(type).getDeclaredMethods();
        for (int i = 0; i < mds.length; i++) {
            names.add(mds[i].getName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList(
            new String[] { "getOwner", "setOwner", "getTags", "setTags", "getId", "setId" })));

        final javax.xml.namespace.QName account = new javax.xml.namespace.QName(NS, "Account");
        SchemaTypeFactory.registerTypeFactory(new TypeFactory() {
            public Class getJavaException(javax.xml.namespace.QName q) { return null; }
            public Class getJavaType(javax.xml.namespace.QName q) {
                return account.equals(q) ? StringBuffer.class : null;
            }
            public Class getJavaTypeForElement(javax.xml.namespace.QName q) { return null; }
            public javax.xml.namespace.QName getSchemaType(Class c) { return null; }
            public String[] getSupportedNamespaces() { return new String[] { NS }; }
            public String getTypeResourceLocation() { return null; }
        });
        assertSame(StringBuffer.class, stf.getJavaClass(type));
        // names the factory does not map keep the convention
        SchemaType fault = (SchemaType) model.querySchemaNode(new QName(NS, "BadAmountFault"), false);
        assertSame(BadAmountFault.class, stf.getJavaClass(fault));
    }
}
