package com.pelrara.cs;

import java.util.Stack;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler. It keeps a stack of open element names and reports parser problems through
 * cslog, tagged with urlString as the source.
 */
class XMLforDominoHandlersBase extends DefaultHandler
{
   protected Stack elementStack;
   protected int lastColumn = -1;
   protected String urlString;

   public XMLforDominoHandlersBase()
   {
      elementStack = new Stack();
   }

  /**
   * Receive notification of a parser warning.
   *
   * <p>SAX parsers may report questionable XML
   * document features as warnings.</p>
   *
   * @param e The warning information encapsulated in a
   *          SAX parse exception.
   * @exception SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
   public void warning (SAXParseException e)
          throws SAXException
   {
      // Warnings are logged at error level and nothing is thrown, so parsing goes on.
      cslog.error( "Warning at (file " + urlString
             + ", line " + e.getLineNumber()
             + ", char " + e.getColumnNumber()
             + "): "
             + e.getMessage());
   }

  /**
   * Receive notification of a recoverable parser error.
   *
   * @param e The error information encapsulated in a
   *          SAX parse exception.
   * @exception SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
   public void error (SAXParseException e)
       throws SAXException
   {
      cslog.error( "Error at (file " + urlString
             + ", line " + e.getLineNumber()
             + ", char " + e.getColumnNumber()
             + "): "
             + e.getMessage());
   }

  /**
   * Report a fatal XML parsing error. Invalid XML character errors
   * are ignored.
   *
   * @param e The error information encapsulated in a
   *          SAX parse exception.
   * @exception SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
   public void fatalError (SAXParseException e)
       throws SAXException
   {
      String exceptionMessage = e.getMessage();
      // Only fatal errors whose message starts with this invalid-character text are swallowed. The
      // match relies on the parser's exact wording. Every other fatal error is logged and
      // rethrown, which ends the parse.
      if ( ! exceptionMessage.startsWith("Invalid XML character. (Unicode: ") )
      {
         String error = exceptionMessage
                + " Error occurred at "
                + urlString
                + " , line "
                + e.getLineNumber()
                + " , char "
                + e.getColumnNumber();

         cslog.error( error );
         throw new SAXException(error);
      }
   }
}
