/*
 * Static helpers for the CORBA binding. They turn CORBA type nodes from the WSDL model into ORB
 * TypeCodes, convert between TimeBase UtcT values and Java dates, map union labels between strings
 * and Any values, and publish an object reference to a location. getTypeCode is recursive: it
 * tries the primitive table first, then builds sequences, structs, exceptions, unions and enums
 * from their member types, so nested types resolve from the inside out. The union lookups rely on
 * getTypeCode's label encoding, because getUnionLabel reads back the kinds that createUnionLabel
 * writes. exportObjectReference dispatches on the same four URL prefixes that isValidURL accepts.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.time.UTCUtility;
import com.gallerel.common.util.QName;
import com.gallerel.corba.IT_PlainTextKey.Forwarder;
import com.gallerel.corba.IT_PlainTextKey.ForwarderHelper;
import com.gallerel.corba.art.dii.TypeCodeImpl;
import com.gallerel.jbus.BusException;
import com.gallerel.webservices.wsdl.ext.corba.CORBAAddress;
import com.gallerel.webservices.wsdl.ext.corba.CORBAOperation;
import com.gallerel.webservices.wsdl.ext.corba.CORBAParamType;
import com.gallerel.webservices.wsdl.ext.corba.types.CORBAException;
import com.gallerel.webservices.wsdl.ext.corba.types.CORBATypeNode;
import com.gallerel.webservices.wsdl.ext.corba.types.CaseType;
import com.gallerel.webservices.wsdl.ext.corba.types.Enumerator;
import com.gallerel.webservices.wsdl.ext.corba.types.Fixed;
import com.gallerel.webservices.wsdl.ext.corba.types.MemberType;
import com.gallerel.webservices.wsdl.ext.corba.types.Sequence;
import com.gallerel.webservices.wsdl.ext.corba.types.Struct;
import com.gallerel.webservices.wsdl.ext.corba.types.Union;
import com.gallerel.webservices.wsdl.ext.corba.types.UnionBranch;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.util.CORBAConstants;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.TimeBase.UtcT;

public class CorbaUtils {

  
  // return the named TypeNode from the Model
  public static CORBATypeNode getTypeNode(Model inModel, QName inQName) {
    // The cast assumes the model holds only CORBATypeNode objects under CORBA_TYPE_NODE;
    // getTypeCode treats a null result as an unknown type.
    return (CORBATypeNode)inModel.query(Node.CORBA_TYPE_NODE,inQName);
  }
  
  /**
   * Gives a Calendar when inClass is Calendar or a subtype of it, and a Date for any other class.
   * Either way, the UtcT is first reduced by UTCUtility to the long that both types take as
   * milliseconds.
   */
  public static Object convertTimeBaseUtcToDateTime(UtcT inUtc, Class inClass) {
    Object retObj = null;
    long longVal = UTCUtility.absolute_long_to_short(inUtc);
    if (Calendar.class.isAssignableFrom(inClass)) {
      // Calendar.getInstance takes the default time zone and locale; only the instant comes from
      // the UtcT.
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(longVal);
      retObj = cal;
    } else {
      retObj = new Date(longVal);
    }
    return retObj;
  }
  
  /**
   * Takes a Calendar or a subclass of it, and casts anything else to Date, so another type fails
   * with ClassCastException and null fails with NullPointerException.
   */
  public static UtcT convertDateTimeToTimeBaseUtc(Object inObj) {
    long time;
    if (Calendar.class.isAssignableFrom(inObj.getClass())) {
      time = ((Calendar)inObj).getTimeInMillis();
    } else {
      time = ((Date)inObj).getTime();
    }
    // The inaccuracy and time-displacement fields are all zero, so the result carries only the
    // instant.
    return new UtcT(UTCUtility.absolute_short_to_long(time), 0, (short)0, (short)0);
  }
  

  /**
   * Resolves a type QName to a TypeCode, recursing into element, member, discriminator and branch
   * types. For example, a struct with a long member and a sequence-of-string member takes tk_long
   * from the primitive table and builds an unbounded sequence around an unbounded string. Returns
   * null when neither the primitive table nor the model knows the name, or when the node is of a
   * kind not handled here.
   */
  public static TypeCode getTypeCode(ORB orb, Model model, QName qname)  {
    TypeCode tc = null;
    
    tc = getPrimitiveTypeCode(orb,qname);
    if (tc == null) {
      CORBATypeNode typeNode = CorbaUtils.getTypeNode(model,qname);
      if (typeNode != null) {
      
        if (typeNode.getCorbaType() == CORBATypeNode.SEQUENCE) {
          Sequence sequence = (Sequence)typeNode;
          // In CORBA, a bound of 0 means an unbounded sequence; the bound comes straight from the
          // model.
          tc = orb.create_sequence_tc(sequence.getBound(), 
              getTypeCode(orb, model, sequence.getElemType()));
        } else if (typeNode.getCorbaType() == CORBATypeNode.STRUCT) {
          Struct strct = (Struct)typeNode;
          List<MemberType> members = strct.getMembers();
          StructMember[] membersArray = new StructMember[members.size()];
          for (int i = 0; i < members.size(); i++) {
            MemberType mt = members.get(i);
            // The member's IDL type object, the third field, is left null; the TypeCode alone
            // describes the member.
            membersArray[i] = new StructMember(mt.getName(), getTypeCode(orb, model, mt.getIdltype()), null);
          }
          // The TypeCode name is only the local part of the QName; the repository ID is what
          // identifies the type.
          String name = strct.getQName().getLocalPart();
          tc = orb.create_struct_tc(strct.getRepositoryID(), name, membersArray);
        } else if (typeNode.getCorbaType() == CORBATypeNode.EXCEPTION) {
          CORBAException exception = (CORBAException)typeNode;
          List<MemberType> members = exception.getMembers();
          StructMember[] membersArray = new StructMember[members.size()];
          for (int i = 0; i < members.size(); i++) {
            MemberType mt = members.get(i);
            membersArray[i] = new StructMember(mt.getName(), getTypeCode(orb, model, mt.getIdltype()), null);
          }
          String name = exception.getQName().getLocalPart();
          // Built like a struct, but the ORB gives it the exception kind.
          tc = orb.create_exception_tc(exception.getRepositoryID(), name, membersArray);
        } else if (typeNode.getCorbaType() == CORBATypeNode.FIXED) {
          Fixed fixed = (Fixed)typeNode;
          // Digits is the total count of decimal digits and scale how many of them follow the
          // point: digits 5 with scale 2 holds values up to 999.99.
          tc = orb.create_fixed_tc(fixed.getDigits(), fixed.getScale());
        } else if (typeNode.getCorbaType() == CORBATypeNode.UNION) {
          Union union = (Union)typeNode;
          String name = union.getQName().getLocalPart();
          List<UnionBranch> unionBranches = union.getUnionBranches();
          // Keyed by label, so a label listed under several branches stays with the first branch.
          // Insertion order keeps the union members in branch and case order, as the IDL declares them.
          Map<String, UnionMember> cases = new LinkedHashMap<String, UnionMember>();
          // The discriminator TypeCode is built before the branches, since every label Any must be
          // a value of its kind.
          TypeCode discriminator = getTypeCode(orb, model, union.getDiscriminator());
          // For example, branch A with cases 1 and 2 and branch B with case 2 give the members
          // (A,1) and (A,2). B's repeated 2 is dropped, so a branch whose labels all repeat gets
          // no member.
          for (int i = 0; i < unionBranches.size(); i++) {
            UnionBranch ubranch = unionBranches.get(i);
            List<CaseType> ubCases = ubranch.getCases();
            for (int j = 0; j < ubCases.size(); j++) {
              CaseType ubCase = ubCases.get(j);
              // Get the case values and create an any for use as a UnionMember.label;
              // the label is a value of the discriminator type
              if (!cases.containsKey(ubCase.getLabel())){
                Any any = createUnionLabel(orb, discriminator, ubCase.getLabel());
                UnionMember um = new UnionMember(
                    ubranch.getName(), any, getTypeCode(orb, model, ubranch.getIdltype()), null);
                cases.put(ubCase.getLabel(), um);
              }
            }
          }
          tc = orb.create_union_tc(union.getRepositoryID(), name, 
              discriminator, cases.values().toArray(new UnionMember[cases.size()]));
        } else if (typeNode.getCorbaType() == CORBATypeNode.ENUM) {
          com.gallerel.webservices.wsdl.ext.corba.types.Enum enm = (com.gallerel.webservices.wsdl.ext.corba.types.Enum)typeNode;
          String name = enm.getQName().getLocalPart();
          List<Enumerator> enumerators = enm.getEnumerators();
          String[] values = new String[enumerators.size()];
          for (int i=0; i<values.length; i++) {
            // Enumerators keep their list order, so index i becomes ordinal i in the TypeCode;
            // createUnionLabel encodes an enum label as this index.
            values[i] = enumerators.get(i).getValue();
          }
          tc = orb.create_enum_tc(enm.getRepositoryID(), name, values);
        }
      } 
    }
    return tc;
  }
  
  /**
   * Maps the CORBA primitive QNames to basic TypeCodes, with strings getting an unbounded string
   * TypeCode (bound 0). Any other name gives null, which tells getTypeCode to look in the model
   * instead.
   */
  public static TypeCode getPrimitiveTypeCode(ORB orb, QName qname) {
    TypeCode retTc = null;
    if (qname.equals(CORBAConstants.NT_CORBA_STRING)) {
      retTc = orb.create_string_tc(0);
    } else if (qname.equals(CORBAConstants.NT_CORBA_LONG)) {
      // Numeric, char, boolean and octet TypeCodes are built straight from the TCKind rather than
      // through the ORB passed in.
      retTc = new TypeCodeImpl(TCKind.tk_long);
    } else if (qname.equals(CORBAConstants.NT_CORBA_ULONG)) {
      retTc = new TypeCodeImpl(TCKind.tk_ulong);
    } else if (qname.equals(CORBAConstants.NT_CORBA_LONGLONG)) {
      retTc = new TypeCodeImpl(TCKind.tk_longlong);
    } else if (qname.equals(CORBAConstants.NT_CORBA_ULONGLONG)) {
      retTc = new TypeCodeImpl(TCKind.tk_ulonglong);
    } else if (qname.equals(CORBAConstants.NT_CORBA_FLOAT)) {
      retTc = new TypeCodeImpl(TCKind.tk_float);
    } else if (qname.equals(CORBAConstants.NT_CORBA_DOUBLE)) {
      retTc = new TypeCodeImpl(TCKind.tk_double);
    } else if (qname.equals(CORBAConstants.NT_CORBA_SHORT)) {
      retTc = new TypeCodeImpl(TCKind.tk_short);
    } else if (qname.equals(CORBAConstants.NT_CORBA_USHORT)) {
      retTc = new TypeCodeImpl(TCKind.tk_ushort);
    } else if (qname.equals(CORBAConstants.NT_CORBA_CHAR)) {
      retTc = new TypeCodeImpl(TCKind.tk_char);
    } else if (qname.equals(CORBAConstants.NT_CORBA_BOOLEAN)) {
      retTc = new TypeCodeImpl(TCKind.tk_boolean);
    } else if (qname.equals(CORBAConstants.NT_CORBA_CHAR)) {
      retTc = new TypeCodeImpl(TCKind.tk_char);
    } else if (qname.equals(CORBAConstants.NT_CORBA_OCTET)) {
      retTc = new TypeCodeImpl(TCKind.tk_octet);
    }
    return retTc;
  }
  
  
  /**
   * The element type of a sequence or array TypeCode; any other TypeCode is its own.
   */
  public static TypeCode getContentTypeCode(TypeCode tc) throws Exception {
    int kind = tc.kind().value();
    // Only one level is removed, so a sequence of sequences yields the inner sequence TypeCode.
    return kind == TCKind._tk_sequence || kind == TCKind._tk_array ? tc.content_type() : tc;
  }

  /**
   * The label as a value of the union's discriminator type: a number, boolean or char in its
   * string form, or an enumerator's name.
   */
  static Any createUnionLabel(ORB orb, TypeCode discriminator, String label) {
    // The result's kind always matches the discriminator. A label that cannot be parsed for that
    // kind throws from the matching parse method, for example NumberFormatException.
    Any any = orb.create_any();
    switch (discriminator.kind().value()) {
    case TCKind._tk_short: any.insert_short(Short.parseShort(label)); break;
    // Ushort and ulong labels are parsed into a wider type and narrowed by the cast, which keeps
    // the bit pattern: label 65535 becomes the short -1, which is the ushort 65535 on the wire.
    case TCKind._tk_ushort: any.insert_ushort((short) Integer.parseInt(label)); break;
    // Likewise, label 4294967295 is parsed as a long and becomes the int -1, which is that ulong
    // value.
    case TCKind._tk_ulong: any.insert_ulong((int) Long.parseLong(label)); break;
    case TCKind._tk_longlong: any.insert_longlong(Long.parseLong(label)); break;
    // Accepts values up to 18446744073709551615 and stores them in a signed long with the same
    // bits.
    case TCKind._tk_ulonglong: any.insert_ulonglong(Long.parseUnsignedLong(label)); break;
    // Boolean.parseBoolean gives true only for "true" in any letter case; any other text becomes
    // false.
    case TCKind._tk_boolean: any.insert_boolean(Boolean.parseBoolean(label)); break;
    // Only the first character counts, and an empty label throws StringIndexOutOfBoundsException.
    case TCKind._tk_char: any.insert_char(label.charAt(0)); break;
    case TCKind._tk_enum:
      OutputStream out = orb.create_output_stream();
      try {
        int index = 0;
        // Walks the enumerator names until one matches. For enum {RED, GREEN}, the label GREEN
        // stops at index 1.
        while (!discriminator.member_name(index).equals(label)) {
          index++;
        }
        // CDR marshals an enum value as its ordinal in a ulong, so reading this stream back with
        // the discriminator TypeCode yields the enum value.
        out.write_ulong(index);
      } catch (Exception e) {
        // the label is no enumerator of the discriminator
        throw new RuntimeException(e);
      }
      any.read_value(out.create_input_stream(), discriminator);
      break;
    // Every other kind, long included, is parsed as an int and inserted as a long.
    default: any.insert_long(Integer.parseInt(label));
    }
    return any;
  }

  /**
   * The string form of a union label that createUnionLabel made, as the reader and writer name it.
   */
  static String getUnionLabel(Any label) throws Exception {
    switch (label.type().kind().value()) {
    case TCKind._tk_short: return String.valueOf(label.extract_short());
    // The masks undo Java's sign extension: a stored ushort -1 prints as 65535 and a stored ulong
    // -1 prints as 4294967295, the same text createUnionLabel parsed.
    case TCKind._tk_ushort: return String.valueOf(label.extract_ushort() & 0xffff);
    case TCKind._tk_ulong: return String.valueOf(label.extract_ulong() & 0xffffffffL);
    case TCKind._tk_longlong: return String.valueOf(label.extract_longlong());
    case TCKind._tk_ulonglong: return Long.toUnsignedString(label.extract_ulonglong());
    case TCKind._tk_boolean: return String.valueOf(label.extract_boolean());
    case TCKind._tk_char: return String.valueOf(label.extract_char());
    // Reads the ordinal back from the Any's stream and maps it to the enumerator's name.
    case TCKind._tk_enum: return label.type().member_name(label.create_input_stream().read_ulong());
    // Matches createUnionLabel's default branch, which inserted a long.
    default: return String.valueOf(label.extract_long());
    }
  }

  /**
   * The index of the member of a union TypeCode (as getTypeCode builds it) that has the given
   * label.
   */
  public static int getUnionMember(TypeCode union, String label) throws Exception {
    // Compares string forms, so the label must be written the way getUnionLabel prints it: "65535"
    // rather than "-1" for a ushort. The first member that matches wins, and no match throws a
    // BusException.
    for (int i = 0; i < union.member_count(); i++) {
      if (getUnionLabel(union.member_label(i)).equals(label)) {
        return i;
      }
    }
    throw new BusException("No member of union " + union.id() + " has the label " + label);
  }

  /**
   * The label of the named member of a union TypeCode (as getTypeCode builds it).
   */
  public static String getUnionLabel(TypeCode union, String memberName) throws Exception {
    // Returns the label of the first member with that name. getTypeCode makes one member per
    // label, so for a branch with several cases only its first label is returned.
    for (int i = 0; i < union.member_count(); i++) {
      if (union.member_name(i).equals(memberName)) {
        return getUnionLabel(union.member_label(i));
      }
    }
    throw new BusException("No member " + memberName + " in union " + union.id());
  }

  /**
   * Finds the corba parameter of the operation with the given name
   * @param opCorbaType The corba operation
   * @param shortPartName The parameter name
   * @return the matching parameter
   */
  public static CORBAParamType getCorbaParam(CORBAOperation opCorbaType, String shortPartName) throws BusException {
    // Linear search on the exact parameter name; the first match is returned.
    List<CORBAParamType> params = opCorbaType.getParams();
    for (int i=0; i<params.size(); i++) {
      CORBAParamType param = params.get(i);
      if (param.getName().equals(shortPartName)) {
        return param;
      }
    }
    throw new BusException("Couldn't find corba parameter "+shortPartName+" for operation "+opCorbaType.getName());
  }
  
  /**
   * Checks whether a corba url is valid or not
   * @param location The corba url to check
   * @return true if the url is valid
   */
  public static boolean isValidURL(String location) {
    // Only the scheme prefix is checked, and the rest is not parsed. The prefixes are
    // case-sensitive, except that ior is accepted in all lower or all upper case.
    if (location.startsWith("ior:") || location.startsWith("IOR:")) {
      return true;
    }
    if (location.startsWith("file:")) {
      return true;
    }
    if (location.startsWith("corbaloc:")) {
      return true;
    }
    if (location.startsWith("corbaname:")) {
      return true;
    }
    return false;
  }
  
  /**
   * Builds a POA name from the service name, the port name and the optional poaName
   */
  public static String getUniquePOAName(CorbaPort corbaPort, String poaName) {
    // The result has the form {namespace}local#port, plus #poaName when one is given, for example
    // {urn:x}Svc#Port#Poa.
    QName qn = corbaPort.getServiceName();
    String s = "{" + qn.getNamespaceURI() + "}" + qn.getLocalPart() +
       "#" + corbaPort.getName();
    if (poaName != null) {
      s += "#" + poaName;
    }
    return s;
  }
  
  /**
   * Exports an object reference to a URL
   * @param orb The ORB
   * @param obj The object reference
   * @param loc The url to export the reference to
   * @param corbaAddress The corba address. This is needed if the url starts with ior: as this function will alter the corba address to contain an ior:
   */
  public static void exportObjectReference(ORB orb, org.omg.CORBA.Object obj, String loc, CORBAAddress corbaAddress) {
    if (loc.startsWith("ior:") || loc.startsWith("IOR:")) {
      // Nothing is published for an ior location: the stringified reference overwrites the
      // address's location.
      corbaAddress.setLocation(orb.object_to_string(obj));
    } else if (loc.startsWith("file:")) {
      // substring(5) drops "file:", and the rest is used as a plain file path.
      exportObjectReferenceToFile(orb, obj, loc.substring(5));
    } else if (loc.startsWith("corbaloc:")) {
      exportObjectReferenceToCorbaloc(orb, obj, loc);
    } else if (loc.startsWith("corbaname:")) {
      String nameServicePath = null;
      // first extract the nameservice path and corbaloc address from the corbaname address, eg
      // corbaname::corbaloc:itpt:myhost.example:1234/BasicService#MyBasicObj
      int pathPos = loc.lastIndexOf("#");
      String nsaddress = null;
      if (pathPos == -1) { 
        String corbalocAddress = "corbaloc:"+loc.substring("corbaname:".length());
        // With no '#', the name path is empty, since the address names only the naming service;
        // binding under an empty name fails.
        nameServicePath = "";
        nsaddress = corbalocAddress;
      } else {
        // For example, corbaname::host:1234#a/b gives the address corbaloc::host:1234 and the name
        // path a/b; the check below then turns the address into corbaloc::host:1234/NameService.
        String corbalocAddress = "corbaloc:"+loc.substring("corbaname:".length(),pathPos); 
        nameServicePath = loc.substring(pathPos+1);
        nsaddress = corbalocAddress; 
      }
      int callpathPos = nsaddress.indexOf("/NameService");
      if (callpathPos == -1 || callpathPos != nsaddress.length() - "/NameService".length()) {
        // "/NameService" was not found at the end of the corbaloc address
        // therefore, add on the "/NameService" path
        nsaddress += "/NameService";
      }
      
      exportObjectReferenceToNamingService(orb, nsaddress, obj, nameServicePath);
    }
  }

  /**
   * Writes the stringified IOR to the file, replacing any existing content. The writer is closed
   * even when writing fails, and every error is rethrown unchecked.
   */
  private static void exportObjectReferenceToFile(ORB orb, org.omg.CORBA.Object obj, String file) {
    try {
      String ior = orb.object_to_string(obj);
      try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
        out.write(ior,0,ior.length());
      }
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  private static void exportObjectReferenceToNamingService(NamingContext nsContext, org.omg.CORBA.Object obj, String reference) {
    
    NameComponent[] ncs = 
      namingServiceStringToNameComponents(reference);
    
    try {
      // rebind replaces any binding already under the name instead of raising AlreadyBound. Naming
      // errors such as NotFound for a missing intermediate context are rethrown unchecked.
      nsContext.rebind(ncs, obj);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  /**
   * Parses a name path such as "a.k/b" into the components (id a, kind k) and (id b, kind ""). The
   * path is split on '/', and each segment on '.' into id and kind.
   */
  private static NameComponent[] namingServiceStringToNameComponents(String reference) {
    if (reference.equals("")){
      return new NameComponent[0];
    }
    // split into idkindTokens by '/'
    StringTokenizer idkindTokens = 
      new StringTokenizer(reference,"/");
    // A string made only of slashes gives no tokens.
    if (!idkindTokens.hasMoreTokens()) {
      return new NameComponent[0];
    }
    
    NameComponent ncs[] = new NameComponent[idkindTokens.countTokens()];
    int idx = 0;
    while (idkindTokens.hasMoreTokens()) {
      
      StringTokenizer idkind = new StringTokenizer(idkindTokens.nextToken(),".");
      // split into idkind by '.'
      if (!idkind.hasMoreTokens()) {
        return new NameComponent[0];
      }
      // More than one id-kind separator in any segment also empties the whole result.
      if (idkind.countTokens() > 2) {
        return new NameComponent[0];
      }
      ncs[idx] = new NameComponent();
      // The regex matches one literal backslash, so every backslash is deleted from the id after
      // the splitting is done.
      ncs[idx].id = idkind.nextToken().replaceAll("\\\\","");
      if (idkind.hasMoreTokens()) {
        ncs[idx].kind = idkind.nextToken().replaceAll("\\\\", "");
      } else {
        ncs[idx].kind = "";
      }
      idx++;
    }

    return ncs;
  }
  
  private static void exportObjectReferenceToNamingService(ORB orb, String loc, org.omg.CORBA.Object obj, String reference) {
    
    org.omg.CORBA.Object corbaNS = 
      orb.string_to_object(loc);
    // By the standard IDL mapping, narrow returns null only for a nil reference; an object of
    // another type raises BAD_PARAM instead.
    NamingContext nsContext = NamingContextHelper.narrow(corbaNS);
    
    if (nsContext == null) {
      throw new RuntimeException("NamingContext for "+loc+" not found");
    }
    
    exportObjectReferenceToNamingService(nsContext, obj, reference);
  }

  private static void exportObjectReferenceToCorbaloc(ORB orb, org.omg.CORBA.Object obj, String loc) {
    //    corbaloc::1.2@hostname:1234/object_key
    String objectKey = loc;
    // The object key is the text after the last '/': corbaloc::host:1234/MyKey gives MyKey, and a
    // location with no '/' is used whole as the key.
    int lastPos = loc.lastIndexOf("/");
    if (lastPos != -1) {
      objectKey = loc.substring(lastPos+1);
    }
    
    try {
      // The key and obj are registered on the forwarder found as an ORB initial reference. Any
      // failure, an unknown initial reference among them, is rethrown unchecked.
      org.omg.CORBA.Object forwarder = orb.resolve_initial_references("IT_PlainTextKeyForwarder");
      Forwarder fwd = ForwarderHelper.narrow(forwarder);
      fwd.add_plain_text_key(objectKey,obj);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }
  

} // End class
