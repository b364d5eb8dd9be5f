/*
 * Reads and writes XML Schema choice content through a Java bean, using reflection to find the
 * setter, getter or isSet method for each branch. When the choice's maxOccurs is "1" or
 * ignoreMinMax is set, and its minOccurs is not "0" or ignoreMinMax is set, read selects one
 * branch by the incoming element name and passes the value to that branch's setter. In the same
 * case, write asks the bean which branch is populated and writes only that branch. Optional
 * choices are handed to SingleSequenceTypeListHandler and repeated choices to
 * SequenceTypeListHandler. getDiscriminator reports the position of the populated branch, and a
 * set of recursive helpers decide whether a particle can start with a given name or can be empty.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.jbus.runtime.UnknownElementException;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Any;
import com.gallerel.webservices.wsdl.schema.ChoiceType;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.Group;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SequenceType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This TypeHandler is responsible for reading and writing &lt;choice&gt;'s.
 */
public class ChoiceTypeHandler extends ComplexTypeHandler {
    
    /**
     * When true, read and write take the single-branch path whatever the choice's minOccurs and
     * maxOccurs are. read(MessageReader) also stops treating the choice's own minOccurs of "0" as
     * making it empty.
     */
    protected boolean ignoreMinMax = false;
    
    public ChoiceTypeHandler(Class targetClass, SchemaType type, SchemaTypeFactory factory) {
        super(targetClass, type, factory);
    }

    public ChoiceTypeHandler(Class targetClass, SchemaType type, 
                             ClassDescription description,
                             SchemaTypeFactory factory) {
        super(targetClass, type, description, factory);
    }

    /**
     * This is the only constructor that sets ignoreMinMax; the superclass is built exactly as in
     * the three-argument constructor.
     */
    public ChoiceTypeHandler(Class targetClass, SchemaType type, ClassDescription description,
                             boolean ignoreMinMax,
                             SchemaTypeFactory factory) {
        super(targetClass, type, factory);
        this.ignoreMinMax = ignoreMinMax;
    }

    /**
     * Reads in a ChoiceComplexType
     *
     * @param in A MessageReader that ensures the reading is done correctly
     * @throws ReadException
     */
    public void read(MessageReader in) throws ReadException {
        // Called when there is no element name to select a branch with, so nothing is stored on
        // targetObject. Reading succeeds only if the choice is allowed to be absent.
        ComplexType complexType = (ComplexType) getSchemaType();
        if (!canBeEmptyChoice(complexType.getKindAsChoice(), ignoreMinMax)) {
            throw new ReadException("Could not read a non empty ChoiceComplexType");
        } 
    }

    /**
     * Attempt to see if a member of a choice has an element with the given name.
     */
    private boolean choiceHasElementOfName(QName qname, ChoiceType choice) {
        // One branch is enough: a direct element whose local part equals the name (namespaces are
        // ignored), a nested sequence, choice or group that can hold the name, or an any wildcard,
        // which matches every name. Branches of any other kind are skipped.
        Iterator it = choice.getSchemaTypes();
        while (it.hasNext()) {
            SchemaType type = (SchemaType)it.next();
            switch (type.getType()) {
            case SchemaType.ELEMENT:
                if (qname.getLocalPart().equals(type.getQName().getLocalPart())) {
                    return true;
                }
                break;
            case SchemaType.SEQUENCE:
                if (sequenceHasElementOfName(qname, (SequenceType) type)) {
                    return true;
                }
                break;
            case SchemaType.CHOICE:
                if (choiceHasElementOfName(qname, (ChoiceType) type)) {
                    return true;
                }
                break;
            case SchemaType.GROUP:
                if (groupHasElementOfName(qname, (Group) type)) {
                    return true;
                }
                break;
            case SchemaType.ANY:
                return true;
            default:
            }
        }
        return false;
    }
    
