/*
 * Reports build details held in static strings. main prints the combined build string, then prints
 * the extra build info line only when that value is not "Posted Build", ignoring case.
 */
package com.pelrara.cs;

public class csversion
{
   private static String BuildVersion       = "CSBLDVER";
   private static String BuildDate          = "CSBLDDATE";
   private static String WPSVersion         = "CSBLDWPS";

    private static String RogueBuildInfo = "Posted Build";
	
   /**
	* Prints the build information from a command prompt line.
	*
	* @param args  - Application arguments list, not used.
	*/
	public static void main(String[] args)
	{
		System.out.println(csversion.getBuildString());
        if (!getRogueBuildInfo().equalsIgnoreCase("Posted Build")) System.out.println(getRogueBuildInfo());
	}

	public static String getBuildVersion() { return BuildVersion; }
   public static String getBuildDate() { return BuildDate; }
   public static String getBuildWPS() { return WPSVersion; }
   public static String getRogueBuildInfo() { return RogueBuildInfo; }
   public static String getBuildString()
   {
      // Joins version, date and WPS build stream, each in brackets and in that order, matching the
      // labels placed before them.
      return "LCS Build [Version][Date][WPS build stream]=[" + BuildVersion + "][" + BuildDate + "][" + WPSVersion + "]";
   }
}
