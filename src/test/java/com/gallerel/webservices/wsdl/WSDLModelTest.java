package com.gallerel.webservices.wsdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.ext.corba.CORBAAddress;
import com.gallerel.webservices.wsdl.ext.corba.CORBABinding;
import com.gallerel.webservices.wsdl.ext.corba.CORBAOperation;
import com.gallerel.webservices.wsdl.ext.corba.CORBAParamType;
import com.gallerel.webservices.wsdl.ext.corba.CORBAPolicy;
import com.gallerel.webservices.wsdl.ext.corba.CORBARaisesType;
import com.gallerel.webservices.wsdl.ext.corba.types.CORBAException;
import com.gallerel.webservices.wsdl.ext.corba.types.CaseType;
import com.gallerel.webservices.wsdl.ext.corba.types.MemberType;
import com.gallerel.webservices.wsdl.ext.corba.types.Union;
import com.gallerel.webservices.wsdl.ext.corba.types.UnionBranch;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.service.BindingNode;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.ExtensorNode;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.OperationNode;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.util.CORBAConstants;
import com.gallerel.webservices.wsdl.util.WSDLConstants;
import com.gallerel.webservices.wsdl.util.WSDLUtils;
import java.util.List;
import javax.wsdl.OperationType;
import org.junit.Test;

/** Services, ports, bindings, operations and messages of a WSDL, and its CORBA binding. */
public class WSDLModelTest {
    static final String SHOP = SchemaModelTest.SHOP;

    @Test
    public void serviceBindingOperationsAndParts() throws Exception {
        Model model = SchemaModelTest.shop();
        ServiceNode service = (ServiceNode) model.query(Node.SERVICE_NODE).next();
        assertEquals(new QName(SHOP, "ShopService"), service.getQName());
        List ports = SchemaModelTest.list(service.getEndpoints());
        EndpointNode soap = (EndpointNode) ports.get(0);
        assertEquals("SoapPort", soap.getQName().getLocalPart());
        assertEquals("http://127.0.0.1:9000/shop", soap.getExtensorValue(WSDLConstants.NE_SOAP_ADDRESS, "location"));
        BindingNode binding = soap.getBinding();
        assertSame(binding, model.query(Node.BINDING_NODE, new QName(SHOP, "ShopSoap")));
        assertEquals(WSDLConstants.NS_URI_SOAP, ((ExtensorNode) binding.getExtensors().next()).getQName().getNamespaceURI());

        List ops = SchemaModelTest.list(binding.getInterface().getOperations());
        OperationNode place = (OperationNode) ops.get(0);
        assertEquals(new QName(SHOP, "place"), place.getQName());
        assertEquals(OperationType.REQUEST_RESPONSE, place.getStyle());
        assertEquals(OperationType.ONE_WAY, ((OperationNode) ops.get(1)).getStyle());
        assertNull(((OperationNode) ops.get(1)).getOutput());
        MessageNode input = place.getInput();
        assertEquals("image/jpeg", WSDLUtils.getMimeType("photo", input));
        assertNull(WSDLUtils.getMimeType("order", input));
        List parts = SchemaModelTest.list(input.getParts());
        MessagePartNode order = (MessagePartNode) parts.get(0);
        assertEquals(new QName("", "order"), order.getQName());
        assertEquals(new QName(SHOP, "Order"), ((Element) order.getType()).getDef().getQName());
        assertEquals(4, ((MessagePartNode) parts.get(1)).getType().getType());
        List faults = SchemaModelTest.list(place.getFaults());
        assertEquals(new QName(SHOP, "placeResponse"), ((MessageNode) faults.get(0)).getQName());
        assertEquals(new QName(SHOP, "refused"), ((MessageNode) faults.get(1)).getQName());
        assertEquals(1, binding.getOperation(new QName(SHOP, "place")).size());
    }

    @Test
    public void importedWSDLIsAChildModel() throws Exception {
        Model model = ModelCache.get(WSDLModelTest.class.getResource("shop-service.wsdl").toString(), false);
        Model child = (Model) model.getChildModels().next();
        assertTrue(child.getLocation().endsWith("shop.wsdl"));
        ServiceNode outlet = (ServiceNode) model.query(Node.SERVICE_NODE, new QName("urn:shop-service", "Outlet"));
        EndpointNode port = (EndpointNode) outlet.getEndpoints().next();
        assertSame(child.query(Node.BINDING_NODE, new QName(SHOP, "ShopSoap")), port.getBinding());
        assertEquals(2, SchemaModelTest.list(model.query(Node.SERVICE_NODE)).size());
        assertNotNull(model.querySchemaNode(new QName(SHOP, "Order"), false));
        assertFalse(model.query(new QName(SHOP, "Order"), false).hasNext());
    }

    @Test
    public void corbaBindingAndTypeMapping() throws Exception {
        Model model = SchemaModelTest.shop();
        ServiceNode service = (ServiceNode) model.query(Node.SERVICE_NODE, new QName(SHOP, "ShopService"));
        EndpointNode port = (EndpointNode) SchemaModelTest.list(service.getEndpoints()).get(1);
        assertEquals("IOR:00", ((CORBAAddress) port.getExtensor(CORBAConstants.NE_CORBA_ADDRESS)).getLocation());
        CORBAPolicy policy = (CORBAPolicy) port.getExtensor(CORBAConstants.NE_CORBA_POLICY);
        assertEquals("shop", policy.getPoaname());
        assertFalse(policy.isServiceidSpecified());
        CORBABinding binding = (CORBABinding) port.getBinding().getExtensor(CORBAConstants.NE_CORBA_BINDING);
        assertEquals("IDL:Shop:1.0", binding.getRepositoryID());
        assertArrayEquals(new String[] {"IDL:Base:1.0"}, binding.getBases());
        OperationNode op = (OperationNode) port.getBinding().getOperation(
            new QName(model.getTargetNamespace(), "place")).get(0);
        CORBAOperation corbaOp = (CORBAOperation) op.getExtensor(CORBAConstants.NE_CORBA_OPERATION);
        CORBAParamType param = (CORBAParamType) corbaOp.getParams().get(0);
        assertEquals("in", param.getModeType());
        assertEquals(CORBAConstants.NT_CORBA_STRING, param.getIdltype());
        assertEquals(CORBAConstants.NT_CORBA_LONG, corbaOp.getReturnParam().getIdltype());
        QName refused = ((CORBARaisesType) corbaOp.getExceptions().get(0)).getException();

        CORBAException ex = (CORBAException) model.query(Node.CORBA_TYPE_NODE, refused);
        assertEquals(14, ex.getCorbaType());
        assertEquals("reason", ((MemberType) ex.getMembers().get(0)).getName());
        Union union = (Union) model.query(Node.CORBA_TYPE_NODE, new QName(SHOP, "U"));
        UnionBranch branch = (UnionBranch) union.getUnionBranches().get(0);
        assertEquals("2", ((CaseType) branch.getCases().get(1)).getLabel());
    }
}
