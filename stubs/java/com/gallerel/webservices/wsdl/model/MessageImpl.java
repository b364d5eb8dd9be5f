/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL message, with the extension elements of the binding input, output or fault it is used through.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.Node;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Message;
import javax.wsdl.Part;

public class MessageImpl implements MessageNode {
    private final Message message;
    private final List extensors;
    private final List parts = new ArrayList();

    MessageImpl(Message message, List extensibilityElements, Model model) {
        this.message = message;
        this.extensors = ExtensorImpl.wrap(extensibilityElements);
        for (Iterator i = message.getOrderedParts(null).iterator(); i.hasNext();) {
            parts.add(new MessagePartImpl((Part) i.next(), model));
        }
    }

    public Iterator getParts() {
        return parts.iterator();
    }

    public QName getQName() {
        return Model.toQName(message.getQName());
    }

    public Iterator getExtensors() {
        return extensors.iterator();
    }

    public String getNodeType() {
        return Node.MESSAGE_NODE;
    }
}
