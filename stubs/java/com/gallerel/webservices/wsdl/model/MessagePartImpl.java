/*
 * Stand-in for the maker's WSDL and schema model library: a part of a WSDL message; its type is the global
 * element it names, else the type it names, found in the model.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.TypeNode;
import javax.wsdl.Part;

public class MessagePartImpl implements MessagePartNode {
    private final Part part;
    private final Model model;

    MessagePartImpl(Part part, Model model) {
        this.part = part;
        this.model = model;
    }

    public QName getQName() {
        return new QName("", part.getName());
    }

    public TypeNode getType() {
        if (part.getElementName() != null) {
            return (TypeNode) model.getRoot().querySchemaNode(Model.toQName(part.getElementName()), true);
        }
        return (TypeNode) model.getRoot().querySchemaNode(Model.toQName(part.getTypeName()), false);
    }

    public String getNodeType() {
        return Node.PART_NODE;
    }
}
