/*
 * Serves one CORBA operation through a DSI ServerRequest. read() builds the NVList of argument
 * Anys from the readable and writable message streamables, hands it to the request and returns the
 * input values. write() stores the reply values and sets the result Any, while setException()
 * sends a user exception instead. read(), write() and setException() all use the request and the
 * schema type factory, so setServerRequest() and setSchemaTypeFactory() must be called first.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.corba.art.dii.NVListImpl;
import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.ReadableMessage;
import com.gallerel.jbus.runtime.ServerOperation;
import com.gallerel.jbus.runtime.WritableMessage;
import com.gallerel.jbus.types.ExceptionHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.ext.corba.CORBAOperation;
import com.gallerel.webservices.wsdl.ext.corba.CORBARaisesType;
import com.gallerel.webservices.wsdl.model.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;

/**
 
 The Corba implementation of ServerOperation.

*/
public class CorbaServerOperation extends ServerOperation {
	ServerRequest request;
	Model model;
	ORB orb;
	CORBAOperation operation;
	CorbaReadableMessage readableMessage;
	CorbaWritableMessage writableMessage;
	SchemaTypeFactory factory;
	public CorbaServerOperation(ORB orb, Model model, CORBAOperation operation){
		super(operation.getName());
		this.model = model;
		this.orb = orb;
		this.operation = operation;
		
		// Both messages are created once per operation object and share its ORB, model and CORBA
		// operation.
		readableMessage = new CorbaReadableMessage(this.orb, this.model, this.operation);
    	writableMessage = new CorbaWritableMessage(this.orb, this.model, this.operation);
	}

    public ReadableMessage getReadableMessage() {
		return readableMessage;
	}

    public WritableMessage getWritableMessage() {
		return writableMessage;
	}
    
	public void setServerRequest(ServerRequest request){
		this.request = request;
	}
	
    public void setSchemaTypeFactory(SchemaTypeFactory factory){
    	this.factory = factory;
    }
	public long getCorrelationID() {
		throw new RuntimeException("Not yet implemented");
	}

	public ContextContainer getReplyContextContainer() {
		throw new RuntimeException("Not yet implemented");
	}

	public ContextContainer getRequestContextContainer() {
		throw new RuntimeException("Not yet implemented");
	}

	public boolean isOneWay() {
		throw new RuntimeException("Not yet implemented");
	}

	public Object[] read() throws ReadException{
		try {
			// The list is filled with input parameters first, then with the output parameters that
			// are not inout.
			NVList args = new NVListImpl(orb);  // Client args
			CorbaWSDLStreamable[] inputWSDLStreamables = readableMessage.getInputWSDLStreamables(factory);			
			Map inOutParams = new HashMap();
			
			for (int i = 0; i < inputWSDLStreamables.length ; i++){
				Any any = orb.create_any(); 
				// Each Any wraps the streamable itself, so the values the request places in the
				// list end up in these streamables.
				any.insert_Streamable(inputWSDLStreamables[i]);
				args.add_value(inputWSDLStreamables[i].getName(), any, inputWSDLStreamables[i].getMode());
				// Inout streamables are collected by name and handed to getOutputWSDLStreamables;
				// the output loop skips inout mode so each inout argument appears in the list only
				// once.
				if(inputWSDLStreamables[i].getMode() == ARG_INOUT.value)
					inOutParams.put(inputWSDLStreamables[i].getName(), inputWSDLStreamables[i]);
			}
			
			CorbaWSDLStreamable[] outputWSDLStreamables = writableMessage.getOutputWSDLStreamables(factory, inOutParams);
			for (int i = 0; i < outputWSDLStreamables.length ; i++){
				if(outputWSDLStreamables[i].getMode() != ARG_INOUT.value){
					Any any = orb.create_any();
					any.insert_Streamable(outputWSDLStreamables[i]);
					args.add_value(outputWSDLStreamables[i].getName(), any, outputWSDLStreamables[i].getMode());
				}
			}
			// The input values are read through getObject() only after this call, because the
			// streamables hold the client's data only once the request has filled the list.
			request.arguments(args);
			Object[] inParams = new Object[inputWSDLStreamables.length];
			for(int i=0;i< inParams.length ;i++)
				inParams[i] = inputWSDLStreamables[i].getObject();
			return inParams;
		} catch (Exception ex) {
			throw new ReadException(ex);
		}		
	}

	public void write(Object[] args) throws WriteException{	
		try {
			// The return streamable is fetched before setPartValues stores the reply values; when
			// it is null, set_result is never called.
			CorbaWSDLStreamable returnWSDLStreamable = writableMessage.getReturnWSDLStreamable(factory);
			writableMessage.setPartValues(args);
			if(returnWSDLStreamable!=null){
				Any any = orb.create_any();
				any.insert_Streamable(returnWSDLStreamable);
				request.set_result(any);
			}	
		} catch (Exception ex) {
			throw new WriteException(ex);
		}		
	}
	
	public void setException(TypeHandler typeHandler) {
		QName exceptionQName = null;
	    ExceptionHandler exceptionHandler = (ExceptionHandler)typeHandler;	 
	    List exceptions = operation.getExceptions();
	    
	    // Matching is by local name only, and the first raises entry whose local name equals the
	    // handler's wins; its full QName is then given to the streamable.
	    for(int j=0; j < exceptions.size(); j++){
	    	CORBARaisesType exception = (CORBARaisesType) exceptions.get(j);
	    	if(exception.getException().getLocalPart().equals(exceptionHandler.getQName().getLocalPart())){
	    		exceptionQName = exception.getException();
	    		break;
	    	}
	    }
	    
	    // A handler that matches no declared raises entry ends in a RuntimeException instead of a
	    // user exception reply.
	    if(exceptionQName==null)
	    	throw new RuntimeException("Could not find the corba user exception type - " + typeHandler.getQName().getLocalPart());
	    
	    // The handler itself is passed as the value, together with its message part name, schema
	    // type, exception class and the matched exception QName.
	    CorbaWSDLStreamable userExceptionStreamable = 
	    new CorbaWSDLStreamable(orb,model, exceptionHandler.getMessagePartQName(), exceptionHandler.getSchemaType(), exceptionHandler.getExceptionClass(), exceptionHandler, exceptionQName, factory);
		Any any = orb.create_any();
		any.insert_Streamable(userExceptionStreamable);
		request.set_exception(any);
	}

	
	

}
