package com.gallerel.webservices.reflect;

import javax.xml.namespace.QName;

/** A class written by hand for the Account type of bank.wsdl, by the NameMangler convention. */
public class Account {
    public static final QName QNAME = new QName("http://gallerel.com/webservices/reflect", "Account");
    private String owner;
    private String[] tags;
    private Integer id;

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String[] getTags() { return tags; }
    public void setTags(String[] tags) { this.tags = tags; }
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public QName _getQName() { return QNAME; }
}
