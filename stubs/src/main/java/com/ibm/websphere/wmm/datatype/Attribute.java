// Stand-in for an attribute (a name and its value) of a member manager entry
// (com.ibm.websphere.wmm.datatype.Attribute). Built by com.ibm.ws.wmm.datatype.impl.AttributeFactory.
package com.ibm.websphere.wmm.datatype;

public interface Attribute
{
}
