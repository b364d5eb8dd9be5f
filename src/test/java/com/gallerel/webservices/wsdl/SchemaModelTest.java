package com.gallerel.webservices.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.schema.Any;
import com.gallerel.webservices.wsdl.schema.Attribute;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.ExtensionType;
import com.gallerel.webservices.wsdl.schema.Group;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

/** The schema tree built from a WSDL's embedded schema and the schema it imports. */
public class SchemaModelTest {
    static final String SHOP = "urn:shop";
    static final String COMMON = "urn:common";

    static Model shop() throws Exception {
        return ModelCache.get(SchemaModelTest.class.getResource("shop.wsdl").toString(), true);
    }

    static List list(Iterator i) {
        List list = new ArrayList();
        while (i.hasNext()) {
            list.add(i.next());
        }
        return list;
    }

    static SchemaType type(String ns, String name) throws Exception {
        return (SchemaType) shop().querySchemaNode(new QName(ns, name), false);
    }

    @Test
    public void complexTypeMembersInDocumentOrder() throws Exception {
        ComplexType order = (ComplexType) type(SHOP, "Order");
        assertEquals(9, order.getKind().getType());
        List m = list(order.getKindAsContainer().getSchemaTypes());
        assertEquals(7, m.size());
        Element customer = (Element) m.get(0);
        assertEquals(new QName(SHOP, "customer"), customer.getQName());
        assertFalse(customer.isQualified());
        assertEquals(new QName("", "customer"), customer.getUnQualifiedQName());
        assertEquals("1", customer.getMinOccurs());
        assertEquals(4, customer.getDef().getType());
        assertSame(order.getKind(), customer.getParent());
        assertEquals("0", ((Element) m.get(1)).getMinOccurs());
        Element item = (Element) m.get(2);
        assertEquals("unbounded", item.getMaxOccurs());
        assertTrue(item.isNullable());
        assertSame(order, item.getDef());
        ContainerType choice = (ContainerType) m.get(3);
        assertEquals(10, choice.getType());
        assertEquals(2, choice.getNumberOfSchemaTypes());
        Group group = (Group) m.get(4);
        assertEquals(new QName(SHOP, "Extra"), group.getQName());
        Element note = (Element) list(group.getKindAsSequence().getSchemaTypes()).get(0);
        assertEquals("a b", note.getDefaultValue());
        SimpleType tags = (SimpleType) note.getDef();
        assertEquals(1, tags.getKind());
        assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "int"), tags.getListType().getQName());
        Any any = (Any) m.get(6);
        assertEquals("##other", any.getNamespaces());
        assertEquals("lax", any.getProcessContents());
        assertEquals(SHOP, any.getTargetNamespace());

        List attrs = list(order.getAttributeList());
        assertEquals("required", ((Attribute) attrs.get(0)).getUse());
        Attribute when = (Attribute) attrs.get(1);
        assertEquals("optional", when.getUse());
        assertEquals("now", when.getFixedValue());
    }

    @Test
    public void elementReferenceAndSubstitutionGroup() throws Exception {
        ComplexType order = (ComplexType) type(SHOP, "Order");
        Element ref = (Element) list(order.getKindAsContainer().getSchemaTypes()).get(5);
        assertEquals(new QName(COMMON, "vehicle"), ref.getQName());
        assertEquals("0", ref.getMinOccurs());
        assertTrue(ref.isAbstract());
        assertTrue(ref.isQualified());
        List subs = list(ref.getSubstituteElements());
        assertEquals(2, subs.size());
        Element car = (Element) subs.get(0);
        assertEquals("car", car.getQName().getLocalPart());
        assertEquals("string", car.getDef().getQName().getLocalPart());
        assertEquals("van", ((Element) subs.get(1)).getQName().getLocalPart());
        Element global = (Element) shop().querySchemaNode(new QName(COMMON, "vehicle"), true);
        assertEquals("1", global.getMinOccurs());
    }

    @Test
    public void derivationsListsUnionsAndArrays() throws Exception {
        ComplexType big = (ComplexType) type(SHOP, "BigOrder");
        ExtensionType ext = (ExtensionType) big.getKindAsComplexContent().getKind();
        assertEquals(14, ext.getType());
        assertSame(type(SHOP, "Order"), ext.getBase());
        assertEquals(11, ext.getKind().getType());

        ComplexType price = (ComplexType) type(SHOP, "Price");
        ExtensionType simple = price.getKindAsSimpleContent().getKindAsExtension();
        assertEquals(4, simple.getBase().getType());
        assertEquals("currency", ((Attribute) simple.getAttributeList().next()).getQName().getLocalPart());

        SchemaType[] union = ((SimpleType) type(SHOP, "Size")).getUnionTypeArray();
        assertEquals(3, union.length);
        SimpleType colour = (SimpleType) union[1];
        assertTrue(colour.isEnumeration());
        assertEquals(Arrays.asList(new String[] {"red", "green"}), colour.getRestriction().getEnumerations());
        assertFalse(((SimpleType) union[2]).isEnumeration());

        ComplexType names = (ComplexType) type(SHOP, "Names");
        assertTrue(names.isSoapEncodedArray());
        assertFalse(big.isSoapEncodedArray());
        Attribute arrayType = (Attribute) ((ExtensionType) names.getKindAsComplexContent().getKind())
            .getAttributeList().next();
        assertEquals("string", arrayType.getArrayType().getQName().getLocalPart());
        assertEquals(2, arrayType.getArrayDimensions());
    }

    @Test
    public void lookupsByKindAndName() throws Exception {
        Model model = shop();
        QName name = new QName(SHOP, "Order");
        assertEquals(2, ((SchemaType) model.query(Node.TYPE_NODE, name)).getType());
        assertEquals(3, ((SchemaType) model.querySchemaNode(name, true)).getType());
        assertEquals(2, list(model.query(name, true)).size());
        assertEquals(4, ((SchemaType) model.query(Node.TYPE_NODE, new QName("http://www.w3.org/2001/XMLSchema", "int"))).getType());
        assertNull(model.querySchemaNode(new QName(SHOP, "nothing"), true));
        assertSame(model, shop());

        Model xsd = ModelCache.get(SchemaModelTest.class.getResource("common.xsd"), true);
        assertEquals(COMMON, xsd.getTargetNamespace());
        assertEquals(1, ((SchemaType) xsd.querySchemaNode(new QName(COMMON, "Colour"), false)).getType());

        SchemaType seq = ((ComplexType) type(SHOP, "Order")).getKind();
        ComplexType holder = (ComplexType) ModelGroupHolderCache.getModelGroupHolder(seq);
        assertSame(seq, holder.getKind());
        assertSame(holder, ModelGroupHolderCache.getModelGroupHolder(seq));
    }
}
