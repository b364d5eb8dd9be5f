/*
 * Splits an operation's message parts into CORBA streamables for writing. The part named like the
 * operation's return argument becomes the return streamable, and every other part becomes an
 * argument streamable, in part order. Both sets are built once and cached. setPartValues then
 * pushes new values into the cached streamables by walking the parts in the same order, so each
 * getter whose parts exist must run before it.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.WritableMessage;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.ext.corba.CORBAArgType;
import com.gallerel.webservices.wsdl.ext.corba.CORBAOperation;
import com.gallerel.webservices.wsdl.ext.corba.CORBAParamType;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.TypeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.ORB;

/**
 * Write a message to the corba stream
 */
public class CorbaWritableMessage extends WritableMessage {

  ORB orb;
  CORBAOperation operation;
  /**
   * Null when the operation has no return value; then every part is an argument.
   */
  CORBAArgType returnArg;
  Model model;
  CorbaWSDLStreamable outputParams[];
  CorbaWSDLStreamable returnParam;
  
  public CorbaWritableMessage(ORB orb, Model model, CORBAOperation operation) {
    this.orb = orb;
    this.model = model;
    this.operation = operation;
    returnArg = operation.getReturnParam();
  }

  /**
   * inoutParams maps CORBA parameter names to streamables already made for the inout parameters,
   * and those objects are reused rather than recreated.
   */
  public CorbaWSDLStreamable[] getOutputWSDLStreamables(SchemaTypeFactory factory, Map inoutParams) throws BusException {
    // Built only on the first call; later calls return the cached array and ignore their
    // arguments.
    if (outputParams == null) {
      QName[] partNames = getPartNames();
      TypeNode[] schemaTypes = getPartSchemaTypes();
      Object[] partValues = getPartValues();
      Class[] partClasses = getPartClasses();
      
      List<CorbaWSDLStreamable> outputList = new ArrayList<CorbaWSDLStreamable>();
      for (int i=0; i<partNames.length; i++) {
        // Parts are matched to the return argument and to CORBA parameters by local name, and a
        // part with no matching parameter makes getCorbaParam throw.
        if (returnArg == null || !returnArg.getName().equals(partNames[i].getLocalPart())) {
          CORBAParamType paramType = CorbaUtils.getCorbaParam(operation, partNames[i].getLocalPart());
          CorbaWSDLStreamable streamable;
          if (paramType.getModeType().equals("inout")) {
            // An inout param is looked up by paramType.getName()
            streamable = (CorbaWSDLStreamable)inoutParams.get(paramType.getName());
            if (streamable == null) {
              throw new BusException("Inout param "+partNames[i]+" not found");
            }
          } else {
            streamable = new CorbaWSDLStreamable(orb, model, partNames[i], (SchemaType)schemaTypes[i], 
                                                 partClasses[i], partValues[i], paramType.getIdltype(), factory);
            // The mode set here is in or out, since inout parameters took the branch above.
            streamable.setMode(paramType.getModeType());
          }
          outputList.add(streamable);
        }
      }
      // The array keeps part order with the return part left out; setPartValues depends on that
      // order.
      outputParams = outputList.toArray(new CorbaWSDLStreamable[outputList.size()]);
    }
    return outputParams;
  }
  
  public CorbaWSDLStreamable getReturnWSDLStreamable(SchemaTypeFactory factory) {
    if (returnParam == null) {
      QName[] partNames = getPartNames();
      TypeNode[] schemaTypes = getPartSchemaTypes();
      Object[] partValues = getPartValues();
      Class[] partClasses = getPartClasses();
      
      for (int i=0; i<partNames.length; i++) {
        // Only the first part whose name matches the return argument is used. With no match,
        // returnParam stays null and the next call scans again.
        if (returnArg != null && returnArg.getName().equals(partNames[i].getLocalPart())) {

          returnParam = new CorbaWSDLStreamable(orb, model, partNames[i], (SchemaType)schemaTypes[i], 
              partClasses[i], partValues[i], returnArg.getIdltype(), factory);
          break;
        }
      }
    }
    return returnParam;
  }
  
  public void setPartValues(Object[] values) throws WriteException {
    QName[] partNames = getPartNames();
    
    // There must be one value per part, the return part included: a return part and two arguments
    // need three values.
    if (values.length != partNames.length) {
      throw new WriteException("Incorrect number of parts to write");
    } else {
      int count = 0;
      // count tracks the position among non-return parts. For the parts (ret, a, b), a goes to
      // outputParams[0] and b to outputParams[1].
      for (int i=0; i<partNames.length; i++) {
        if (returnArg != null && returnArg.getName().equals(partNames[i].getLocalPart())) {
          returnParam.setObject(values[i]);
        } else {
          outputParams[count++].setObject(values[i]);
        }
      }
    }
  }
}
