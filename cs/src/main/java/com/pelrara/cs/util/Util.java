/*
 * Static helpers for the client: XML, quote and web-string escaping, name abbreviation, an LDAP
 * lookup over HTTP that returns comma-split rows, AWT component, cursor and image helpers,
 * resource-bundle caching, and reading a stream into a byte array. Every method but one
 * initResources overload is static, and most work independently. The state shared by all callers
 * is the window-size fractions and the sm_resources table of bundles keyed by bundle name. A
 * bundle must be registered through an initResources overload before getResourceString,
 * getResourcePhrase or getFont can find it. The XML helpers rely on the parallel from and to
 * arrays, where index i pairs an entity name without its leading ampersand with the character it
 * stands for.
 */
package com.pelrara.cs.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

public class Util {
  // define the Copyright
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor 2001, 2002 - All Rights reserved.";

  /**
   * Action code for notesName; it is the only action that changes the name, and any other value
   * returns the name as given.
   */
  public static final int ABBREVIATE = 0;
  /**
   * Window size fractions shared by every caller of this class; they start at 1.0 and are only
   * stored and returned here, with no range check in the setters.
   */
  private static float sm_window_width_percent = 1.0f;
  private static float sm_window_height_percent = 1.0f;

  /**
   * Logger registered under the QPServlet class name, so messages from these helpers appear in
   * that servlet's log category.
   */
  private static Category c_logger = Category.getInstance(QPServlet.class.getName());
  /**
   * Entity names without their leading ampersand; index i pairs with to[i], so both arrays must
   * keep the same length and order. "amp;" sits first so that escaping handles ampersands before
   * the other entities insert new ones.
   */
  static String[] from = {"amp;", "apos;", "quot;", "lt;", "gt;"};
  /**
   * Characters for the entities in from, matched by the same index.
   */
  static String[] to = {"&", "'", "\"", "<", ">"};
  public static final String PAC_BUNDLE_NAME =
    "com.pelrara.cs.peopleawareness.res.PAC_Resources";
  public static final String UTIL_BUNDLE_NAME = "com.pelrara.cs.util.res.UTIL_Resources";
  /**
   * Maps a bundle name to its ResourceBundle and is shared by all callers; the first bundle stored
   * under a name is kept, and later registrations for that name are ignored.
   */
  private static Hashtable sm_resources = new Hashtable();

  public static float getWindowHeightPercent() {
    return sm_window_height_percent;
  }

  public static float getWindowWidthPercent() {
    return sm_window_width_percent;
  }

  public static void setWindowHeightPercent(float value) {
    sm_window_height_percent = value;
  }

  public static void setWindowWidthPercent(float value) {
    sm_window_width_percent = value;
  }

