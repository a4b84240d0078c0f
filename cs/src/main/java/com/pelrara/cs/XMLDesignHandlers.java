/*
 * Fills a caller-supplied Vector with one ColumnInfo per view column from a view-design XML reply,
 * using SAX callbacks. The viewdesign element's columns attribute first appends that many default
 * ColumnInfo objects. Each later column element sets lastColumn from its columnnumber attribute,
 * then writes width, title and the boolean flags into the ColumnInfo at that index. So the
 * viewdesign element must come before any column element, and columnnumber must come before the
 * other attributes of its column. Element and attribute names are compared in lower case.
 */
package com.pelrara.cs;

import java.util.Vector;

import org.xml.sax.Attributes;

////////////////////////////////////////////////////////////////////////////////////////////////
///////// XMLDesignHandlers
// handler for XML replies about view design
////////////////////////////////////////////////////////////////////////////////////////////////
class XMLDesignHandlers extends XMLforDominoHandlersBase
{
    // Vector to store column design data
    private Vector columnData;

    // value strings
    private static final String viewdesignString = "viewdesign";
    /**
     * All names are written in lower case because incoming element and attribute names are lowered
     * before comparison.
     */
    private static final String numColsString = "columns";
    private static final String coldesignString = "column";
    private static final String colString = "columnnumber";
    private static final String widthString = "width";
    private static final String titleString = "title";
    private static final String iconString = "icon";
    private static final String twistieString = "twistie";
    private static final String responseString = "response";
    private static final String categoryString = "sortcategorize";
    private static final String sortAscendString = "sort";
    private static final String sortDescendString = "sortdescending";
    private static final String resortAscendString = "resortascending";
    private static final String resortDescendString = "resortdescending";

    // constructor
    public XMLDesignHandlers(Vector inColumnData,  String urlBase)
    {
        super();
        columnData = inColumnData;
        urlString = urlBase;
    }

    // start element event
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
    {
        // Lowering the name lets "VIEWDESIGN" or "ViewDesign" match the same branch as
        // "viewdesign".
        String nameLowerCase = qName.toLowerCase();
        int atlength = atts.getLength();

        // push onto stack
        elementStack.push(qName);

        // if first node then get column count (just allocate array here - column parsing
        // occurs shortly)
        if (nameLowerCase.equals(viewdesignString))
        {
            // loop over attributes
            for (int i=0; i<atlength; i++)
            {
              // get attribute name
              String attributeName = atts.getQName(i);

              // compare in lower case
              if (attributeName.toLowerCase().equals(numColsString))
              {
                  // A non-numeric value throws NumberFormatException; a value of zero or less adds
                  // no columns.
                  int numCols = Integer.parseInt(atts.getValue(i));
                  for (int j =0; j<numCols;j++)
                  {
                      // Entries are appended, so with columns="3" and an empty Vector, indices 0
                      // to 2 exist and columnnumber values 0 to 2 are valid.
                      columnData.addElement(new ColumnInfo());
                  }
              }
            }
        }

        // a column
        else if (nameLowerCase.equals(coldesignString))
        {
            // loop over attributes
            for (int i=0; i<atlength; i++)
            {
              // get attribute name, lower case to be sure about any mixed case
              String attNameLower = atts.getQName(i).toLowerCase();

              // if name is columnnumber, get value
              if (attNameLower.equals(colString))
                  lastColumn = Integer.parseInt(atts.getValue(i));
              // else if an attribute of the current column object

              else if (attNameLower.equals(widthString))
              {
                  // Attributes are read in document order, so lastColumn holds the columnnumber
                  // seen earlier in this element; an index at or beyond the Vector's size throws
                  // ArrayIndexOutOfBoundsException.
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  // A non-integer width throws NumberFormatException out of the handler.
                  data.width = Integer.parseInt(atts.getValue(i));
              }
              else if (attNameLower.equals(titleString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.title = atts.getValue(i);
              }
              else if (attNameLower.equals(iconString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.icon = parseBoolean(atts.getValue(i));
              }
              else if (attNameLower.equals(twistieString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.showtwistie = parseBoolean(atts.getValue(i));
              }
              else if (attNameLower.equals(responseString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.response = parseBoolean(atts.getValue(i));
                  // A response column shows a twistie whatever an earlier twistie attribute said.
                  // If twistie="false" comes after response="true", it overrides this.
                  if (data.response)
                      data.showtwistie = true;
              }
              else if (attNameLower.equals(categoryString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  // These category and response flags are what XMLDataHandlers.initRowData reads
                  // to pre-fill empty row entries.
                  data.category = parseBoolean(atts.getValue(i));
              }
              else if (attNameLower.equals(sortAscendString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  // sort and sortdescending set the default direction flags, while the resort
                  // attributes set sortup and sortdown; each is independent, so more than one can
                  // be true.
                  data.defaultup = parseBoolean(atts.getValue(i));
              }
              else if (attNameLower.equals(sortDescendString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.defaultdown = parseBoolean(atts.getValue(i));
              }
              else if (attNameLower.equals(resortAscendString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.sortup = parseBoolean(atts.getValue(i));
              }
              else if (attNameLower.equals(resortDescendString))
              {
                  ColumnInfo data =
                    (ColumnInfo) columnData.elementAt(lastColumn);
                  data.sortdown = parseBoolean(atts.getValue(i));
              }
            }
        }
    } // end startElement()

    private boolean parseBoolean(String str)
    {
        // Only "true" in any case gives true. So null, "1" or "yes" all give false, and a flag
        // that is absent stays at its ColumnInfo default.
        return (str != null && str.equalsIgnoreCase("true"));
    }

    // end element event
    public void endElement(String uri,
                           String localName,
                           String qName)
    {
        // pop the object off the stack
        elementStack.pop();
    }

} // XMLDesignHandlers
