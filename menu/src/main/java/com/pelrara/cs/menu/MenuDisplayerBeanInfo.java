/*
 * Describes MenuDisplayer to bean tools: a fixed display name, no icon, and method descriptors for
 * just showMenu and getNewVector. getMethodDescriptors builds the descriptors on each call,
 * reflecting on MenuDisplayer through the MethodDescInfo entries. The other query methods return
 * null.
 */
package com.pelrara.cs.menu;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MenuDisplayerBeanInfo extends SimpleBeanInfo {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-B88, " + "(C) Copyright IBM Corp. 2001, 2002 - All Rights reserved.";

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(MenuDisplayer.class);
        bd.setDisplayName("Lotus Menu Component");
        return bd;
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null leaves this information to automatic introspection.
        return null;
    }

    /**
     * A null icon tells bean tools that no icon is available, whatever kind idx asks for.
     */
    public Image getIcon(int idx) {
        return null;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
       return null;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        // Descriptors keep the order of m_methodDescInfo, so index 0 is showMenu and index 1 is
        // getNewVector.
        int methodCount = m_methodDescInfo.length;
        MethodDescriptor[] descriptors = new MethodDescriptor[methodCount];

        try {
            for (int i = 0; i < methodCount; i++) {
                descriptors[i] = m_methodDescInfo[i].getMethodDescriptor();         
            }
        }
        catch (Exception ex) {
            // If any lookup fails, the whole array becomes null rather than a partial list.
            System.err.println("MenuDisplayerBeanInfo: unexpected exeption: " + ex);
            descriptors = null;
        }
        return descriptors;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return null;
    }

    /**
     * Argument types must match showMenu's signature exactly (Object, Object, String, int, int),
     * or getMethod throws NoSuchMethodException. A null argument list for getNewVector means no
     * parameters.
     */
    private MethodDescInfo[] m_methodDescInfo = {
        new MethodDescInfo("showMenu", 
            new Class[] {Object.class, Object.class, String.class, Integer.TYPE, Integer.TYPE}),
        new MethodDescInfo("getNewVector", null),
    };

    class MethodDescInfo {
        /**
         * A null arguments array is allowed and is passed on to getMethod as a method with no
         * parameters.
         */
        MethodDescInfo(String methodName, Class arguments[]) {
            m_methodName = methodName;
            m_arguments = arguments;
        }

        MethodDescriptor getMethodDescriptor() throws NoSuchMethodException {
            // getMethod finds only public methods, declared or inherited, which holds for both
            // listed methods of MenuDisplayer.
            return new MethodDescriptor(
                m_methodOwner.getMethod(m_methodName, m_arguments));
        }

        /**
         * Every entry looks up its method on MenuDisplayer, so the names must exist on that class.
         */
        private Class  m_methodOwner = MenuDisplayer.class;
        private String m_methodName;
        private Class  m_arguments[];
    }
}