  /**
   * Rewrites a name for the given action; any exception, including one from a null name, is
   * caught, its stack trace is printed and the original name is returned.
   */
  public static String notesName(int action, String name, char sep) {
    String newName = name;
    int index = -1;
    int len = 0;
    int pos = 0;

    try {
      switch (action) {
        case ABBREVIATE: // turn a full name into an abbreviated name.
          // drop every "KEY=" prefix, e.g. CN=John Doe/OU=Sales/O=Acme
          // becomes John Doe/Sales/Acme
          index = newName.indexOf('=');

          // Each pass removes the first remaining '=' together with the key text before it, so the
          // loop ends once no '=' is left.
          while (index != -1) {
            pos = index;

            // Scans back from the '=' to the nearest separator; the text between them is the key
            // and is dropped, while the separator is kept.
            while (--pos >= 0) {
              if (newName.charAt(pos) == sep) {
                newName = newName.substring(0, pos) + sep
                  + newName.substring(index + 1);

                index = newName.indexOf('=');

                break;
              }
            }

            // There is no separator before the '=', so the key opens the name and everything up to
            // and including the '=' is removed: "CN=John Doe/..." becomes "John Doe/...".
            if (pos < 0) {
              newName = newName.substring(index + 1);

              index = newName.indexOf('=');
            }
          }

          break;

        default:
          break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      newName = name;
    }

    return newName;
  }

  /**
   * Runs the same query with no cache or ttl field and with querytype "0".
   */
  public static String[][] getLDAPQueryClientSide(String protocol, String host,
    String[] names, String[] attributes) {
    return getLDAPQueryClientSide(protocol, host, names, attributes, null, null, "0");
  }

  /**
   * Posts the names and attributes to the host's ldaploader servlet and returns one row per
   * response line, split on commas.
   */
  public static String[][] getLDAPQueryClientSide(String protocol, String host,
    String[] names, String[] attributes, String cache, String ttl, String querytype) {
    // A missing host, names or attributes yields a single empty row rather than null, while I/O
    // failures and empty responses below yield null, so callers can tell the cases apart.
    if (((host == null) || (host.length() < 1)) ||
        ((names == null) || (names.length < 1)) ||
        ((attributes == null) || (attributes.length < 1))) {
      return new String[][] { new String[0] };
    }

    String urlString = protocol + "://" + host + "/servlet/ldaploader";
    String[][] queryresults = null;
    Vector lineV = new Vector();
    BufferedWriter out = null;
    BufferedReader reader = null;

    try {
      String name = names[0];

      for (int i = 1; i < names.length; i++) {
        name = name + "," + names[i];
      }

      c_logger.info("name = " + name);

      String attr = attributes[0];

      for (int i = 1; i < attributes.length; i++) {
        attr = attr + "," + attributes[i];
      }

      // Names and attributes are joined with commas and URL-encoded; cache, ttl and querytype are
      // appended as given, without encoding, and only when non-null.
      String dataString = "names=" + IntlURLEncoder.encode(name) + "&attributes="
        + IntlURLEncoder.encode(attr);

      if (cache != null) {
        dataString = dataString + "&cache=" + cache;
      }

      if (ttl != null) {
        dataString = dataString + "&ttl=" + ttl;
      }

      if (querytype != null) {
        dataString = dataString + "&querytype=" + querytype;
      }

      URL infoURL = new URL(urlString);
      URLConnection urlConn = infoURL.openConnection();
      // Enabling output makes an HTTP connection send the body as a POST; caching is turned off so
      // every call reaches the server.
      urlConn.setDoOutput(true);
      urlConn.setDoInput(true);
      urlConn.setUseCaches(false);
      urlConn.setAllowUserInteraction(false);

      // Send data
      out = new BufferedWriter(new OutputStreamWriter(
            urlConn.getOutputStream(), "UTF8"));
      out.write(dataString, 0, dataString.length());
      out.flush();
      // Closing the writer ends the request body before the response is read.
      out.close();

      // read the result back
      reader = new BufferedReader(new InputStreamReader(
            urlConn.getInputStream(), "UTF8"));

      //  read server response into vector
      String line;

      while ((line = reader.readLine()) != null) {
        // The server's no-match line is skipped, so a response holding only that line leaves lineV
        // empty and the method returns null.
        if (line.equals("No matches were found.")) {
          c_logger.info("No matches were found.");

          continue;
        }

        lineV.addElement(line);
      }

      reader.close();
    } catch (MalformedURLException mue) {
      return null;
    } catch (IOException ioe) {
      return null;
    } finally {
      // closed on the error paths too
      try {
        if (out != null) out.close();
        if (reader != null) reader.close();
      } catch (IOException e) {
      }
    }

    try {
      if (lineV.size() > 0) {
        queryresults = new String[lineV.size()][];

        int x;
        int j;

        for (x = 0; x < lineV.size(); x++) {
          // StringTokenizer drops empty fields, so "a,,b" gives the row {"a","b"}; a line with no
          // tokens leaves its row null, because the row is stored only inside the token loop.
          StringTokenizer t = new StringTokenizer((String) lineV.elementAt(x), ",");
          String row[] = new String[t.countTokens()];
          j = 0;

          while (t.hasMoreTokens()) {
            queryresults[x] = row;
            row[j] = t.nextToken();
            j++;
          }
        }

        return queryresults;
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Left-pads with spaces to padWidth characters and never truncates: (42, 5) gives "   42", (-7,
   * 3) gives " -7" and (12345, 3) gives "12345".
   */
  public static final String intToString(int value, int padWidth) {
    String s = String.valueOf(value);
    int iLen = s.length();
    padWidth -= iLen;

    if (padWidth > 0) {
      StringBuffer sb = new StringBuffer(iLen + padWidth);

      for (int i = 0; i < padWidth; ++i) {
        sb.append(' ');
      }

      s = sb.toString() + s;
    }

    return s;
  }

  /**
   * Euclidean distance truncated toward zero by the cast, so (0,0) to (1,1) gives 1 rather than
   * 1.414.
   */
  public static final int Distance(Point pt1, Point pt2) {
    double dx = Math.abs(pt1.x - pt2.x);
    double dy = Math.abs(pt1.y - pt2.y);

    return (int) Math.sqrt((dx * dx) + (dy * dy));
  }

  /**
   * Walks from the component itself up through its parents and returns the first Frame, or null
   * when there is none or the component is null.
   */
  public static Frame getFrame(Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof Frame) {
        return (Frame) c;
      }
    }

    return null;
  }

  /**
   * Uses the same parent walk as getFrame, stopping at the first Applet.
   */
  public static Applet getApplet(Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof Applet) {
        return (Applet) c;
      }
    }

    return null;
  }

