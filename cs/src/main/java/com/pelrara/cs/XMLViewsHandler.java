/*
 * Collects view and folder names with their UNIDs from the OUTLINEENTRY elements of a parsed
 * outline into the map passed to the constructor. startElement builds each entry's key in viewName
 * from its POSITION, TYPE, UNID and TITLE attributes. The last folder title is kept in
 * currentFolder across entries. endElement then clears the buffer, so each entry starts afresh.
 */
package com.pelrara.cs;

import java.util.HashMap;

import org.xml.sax.Attributes;

class XMLViewsHandler extends XMLforDominoHandlersBase
{
   private HashMap returnData;

   private static final String outlineentry = "OUTLINEENTRY";
   private static final String position = "POSITION";
   private static final String type = "TYPE";
   private static final String unid = "UNID";
   private static final String title = "TITLE";

   private StringBuffer viewName;
   private String currentUNID, currentType, currentFolder;
   private boolean newFolder;

   public XMLViewsHandler(HashMap inReturnData)
   {
      viewName = new StringBuffer("");
      newFolder = false;
      returnData = inReturnData;
   }

   public void startElement(String uri, String localName, String qName, Attributes atts)
   {
      int atlength;
      String attributeName;
      String attributeValue;

      elementStack.push(qName);

      if (qName.toUpperCase().equals(outlineentry))
      {
         atlength = atts.getLength();
         for (int i = 0; i < atlength; i++)
         {
            attributeName = atts.getQName(i).toUpperCase();

            if (attributeName.equals(position))
            {
               attributeValue = atts.getValue(i);
               // A POSITION with no dot, such as "2", is top level. One with a dot, such as "2.1",
               // is nested and gets the last folder title plus a backslash as prefix, so title
               // "East" under folder "Sales" is stored as Sales\East.
               if (attributeValue.indexOf(".") == -1)
               {
                  viewName.setLength(0);
                  newFolder = true;
               }
               else
               {
                  viewName.append(currentFolder);
                  viewName.append("\\");
                  newFolder = false;
               }
            }
            else if (attributeName.equals(type))
            {
               currentType = atts.getValue(i);
            }
            else if (attributeName.equals(unid))
            {
               currentUNID = atts.getValue(i);
            }
            else if (attributeName.equals(title))
            {
               attributeValue = atts.getValue(i);
               // TITLE reads currentType and currentUNID, so TYPE and UNID must come before it in
               // the attributes. Type "0" entries only set the folder name. Any other type is
               // stored, and a top-level one also becomes the folder.
               if (!currentType.equals("0"))
               {
                  viewName.append(attributeValue);
                  returnData.put(viewName.toString(),new String(currentUNID));

                  if (newFolder) currentFolder = attributeValue;
               }
               else
               {
                  currentFolder = attributeValue;
               }
            }
         }
      }

      return;
   }

   public void endElement(String uri, String localName, String qName)
   {
      if (qName.toUpperCase().equals(outlineentry))
      {
         viewName.setLength(0);
         newFolder = false;
      }

      elementStack.pop();

      return;
   }
}
