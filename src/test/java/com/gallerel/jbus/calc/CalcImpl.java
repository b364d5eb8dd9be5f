package com.gallerel.jbus.calc;

import com.gallerel.jbus.DispatchLocals;
import com.gallerel.jbus.FaultCategory;
import com.gallerel.jbus.FaultException;
import com.gallerel.jbus.IonaMessageContext;
import com.gallerel.webservices.reflect.types.AnyType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

/**
 * Calc servant for the tests: echo answers with the text and the request context TAG, and sets
 * the reply context TAG, and fails with a FaultException for no text; note hands its text to NOTES;
 * hold answers with the value it is given.
 * CREATED counts the instances made.
 */
public class CalcImpl implements Calc {

    public static final QName TAG = new QName("http://jbus.gallerel.com/calc", "tag");
    public static final BlockingQueue NOTES = new LinkedBlockingQueue();
    public static final AtomicInteger CREATED = new AtomicInteger();

    public CalcImpl() {
        CREATED.incrementAndGet();
    }

    public int divide(int a, int b) throws DivisionFault {
        if (b == 0) {
            throw new DivisionFault(a);
        }
        return a / b;
    }

    public String echo(String text) {
        if (text.isEmpty()) {
            FaultException fault = new FaultException("nothing to echo");
            fault.setCategory(FaultCategory.BAD_OPERATION);
            throw fault;
        }
        try {
            IonaMessageContext ctx = (IonaMessageContext) DispatchLocals.getCurrentMessageContext();
            ctx.setReplyContext(TAG, "seen " + text);
            return text + ":" + ctx.getRequestContext(TAG);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void scale(int factor, IntHolder value, StringHolder label) {
        label.value = value.value + " times " + factor;
        value.value *= factor;
    }

    public String stamp(String label, String doc) {
        return label + ": " + doc;
    }

    public void note(String text) {
        NOTES.add(text);
    }

    public AnyType hold(AnyType value) {
        return value;
    }
}
