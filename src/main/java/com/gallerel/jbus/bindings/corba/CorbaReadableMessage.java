/*
 * Builds the CORBA-streamable wrappers for an operation's input parts. Part names, schema types,
 * values and classes from the inherited ReadableMessage accessors are paired by index, and each
 * part is joined with the CORBA parameter of the same name to get its IDL type and argument mode.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.runtime.ReadableMessage;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.ext.corba.CORBAOperation;
import com.gallerel.webservices.wsdl.ext.corba.CORBAParamType;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.TypeNode;

import org.omg.CORBA.ORB;

/**
 
 The Corba implementation of ReadableMessage.

*/
public class CorbaReadableMessage extends ReadableMessage{
    ORB orb;
    Model model;
    CORBAOperation operation;
    CorbaWSDLStreamable[] inputParams;
    
	public CorbaReadableMessage(ORB orb, Model model, CORBAOperation operation){
		this.orb = orb;
		this.model = model;
		this.operation = operation;
    }
	
    public CorbaWSDLStreamable[] getInputWSDLStreamables(SchemaTypeFactory schemaTypeFactory) throws BusException  {
    	// The array is built on the first call and cached, so later calls return the same wrappers
    	// and ignore the schemaTypeFactory argument.
    	if(inputParams==null){
            QName partNames[] = getPartNames();
            TypeNode typeNodes[] = getPartSchemaTypes();
            Object partValues[] = getPartValues();
            Class partClasses[] = getPartClasses();
    	    inputParams = new CorbaWSDLStreamable[partNames.length];        
    	    for(int i=0;i< partNames.length;i++){
    	    	// Parameters are matched to parts by local name only; the parameter supplies the
    	    	// IDL type and the argument mode set on the streamable.
    	    	CORBAParamType param = CorbaUtils.getCorbaParam(operation, partNames[i].getLocalPart());
    	    	inputParams[i] = new CorbaWSDLStreamable(orb,model,partNames[i], (SchemaType)typeNodes[i], partClasses[i],partValues[i],param.getIdltype(), schemaTypeFactory);
    	    	inputParams[i].setMode(param.getModeType());
    	    }
    	}
        return inputParams;
    }
	

}
