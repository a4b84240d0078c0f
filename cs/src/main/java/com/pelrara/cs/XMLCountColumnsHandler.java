package com.pelrara.cs;

import org.xml.sax.Attributes;

////////////////////////////////////////////////////////////////////////////////////////////////
///////// XMLCountColumnsHandler
// handler for counting number of columns in a view and finding the number of top level entries
////////////////////////////////////////////////////////////////////////////////////////////////
class XMLCountColumnsHandler extends XMLforDominoHandlersBase
{
    // holds the number of top level entries and the last column number
    private Integer[] returnData;


    // value strings
    private static final String coldata502 = "entrydata";
    private static final String colnumber502 = "columnnumber";

    // node strings
    private static final String viewdata502 = "viewentries";
    private static final String toplevelentries502 = "toplevelentries";


    /**
     * The caller's array must hold at least two slots and receives the results: [0] the top-level
     * entry count, [1] the column number. Both start at 0, so a reply without these attributes
     * reports zero.
     */
    public XMLCountColumnsHandler(Integer[] inReturnData)
    {
        super();
        returnData = inReturnData;
        returnData[0] = new Integer(0);  // number of top level entries
        returnData[1] = new Integer(0);  // number of columns
    }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
    {
        elementStack.push(qName);

        int atlength = atts.getLength();

        if (qName.equals(coldata502))
        {
            for (int i=0; i<atlength; i++)
            {
                // Each entrydata overwrites [1], so it ends up holding the columnnumber of the
                // last entrydata parsed, not the largest one. A non-numeric value throws
                // NumberFormatException.
                String attributeName = atts.getQName(i);

                // the column count is taken from the column numbers of the entries

                if (attributeName.equals(colnumber502))
                    returnData[1] = new Integer(atts.getValue(i));
            }
        }
        else if (qName.equals(viewdata502))
        {
            for (int i=0; i<atlength; i++)
            {
                String attributeName = atts.getQName(i);
                if (attributeName.equals(toplevelentries502))
                    returnData[0] = new Integer(atts.getValue(i));
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
    {
        // Every start pushes one name, so popping here keeps the stack matched to the nesting.
        elementStack.pop();
    }

}