  /**
   * Returns the outermost ancestor; a component without a parent returns itself, and null returns
   * null.
   */
  public static Component getTopParent(Component comp) {
    Component c = null;

    while (comp != null) {
      c = comp.getParent();

      if (c == null) {
        return comp;
      }

      comp = c;
    }

    return comp;
  }

  /**
   * Copies the elements in order; a null array throws NullPointerException.
   */
  public static Vector convertToVector(Object[] array) {
    Vector vect = new Vector();

    for (int x = 0; x < array.length; x++) {
      vect.addElement(array[x]);
    }

    return vect;
  }

  // cursor routines.
  public static void setCursor(int cursorType, Component component) {
    if (component == null) {
      return;
    }

    // getPredefinedCursor throws IllegalArgumentException for an unknown cursor type.
    Cursor cursor = Cursor.getPredefinedCursor(cursorType);
    setCursor(cursor, component);
  }

  public static void setCursor(Cursor cursor, Component component) {
    if ((cursor == null) || (component == null)) {
      return;
    }

    component.setCursor(cursor);
  }

  public static Cursor getCursor(Component component) {
    if (component == null) {
      return null;
    }

    return component.getCursor();
  }

  // get just the package name from the fully qualified object
  // I.e:  If objectClassName is "Util.io.serial.File"
  // then the returned string is "Util.io.serial"
  public static String getPackageName(String objectClassName) {
    String packageName = "";
    // Needs a non-null name; with no dot the result is "", so a class in the default package has
    // no package name.
    int lastPackageSeparator = objectClassName.lastIndexOf(".");

    if (lastPackageSeparator == -1) {
      packageName = "";
    } else {
      try {
        packageName = objectClassName.substring(0, lastPackageSeparator);
      } catch (StringIndexOutOfBoundsException e) {
        packageName = "";
      }
    }

    return packageName;
  }

  // get just the class name from the fully qualified object
  // I.e:  If objectClassName is "Util.io.serial.File"
  // then the returned string is "File"
  public static String getClassName(String objectClassName) {
    String className = "";
    // With no dot the whole name is returned; a name ending in a dot returns "".
    int lastPackageSeparator = objectClassName.lastIndexOf(".");

    if (lastPackageSeparator == -1) {
      className = objectClassName;
    } else {
      try {
        className = objectClassName.substring(lastPackageSeparator + 1);
      } catch (StringIndexOutOfBoundsException e) {
        className = objectClassName;
      }
    }

    return className;
  }

  public static boolean waitForImage(Image image, Component c) {
    return waitForImage(image, c, 0, 0);
  }

  /**
   * Blocks until the image has finished loading when its height is not yet known. Returns false
   * only if the wait is interrupted, and true even when loading failed, since the tracker's error
   * state is not checked.
   */
  public static boolean waitForImage(Image image, Component c, int width, int height) {
    if (image.getHeight(c) <= -1) {
      MediaTracker tracker = new MediaTracker(c);

      try {
        // The scaled size is tracked only when both width and height are non-zero; otherwise the
        // image is tracked at its natural size.
        if ((width != 0) && (height != 0)) {
          tracker.addImage(image, 0, width, height);
        } else {
          tracker.addImage(image, 0);
        }

        tracker.waitForID(0);
      } catch (InterruptedException e) {
        return false;
      }
    }

    return true;
  }

