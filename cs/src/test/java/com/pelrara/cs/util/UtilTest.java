/*
 * Checks the Util helpers: Notes name abbreviation, quote and XML escaping, conversion to web
 * strings, phrases and fonts from named resource bundles, walking an AWT component tree, cursors,
 * and loading images and tiling them onto a canvas.
 */
package com.pelrara.cs.util;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UtilTest
{
	@Test
	public void notesNameAbbreviates()
	{
		// ABBREVIATE drops the CN=, OU= and O= prefixes, matching them in either case, and joins
		// the parts with the given separator; with flag 1 the name comes back unchanged.
		assertEquals("John Doe/Sales/Acme", Util.notesName(Util.ABBREVIATE, "CN=John Doe/OU=Sales/O=Acme", '/'));
		assertEquals("John Doe,Acme", Util.notesName(Util.ABBREVIATE, "cn=John Doe,o=Acme", ','));
		assertEquals("CN=John Doe/O=Acme", Util.notesName(1, "CN=John Doe/O=Acme", '/'));
	}

	@Test
	public void escapeAndUnescape()
	{
		// A doubled apostrophe collapses to a single escaped one.
		assertEquals("it\\'s o\\'clock", Util.escapeApostrophes("it's o''clock"));
		assertEquals("say \\\"hi\\\"", Util.escapeQuotes("say \"hi\""));
		String s = "<a & 'b' \"c\">";
		assertEquals("&lt;a &amp; &apos;b&apos; &quot;c&quot;&gt;", Util.escapeXMLValue(s));
		assertEquals(s, Util.unescapeXMLValue(Util.escapeXMLValue(s)));
		// Unescaping does not stop after one pass: "&amp;lt;" becomes "<", not "&lt;".
		assertEquals("<", Util.unescapeXMLValue("&amp;lt;"));
		// checkEscapeXML escapes &, < and > but leaves apostrophes as they are.
		assertEquals("a &amp; &lt;b&gt; 'c'", Util.checkEscapeXML("a & <b> 'c'"));
	}

	/** "%20" becomes "+". */
	@Test
	public void convertToWebString()
	{
		// Apostrophes are escaped and "%20" becomes "+", like a space; null gives an empty string.
		assertEquals("it\\'s+a+b+c", Util.convertToWebString("it's a%20b%20c"));
		assertEquals("", Util.convertToWebString(null));
	}

	@Test
	public void resourcesFromTheNamedBundle()
	{
		String bundle = "com.pelrara.cs.util.TestRes";
		// A missing key, or an unknown bundle, returns the key itself. A key that holds no font
		// description yields a plain 12-point serif font.
		Util.initResources(UtilTest.class, null, bundle, Locale.ENGLISH);
		assertEquals("Hello Jane", Util.getResourcePhrase(bundle, "greeting", new Object[] {"Jane"}));
		assertEquals("missing", Util.getResourceString(bundle, "missing"));
		assertEquals("greeting", Util.getResourceString("com.pelrara.cs.util.NoBundle", "greeting"));
		assertEquals(new Font("Dialog", Font.BOLD, 14), Util.getFont(bundle, "font"));
		assertEquals(new Font("serif", Font.PLAIN, 12), Util.getFont(bundle, "greeting"));
	}

	@Test
	public void frameAppletAndCursor()
	{
		// The tree is frame, then applet, then panel, then button. The lookups walk up from the
		// button; from the frame there is no applet above it, so getApplet returns null.
		Frame frame = new Frame();
		Applet applet = new Applet();
		Panel panel = new Panel();
		Button button = new Button();
		frame.add(applet);
		applet.add(panel);
		panel.add(button);
		assertSame(frame, Util.getFrame(button));
		assertSame(applet, Util.getApplet(button));
		assertSame(frame, Util.getTopParent(button));
		assertNull(Util.getApplet(frame));
		Util.setCursor(Cursor.WAIT_CURSOR, button);
		assertEquals(Cursor.WAIT_CURSOR, Util.getCursor(button).getType());
		// A null cursor leaves the previous wait cursor in place.
		Util.setCursor((Cursor)null, button);
		assertEquals(Cursor.WAIT_CURSOR, Util.getCursor(button).getType());
		frame.dispose();
	}

	@Test
	public void imagesFromFileAndURLAreTiled() throws Exception
	{
		// A 2x2 red PNG in a temp file is the image source for both the file-path and the URL
		// overloads of getImage.
		BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		Graphics rg = red.getGraphics();
		rg.setColor(Color.RED);
		rg.fillRect(0, 0, 2, 2);
		File file = File.createTempFile("tile", ".png");
		file.deleteOnExit();
		ImageIO.write(red, "png", file);

		Canvas canvas = new Canvas();
		canvas.setSize(5, 5);
		Image fromFile = Util.getImage(file.getPath());
		Image fromURL = Util.getImage(file.toURI().toURL());
		assertTrue(Util.waitForImage(fromURL, canvas));
		assertEquals(2, fromURL.getWidth(canvas));
		BufferedImage target = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		// The image is 2 pixels wide and the canvas 5, so pixel (4,4) is red only if the image was
		// repeated across the canvas.
		Util.tileImage(canvas, target.getGraphics(), fromFile);
		assertEquals(Color.RED.getRGB(), target.getRGB(4, 4));
		try
		{
			// getImage accepts a path String or a URL; an Integer is rejected with
			// IllegalArgumentException.
			Util.getImage(Integer.valueOf(1));
			fail();
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
