package com.gallerel.jbus.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * This describes the meta data information of the parameters and the return type
 * attached to an operation.
 */
public class ParameterInfo
{
	/**
	 * The constructors accept nulls for every field. A return entry may have a null name, and
	 * entries built from a name and a value have no types.
	 */
	private String paramName;
	private QName xmlType;
	private Class javaType;
	private ParameterMode mode;
	/**
	 * Changeable after construction. The same object is held by a call's parameter list and by
	 * lists returned from it, so a change made through either is seen by both.
	 */
	private Object value;
	
	/**
	 * Constructs a ParameterInfo object for the given
     * parameter specification.
     * <p />
     * @param paramName    name of the parameter
     * @param xmlType      XML data type of parameter
     * @param javaType     Fully qualified Java type of the parameter
     * @param mode         Mode of the parameter in IN, OUT, etc
     * @param value        An object to hold the value of the parameter
     *                            
     */

    public ParameterInfo(
        String paramName,
        QName xmlType,
        Class javaType,
        ParameterMode mode,
        Object value)
    {
        this.paramName = paramName;
        this.xmlType = xmlType;
        this.javaType = javaType;
        this.mode = mode;
        this.value = value;
    }
 
    /**
     * Gives an entry with no XML or Java type. JBusCall.setReturnValue builds return entries this
     * way.
     */
    public ParameterInfo(String paramName, ParameterMode mode, Object value){
    	this(paramName, null, null, mode, value);
    }


	/**
	 * Method to get the name of the parameter
	 * @return the parameter name
	 */
	public String getName() {
		return paramName;
	}

	/**
	 * Method to set the name of the parameter
	 * @param name
	 */
	public void setName(String name) {
		this.paramName = name;
	}

	/**
	 * Method to get the XML TYPE of the parameter
	 * @return the XML type
	 */
	public QName getXMLType() {
		return xmlType;
	}

	/**
	 * Method to set the XML TYPE of the parameter
	 * @param xmlType
	 */
	public void setXMLType(QName xmlType) {
		this.xmlType = xmlType;
	}

	/**
	 * Method to get the Java Class type of the parameter
	 * @return the Java class type
	 */
	public Class getJavaType() {
		return javaType;
	}

	/**
	 * Method to set the Java Class type of the parameter
	 * @param javaType
	 */
	public void setJavaType(Class javaType) {
		this.javaType = javaType;
		
	}

	/**
	 * Method to get the ParameterMode value (IN, OUT, INOUT)
	 * @return the parameter mode
	 */
	public ParameterMode getParameterMode() {
		return mode;
	}

	/**
	 * Method to set the ParameterMode value (IN, OUT, INOUT)
	 * @param mode
	 */
	public void setParameterMode(ParameterMode mode) {
		this.mode = mode;
		
	}
	
	/**
	 * Method to get the parameter value
	 * The object could be of javaType specified in the ParameterInfo
	 * @return returns an object which holds the parameter value
	 */
	public Object getValue(){
		return value;
	}
	
	/**
	 * Method to set the parameter value
	 * The object could be of javaType specified in the ParameterInfo
	 * @param value
	 */
	public void setValue(Object value){
			// The value is not checked against javaType.
			this.value = value;
	}

}
