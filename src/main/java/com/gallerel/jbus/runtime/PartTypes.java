/*
 * Integer codes for the kinds of message parts, grouped in ranges: 0–17 scalar and date-time
 * kinds, 20–25 content models, 30–31 arrays and element lists, 40–53 assorted kinds, 60–75 derived
 * string and integer kinds, and 80–82 list, substitution-group and union kinds. Each code appears
 * once, and numbers between the ranges are left unassigned.
 */
package com.gallerel.jbus.runtime;

/**
 * Constants identifying the kinds of message parts.
 */
public interface PartTypes {
    /**
     * new Integer always builds a distinct object rather than the cached instance from
     * Integer.valueOf or autoboxing. Comparing a code with == against an autoboxed 0 is therefore
     * false, so compare with equals or intValue.
     */
    public static final Integer STRING = new Integer(0);

    public static final Integer INT = new Integer(1);

    public static final Integer SHORT = new Integer(2);

    public static final Integer LONG = new Integer(3);

    public static final Integer BYTE = new Integer(4);

    public static final Integer FLOAT = new Integer(5);

    public static final Integer DOUBLE = new Integer(6);

    public static final Integer BOOLEAN = new Integer(7);

    public static final Integer DECIMAL = new Integer(8);

    public static final Integer HBIN = new Integer(9);

    public static final Integer BASE64 = new Integer(10);

    public static final Integer ULONG = new Integer(11);

    public static final Integer UINT = new Integer(12);

    public static final Integer USHORT = new Integer(13);

    public static final Integer UBYTE = new Integer(14);

    public static final Integer CHAR = new Integer(15);

    public static final Integer DATETIME = new Integer(16);

    public static final Integer DATETIME2 = new Integer(17);

    /**
     * Codes jump from 17 to 20, so 18 and 19 match no constant.
     */
    public static final Integer ALL = new Integer(20);

    public static final Integer SEQUENCE = new Integer(21);

    public static final Integer CHOICE = new Integer(22);

    public static final Integer SIMPLE = new Integer(23);

    public static final Integer SIMPLECONTENT = new Integer(24);

    public static final Integer COMPLEXCONTENT = new Integer(25);

    /**
     * Array and element-list kinds start a new block at 30.
     */
    public static final Integer ARRAY = new Integer(30);

    public static final Integer ELEMENT_LIST = new Integer(31);

    public static final Integer QNAME = new Integer(40);

    public static final Integer NILLABLE = new Integer(41);

    public static final Integer ANYTYPE = new Integer(42);

    public static final Integer DATE = new Integer(43);

    public static final Integer DATE2 = new Integer(44);

    public static final Integer TIME = new Integer(45);

    public static final Integer TIME2 = new Integer(46);

    public static final Integer GYEAR = new Integer(47);

    public static final Integer GYMON = new Integer(48);

    public static final Integer GMONTH = new Integer(49);

    public static final Integer GMDAY = new Integer(50);

    public static final Integer GDAY = new Integer(51);

    public static final Integer EXCEPTION = new Integer(52);

    public static final Integer MIMEATTACHMENT = new Integer(53);

    /**
     * Derived string and integer kinds begin at 60; 54–59 are unassigned.
     */
    public static final Integer ID = new Integer(60);

    public static final Integer ANYURI = new Integer(61);

    public static final Integer INTEGER = new Integer(62);

    public static final Integer PINT = new Integer(63);

    public static final Integer NPINT = new Integer(64);

    public static final Integer NINT = new Integer(65);

    public static final Integer NNINT = new Integer(66);

    public static final Integer ANY = new Integer(67);

    public static final Integer SIMPLETYPE_LIST = new Integer(68);

    public static final Integer NSTRING = new Integer(69);

    public static final Integer TOKEN = new Integer(70);

    public static final Integer LANG = new Integer(71);

    public static final Integer NMTOKEN = new Integer(72);

    public static final Integer NMTOKENS = new Integer(73);

    public static final Integer NAME = new Integer(74);

    public static final Integer NCNAME = new Integer(75);

    /**
     * The last block starts at 80, after the gap from 76 to 79.
     */
    public static final Integer SEQUENCE_TYPE_LIST = new Integer(80);

    public static final Integer SUBSTITUTION_GROUP = new Integer(81);

    public static final Integer SIMPLETYPE_UNION = new Integer(82);

}
