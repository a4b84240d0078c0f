package com.pelrara.cs.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Finds resource bundles for a class: through its class loader, and, once an applet has given its
 * code base, also below that code base.
 */
public class LFCResourceLoader
{
	private static URL sm_codeBase = null;

	private ClassLoader m_loader;

	private LFCResourceLoader(ClassLoader loader)
	{
		m_loader = loader;
	}

	/**
	 * Remembers the code base that bundles are also looked for in.
	 */
	public static void setCodeBaseHint(URL codeBase)
	{
		sm_codeBase = codeBase;
	}

	/**
	 * The loader for the caller's bundles; a null loader means the caller's class loader.
	 */
	public static LFCResourceLoader getResourceLoader(Class caller, ClassLoader loader)
	{
		if (loader == null)
			loader = caller.getClassLoader();
		if (sm_codeBase != null)
			loader = new URLClassLoader(new URL[] {sm_codeBase}, loader);
		return new LFCResourceLoader(loader);
	}

	/**
	 * The named bundle for the locale; an empty bundle when there is none.
	 */
	public ResourceBundle getResourceBundle(String bundleName, Locale locale)
	{
		try
		{
			return ResourceBundle.getBundle(bundleName, locale, m_loader);
		}
		catch (MissingResourceException e)
		{
			return new ListResourceBundle() {
				protected Object[][] getContents() { return new Object[0][]; }
			};
		}
	}

	/**
	 * The bundle's value for the key, or the default when there is no bundle or no such key.
	 */
	public static String getString(ResourceBundle bundle, String key, String defaultValue)
	{
		if (bundle == null)
			return defaultValue;
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return defaultValue;
		}
	}

	/**
	 * The bundle's value for the key with the arguments filled in, or the default.
	 */
	public static String getPhrase(ResourceBundle bundle, String key, Object[] args, String defaultValue)
	{
		return MessageFormat.format(getString(bundle, key, defaultValue), args);
	}
}
