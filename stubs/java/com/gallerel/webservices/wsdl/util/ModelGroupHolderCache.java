/*
 * Stand-in for the maker's WSDL and schema model library: the holders of anonymous model
 * groups. A sequence, choice or all (or a group's model group) is handled as the anonymous
 * complex type whose content it is; each model group (and name) keeps one holder, so the
 * handlers and class descriptions built for it are found again.
 */
package com.gallerel.webservices.wsdl.util;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ModelGroupHolderCache {
    private static final Map HOLDERS = new WeakHashMap();

    /** The holder of the model group, named like the group (null for an anonymous one). */
    public static ModelGroupHolderType getModelGroupHolder(SchemaType modelGroup) {
        return getModelGroupHolder(modelGroup, modelGroup.getQName());
    }

    /** The holder of the model group under that name. */
    public static synchronized ModelGroupHolderType getModelGroupHolder(SchemaType modelGroup, QName name) {
        Map byName = (Map) HOLDERS.get(modelGroup);
        if (byName == null) {
            HOLDERS.put(modelGroup, byName = new HashMap());
        }
        ComplexType holder = (ComplexType) byName.get(name);
        if (holder == null) {
            holder = ComplexType.holding(name, modelGroup);
            byName.put(name, holder);
        }
        return holder;
    }
}
