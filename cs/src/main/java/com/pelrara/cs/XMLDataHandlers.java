package com.pelrara.cs;

import java.util.Vector;

import org.xml.sax.Attributes;

////////////////////////////////////////////////////////////////////////////////////////////////
///////// XMLDataHandlers
// handler for XML replies about data instead of design
////////////////////////////////////////////////////////////////////////////////////////////////
class XMLDataHandlers extends XMLforDominoHandlersBase
{
    // Vector to store view data
    private Vector xmlVectorData;
    private int numColumns ;              // derived from design
    private Vector columnData;            // derived from design
    private Vector hiddenColumns = null;  // from view

    // class holding data temporarily
    private RowInfo xmlRow;

    // when set, column numbers are shifted up by one
    private boolean zeroNotIncluded = false;

    // value strings
    private static final String coldata502 = "entrydata";
    private static final String colnumber502 = "columnnumber";
    private static final String data502 = "text";

    // node strings
    private static final String rowdata502 = "viewentry";
    private static final String position502 = "position";
    private static final String unid502 = "unid";
    private static final String children502 = "children";
    private static final String indentlevel502 = "indent";
    private static final String viewdata502 = "viewentries";
    private static final String toplevelentries502 = "toplevelentries";

    private static final String coldata501 = "COLDATA";
    private static final String colnumber501 = "COLUMNNUMBER";
    private static final String rowdata501 = "ROWDATA";
    private static final String position501 = "POSITION";
    private static final String unid501 = "UNID";
    private static final String data501 = "DATA";
    private static final String icon501 = "ICON";
    private static final String children501 = "CHILDREN";
    private static final String indentlevel501 = "INDENTLEVEL";
    private static final String viewdata501 = "VIEWDATA";
    private static final String toplevelentries501 = "TOPLEVELENTRIES";


    // constructor
    public XMLDataHandlers(Vector inXMLVectorData,
                           int inNumColumns,
                           Vector inColumnData,
                           Vector inHiddenColumns)
    {
        // The vectors are kept by reference. Rows are appended to inXMLVectorData, and icon
        // columns are marked in inColumnData, which must hold a ColumnInfo for every column index
        // the reply uses.
        super();
        xmlVectorData = inXMLVectorData;
        numColumns = inNumColumns;
        columnData = inColumnData;
        hiddenColumns = inHiddenColumns;
    }


    // start element event
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
    {
        /// push onto stack
        elementStack.push(qName);

        // get number of attributes
        int atlength = atts.getLength();

        // Two reply formats are handled. In the lower-case one, column text arrives as character
        // data of text or datetime children. In the upper-case one, it arrives as DATA or ICON
        // attributes.
        if (qName.equals(coldata502))
        {
            // The column number stays in lastColumn until the entrydata ends. With
            // zeroNotIncluded, columnnumber 3 is stored as column 4.
            for (int i=0; i<atlength; i++)
            {
                // get attribute name
                String attributeName = atts.getQName(i);

                // if name is columnnumber, get value
                if (attributeName.equals(colnumber502))
                {
                    // save column number
                    lastColumn = Integer.parseInt(atts.getValue(i));

                    // shift the column number if numbering does not include zero
                    if (zeroNotIncluded)
                        lastColumn++;
                }
            }
        }
        else if (qName.equals(rowdata502))
        {
            // The row is appended at once and then filled in place, first by these attributes and
            // later by column events. initRowData must run after xmlRow is set, since it writes
            // into it.
            xmlRow = new RowInfo(numColumns,
                                 hiddenColumns);
            initRowData();
            xmlVectorData.addElement(xmlRow);

            // loop over attributes
            for (int i=0; i<atlength; i++)
            {
                // get attribute name
                String attributeName = atts.getQName(i);

                // if name is position, save row position
                if (attributeName.equals(position502))
                {
                    xmlRow.setPositionString(atts.getValue(i));
                }

                // if name is unid, save UNID
                else if (attributeName.equals(unid502))
                {
                    // only accept a full 32 character unid
                    int len = (atts.getValue(i)).length();
                    if (len == 32)
                        xmlRow.setDocID(atts.getValue(i));
                }

                // if name is children, set the twistie
                else if (attributeName.equals(children502))
                {
                    // A non-numeric children value throws NumberFormatException out of the
                    // handler. A value of 0 leaves the twistie unset.
                    if (Integer.parseInt(atts.getValue(i)) > 0)
                        xmlRow.setTwistie(true);
                }
            }
        }
        else if (qName.equals(rowdata501))
        {
            // Same row setup as the lower-case format.
            xmlRow = new RowInfo(numColumns,
                                 hiddenColumns);
            initRowData();
            xmlVectorData.addElement(xmlRow);

            // loop over attributes
            for (int i=0; i<atlength; i++)
            {
                // get attribute name
                String attributeName = atts.getQName(i);

                // if name is position, save row position
                if (attributeName.equals(position501))
                {
                    xmlRow.setPositionString(atts.getValue(i));
                }

                // if name is unid, save UNID
                else if (attributeName.equals(unid501))
                {
                    // only accept a full 32 character unid
                    int len = (atts.getValue(i)).length();
                    if (len == 32)
                        xmlRow.setDocID(atts.getValue(i));
                }

                // if name is children, set the twistie
                else if (attributeName.equals(children501))
                {
                    if (Integer.parseInt(atts.getValue(i)) > 0)
                        xmlRow.setTwistie(true);
                }
            }
        }
        else if (qName.equals(coldata501))
        {
            // loop over attributes
            for (int i=0; i<atlength; i++)
            {
                // get attribute name
                String attributeName = atts.getQName(i);

                // if name is columnnumber, get value
                if (attributeName.equals(colnumber501))
                {
                    // save column number
                    lastColumn = Integer.parseInt(atts.getValue(i));

                    // shift the column number if numbering does not include zero
                    if (zeroNotIncluded)
                        lastColumn++;
                }

                // if name is data, save data
                else if (attributeName.equals(data501))
                {
                    String s = atts.getValue(i);
                    // Uses the lastColumn set by a COLUMNNUMBER attribute read earlier in this
                    // same loop.
                    xmlRow.setColData(lastColumn, s);
                }

                // if name is icon, save data as an icon string
                else if (attributeName.equals(icon501))
                {
                    String s = atts.getValue(i);
                    xmlRow.setColData(lastColumn,
                                      makeIconString(s));
                    // The flag is set on the shared design entry, so this column is treated as an
                    // icon column for all later rows. A lastColumn outside columnData throws here.
                    ColumnInfo data = (ColumnInfo) columnData.elementAt(lastColumn);
                    if (!data.hidden) // only mark visible columns as icon columns
                        data.icon = true;
                }
            }
        }
    }  // end startElement()

