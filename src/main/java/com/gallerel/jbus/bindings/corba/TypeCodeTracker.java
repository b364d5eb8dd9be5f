package com.gallerel.jbus.bindings.corba;

import org.omg.CORBA.TypeCode;

/**
 * TypeCodeTracker keeps track of whether a typecode
 * is a union, struct, or simple content.
 *
 *
 */
public class TypeCodeTracker
{
    protected TypeCode tc;
    protected boolean insideStruct = false;
    protected boolean insideUnion = false;
    protected boolean insideSimpleContent = false;
    protected Object discriminator;
    protected int memberIndex; 

    public TypeCodeTracker(TypeCode tc)
    {
        this.tc = tc;
    }

    /**
     * The copy shares the TypeCode but keeps its own member index and flags, so advancing one does
     * not move the other.
     */
    public TypeCodeTracker(TypeCodeTracker other)
    {
        this.tc = other.tc;
        this.insideStruct = other.insideStruct;
        this.insideUnion = other.insideUnion;
        this.insideSimpleContent = other.insideSimpleContent;
        this.discriminator = other.discriminator;
        this.memberIndex = other.memberIndex;
    }

    public void setInsideStruct(boolean insideStruct)
    {
        this.insideStruct = insideStruct;
    }

    public void setInsideUnion(boolean insideUnion)
    {
        this.insideUnion = insideUnion;
    }

    public void setInsideSimpleContent(boolean insideSimpleContent)
    {
        this.insideSimpleContent = insideSimpleContent;
    }

    /**
     * In a struct this returns the type of member memberIndex. In a union, index 0 gives the
     * discriminator type; the chosen member is read and written with a tracker of its own type.
     */
    public TypeCode getTypeCode() throws Exception
    {
        TypeCode ret = tc;

        if(insideStruct)
        {
            ret = tc.member_type(memberIndex);
        }
        else if(insideUnion)
        {     
            if(memberIndex == 0)
            {
                ret = tc.discriminator_type();
            }
        }

        return ret;
    }

    /**
     * The index moves only inside a struct or union; elsewhere track() and backtrack() do nothing.
     */
    public void track()
    {
        if(insideStruct || insideUnion)
        {
            memberIndex++;
        }
    }

    public void track(Object discriminator)
    {
        if(insideUnion)
        {
             // The discriminator is recorded before the index advances, and only while inside a
             // union.
             this.discriminator = discriminator;
        }

        track();
    }

    public void backtrack()
    {
        if(insideStruct || insideUnion)
        {
            memberIndex--;
        }
    }
}
