package com.gallerel.jbus.types;

import com.gallerel.common.misc.InputStreamHelper;
import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.TypeNode;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.activation.MimeType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimePartDataSource;

/**
 * Handles headers, MIME content, and conversion to/from string, byte[], or JAF
 * DataHandler.
 */
public class MimeHandler implements TypeHandler {
	final Class cls; /* We want to read or produce values that are instances of this class. */
	final String mimeType; /* The MIME type of the data. */
	final SchemaType schemaType;
	InternetHeaders headers = new InternetHeaders();
	Object obj; /*cls.isInstance(obj) or obj instanceof String. */

	/*
	Command map with content handlers for "text/xml", "image/jpeg",
	"image/gif" and "image/png".  The default CommandMap is used if it
	is a MailcapCommandMap; otherwise a new MailcapCommandMap is created.
	 */
	static CommandMap commandMap;

	static
	{
		// When the default map is a MailcapCommandMap, the entries below are added to that shared
		// default instance.
		commandMap = CommandMap.getDefaultCommandMap();
		if (!(commandMap instanceof MailcapCommandMap))
			commandMap = new MailcapCommandMap();
		((MailcapCommandMap) commandMap).addMailcap(
			"text/xml;;              x-java-content-handler=com.gallerel.webservices.saaj.dch.XmlDCH\n" +
			"image/jpeg;;            x-java-content-handler=com.gallerel.webservices.saaj.dch.ImageDCH\n" +
			"image/gif;;             x-java-content-handler=com.gallerel.webservices.saaj.dch.ImageDCH\n" +
			"image/png;;             x-java-content-handler=com.gallerel.webservices.saaj.dch.ImageDCH"
		);
	}

	public MimeHandler(Class cls, TypeNode typeNode, String mimeType) {
		this.cls = cls;
		if( typeNode instanceof Element)
			schemaType = ((Element)typeNode).getDef();
		else
			schemaType = (SchemaType) typeNode;
		this.mimeType = mimeType;
		// The Content-Type header is seeded from the constructor's MIME type; addHeader replaces
		// it later, while other headers accumulate.
		headers.addHeader("Content-Type", mimeType);
	}

	public SchemaTypeFactory getSchemaTypeFactory() {
		return null;
	}

	public SchemaType getSchemaType() {
		return schemaType;
	}

	public QName getQName() {
		return schemaType.getQName();
	}

	/*
	Use a MIME header here, though those coming in from HTTP headers
	 might better be stored in a Map.
	 */
	public void addHeader(String name, String value) {
		// A null name or an empty value is ignored; a null value is not filtered here.
		if (name != null && !"".equals(value))
		{
			if ("Content-Type".equals(name))
				headers.setHeader(name, value);
			else
				headers.addHeader(name, value);
		}
	}

	/* If withParams is true, the full Content-Type header is returned,
	*  otherwise only the MIME type this handler was created with.
	*/
	public String getContentType(boolean withParams) {
		if (withParams)
			return headers.getHeader("Content-Type", ";");
		else
			return mimeType;
	}

	public void setAsBytes(byte[] data) throws ReadException {
		try {
			MimeBodyPart part;
			MimePartDataSource source;
			DataHandler dh;
			DataFlavor flavors[];

			part = new MimeBodyPart(headers, data);
			source = new MimePartDataSource(part);
			dh = new DataHandler(source);
			dh.setCommandMap(commandMap);
			// A DataHandler target gets the handler itself. Otherwise the first flavor whose
			// representation class fits cls wins, so flavor order decides the result.
			if (DataHandler.class.equals(cls)) {
				obj = dh;
				return;
			}
			else {
				flavors = dh.getTransferDataFlavors();
				for (int i = 0; i < flavors.length; ++i)
					if (cls.isAssignableFrom(flavors[i].getRepresentationClass())) {
						obj = dh.getTransferData(flavors[i]);
						return;
					}
				/* We're failing now, but failing earlier at building the ClassDescription at coding time would have been nice, too. */
			}
		} catch (Exception e) {
			throw new ReadException(e);
		}
		// Reached only when no flavor fits cls.
		throw new ReadException("Don't know how to convert " + mimeType + " to " + cls.getName());
	}