    // end element event
    public void endElement(String uri,
                           String localName,
                           String qName)
    {
        // pop off stack
        elementStack.pop();

        if (qName.equals(coldata502) ||
            qName.equals(coldata501))
        {
            // Reset to -1 so character data outside a column skips the icon lookup in characters.
            lastColumn = -1;
        }
        else if (qName.equals(rowdata502) ||
                 qName.equals(rowdata501))
        {
            // row finished
            xmlRow = null;
        }
    }  // end endElement()

    /**
     * SAX may deliver one text node in several chunks. The first chunk sets the column and later
     * chunks append, while icon columns are overwritten with each converted chunk. Text under text
     * or datetime must sit inside a row, since xmlRow is null between rows.
     */
    public void characters(char[] ch,
                           int start,
                           int length)
    {
        String peekStack = (String)elementStack.peek();
        boolean isIcon = false;
        // The bounds check keeps -1 or columns beyond the design from indexing columnData.
        if (lastColumn >= 0 && lastColumn < columnData.size())
        {
            ColumnInfo data = (ColumnInfo) columnData.elementAt(lastColumn);
            isIcon = data.icon;
        }
        
        String text = String.copyValueOf(ch, start, length);


            // chars within text node
        if (peekStack.equals(data502) ||
            peekStack.equals("datetime"))
        {
            // if it is icon then turn it into a three digit icon string
            if (isIcon)
            {
                xmlRow.setColData(lastColumn, makeIconString(text));

            }
            // if first time accumulating, just set data
            else if (!xmlRow.initialized(lastColumn))
                xmlRow.setColData(lastColumn, text);
            // else just append it
            else
                xmlRow.appendToColData(lastColumn, text);
        }
        // chars within a blank entrydata element of an icon column
        else if ( peekStack.equals(coldata502) && text.equals("\n") && isIcon )
        {
            // An entrydata in an icon column holding only a newline gets "trn", the same value
            // makeIconString gives for no usable icon.
            xmlRow.setColData(lastColumn, "trn");
        }
    }


    // pads the icon number to three digits; "000", "999" and other lengths become "trn"
    private String makeIconString(String data)
    {
        // For example "5" becomes "005" and "42" becomes "042". "123" stays as it is, while "000",
        // "999" and any string longer than three characters become "trn".
        String s;
        if (data.length() == 3)
        {
            if (data.equals("000") || data.equals("999"))
                s = "trn";
            else
                s = data;
        }
        else if (data.length() == 2)
            s = new StringBuffer("0").append(data).toString();
        else if (data.length() == 1)
            s = new StringBuffer("00").append(data).toString();
        else
            s = "trn";
        return s;
    }

    /**
     * Presets column entries to null before any column data arrives. The design loop is capped at
     * the smaller of numColumns and columnData.size(), so 5 and 4 give 4.
     */
    private void initRowData()
    {
        int categoryCol = -1;
        int count = numColumns;
        int max = columnData.size();
        if (count > max)
            count = max;
        int i;

        // look for category, response
        for (i=0; i < count; i++)
        {
            ColumnInfo data = (ColumnInfo) columnData.elementAt(i);
            if (data.response)
            {
                // A response column at index 2 also presets index 3.
                xmlRow.setColData(i,null);
                xmlRow.setColData(i+1,null);
            }
            if (data.category)
                categoryCol = i;
        }

        // init empty entries for category columns
        if (categoryCol >= 0)
        {
            // One category column anywhere presets every one of the numColumns entries, not only
            // the category column.
            for (i=0; i<numColumns; i++)
                xmlRow.setColData(i,null);
        }

        // init the first column when numbering does not include zero
        if (zeroNotIncluded)
        {
            xmlRow.setColData(0,null);
        }
    } // initRowData()

}  //XMLdataHandlers
