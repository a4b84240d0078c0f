package com.pelrara.cs.menu;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 *  <P>
 *  This Java class is an implementation of a menu and is used
 *  by calling the showMenu() method. A 'notifyFn' JavaScript
 *  function is called by this class's actionPerformed() method.
 * 
 * */
public class MenuDisplayer extends Applet implements ActionListener {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-B88, " + "(C) Copyright IBM Corp. 2001, 2002 - All Rights reserved.";

    /**
       Applet init method.
    */
    public void init() {
        // Insert the menu
        add(popup);
    }


    
    /**
     *  This method is called by the JavaScript code to display the
     *  menu.
     * 
     * */
    public synchronized void showMenu(Object items, Object enablements, String fn, int x, int y) {

        // Remember the JavaScript function to notify
        notifyFn = fn;
      
        // Clean up the menu items
        popup.removeAll();

        // Anything other than a Vector, including null, gives an empty array. So an unexpected
        // items value shows an empty menu.
        String[] itemsArray = convertToStringArray(items);
        String[] enableArray = convertToStringArray(enablements);
        
        // Add the given items; empty items and "-" become separators
        for (int index = 0; index < itemsArray.length; index++) {
            String item = itemsArray[index];
            // is this a regular item? Add it
            if (item.length() != 0 && !item.equals("-")) {
                MenuItem mi = new MenuItem(item);
  				// An item is enabled when there is no enablement for it. Any text other than
  				// "true", in any case, disables it.
  				mi.setEnabled(enableArray == null || enableArray.length <= index || enableArray[index] == null || enableArray[index].equalsIgnoreCase("true") );
                // Set in the action command the location of the item in the menu
                // (used in actionPerformed())
                mi.setActionCommand(index + "");
                mi.addActionListener(this);
                popup.add(mi);
            } else {            
                // The separator still uses up its index, so later indices keep matching positions
                // in the items array.
                popup.addSeparator();
         
            }
        }

        // Display
        popup.show(this, x, y);
    }
    
    
    /**
     *  This method is an action callback that is called back
     *  when a user takes action on a menu.
     * 
     * */
    public void actionPerformed(ActionEvent ev) {
        
        // Call the JavaScript notify function with the item's index
        JSObject root = JSObject.getWindow(this);
		// The command is the bare index number. Until showMenu sets notifyFn, the default "alert"
		// is called.
		root.eval(notifyFn + "(" + ev.getActionCommand() + ")");
    }
    
    
    
    /**
     *  Call to create a new Vector object.
     * 
     * */
    public Vector getNewVector() { return new Vector(); }
    
    /**
     *  Paints the applet by delegating to the superclass.
     * 
     * */
    public void paint(Graphics g) { super.paint(g); }
	
    /**
     *  Updates the applet by delegating to the superclass.
     * 
     * */
    public void update(Graphics g) { super.update(g); }

	/**
	 *  Converts a Vector object to a String array object.
	 *  
	 *  @param vector is a Vector object
	 * 
	 * */
	private String[] convertToStringArray(Object vector) {
		if (vector instanceof Vector) {
			Vector namesV = (Vector)vector;
			// The array is sized to the Vector's size, so copyInto fills it exactly.
			namesV.trimToSize();
			String[] namesA = new String[namesV.size()];
			namesV.copyInto(namesA);
			return namesA;
		} else {
			return new String[0];
		}
	}


    /**
     * Default callback, used only if an action fires before showMenu sets one.
     */
    String notifyFn = "alert";
    PopupMenu popup = new PopupMenu();
}
