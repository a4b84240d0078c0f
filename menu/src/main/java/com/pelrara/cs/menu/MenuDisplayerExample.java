// Stands in for the browser page that hosts the MenuDisplayer applet: it puts the applet in a
// Frame, fills the two Vectors as the page's script would and asks for the menu. Choosing an item
// makes the window (the JSObject stand-in) evaluate notifyFn(<index>), printed on standard output.
// A click in the window shows the menu again.
package com.pelrara.cs.menu;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class MenuDisplayerExample
{
	public static void main(String[] args)
	{
		Frame frame = new Frame("MenuDisplayer example");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		final MenuDisplayer applet = open(frame);
		applet.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { showMenu(applet, e.getX(), e.getY()); }
		});
		showMenu(applet, 20, 20);
	}

	/**
	 * Puts a new applet in the frame, starts it and shows the frame.
	 */
	static MenuDisplayer open(Frame frame)
	{
		MenuDisplayer applet = new MenuDisplayer();
		frame.add(applet);
		frame.setSize(300, 200);
		applet.init();
		frame.setVisible(true);
		return applet;
	}

	/**
	 * What the page's script does: "" and "-" are separators; "true" in any case enables, other
	 * text disables, and an item with no enablement entry (here the last) is enabled.
	 */
	static void showMenu(MenuDisplayer applet, int x, int y)
	{
		Vector items = applet.getNewVector();
		Vector enablements = applet.getNewVector();
		String[][] page = {{"Open", "true"}, {"Edit", "True"}, {"", ""}, {"Rename", "false"}, {"-", ""}, {"Delete", null}};
		for (int i = 0; i < page.length; i++)
		{
			items.addElement(page[i][0]);
			if (page[i][1] != null)
				enablements.addElement(page[i][1]);
		}
		applet.showMenu(items, enablements, "notifyFn", x, y);
	}
}
