package com.pelrara.cs.util;

/**
 * Names the log4j category that Util logs under.
 */
public class QPServlet
{
}