  /**
   * @param aStringOrURL - either a file pathname (String) or a URL
   * @throws Exception
   */
  public static Image getImage(Object aStringOrURL) throws Exception {
    BufferedInputStream bis = null;
    ByteArrayOutputStream baos = null;

    Toolkit tk = Toolkit.getDefaultToolkit();

    try {
      // A path is read fully into memory and decoded by the toolkit from those bytes, while a URL
      // is handed to Toolkit.getImage; either image may still be loading when returned, which
      // waitForImage can wait out.
      if (aStringOrURL instanceof String) {
        bis = new BufferedInputStream(new FileInputStream((String) aStringOrURL));
        baos = new ByteArrayOutputStream();

        int i;

        while ((i = bis.read()) != -1) {
          baos.write(i);
        }

        baos.flush();

        return tk.createImage(baos.toByteArray());
      } else if (aStringOrURL instanceof URL) {
        return tk.getImage((URL) aStringOrURL);
      } else {
        // Any other type, including null, is rejected here; the finally block closes whatever
        // streams were opened.
        throw new IllegalArgumentException("invalid parameter type");
      }
    } finally {
      if (bis != null) {
        bis.close();
      }

      if (baos != null) {
        baos.close();
      }
    }
  }

  /**
  *
  * @param applet - the applet who is making the request
  */
  public static boolean isRDSAvailable(Applet applet) {
    // True only when the applet parameter equals "true" in any letter case; a missing parameter
    // gives false.
    String rds = applet.getParameter("lpDiscoveryEnabled");

    if ((rds != null) && rds.equalsIgnoreCase("true")) {
      return true;
    }

    return false;
  }

  public static Class loadJSObject() {
    return null;
  }

  /**
   * Waits for the image, then draws copies left to right and top to bottom from the origin, in
   * image-sized steps, until the component's size is covered; the last row and column are cut off
   * at the component bounds. Nothing is drawn if the width or height is still unknown (-1).
   */
  public static void tileImage(Component comp, Graphics g, Image image) {
    Dimension compsize = comp.getSize();
    waitForImage(image, comp);

    int patchW = image.getWidth(comp);
    int patchH = image.getHeight(comp);

    if ((patchW != -1) && (patchH != -1)) {
      for (int r = 0; r < compsize.height; r += patchH) {
        for (int c = 0; c < compsize.width; c += patchW) {
          g.drawImage(image, c, r, comp);
        }
      }
    }
  }

  /**
   * Puts a backslash before each apostrophe, returning "" for null or empty input. The tokenizer
   * drops empty tokens, so "it's" gives "it\'s", but leading, trailing and doubled apostrophes
   * collapse: "'a''b'" gives "a\'b".
   */
  public static String escapeApostrophes(String name) {
    if ((name == null) || (name.length() < 1)) {
      return "";
    }

    String newName = "";
    StringTokenizer st = new StringTokenizer(name, "'");

    if (st.hasMoreTokens()) {
      newName += st.nextToken();
    }

    while (st.hasMoreTokens()) {
      newName += ("\\'" + st.nextToken());
    }

    return newName;
  }

  public static String escapeQuotes(String name) {
    try {
      String tmp = "";
      String tok = null;
      // Returning delimiters makes each quote its own token, so say "hi" becomes say \"hi\"; a
      // null name throws inside the try and is returned as null, and an empty name is returned as
      // is.
      StringTokenizer strtok = new StringTokenizer(name, "\"", true);

      while (strtok.hasMoreTokens()) {
        tok = strtok.nextToken();

        if (tok.equals("\"")) {
          tmp = tmp + "\\";
        }

        tmp = tmp + tok;
      }

      if (tmp.length() > 0) {
        return tmp;
      }
    } catch (Exception ex) {
    }

    return name;
  }

  public static String unescapeXMLValue(String name) {
    // Decodes in two passes: first only "amp;", then every entity. So "&amp;lt;" becomes "&lt;"
    // and then "<".
    return unescapeXMLValue(unescapeXMLValue(name, new String[] { "amp;" }), from);
  }