    /**
     * Checks only whether the name can appear first in the sequence. Leading elements are passed
     * over while their minOccurs is "0", and the first required element ends the search with its
     * own match result. Example: for the sequence (a minOccurs 0, b, c), "a" and "b" match; for
     * "c", a is skipped and b does not match, and b is required, so the result is false.
     */
    private boolean sequenceHasElementOfName(QName qname, SequenceType sequence) {
        Iterator it = sequence.getSchemaTypes();
        while (it.hasNext()) {
            SchemaType type = (SchemaType)it.next();
            switch (type.getType()) {
            case SchemaType.ELEMENT:
                if (qname.getLocalPart().equals(type.getQName().getLocalPart())) {
                    return true;
                }
                String minOccurs = ((Element)type).getMinOccurs();
                if (!"0".equals(minOccurs)) {
                    return false;
                }
                break;
            case SchemaType.SEQUENCE:
                // A nested particle decides the result by itself, even when it is optional, so
                // later siblings are never checked.
                return sequenceHasElementOfName(qname, (SequenceType) type);
            case SchemaType.CHOICE:
                return choiceHasElementOfName(qname, (ChoiceType) type);
            case SchemaType.GROUP:
                return groupHasElementOfName(qname, (Group) type);
            case SchemaType.ANY:
                return true;
            default:
            }
        }
        return false;
    }

    /**
     * A group is judged by its sequence or choice kind; any other kind never matches.
     */
    private boolean groupHasElementOfName(QName qname, Group group) {
        switch (group.getKind().getType()) {
        case SchemaType.SEQUENCE:
            return sequenceHasElementOfName(qname, group.getKindAsSequence());
        case SchemaType.CHOICE:
            return choiceHasElementOfName(qname, group.getKindAsChoice());
        default:
            return false;
        }
    }
    
