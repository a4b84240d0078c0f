/*
 * Keeps one shared pool of SAX XMLReader instances so callers can reuse parsers instead of
 * building one for each parse. getParserPool creates the single instance on first use, under a
 * lock on the class. getParser hands out the oldest free parser or a new one. returnParser puts a
 * parser back unless 1000 are already waiting.
 */
package com.pelrara.cs;

import java.util.Vector;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

class ParserPool
{
    private static final int maxFreeParsers = 1000;

    // Singleton.
    private static ParserPool parserPool = null;
    private Vector freeParsers = new Vector();

    private ParserPool()
    {
    }

    public static ParserPool getParserPool()
    {
        synchronized (ParserPool.class) {
            if (parserPool == null)
            {
                parserPool = new ParserPool();
            }

            return parserPool;
        }
    }

    XMLReader getParser()
    {
        synchronized (this)
        {
            XMLReader parser = null;

            // When the pool is empty, a new parser is built. It is null if creation failed, so
            // callers can receive null.
            if (freeParsers.size() > 0)
            {
                parser = (XMLReader) freeParsers.firstElement();
                freeParsers.removeElementAt(0);
            }
            else
            {
                parser = createNewSAXParser();
            }

            return parser;
        }
    }

    void returnParser(XMLReader returned)
    {
        synchronized (this)
        {
            // Parsers returned beyond the cap are dropped.
            if (freeParsers.size() < maxFreeParsers)
            {
                freeParsers.addElement(returned);
            }
        }
    }

    private XMLReader createNewSAXParser()
    {
        XMLReader ret = null;
        try
        {
            ret = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // keep the parser from resolving external entities and DTDs
            try
            {
                // The first feature the parser rejects skips the setFeature calls after it, and
                // the parser is returned anyway.
                ret.setFeature("http://xml.org/sax/features/external-general-entities", false);
                ret.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                ret.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (Exception fe)
            {
                // feature not supported: the parser is still usable
            }
        }
        catch (Exception e)
        {
            cslog.error("ParserPool: couldn't create new SAX parser");
        }
        return ret;
    }
}
