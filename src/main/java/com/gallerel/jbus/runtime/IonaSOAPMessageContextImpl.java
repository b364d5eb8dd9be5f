package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ContextConstants;
import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ContextException;
import com.gallerel.jbus.ntv.NativeDispatchInfo;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;
import com.gallerel.jbus.util.Utils;
import com.gallerel.webservices.saaj.MimeHeadersImpl;
import com.gallerel.webservices.saaj.SOAPMessageImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.mail.internet.ContentType;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class IonaSOAPMessageContextImpl extends StreamMessageContextImpl
    implements SOAPMessageContext {

    // Current SOAP message
    protected SOAPMessage       soapMsg;

    //-----------------------------------------------------------------
    // Constructors.
    //-----------------------------------------------------------------
    
    // Constructor with two parameters
    public IonaSOAPMessageContextImpl(ContextContainer req, 
                                      ContextContainer reply)
    {
        super(req, reply);
    }

    public IonaSOAPMessageContextImpl(NativeDispatchInfo ndi)
    {
        super(ndi); 
    }

    //-----------------------------------------------------------------
    // SOAPMessageContext implementation methods
    //-----------------------------------------------------------------

    // Get SOAP message
    // --------------------------------------------------------------------

    public SOAPMessage getMessage()
    {
        try { 
            String ct = null;

            // read the Content-Type header from the context
            // --------------------------------------------------------------------

            try {
                // A request mode reads the request container, any other mode reads the reply
                // container. Null means no complete multipart content type is stored.
                ct = getContentTypeFromContext(getMode());
            }
            catch (ContextException e)
            {
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE,
                    ContextLogMessages.GET_CONTEXT_ERROR.getLocalMessage());
            }

            // if there is no set content type, default to text/xml 
            if ((ct == null) || (ct.equals(""))) {
                ct = "text/xml";
            }
            MimeHeaders currHeaders = new MimeHeadersImpl();
            currHeaders.addHeader("Content-Type", ct);

            InputStream is = getInputStream();

            // SOAPMSG doesn't copy the input stream so we must make sure
            // the stream is returned to the original state after SOAPMSG
            // has finished with it, so the original state is saved here if
            // we can mark the stream.
            // -----------------------------------------------------------------
            if (is.markSupported()) {
                // The read limit is the byte count available now, so reset() can return to the
                // start only if the message parser reads no further than that.
                is.mark(is.available());
                // The context class loader is switched only around the SAAJ constructor and put
                // back right after it, also when the constructor fails.
                ClassLoader oldCl = Utils.setCurrentClassLoader(this);
                try {
                    soapMsg = new SOAPMessageImpl(currHeaders, is, new HashMap() );
                } finally {
                    Thread.currentThread().setContextClassLoader(oldCl);
                }
                // Rewinds so that later readers of the context stream see the message from its
                // first byte.
                is.reset();
            }
            else {
                // A stream without mark support is consumed by the parse. setMessage re-serializes
                // the parsed message into a fresh byte stream so the context still holds readable
                // content.
                soapMsg = new SOAPMessageImpl(currHeaders, is, new HashMap() );
                setMessage(soapMsg);
            }

            return soapMsg;
        }
        catch (SOAPException ex) {
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_WARNING,
                ex.getLocalizedMessage(), ex);
        }
        catch (IOException ex) {
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_WARNING,
                ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    // Set SOAP message.
    // --------------------------------------------------------------------
    public void setMessage(SOAPMessage soapMsg)
    {
        // ByteArrayOutputStream adjusts its buffer dynamically,
        //  which results in ultimately larger memory allocations.  Create  
        //  a subclass of this class that can return the original buffer.
        final ByteArrayOutputStream bas =
            new ByteArrayOutputStream()
            {
                // Returns the internal buffer without copying it. The buffer is usually longer
                // than the bytes written, so readers must be bounded by size(), as in the
                // setInputStream call below.
                public synchronized byte[] toByteArray()
                {
                    return buf;
                }
            };
        try {
            // saveChanges runs before writeTo and before the headers are read, so the serialized
            // bytes and the Content-Type header match the current message content.
            soapMsg.saveChanges();
            soapMsg.writeTo(bas);
        }
        catch (SOAPException se) {
            // A failed write leaves the context's stream as it was.
            throw new JAXRPCException(se);
        }
        catch (IOException ne) {
            throw new JAXRPCException(ne);
        }

        try {
            // The three transport entries are kept in step with the message's own Content-Type
            // header.
            setContentType(soapMsg.getMimeHeaders(), getMode());
        }
        catch (ContextException ce) {
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR,
                ContextLogMessages.SET_CONTEXT_ERROR.getLocalMessage());
        }
        // ByteArrayInputStream does not maintain a copy of the referenced
        // data (the buffer is not cloned).  This is ok,
        //  because the bas is a newly constructed output stream that we
        //  know will not go out of scope until the stream is closed.
        //  Only the bytes actually written are exposed.
        setInputStream(new ByteArrayInputStream(bas.toByteArray(), 0, bas.size()));
        // Set last, so getMessage and update work on the same message whose bytes are now in the
        // input stream.
        this.soapMsg = soapMsg;
    }

    // A new input stream no longer holds the message parsed from the old one, so that message
    // is forgotten; setMessage sets its own message after this.
    public void setInputStream(InputStream stream)
    {
        super.setInputStream(stream);
        soapMsg = null;
    }

    public String[] getRoles()
    {
        // Always throws; roles are not available from this context.
        throw new UnsupportedOperationException();
    }

    public void update() {
        if ( updateRequired() ) {
            // Re-serializes only when the message has changed since it was last saved. With no
            // message set, this does nothing.
            setMessage(soapMsg);
        }
    }

    protected boolean updateRequired() {
        if ( soapMsg != null && soapMsg.saveRequired() ) {
            return true;
        }
        else {
            return false;
        }
    }

    //-----------------------------------------------------------------
    // private helper methods
    //-----------------------------------------------------------------
    
    //
    // getContentTypeFromHeader
    // reads the Content-Type headers from the set of headers and forms
    // a javax.mail.internet.ContentType object from it.
    //
    private ContentType getContentTypeFromHeader(MimeHeaders hds) 
    {
        try {
            // Several Content-Type values are joined with "; ". For example, {"multipart/related",
            // "boundary=b1"} becomes "multipart/related; boundary=b1". Any parse failure gives
            // null.
            String[] ct = hds.getHeader("Content-Type");
            if ( ct == null ) return null;
            if ( ct.length == 0 ) return null;
            String s = ct[0];
            for (int i = 1; i < ct.length; i++) {
                s = s + "; " + ct[i];
            }
            return new ContentType(s);
        }
        catch (final Exception ex) {
            return null;
        }
    }

    //
    // getContentTypeFromContext
    // reads the Content-Type headers from the transport context.
    //
    // The two request modes read the request container, all others the reply
    // container.  Returns null unless the content type, boundary and
    // start parameters are all set and non-empty.
    //
    private String getContentTypeFromContext(int currMode) 
        throws ContextException
    {
        String ct = null;
        // A content type is built only when type, boundary and start are all non-empty. For
        // example, "multipart/related", "b1" and "<root>" give "multipart/related; boundary=b1;
        // start=<root>".
        if ( currMode != CLIENT_REQUEST_MODE && currMode != SERVER_REQUEST_MODE ) 
        {
            ContextContainer reply = getReplyContainer();
            String primaryType = 
                (String)reply.getContext(ContextConstants.SWA_TRANSPORT_CONTENT_TYPE, false);

            if ( primaryType != null && !primaryType.equals("") ) {
                String boundary = 
                    (String)reply.getContext(ContextConstants.SWA_TRANSPORT_BOUNDARY_PARAM, false);
                String start = 
                    (String)reply.getContext(ContextConstants.SWA_TRANSPORT_START_PARAM, false);
                if ( boundary != null && !boundary.equals("") 
                    && start != null && !start.equals("") ) 
                {
                    ct = new StringBuffer()
                        .append(primaryType)
                        .append("; boundary=")
                        .append(boundary)
                        .append("; start=")
                        .append(start)
                        .toString();
                }
            } 
        } 
        else {    
	    // default to request
            ContextContainer request = getRequestContainer();
            String primaryType = 
                (String)request.getContext(ContextConstants.SWA_TRANSPORT_CONTENT_TYPE, false);
            if ( primaryType != null && !primaryType.equals("") ) {
                String boundary = 
                    (String)request.getContext(ContextConstants.SWA_TRANSPORT_BOUNDARY_PARAM, false);
                String start = 
                    (String)request.getContext(ContextConstants.SWA_TRANSPORT_START_PARAM, false);
                if ( boundary != null && !boundary.equals("") 
                     && start != null && !start.equals("") ) 
                {
                    ct = new StringBuffer()
                        .append(primaryType)
                        .append("; boundary=")
                        .append(boundary)
                        .append("; start=")
                        .append(start)
                        .toString();
                }
            }
        }
        return ct;
    }
    private void setContentType(MimeHeaders hds, int currMode) 
        throws ContextException
    {
        ContentType ct = getContentTypeFromHeader(hds);
        String primaryType = "";
        String boundary = "";
        String start = "";
        // For anything other than Multipart/Related, all three entries are stored as empty
        // strings. getContentTypeFromContext treats these as unset, so getMessage then falls back
        // to text/xml.
        if ( ct != null && ct.match("Multipart/Related") ) {
            primaryType = ct.getBaseType();
            boundary = ct.getParameter("boundary");
            start = ct.getParameter("start");
        }

        if ( currMode != CLIENT_REQUEST_MODE && currMode != SERVER_REQUEST_MODE ) 
        {
            ContextContainer reply = getReplyContainer();
            reply.setContext(ContextConstants.SWA_TRANSPORT_CONTENT_TYPE,
                primaryType);
            reply.setContext(ContextConstants.SWA_TRANSPORT_BOUNDARY_PARAM,
                boundary);
            reply.setContext(ContextConstants.SWA_TRANSPORT_START_PARAM,
                start);
        } else {
            // default to request
            ContextContainer request = getRequestContainer();
            request.setContext(ContextConstants.SWA_TRANSPORT_CONTENT_TYPE, 
                primaryType);
            request.setContext(ContextConstants.SWA_TRANSPORT_BOUNDARY_PARAM, 
                boundary);
            request.setContext(ContextConstants.SWA_TRANSPORT_START_PARAM, 
                start);
        }
    }   
}