    /**
     * Reads a ChoiceComplexType from the MessageReader
     *
     * @param name The name we are looking for in the choice
     * @param in A MessageReader that ensures the reading is done correctly
     * @throws ReadException
     */
    public void read(QName name, MessageReader in) throws ReadException {
        // Reads the content that starts at the element named name into targetObject and chooses
        // between three paths. An optional choice is read as a list of at most one; a single
        // required choice is read by selecting one branch and invoking its setter; a repeated
        // choice is read as a list. Reflection failures become ReadException.
        ComplexType complexType = (ComplexType) getSchemaType();
        try {
            // The target is created on demand through the class's no-argument constructor;
            // instantiation failures are rethrown as ReadException below.
            if (targetObject == null) {
                targetObject = targetClass.newInstance();
            }
            // this choice is either a tuple or a plain choice
            ContainerType complexTypeContainer = complexType.getKindAsContainer();
            // simple case: no tuple
            if (complexTypeContainer.getMaxOccurs().equals("1") 
                || ignoreMinMax) { 
                // minOccurs "0" with maxOccurs "1": the list handler receives the current target
                // and reads zero or one occurrence, and its object replaces targetObject.
                if (complexTypeContainer.getMinOccurs().equals("0")
                    && !ignoreMinMax) { 
                    TypeHandler in_tuple_handler = 
                        new SingleSequenceTypeListHandler(targetClass, complexType, 
                                                          factory);
                    try {
                        // setObject declares WriteException; during a read it is turned into a
                        // ReadException that keeps only the message.
                        in_tuple_handler.setObject(targetObject);
                    } catch (WriteException e) {
                        throw new ReadException(e.getMessage());
                    }
                    in.read(in_tuple_handler);
                    targetObject = in_tuple_handler.getObject();
                } else {
                    // Runs before any of the setter lookups below.
                    initMethodMap();
                    SchemaType type = null;
                    boolean element_found = false;
                    Iterator it = complexTypeContainer.getSchemaTypes();
                    // Records an empty choice so that the second search pass is skipped and the
                    // error below is still raised.
                    boolean no_sub_elements = !it.hasNext();
                    Method setMethod = null;
                    // Gathers every direct element whose local name matches, so that same-named
                    // branches can later be told apart by their fixed values.
                    List suitableElements = new ArrayList();
                    // The first pass considers only direct elements and any wildcards; nested
                    // sequences, choices and groups are left for the second pass.
                    while (it.hasNext()) {
                        SchemaType sub_type = (SchemaType)it.next();
                        switch (sub_type.getType()) {
                        case SchemaType.CHOICE:
                        case SchemaType.GROUP:
                        case SchemaType.SEQUENCE:
                            break;
                        case SchemaType.ANY:
                            if (!element_found) {
                                type = sub_type;
                                setMethod = getSchemaTypeSetterMethod(sub_type);
                                // An any branch is taken only if nothing matched before it. Its
                                // empty name replaces the requested one, so later elements are
                                // compared against an empty local part and the value is read under
                                // the empty name.
                                name = new QName("", "");
                                element_found = true;
                            }
                            break;
                        case SchemaType.ELEMENT:
                            Element elem = (Element)sub_type;
                            String local_name = elem.getQName().getLocalPart();
                            // A matching element is taken even after an earlier match. When
                            // several match, the last one's type and setter stand unless
                            // getSetterMethod picks another after the read.
                            if (name.getLocalPart().equals(local_name)) {
                                type = sub_type;
                                element_found = true;
                                setMethod = getSchemaTypeSetterMethod(elem);
                                suitableElements.add(elem); 
                                // For the head of a substitution group, a clone of the element is
                                // used as the read type, while the head's own setter is kept.
                                if (elem.hasSubstituteElements()) {
                                    type = cloneElement(elem);
                                }
                            } else if (!element_found) {
                                
                                // Members of this element's substitution group are tried only
                                // while nothing has matched yet; the first member with the
                                // requested local name supplies the type and setter.
                                Iterator sub_it = elem.getSubstituteElements();
                                while (sub_it.hasNext()) {
                                    Element subst_elem = 
                                        (Element)sub_it.next();
                                    // Check for the sub elements of the head element
                                    String subst_elem_local_name = 
                                        subst_elem.getQName().getLocalPart();
                                    if (name.getLocalPart().equals(subst_elem_local_name)) {
                                        element_found = true;
                                        type = subst_elem;
                                        setMethod = getSchemaTypeSetterMethod(type);
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            // Any other particle kind in a choice cannot be read and aborts the
                            // read.
                            throw new ReadException("SchemaType " + sub_type.getType() 
                                                    + "/" + sub_type.getQName() 
                                                    + " not supported in choice");
                        }

                    }             
                    // Second pass, only when no direct branch matched: the first nested sequence,
                    // choice or group that can start with the name is selected, and the loop stops
                    // there.
                    if (!element_found && !no_sub_elements) {
                        it = complexTypeContainer.getSchemaTypes();
                        while (it.hasNext() && !element_found) {
                            SchemaType sub_type = (SchemaType)it.next();
                            switch (sub_type.getType()) {
                            case SchemaType.ELEMENT:
                                break;
                            case SchemaType.SEQUENCE:
                                if (sequenceHasElementOfName(name, 
                                                             (SequenceType)sub_type)) {
                                    type = sub_type;
                                    element_found = true;
                                    setMethod = getSchemaTypeSetterMethod(sub_type);
                                }
                                break;
                            case SchemaType.CHOICE:
                                if (choiceHasElementOfName(name, 
                                                           (ChoiceType)sub_type)) {
                                    type = sub_type;
                                    element_found = true;
                                    setMethod = getSchemaTypeSetterMethod(sub_type);
                                }
                                break;
                            case SchemaType.GROUP:
                                if (groupHasElementOfName(name, (Group)sub_type)) {
                                    type = sub_type;
                                    element_found = true;
                                    setMethod = getSchemaTypeSetterMethod(sub_type);
                                }
                                break;
                            default:
                            }
                        }
                    }
                    // The name belongs to no branch, including nested particles and substitution
                    // members.
                    if (!element_found) {
                        throw new UnknownElementException("The element " 
                                                          + name 
                                                          + " is not a member of the type "
                                                          + complexType.getQName());
                    }
                    if (targetObject == null) {
                        targetObject = targetClass.newInstance();
                    }
                    // The selected branch must have a setter on the target class, because the
                    // value is always delivered through it.
                    if (setMethod == null) {
                        throw new ReadException("Setter method for the type " 
                                                + name.getLocalPart()
                                                + " not found in class " 
                                                + targetClass.getName()); 
                    }


                    Object answer;
                    // The selected branch decides how the value is read. A nested choice is read
                    // from the same element name. A sequence handler reads by itself. A group is
                    // read through in.read with a handler built from the group's kind. An element
                    // or any is read directly as the setter's parameter class.
                    if (type.getType() == SchemaType.CHOICE) {
                        // The particle is wrapped as a model group holder, so that TypeUtils can
                        // pick a handler for the setter's parameter class.
                        ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(type);
                        
                        TypeHandler handler = TypeUtils.getTypeHandler(setMethod.getParameterTypes()[0], 
                                                                       mgh, factory);
                        handler.read(name, in);
                        answer = handler.getObject();
                    } else if (type.getType() == SchemaType.SEQUENCE) {
                        ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(type);
                        
                        TypeHandler handler = TypeUtils.getTypeHandler(setMethod.getParameterTypes()[0], 
                                                                       mgh, factory);
                        handler.read(in);
                        answer = handler.getObject();
                    } else if (type.getType() == SchemaType.GROUP) {
                        ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(((Group)type).getKind());
                        
                        TypeHandler handler = TypeUtils.getTypeHandler(setMethod.getParameterTypes()[0], 
                                                                       mgh, factory);
                        in.read(handler);
                        answer = handler.getObject();
                    } else {
                        answer = in.read(name, 
                                         setMethod.getParameterTypes()[0], 
                                         type);
                        // With several same-named elements, the value just read chooses the setter
                        // by comparing it with each element's fixed value.
                        if (suitableElements.size() > 1) {
                            setMethod = getSetterMethod(suitableElements, answer, setMethod); 
                        }
                    }
                    // The setter is always called with a single argument, the value that was read.
                    setMethod.invoke(targetObject, new Object[] {answer});
                }   
            // we have a tuple
            } else {
                // A maxOccurs other than "1" makes the choice repeat, so each occurrence is read
                // as an entry of a list into the current target.
                TypeHandler in_tuple_handler = new SequenceTypeListHandler(targetClass, complexType, factory);
                try {
                    in_tuple_handler.setObject(targetObject);
                } catch (WriteException e) {
                    throw new ReadException(e.getMessage());
                }
                in.read(in_tuple_handler);
                targetObject = in_tuple_handler.getObject();
            }
        } catch (IllegalAccessException iae) {
            throw new ReadException(iae);
        } catch (InstantiationException ie) {
            throw new ReadException(ie);
        } catch (InvocationTargetException ite) {
            // When a setter throws a ReadException it is passed on unchanged; any other cause is
            // wrapped.
            if (ite.getCause() instanceof ReadException) {
                throw(ReadException)ite.getCause();
            } else {
                throw new ReadException(ite.getCause());
            }
        }
    }

    
    /**
     * Returns the setter of the first collected element whose fixed value equals
     * answer.toString(), or the given method when answer is null or nothing matches. Example: two
     * elements named mode with fixed values "A" and "B" and an answer of "B"; the first is skipped
     * and the second's setter is returned.
     */
    private Method getSetterMethod(List suitableElements, Object answer, 
                                   Method method) throws ReadException {
        
        Method result = method;
        for (int i = 0; i < suitableElements.size(); i++) {

            Element el = (Element)suitableElements.get(i);
            String fixedValue = el.getFixedValue();
            if (answer != null && answer.toString().equals(fixedValue)) {
                // we have found correct element
                result = getSchemaTypeSetterMethod(el);
                break;
            } 
        }
        return result;
    }

    
    /**
     * Writes a ChoiceComplexType to the MessageWriter
     *
     * @param out A MessageWriter that ensures the writing is done correctly
     * @throws WriteException
     */
    public void write(MessageWriter out) throws WriteException {
        // Mirrors read(QName, MessageReader). An optional choice is written as a list of at most
        // one, a single required choice writes only the branch the bean reports as set, and a
        // repeated choice is written as a list.
        ComplexType complexType = (ComplexType) getSchemaType();
        ContainerType complexTypeContainer = complexType.getKindAsContainer();
        // simple case: no tuple
        if (complexTypeContainer.getMaxOccurs().equals("1") 
            || ignoreMinMax) { 
            if (complexTypeContainer.getMinOccurs().equals("0") 
                && !ignoreMinMax) { 
                TypeHandler out_tuple_handler = 
                    new SingleSequenceTypeListHandler(targetClass, complexType, 
                                                      factory);
                // The target is created before writing when it is missing; any failure is wrapped
                // as WriteException.
                if (targetObject == null) {
                    try {
                        createModifiableObject();
                    } catch (Exception e) {
                        throw new WriteException(e);
                    }
                }
                out_tuple_handler.setObject(targetObject);
                out.write(out_tuple_handler);
            } else {
                try {
                    // Runs before any of the getter and isSet lookups below.
                    initMethodMap();
                    Method getMethod = null;
                    Iterator it = complexTypeContainer.getSchemaTypes();
                    boolean no_sub_elements = !it.hasNext();
                    boolean element_found = false;
                    QName name = null;
                    SchemaType type = null;
                    // Branches are examined in schema order and the loop stops at the first one
                    // reported as set, so that branch wins over any later set branches.
                    while (it.hasNext() && !element_found) {
                        SchemaType sub_type = (SchemaType)it.next();
                        switch (sub_type.getType()) {
                        case SchemaType.GROUP:
                        case SchemaType.CHOICE:
                        case SchemaType.SEQUENCE:
                        {
                            // A nested sequence, choice or group must expose an isSet method. When
                            // it reports true, the branch is written with an empty name.
                            Method isSetMethod = getSchemaTypeIsSetMethod(sub_type); 
                            if (isSetMethod == null) {
                                throw new WriteException("isSet method for the type " 
                                                          + sub_type.getQName() 
                                                          + " not found in class " 
                                                          + targetClass.getName());
                            }
                            // Called with no arguments; a null or false result means the branch is
                            // not populated.
                            Object answer = isSetMethod.invoke(targetObject);
                            if (answer != null && ((Boolean)answer).booleanValue()) {
                               
                                getMethod = getSchemaTypeGetterMethod(sub_type); 
                                name = new QName("", "");
                                element_found = true;
                                type = sub_type;
                            }
                        }
                        break;
                        case SchemaType.ANY:
                        {
                            Method isSetMethod = getSchemaTypeIsSetMethod(sub_type); 
                            if (isSetMethod == null) {
                                throw new WriteException("isSet method for the type " 
                                + "<any> not found in class " 
                                + targetClass.getName());
                                
                            }
                            Object answer = isSetMethod.invoke(targetObject);
                            if (answer != null && ((Boolean)answer).booleanValue()) {
                                getMethod = getSchemaTypeGetterMethod(sub_type);
                                name = new QName("", "");
                                element_found = true;
                                type = sub_type;
                            }
                        }
                        break;
                        case SchemaType.ELEMENT:
                            Element elem = (Element)sub_type;
                            String local_name = elem.getQName().getLocalPart();
                            boolean qualified = elem.isQualified();
                            // Abstract elements are never selected directly; foundElement decides
                            // for the others whether the bean holds this element.
                            if (!elem.isAbstract()) {
                                element_found = foundElement(elem);
                            }
                            if (element_found) {
                                // Unqualified elements are written with an empty namespace,
                                // qualified ones with their full QName.
                                if (!qualified) {
                                    name = new QName("", local_name);
                                } else {
                                    name = elem.getQName();
                                }
                                type = sub_type;
                                getMethod = getSchemaTypeGetterMethod(elem);
                                // Leaves the switch; element_found then stops the outer loop.
                                break;
                            }
                            // When the head is not populated, its substitution members are tried
                            // in order, and the first non-abstract member found supplies the name,
                            // type and getter.
                            Iterator sub_it = elem.getSubstituteElements();
                            while (sub_it.hasNext() && !element_found) {
                                Element subst_elem = 
                                    (Element)sub_it.next();
                                // Check for the sub elements of the head element
                                String subst_elem_local_name = 
                                    subst_elem.getQName().getLocalPart();
                                if (!subst_elem.isAbstract()) {
                                    element_found = foundElement(subst_elem);
                                }
                                if (element_found) {
                                    if (!subst_elem.isQualified()) {
                                        name = new QName("", subst_elem_local_name);
                                    } else {
                                        name = subst_elem.getQName();
                                    }
                                    type = subst_elem;
                                    getMethod = getSchemaTypeGetterMethod(subst_elem);
                                }
                            }
                            break;
                            
                        default:
                            throw new WriteException("SchemaType "+sub_type.getType()+"/"+sub_type.getQName()
                                                     +" not supported in choice");
                        }
                    }
                
                    // When no branch is set, a non-empty choice fails, while an empty choice
                    // writes nothing.
                    if (element_found) {                      
                        if (getMethod == null) {
                            throw new WriteException("Getter method for the type " 
                                                     + name
                                                     + " not found in class " 
                                                     + targetClass.getName());
                        }
                        Object value = getMethod.invoke(targetObject);
                        // A nested choice or group is written by its own handler, chosen from the
                        // getter's return type. A sequence, element or any is passed to out.write
                        // together with the chosen name and particle.
                        if (type.getType() == SchemaType.CHOICE) {
                            ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(type);
                        
                             TypeHandler handler = TypeUtils.getTypeHandler(getMethod.getReturnType(), 
                                                                            mgh, factory);
                             handler.setObject(value);
                             handler.write(out);
                        } else if (type.getType() == SchemaType.GROUP) {
                             ModelGroupHolderType mgh = ModelGroupHolderCache.getModelGroupHolder(((Group)type).getKind());
                        
                             TypeHandler handler = TypeUtils.getTypeHandler(getMethod.getReturnType(), 
                                                                            mgh, factory);
                             handler.setObject(value);
                             handler.write(out);
                         } else {
                             out.write(name, getMethod.getReturnType(), value, type);
                         }
                    } else if (!no_sub_elements) {
                        throw new WriteException("Error writing class " 
                                                  + targetClass.getName() 
                                                  + ". Could not find matching schema.");
                    }
                } catch (IllegalAccessException iae) {
                    throw new WriteException(iae);
                } catch (InvocationTargetException ite) {
                    // A WriteException thrown by a getter or isSet method is passed on unchanged;
                    // any other cause is wrapped.
                    if (ite.getCause() instanceof WriteException) {
                        throw (WriteException) ite.getCause();
                    }
                    throw new WriteException(ite.getCause());
                }
            }
        } else {
            // A repeated choice hands the whole target to the list handler.
            TypeHandler out_tuple_handler = new SequenceTypeListHandler(targetClass, complexType, factory);
            out_tuple_handler.setObject(targetObject);
            out.write(out_tuple_handler);
        }
    }

    public Integer getHandlerType() {
        return PartTypes.CHOICE;
    }

    /**
     * Returns the zero-based position of the first populated branch in schema order, or -1 for a
     * choice with no branches. ret grows for each unpopulated branch until one is found, so if
     * none is set the result equals the branch count. Example: branches (a, b, c) with only b set
     * gives 1; with none set it gives 3.
     */
    public int getDiscriminator() throws WriteException {
        ComplexType complexType = (ComplexType) getSchemaType();
        int ret = 0;
        try {
            ContainerType complexTypeContainer = complexType.getKindAsContainer();
            if (complexTypeContainer.getNumberOfSchemaTypes() == 0) {
                return -1;
            }

            Iterator it = complexTypeContainer.getSchemaTypes();
            boolean element_found = false;
            while (it.hasNext() && !element_found) {
                SchemaType type = (SchemaType)it.next();                    
                switch (type.getType()) {
                case SchemaType.ELEMENT: {
                    Element elem = (Element)type;
                    element_found = foundElement(elem);
                    // A populated member of the element's substitution group counts as this
                    // element's branch.
                    if (!element_found) {
                        //    if there is substitution, has the substitution been set?
                        for (Iterator elem_it = elem.getSubstituteElements(); 
                             elem_it.hasNext() && !element_found;) {
                    
                            Element substElement = (Element) elem_it.next();
                            element_found = foundElement(substElement);
                        }
                    }
                    break;
                }
                case SchemaType.GROUP:
                case SchemaType.SEQUENCE:
                case SchemaType.CHOICE:
                    Method isSetMethod;
                    // For a group, the isSet method is looked up through the group's kind
                    // particle.
                    if (type.getType() == SchemaType.GROUP) {
                        isSetMethod = getSchemaTypeIsSetMethod(((Group)type).getKind());
                    } else {
                        isSetMethod = getSchemaTypeIsSetMethod(type);
                    }
                    if (isSetMethod == null) {
                        throw new WriteException("isSet method for the type " 
                                                 + type.getQName() 
                                                 + " not found in class " 
                                                 + targetClass.getName());
                    }
                    // A null or false result leaves the branch counted as unpopulated.
                    Object answer = isSetMethod.invoke(targetObject);
                    if (answer != null && ((Boolean)answer).booleanValue()) {
                        element_found = true;
                    }
                    break;
                case SchemaType.ANY:
                    isSetMethod = getSchemaTypeIsSetMethod(type);
                    if (isSetMethod == null) {
                        throw new WriteException("isSet method for the type " 
                                                 + "<any> not found in class " 
                                                 + targetClass.getName());
                        
                    }
                    answer = isSetMethod.invoke(targetObject);                        
                    if (answer != null && ((Boolean)answer).booleanValue()) {
                        element_found = true;
                    }
                    break;
                default:
                    throw new WriteException("SchemaType "+type.getType()+"/"+type.getQName()+" not supported in choice");
                }
                if (!element_found) {
                    ++ret;
                }
            }
            
            return ret;
        } catch (IllegalAccessException iae) {
            throw new WriteException(iae);
        } catch (InvocationTargetException ite) {
            if (ite.getCause() instanceof WriteException) {
                throw (WriteException) ite.getCause();
            }
            throw new WriteException(ite.getCause());
        }
    }

    protected boolean shouldCreateObject() {
        // An object is also created when the complex type's model is empty.
        if (super.shouldCreateObject()) {
            return true;
        }
        ComplexType complexType = (ComplexType) getSchemaType();
        return isEmptyModel(complexType);
    }

    /**
     * A choice can be empty when its own minOccurs is "0" (unless ignoreMinMax is set), when any
     * one branch can be empty, or when it has no branches. Nested checks always pass false, so
     * nested minOccurs values are always honoured. Example: for the choice (a minOccurs 1, b
     * minOccurs 0), a is skipped and b returns true.
     */
    private boolean canBeEmptyChoice(ChoiceType choice, boolean ignoreMinMax) {
        if (!ignoreMinMax && "0".equals(choice.getMinOccurs())) {
            return true;
        }
        Iterator it = choice.getSchemaTypes();
        while (it.hasNext()) {
            SchemaType type = (SchemaType)it.next();
            switch (type.getType()) {
            case SchemaType.ELEMENT:
                if ("0".equals(((Element)type).getMinOccurs())) {
                    return true;
                }
                break;
            case SchemaType.ALL:
            case SchemaType.SEQUENCE:
                if (canBeEmptySequenceOrAll((ContainerType) type, false)) {
                    return true;
                }
                break;
            case SchemaType.CHOICE:
                if (canBeEmptyChoice((ChoiceType) type, false)) {
                    return true;
                }
                break;
            case SchemaType.GROUP:
                if (canBeEmptyGroup((Group) type)) {
                    return true;
                }
                break;
            case SchemaType.ANY:
                if ("0".equals(((Any)type).getMinOccurs())) {
                    return true;
                }
                break;
            default:
            }
        }
        // A choice without branches matches nothing, so it counts as empty.
        if (choice.getNumberOfSchemaTypes() == 0) {
            return true;
        }
        return false;
    }


    /**
     * A sequence or all can be empty when its own minOccurs is "0" or when every member can be
     * empty; the first required member returns false. Example: (a minOccurs 0, b minOccurs 1) is
     * false at b. Members of other kinds, and a container with no members, count as empty.
     */
    private boolean canBeEmptySequenceOrAll(ContainerType sequence, boolean ignoreMinMax) {
        if (!ignoreMinMax && "0".equals(sequence.getMinOccurs())) {
            return true;
        }
        Iterator it = sequence.getSchemaTypes();
        while (it.hasNext()) {
            SchemaType type = (SchemaType)it.next();
            switch (type.getType()) {
            case SchemaType.ELEMENT:
                if (!("0".equals(((Element)type).getMinOccurs()))) {
                    return false;
                }
                break;
            case SchemaType.ALL:
            case SchemaType.SEQUENCE:
                if (!canBeEmptySequenceOrAll((ContainerType) type, false)) {
                    return false;
                }
                break;
            case SchemaType.CHOICE:
                if (!canBeEmptyChoice((ChoiceType) type, false)) {
                    return false;
                }
                break;
            case SchemaType.GROUP:
                if (!canBeEmptyGroup((Group) type)) {
                    return false;
                }
                break;
            case SchemaType.ANY:
                if (!("0".equals(((Any)type).getMinOccurs()))) {
                    return false;
                }
                break;
            default:
            }
        }
        return true;
    }

    private boolean canBeEmptyGroup(Group group) {
        // An optional group is empty-capable at once; otherwise its kind decides, and any kind not
        // listed counts as empty.
        if (group.getMinOccurs().equals("0")) {
            return true;
        }
        switch (group.getKind().getType()) {
        case SchemaType.SEQUENCE:
        case SchemaType.ALL:
            return canBeEmptySequenceOrAll(group.getKindAsContainer(), false);
        case SchemaType.CHOICE:
            return canBeEmptyChoice(group.getKindAsChoice(), false);
        default:
            return true;
        }
    }
}
