/*
 * Exposes a WSDL endpoint as a CORBA object. The constructor reads the port's CORBA address and
 * optional policy extensors into fields. activate() then builds a child POA under the root POA
 * with policies derived from those fields, activates a DSIServant wrapping the bus servant,
 * exports its reference to the address location and activates the root POA manager. deactivate()
 * uses the object ID saved by activate(), so it only works after a successful activate().
 * createOperation() maps a WSDL operation name to its CORBA binding extensor and wraps it in a
 * CorbaServerOperation.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.corba.IT_Config.Configuration;
import com.gallerel.corba.IT_Config.ConfigurationHelper;
import com.gallerel.corba.IT_PortableServer.PersistenceModePolicyValue;
import com.gallerel.corba.IT_PortableServer.PersistenceModePolicyValueHelper;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.Servant;
import com.gallerel.jbus.runtime.Operation;
import com.gallerel.jbus.runtime.Port;
import com.gallerel.webservices.wsdl.ext.corba.CORBAAddress;
import com.gallerel.webservices.wsdl.ext.corba.CORBAOperation;
import com.gallerel.webservices.wsdl.ext.corba.CORBAPolicy;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.OperationNode;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.util.CORBAConstants;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.StringHolder;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ThreadPolicyValue;

public class CorbaPort extends Port{
	/**
	 * Set by init() from the CORBA policy extensor; when true, activate() requires a POA name and
	 * createPOA() adds a PERSISTENT lifespan plus optional direct-persistence policies.
	 */
	boolean isPersistent = false;
	/**
	 * When true, createPOA() adds a USER_ID policy and activate() derives the object ID from
	 * serviceId instead of letting the POA generate one.
	 */
	boolean isServiceIdSpecified = false;
	String serviceId;
	/**
	 * Stays null when no policy is given or when the policy names the POA "WSORB"; a transient
	 * port then gets a generated name in activate().
	 */
	String poaName;
	CORBAAddress address;
	String portName; 
	EndpointNode port;
	ServiceNode serviceNode;
	ORB  orb;
	POA rootPOA;
	POAManager rootPOAManager;
	POA poa;
	/**
	 * Assigned during activate() and reused by deactivate() to identify the object to deactivate.
	 */
	byte[] objectID;
	Servant servant;
	Model wsdlModel;
	
	public CorbaPort(Model model,ServiceNode service, EndpointNode port,ORB orb, Servant servant){
		portName = port.getQName().getLocalPart();
		this.serviceNode = service;
		this.port = port;
		this.wsdlModel = model;  
		this.orb = orb;
		this.servant = servant;
		// init() runs last because it reads extensors from this.port; it throws if the endpoint
		// has no CORBA address, so a constructed port always has one.
		init();		
	}
	
	public String getName() {
		return portName;
	}
	public QName getServiceName() {
		return serviceNode.getQName();
	}
	
	public ServiceNode getServiceNode(){
		return serviceNode;
	}
	
	public EndpointNode getEndpointNode(){
		return port;
	} 

	
	
	public boolean isPersistentPolicy(){
		return isPersistent;
	}

	public boolean isServiceIdPolicy(){
		return isServiceIdSpecified;
	}
	
	public String getPOAName(){
		return poaName;
	}
	
	public Model getModel(){
		return wsdlModel;
	}
	
	public CORBAAddress getAddress(){
		return address;
	}
 
	public String getPublishingInstructions(){
		return address.getLocation();
	}
	
	public String getServiceId(){
		return serviceId;
	}
	
	public Operation createOperation(String operationName) {
		CORBAOperation corbaOperation= null;
		// Looks up binding operations under the model's target namespace; zero matches, several
		// matches, or a match without a CORBA extensor all end in the RuntimeException below.
		List operations = port.getBinding().getOperation(new QName(wsdlModel.getTargetNamespace(),operationName)); 
		if(operations!=null && operations.size()==1){
			corbaOperation = (CORBAOperation)((OperationNode)operations.get(0)).getExtensor(CORBAConstants.NE_CORBA_OPERATION);
		}
		if(corbaOperation==null)
			throw new RuntimeException("Could not find corba operation for wsdl operation " + operationName);
		
		return new CorbaServerOperation(orb, wsdlModel, corbaOperation);
	}

    public void activate() throws BusException {
    	try {
    		// The root POA and its manager are resolved at activation, not construction; the
    		// manager is passed to the new child POA and activated at the end of this method.
    		rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    		rootPOAManager = rootPOA.the_POAManager();
    	} 
    	catch (Exception ex){
            throw new BusException(ex);
    	}
    	
    	String publishingInstructions = this.getPublishingInstructions();
    	if(!CorbaUtils.isValidURL(publishingInstructions))
    		throw new BusException("Invalid addressing specified for CORBA Port location");
    		
    	String poaName = getPOAName();
    	// A persistent port must name its POA explicitly; a transient port passes its configured
    	// name, which may be null, to CorbaUtils.getUniquePOAName.
    	if(isPersistentPolicy()){
    		if(poaName==null)
    			throw new BusException("POA name missing for corba port with a persistent policy");
    	} else {
    		poaName = CorbaUtils.getUniquePOAName(this,poaName);
    	}
    	
    	try {
    		// With activate_it false, find_POA only looks up an existing child; AdapterNonExistent
    		// leaves poa null, which is the normal path.
    		poa = rootPOA.find_POA(poaName,false);
    	} catch (AdapterNonExistent ex) {
    		//ignore - poa does not exist so create it
    	}
    	// An existing POA of the same name is an error rather than being reused, so activating two
    	// ports configured with the same persistent POA name fails on the second.
    	if(poa!=null)
    		throw new BusException ("Corba Port activation failed because the poa "+ poaName+" already exists");
    		
    	poa = createPOA(poaName,rootPOA,rootPOAManager);
    	
    	DSIServant dsiServant = new DSIServant(orb,servant, this);
		try {
			if(isServiceIdPolicy()){
				// Under the USER_ID policy the service ID string's bytes become the object ID;
				// otherwise the POA assigns one.
				objectID = getServiceId().getBytes();
				poa.activate_object_with_id(objectID,dsiServant);
			}
			else {
				objectID = poa.activate_object(dsiServant);
			}
			// The reference is built from the stored ID and published according to the address
			// location; the manager is activated only after export, so requests start being
			// processed once the reference is out.
			org.omg.CORBA.Object servantRef = poa.id_to_reference(objectID);
			CorbaUtils.exportObjectReference(orb,servantRef,publishingInstructions,getAddress());
			rootPOAManager.activate(); //activate the poa manager 
		} catch (Exception ex) {
            throw new BusException(ex);
		}    	
    }

    public void deactivate() throws BusException{
    	// Calling deactivate() before activate() fails here because poa is only set during
    	// activation; the POA itself is left in place and only the object is deactivated.
    	if(poa==null)
    		throw new BusException("corba Port deactivation failed because the poa is null");
    	try {
			poa.deactivate_object(objectID);
		} catch (Exception ex) {
            throw new BusException(ex);
		}    	
    }
    
	 

    
	
	

    
	private void init(){
		// The address extensor is mandatory, while the policy extensor below is optional and
		// leaves all policy fields at their defaults when absent.
		address = (CORBAAddress)port.getExtensor(CORBAConstants.NE_CORBA_ADDRESS);
    	if(address==null)
    		throw new RuntimeException ("No Address Found in CORBA Port : "+portName);	
    	
    	CORBAPolicy policy = (CORBAPolicy)port.getExtensor(CORBAConstants.NE_CORBA_POLICY);
    	if(policy!=null){
    		poaName = policy.getPoaname();
    		// The name "WSORB" is handled the same as having no POA name.
    		if(poaName.equals("WSORB")) poaName = null;
    		isPersistent = policy.isPersistent();
    		isServiceIdSpecified = policy.isServiceidSpecified();
    		serviceId = policy.getServiceid();
    	} 	
	}
	
	private POA createPOA(String poaName, POA parentPOA, POAManager poaManager) throws BusException{
        List policyList = new ArrayList();
        policyList.add(parentPOA.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL)); //multiplex incoming requests using the ORB thread
        // Persistent POAs read settings from the ORB's IT_Configuration service keyed by POA name;
        // for a POA named "bank" the keys are poa:bank:direct_persistent and
        // poa:bank:well_known_address.
        if(isPersistentPolicy()){
            policyList.add(parentPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT));
            try {
            	org.omg.CORBA.Object configObj = orb.resolve_initial_references ("IT_Configuration");
            	if (configObj == null) 
            		throw new BusException("Couldn't access Bus configuration");           	
            	Configuration config = ConfigurationHelper.narrow (configObj);
            	if (config == null) 
            		throw new BusException("Couldn't access Bus configuration");
            	boolean direct = false;
            	StringHolder directValue = new StringHolder();            	
            	if (config.get_string("poa:" + poaName + ":direct_persistent", directValue)) {
            		// Boolean parsing accepts only "true" ignoring case; a missing key or any
            		// other value leaves direct persistence off.
            		direct = new Boolean(directValue.value).booleanValue();
            	} 
            	if(direct){
            		StringHolder value = new StringHolder();
            		String wellKnownAddress = null;
            		if(config.get_string("poa:" + poaName + ":well_known_address", value)) {
            			wellKnownAddress = value.value;
            		}    
                	// Direct persistence cannot work without a well-known address, so its absence
                	// stops POA creation.
                	if(wellKnownAddress==null)
                		throw new BusException("Incorrect configuration for direct persistence. Please include the well known address configuration");
                    Any wellKnownAddressAny = orb.create_any ();
                    wellKnownAddressAny.insert_string (wellKnownAddress);
                    Any directPersistenceModeAny = orb.create_any ();
                    PersistenceModePolicyValueHelper.insert (directPersistenceModeAny, PersistenceModePolicyValue.DIRECT_PERSISTENCE );
                    // policy types: well known addressing, then persistence mode
                    policyList.add(orb.create_policy (1230266178, wellKnownAddressAny));
                    policyList.add(orb.create_policy (1230266192, directPersistenceModeAny));
            	}
            } catch (Exception ex) {
            	throw new BusException(ex);
            }
        } else {
            policyList.add(parentPOA.create_lifespan_policy(LifespanPolicyValue.TRANSIENT));
        }
        // Without this entry the POA keeps the default system-assigned IDs, which matches the
        // activate_object call in activate().
        if (isServiceIdPolicy()){
            policyList.add(parentPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID));
        }
        // USE_DEFAULT_SERVANT is only valid together with MULTIPLE_ID under the POA rules, so the
        // two are always added as a pair.
        policyList.add(parentPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT));
        policyList.add(parentPOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID));
        Policy[] policies = (Policy[])policyList.toArray(new Policy[policyList.size()]);
        try {
            // The child POA shares the manager passed in, so it stays in the holding state until
            // activate() activates that manager.
            return parentPOA.create_POA(poaName, poaManager, policies);
        } catch (Exception ex) {
        	throw new BusException(ex);
        }
	}





	
	
}