  /**
   * Replaces each '&' followed by one of the given entity names with the character at the same
   * index of the static to array, not of the parameter; entities not listed, such as "&nbsp;", are
   * left unchanged.
   */
  private static String unescapeXMLValue(String name, String[] from) {
    String tmp = "";
    int index = -1;
    int len = from.length;
    int pos = 0;

    while ((index = name.indexOf('&', pos)) != -1) {
      tmp = name.substring(index + 1);

      for (int i = 0; i < len; i++) {
        if (tmp.startsWith(from[i])) {
          name = name.substring(0, index) + to[i]
            + name.substring((index + 1) + from[i].length());
        }
      }

      // Resuming one past the '&' means a character just produced is not rescanned in this pass,
      // so a single pass turns "&amp;lt;" into "&lt;" and goes no further.
      pos = index + 1;
    }

    return name;
  }

  public static String escapeXMLValue(String name) {
    return escapeXMLValue(name, to);
  }

  /**
   * Replaces each character of to[i] with "&" plus the static from[i], in index order, so a custom
   * array must line up with from and hold at most five entries. With the default order the
   * ampersand goes first: "a<b" gives "a&lt;b", and the new '&' is not escaped again.
   */
  public static String escapeXMLValue(String name, String[] to) {
    String str = name;

    for (int i = 0; i < to.length; i++) {
      str = xmlproof(str, to[i], "&" + from[i]);
    }

    return str;
  }

  /**
   * Replaces occurrences of from with to and returns "" for empty input; for example ("a<b<", "<",
   * "&lt;") gives "a&lt;b&lt;".
   */
  public static String xmlproof(String str, String from, String to) {
    StringBuffer sb = new StringBuffer("");
    String temp = "";
    int idx;

    while (str.length() > 0) {
      idx = str.indexOf(from);

      if (idx <= -1) {
        sb.append(str);

        break;
      } else {
        if (idx > 0) {
          temp = str.substring(0, idx);
          sb.append(temp);
        }

        sb.append(to);

        // nothing left after the match
        if ((idx + 1) >= str.length()) {
          break;
        }

        // The remaining text resumes one character past the start of the match, which consumes the
        // whole match for the single-character strings that escapeXMLValue passes.
        str = str.substring(idx + 1);
      }
    }

    return sb.toString();
  }

  /**
   * Builds a form-style string: "%20" becomes "+", apostrophes get a backslash as in
   * escapeApostrophes (with the same collapsing), and the remaining spaces become "+", so
   * "O'Neil%20x y" gives "O\'Neil+x+y".
   */
  public static String convertToWebString(String name) {
    if ((name == null) || (name.length() < 1)) {
      return "";
    }

    String webName = "";
    int index;

    while ((index = name.indexOf("%20")) != -1) {
      name = name.substring(0, index) + "+" + name.substring(index + 3);
    }

    StringTokenizer st = new StringTokenizer(name, "'");

    if (st.hasMoreTokens()) {
      webName += st.nextToken();
    }

    while (st.hasMoreTokens()) {
      webName += ("\\'" + st.nextToken());
    }

    // Replace spaces with +
    return webName.replace(' ', '+');
  }

  /**
   * Sets the code base hint and loads the named bundle for the locale only if that name is not
   * cached yet; a later call with another locale keeps the first bundle.
   */
  public static void initResources(Class CallerClass, URL CallerCodeBase,
    String RES_BUNDLE_NAME, Locale CurrentUILocale) {
    LFCResourceLoader.setCodeBaseHint(CallerCodeBase);

    LFCResourceLoader resLoader = LFCResourceLoader.getResourceLoader(CallerClass, null);

    if (!sm_resources.containsKey(RES_BUNDLE_NAME)) {
      sm_resources.put(RES_BUNDLE_NAME,
        resLoader.getResourceBundle(RES_BUNDLE_NAME, CurrentUILocale));
    }
  }

  /**
   * Instance method that fills the same static table as the static overload, again keeping any
   * bundle already stored under the name.
   */
  public void initResources(String RES_BUNDLE_NAME, ResourceBundle rb) {
    if (!sm_resources.containsKey(RES_BUNDLE_NAME)) {
      sm_resources.put(RES_BUNDLE_NAME, rb);
    }
  }

