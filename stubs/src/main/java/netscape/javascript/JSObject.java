// Stand-in for the browser's LiveConnect window object (netscape.javascript.JSObject), which only
// a browser hosting the applet supplies. Its eval hands the script to the page; with no page here,
// the script text is printed on standard output.
package netscape.javascript;

public abstract class JSObject
{
	/**
	 * The window of the page that holds the applet.
	 */
	public static JSObject getWindow(java.applet.Applet applet)
	{
		return new JSObject() {
			public Object eval(String script)
			{
				System.out.println(script);
				return null;
			}
		};
	}

	/**
	 * Evaluates a script in the window.
	 */
	public abstract Object eval(String script);
}
