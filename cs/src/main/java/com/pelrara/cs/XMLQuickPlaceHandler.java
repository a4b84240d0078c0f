package com.pelrara.cs;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;

////////////////////////////////////////////////////////////////////////////////////////////////
///////// XMLQuickPlaceHandler
// handler to gather quickplace information from server replies
// element names are lowercased before they are compared and stored
////////////////////////////////////////////////////////////////////////////////////////////////
class XMLQuickPlaceHandler extends XMLforDominoHandlersBase
{
    // holds a HashMap to store the results
    private HashMap returnData;

    private static final String title = "TITLE";

    // text of the current element
    private StringBuffer value = new StringBuffer("");
    // host info, set from endElement
    private String currenthostname;
    private String currentprotocol;
    private String currenturl_prefix;
    private String currentport;

    // attributes gathered for the current place or search result
    private HashMap attribs;

    private boolean isSearch = false;
    private boolean usePrefix = false;  // for recognizing author vs. place
    private boolean isAuthor = false;
    private String x_prefix = null;
    private String x_lastStartNode = null;

    // list of search results
    private Vector searchList = null;


    /**
     * Results go into the caller's map. A non-search reply stores one map per place, keyed by its
     * name. A search reply stores a Vector of maps under "searchResults".
     */
    public XMLQuickPlaceHandler(HashMap inReturnData)
    {
        super();
        returnData = inReturnData;
        attribs=new HashMap ();
    }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
    {
        // no need to check attributes here
        elementStack.push(qName);
        // The stack keeps the original name, while all comparisons use lower case.
        qName = qName.toLowerCase();

        if (qName.equals("search_results"))
        {
            // Stays true for the rest of the document once search_results has started.
            isSearch = true;             // determines whether to add to vector or to hashmap only
            searchList = new Vector();
        }

        if (isSearch)
        {
            // children of author and place are stored with the parent's name as prefix
            if (qName.equals("author") || qName.equals("place"))
            {
                if (qName.equals("author"))
                    isAuthor = true;

                // A leaf is stored with the parent's name as prefix, so "name" under place becomes
                // "placename". Under an author every leaf is prefixed. Under a place only the
                // first leaf is, because usePrefix is cleared once that leaf is stored.
                x_prefix = qName;
                usePrefix = true;
            }

            if (isAuthor)
                usePrefix = true;     // keep until author ends
        }

        // remember the last start node to match it in endElement
        x_lastStartNode = qName;
        // Text before a child element is dropped, so only leaf text reaches endElement.
        value.setLength(0);
    }

    public void characters(char[] ch,
                           int start,
                           int length)
    {
        // Appends because SAX may split one text node across several calls.
        String temp = String.copyValueOf(ch, start, length);
        value.append(temp);
    }

    public void endElement(String uri,
                           String localName,
                           String qName)
    {
        qName = qName.toLowerCase();

        // host info
        if (qName.equals("hostname"))
        {
            currenthostname = value.toString();
        }
        else if (qName.equals("port"))
        {
            currentport = value.toString();
        }
        else if (qName.equals("protocol"))
        {
            currentprotocol = value.toString();
        }
        else if (qName.equals("url_prefix"))
        {
            currenturl_prefix = value.toString();
        }
        else if (qName.equals("search_result"))
        {
            // searchList exists only after a search_results start, so a search_result outside one
            // has nowhere to go.
            searchList.add(attribs);
            attribs = new HashMap();
        }
        else if (qName.equals("search_results"))
        {
            returnData.put("searchResults", searchList);
        }
        // for a non-search, store the place with the host info under its name
        else if (!isSearch && qName.equals("place"))
        {
            // Uses the most recent host elements, which must end before this place ends. Otherwise
            // the values are null or left over from an earlier place.
            attribs.put("hostname", currenthostname);
            attribs.put("port", currentport);
            attribs.put("protocol", currentprotocol);
            attribs.put("url_prefix", currenturl_prefix);

            // The place is keyed by its "name" leaf. A second place with the same name replaces
            // the first, and a place without a name is stored under a null key.
            returnData.put(attribs.get("name"), attribs);

            attribs = new HashMap();
        }
        else if (value.length() > 0 &&  x_lastStartNode.equals(qName))
        {
            // a leaf element with text
            String sindex = qName;
            // Only an element whose own start came last and that has text counts as a leaf, so the
            // end of a parent element stores nothing.
            if (usePrefix)
                sindex = x_prefix + qName;
            usePrefix = false;
            attribs.put(sindex, value.toString());
        }

        // The text is cleared and the stack popped on every end, whichever branch ran.
        if (qName.equals("author"))
            isAuthor = false;
        // reset
        value.setLength(0);
        // pop off stack
        elementStack.pop();
    }
}
