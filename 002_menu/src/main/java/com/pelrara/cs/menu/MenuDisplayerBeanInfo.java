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
        BeanDescriptor bd = null;
        bd = new BeanDescriptor(MenuDisplayer.class);
        bd.setDisplayName("Lotus Menu Component");
        return bd;
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null leaves this information to automatic introspection.
        return null;
    }

    public Image getIcon(int idx) {
        return null;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
       return null;
    }

    public MethodDescriptor[] getMethodDescriptors() {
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
            new Class[] {objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass,
                objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass,
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                Integer.TYPE, Integer.TYPE}),
        new MethodDescInfo("getNewVector", null),
    };

    static Class objectClass;
    static Class stringClass;

    class MethodDescInfo {
        MethodDescInfo(String methodName, Class arguments[]) {
            m_methodName = methodName;
            m_arguments = arguments;
        }

        MethodDescriptor getMethodDescriptor() throws NoSuchMethodException {
            return new MethodDescriptor(
                m_methodOwner.getMethod(m_methodName, m_arguments));
        }

        /**
         * ClassNotFoundException is rethrown as an Error so it can be raised from field
         * initializers. It also escapes the catch of Exception in getMethodDescriptors.
         */
        static Class loadClass(String className) {
            try {
                return Class.forName(className);
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }

        /**
         * The owner class is resolved by name once and shared by every instance.
         */
        private Class  m_methodOwner = menuDisplayerClass == null ? (menuDisplayerClass = loadClass("com.pelrara.cs.menu.MenuDisplayer")) : menuDisplayerClass;
        private String m_methodName;
        private Class  m_arguments[];
        
        static Class   menuDisplayerClass;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