	public byte[] getAsBytes() throws WriteException {
		try {
			byte[] bytes;
			MimeBodyPart part;

			part = new MimeBodyPart();
			// A DataHandler is taken as it is; otherwise the content handler is chosen by mimeType.
			// The part's header lines are then appended to headers, again on every call.
			if (obj instanceof DataHandler)
				part.setDataHandler((DataHandler) obj);
			else
				part.setContent(obj, mimeType);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			part.getDataHandler().writeTo(byteOut);
			bytes = byteOut.toByteArray();
			for (Enumeration e = part.getAllHeaderLines(); e.hasMoreElements();) {
				String header = (String) e.nextElement();
				headers.addHeaderLine(header);
			}
			return bytes;
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public void setAsString(String value) throws ReadException {
		// A String target stores the value unchanged, with no charset handling.
		if (cls.isInstance(value)) {
			obj = value;
		}
		else
		{
			try {
			MimeBodyPart part;
			MimePartDataSource source;
			DataHandler dh;
			DataFlavor flavors[];
			String charSet;
			byte[] data;

			String header;
			header= headers.getHeader("Content-Type",";");
			/* The above could have optimized -- we don't really need an extra parse to use setCharset. */
			MimeType mimeType = new MimeType(header);
			charSet = mimeType.getParameter("charset");
			// With no charset given, utf-8 is used and also recorded as a second Content-Type
			// value, so getContentType(true) then includes it.
			if (charSet == null)
			{
				headers.addHeader("Content-Type", "charset=utf-8");
				charSet = "utf-8";
			}
			// An unknown charset name throws here and surfaces as ReadException.
			data = value.getBytes(charSet);
			part = new MimeBodyPart(headers, data);
			source = new MimePartDataSource(part);
			dh = new DataHandler(source);
			dh.setCommandMap(commandMap);
			if (DataHandler.class.equals(cls)) {
				obj = dh;
				return;
			}
			else {
				flavors = dh.getTransferDataFlavors();
				for (int i = 0; i < flavors.length; ++i)
					if (cls.isAssignableFrom(flavors[i].getRepresentationClass())) {
						obj = dh.getTransferData(flavors[i]);
						return;
					}
			}
			} catch (Exception e) {
			throw new ReadException(e);
			}
			// Reached only when no flavor fits cls.
			throw new ReadException("Don't know how to convert " + mimeType + " to " + cls.getName());
		}
	}

	public String getAsString() throws WriteException {
		if (obj instanceof String)
			return (String) obj;
		try {
			byte[] data = null;
			MimeBodyPart part;
			ByteArrayOutputStream byteOut;
			DataHandler dh;
			DataFlavor flavors[];
			String encoding;
			MimeType mimeType;

			if (obj instanceof DataHandler)
				dh = (DataHandler) obj;
			else {
				part = new MimeBodyPart();
				part.setContent(obj, this.mimeType/* No we can't optimize getContent by parsing mimeType once */);
				byteOut = new ByteArrayOutputStream();
				dh = part.getDataHandler();
				/* The MimeBodyPart stuff assigns commandMap.getDataContentHandler(mimeType) to the DataHandler */
			}
			/*
			This mess is the right thing for XML to XSD<scalar> conversion.  But
			for strings that probably don't have a charset parameter, we instead
			have to do the encoding ourselves.
			 */
			dh.setCommandMap(commandMap);
			flavors = dh.getTransferDataFlavors();
			// A flavor whose representation is String is preferred; otherwise the raw bytes are
			// decoded with the content type's charset, defaulting to utf-8.
			for (int i = 0; i < flavors.length; ++i)
				if (String.class.equals(flavors[i].getRepresentationClass()))
					return (String) dh.getTransferData(flavors[i]);
			data = InputStreamHelper.streamToByteArray(dh.getInputStream());
			mimeType = new MimeType(dh.getContentType());
			encoding = mimeType.getParameter("charset");
			if (encoding == null)
			{
				// Recorded once, so repeated calls do not grow the Content-Type header.
				if (new MimeType(getContentType(true)).getParameter("charset") == null)
					headers.addHeader("Content-Type", "charset=utf-8");
				encoding = "utf-8";
			}
			return new String(data, encoding);
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public Object getObject() throws ReadException {
		return obj;
	}

	/**
	 * MimeHandler does not support createModifiableObject().
	 */
	public Object createModifiableObject() throws Exception {
		throw new Exception("createModifieableObject() not implemented for MimeHandler.");
	}

	public void setObject(Object value) throws WriteException {
		obj = value;
	}

	public void read(QName qName, MessageReader mr) throws ReadException {
		// not implemented
	}

	public void write(QName qName, MessageWriter mw) throws WriteException {
		// not implemented
	}

	public void read(MessageReader mr) throws ReadException {
		// not implemented
	}

	public void write(MessageWriter mw) throws WriteException {
		// not implemented
	}

	/**
	 * Return the type of the handler
	 */
	public Integer getHandlerType() {
		return PartTypes.MIMEATTACHMENT;
	}

}
