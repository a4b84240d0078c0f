/*
 * Drives the MenuDisplayer applet as its page would, through MenuDisplayerExample's open and
 * showMenu. It checks the popup the applet builds and the callback an item sends, and checks what
 * the applet's BeanInfo exposes to introspection.
 */
package com.pelrara.cs.menu;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class MenuDisplayerTest
{
	/** Needs a display: run under xvfb-run -a. */
	@Test
	public void pageShowsMenuAndItemCallsBack() throws Exception
	{
		Frame frame = new Frame();
		try
		{
			MenuDisplayer applet = MenuDisplayerExample.open(frame);
			MenuDisplayerExample.showMenu(applet, 10, 10);
			PopupMenu popup = applet.popup;
			String shown = "";
			for (int i = 0; i < popup.getItemCount(); i++)
				shown += popup.getItem(i).getLabel() + (popup.getItem(i).isEnabled() ? "+ " : "- ");
			// Separators show as "-" and stay enabled. "True" enables like "true" and "false"
			// disables Rename. Delete, left without an enablement entry, is enabled.
			assertEquals("Open+ Edit+ -+ Rename- -+ Delete+ ", shown);

			MenuItem delete = popup.getItem(5);
			PrintStream out = System.out;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			System.setOut(new PrintStream(buf, true));
			try
			{
				// Calls the item's first listener directly instead of clicking, so the printed
				// notifyFn(5) carries Delete's index 5 in the item list.
				delete.getActionListeners()[0].actionPerformed(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, delete.getActionCommand()));
			}
			finally
			{
				System.setOut(out);
			}
			assertEquals("notifyFn(5)", buf.toString().trim());
		}
		finally
		{
			frame.dispose();
		}
	}

	@Test
	public void beanInfoDescribesMenu() throws Exception
	{
		BeanInfo info = Introspector.getBeanInfo(MenuDisplayer.class);
		assertEquals("Lotus Menu Component", info.getBeanDescriptor().getDisplayName());
		Set<String> methods = new TreeSet<String>();
		// The TreeSet sorts the descriptors, so the expected text does not depend on the order
		// introspection returns them in.
		for (MethodDescriptor md : info.getMethodDescriptors())
			methods.add(md.getMethod().toString());
		assertEquals("[public java.util.Vector com.pelrara.cs.menu.MenuDisplayer.getNewVector(), "
			+ "public synchronized void com.pelrara.cs.menu.MenuDisplayer.showMenu(java.lang.Object,java.lang.Object,java.lang.String,int,int)]", methods.toString());
	}
}