  /**
   * Looks up the bundle cached under the name, which is null if no initResources call registered
   * it, and passes the key both as the key and as the last argument to the loader.
   */
  public static String getResourceString(String RES_BUNDLE_NAME, String key) {
    return LFCResourceLoader.getString((ResourceBundle) sm_resources.get(
        RES_BUNDLE_NAME), key, key);
  }

  public static String getResourcePhrase(String RES_BUNDLE_NAME, String key,
    Object[] args) {
    return LFCResourceLoader.getPhrase((ResourceBundle) sm_resources.get(
        RES_BUNDLE_NAME), key, args, key);
  }

  /**
   * Given a key in the named bundle, build a font from a "name,size,style" value
   */
  public static Font getFont(String RES_BUNDLE_NAME, String key) {
    try {
      String fontString = getResourceString(RES_BUNDLE_NAME, key);
      c_logger.info(" fontString = " + fontString);

      int comma1 = fontString.indexOf(",");
      int comma2 = fontString.indexOf(",", comma1 + 1);

      // The value must hold two commas; "Dialog,12,BOLD" gives a 12-point bold Dialog font. A
      // missing comma, or a size that is not a plain integer such as " 12", throws and falls back
      // to plain 12-point serif. An unrecognised style, including a combined one, stays PLAIN.
      String fontName = fontString.substring(0, comma1);
      int fontSize = Integer.parseInt(fontString.substring(comma1 + 1, comma2));
      String fontStyle = fontString.substring(comma2 + 1);
      int style = Font.PLAIN;

      if (fontStyle.equalsIgnoreCase("PLAIN")) {
        style = Font.PLAIN;
      } else if (fontStyle.equalsIgnoreCase("BOLD")) {
        style = Font.BOLD;
      } else if (fontStyle.equalsIgnoreCase("ITALIC")) {
        style = Font.ITALIC;
      }

      return new Font(fontName, style, fontSize);
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Error loading font " + key + " from resource bundle "
        + RES_BUNDLE_NAME);

      return new Font("serif", Font.PLAIN, 12);
    }
  }

  //
  // Escapes every ampersand (&) and angle bracket (<, >) in the source for XML.
  //
  public static String checkEscapeXML(String source) {
    // NULL represents the absence
    // of a string. In this case, a
    // blank string would be
    // somewhat unfriendly.
    if (source == null) {
      return null;
    }

    // Unlike escapeXMLValue, this leaves quotes and apostrophes as they are; a string with nothing
    // to escape is returned as the same instance.
    int srcLen = source.length();
    int numSpecial = 0;

    // Only ampersand (&), less-than
    // (<), and greater-than (>).
    for (int i = 0; i < srcLen; i++) {
      char ch = source.charAt(i);

      if ((ch == '&') || (ch == '<') || (ch == '>')) {
        numSpecial++;
      }
    }

    // Early termination. Return original string
    // if no special characters were found.
    if (numSpecial == 0) {
      return source;
    }

    // Calculate the size of the string that will
    // hold the fully escaped XML string.
    char[] buf = new char[srcLen + (numSpecial * 4)];
    int replaceIndex = 0;

    for (int i = 0; i < srcLen; i++) {
      char ch = source.charAt(i);

      if (ch == '&') {
        buf[replaceIndex++] = '&';
        buf[replaceIndex++] = 'a';
        buf[replaceIndex++] = 'm';
        buf[replaceIndex++] = 'p';
        buf[replaceIndex++] = ';';
      } else if (ch == '<') {
        buf[replaceIndex++] = '&';
        buf[replaceIndex++] = 'l';
        buf[replaceIndex++] = 't';
        buf[replaceIndex++] = ';';
      } else if (ch == '>') {
        buf[replaceIndex++] = '&';
        buf[replaceIndex++] = 'g';
        buf[replaceIndex++] = 't';
        buf[replaceIndex++] = ';';
      } else {
        buf[replaceIndex++] = ch;
      }
    }

    // Four extra characters per special character fits "&amp;", the longest escape, so the buffer
    // can be larger than needed and only replaceIndex characters are used: "a<&" counts 2,
    // allocates 11 and returns the 10 characters "a&lt;&amp;".
    return new String(buf, 0, replaceIndex);
  }

  //
  // This method replaces all the occurances of a particular string by another string in a source string
  //
  public static String replaceSubstring(String source, String target,
    String replacementValue) {
    // A null source gives "" here, while replace would throw.
    if (source == null) {
      return "";
    }

    return replace(source, target, replacementValue);
  }

  /**
   * Replaces every occurrence of the character c with newStr; the buffer capacity is only a
   * starting size and grows as needed.
   */
  public static String replace(String s, char c, String newStr) {
    int max = s.length();
    StringBuffer r = new StringBuffer(max + 10);

    for (int i = 0; i < max; i++) {
      if (s.charAt(i) != c) {
        r.append(s.charAt(i));
      } else {
        r.append(newStr);
      }
    }

    return r.toString();
  }

  /**
   * Scans left to right without overlap and returns src itself when there is no match;
   * replace("a.b.c", ".", "::") gives "a::b::c", and replace("aaa", "aa", "b") gives "ba".
   */
  public static String replace(String src, String oldStr, String newStr) {
    int start = src.indexOf(oldStr);

    if (start == -1) {
      return src;
    }

    int strLen = oldStr.length();
    char[] srcChars = src.toCharArray();
    StringBuffer buffer = new StringBuffer(strLen + 20);

    int copyFrom = 0;

    while (start != -1) {
      buffer.append(srcChars, copyFrom, start - copyFrom);
      buffer.append(newStr);
      // Continuing after the match keeps inserted text from being searched again.
      copyFrom = start + strLen;
      start = src.indexOf(oldStr, copyFrom);
    }

    buffer.append(srcChars, copyFrom, srcChars.length - copyFrom);

    return buffer.toString();
  }

  /**
   * Null, or anything other than "true" in any letter case, gives false.
   */
  public static boolean parseBoolean(String str) {
    if (str != null) {
      return str.equalsIgnoreCase("true");
    }

    return false;
  }

  public static float parseFloat(String str) {
    // Parses as a double and narrows it to float; null throws NullPointerException, and malformed
    // text throws NumberFormatException.
    return Double.valueOf(str).floatValue();
  }

  public static double parseDouble(String str) {
    return Double.valueOf(str);
  }

  /**
   * Like cacheStream(java.io.InputStream, int), but only one thread can read from
   * the InputStream at a time.
   */
  public static final synchronized byte[] cacheStreamSynched(InputStream in, int inc)
    throws IOException {
    // A static synchronized method locks the Util class, so calls to this method run one at a
    // time, though a direct cacheStream call is not held back.
    return cacheStream(in, inc);
  }

  /**
   * Method that reads from an InputStream until EOF and returns the data
   * as a byte array. Buffer size increases by <em>inc</em> number of bytes each time the
   * end of the buffer is reached.  The InputStream is always closed.
   *
   * @param in the <code>InputStream</code> to read
   *
   * @return the <code>byte[]</code> representing the <code>InputStream</code>
   *
   * @exception <code>IOException</code> thrown if there was an IO Error during
   * copy.
   */
  public static final byte[] cacheStream(InputStream in, int inc) throws IOException {
    byte[] cacheData = new byte[0];
    int off = cacheData.length;

    try {
      int rcvd = 0;

      // Each pass grows the array to inc bytes past the data read so far and reads into that
      // space: with inc 4 and a 6-byte stream the sizes go 4, 8, 10, and then the array is trimmed
      // to 6.
      do {
        off += rcvd;
        cacheData = Util.resize(cacheData, off + inc);
      } while ((rcvd = in.read(cacheData, off, inc)) != -1);

      cacheData = Util.resize(cacheData, off);
    } catch (IOException ioe) {
      // On a read error the exception is rethrown after the finally block closes the stream.
      cacheData = null;

      throw ioe;
    } finally {
      try {
        in.close();
      } catch (IOException ioe) {
      }
    }

    return cacheData;
  }

  /**
   * Returns a new array of newlength bytes; growing zero-fills the tail, and shrinking drops the
   * end.
   */
  public static final byte[] resize(byte[] src, int newlength) {
    byte[] tmp = new byte[newlength];
    System.arraycopy(src, 0, tmp, 0, (src.length < newlength) ? src.length : newlength);

    return tmp;
  }
}
