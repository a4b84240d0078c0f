package com.pelrara.cs;

import java.util.Vector;

/**
 * RowInfo.java:  RowInfo is a class within the Collaborative Services layer that represents a single row in a view. Each row contains 
 * column data, a flag indicating whether a twistie should be displayed, indent level,  position within the view, and the UNID (document ID)
 * of the document the row represents.
 *
 */

public class RowInfo {

    // the simplest representation of the column data is as strings
    private String[] xmlColData;

    // a parallel array is used to determine which columns in the view are initialized
    private String[] initialized;

    private String xmlUNID;
    private String position;
    private boolean twistie = false;
    private int indentLevel = 0;
    private int numColumns;

    Vector hiddenColumns;
    int numHiddenColumns;

    // getValues() will return visible column values
    private String[] columnValues = null;

    /**
     * Every column starts as an empty string and is marked uninitialized. hiddenCols may be null,
     * in which case numHiddenColumns stays 0 and every column is visible.
     */
    RowInfo(int cols, Vector hiddenCols) {
        xmlColData = new String[cols];
        initialized = new String[cols];

        for (int i = 0; i < cols; i++) {
            xmlColData[i] = "";
            initialized[i] = "false";
        }

        xmlUNID = "";
        numColumns = cols;

        hiddenColumns = hiddenCols;
        if (hiddenColumns != null) {
            numHiddenColumns = hiddenColumns.size();
        }
    }

    public String getUNID() {
        return xmlUNID;
    }

    public boolean useTwistie() {
        return twistie;
    }

    public int getIndentLevel() {
        return indentLevel;
    }

    public String getPositionString() {
        return position;
    }

    // compress values array to contain only non-hidden columns
    public String[] getValues() {

        // The compressed array is cached on first call, so later setColData or appendToColData
        // calls are not reflected. setValues replaces the cache outright.
        if (columnValues != null) {
            return columnValues;
        }
        else {
            int j = 0;
            // This assumes the hidden indexes are distinct and within 0..cols-1. For example, 5
            // columns with hidden {1,3} gives 3 values taken from columns 0, 2 and 4.
            int count = numColumns - numHiddenColumns;
            String[] values = new String[count];

            for(int i = 0; i < numColumns; i++) {

                if (notHidden(i)) {
                    values[j++] = xmlColData[i];
                }
            }
            columnValues = values;
            return values;
        }
    }



    void setValues(String[] newVals) {
        columnValues = newVals;
    }

    boolean initialized(int inColumn) {
        String s = initialized[inColumn];
        // Initialization state is kept as the strings "true" and "false", not booleans.
        if (s.equals("true")) {
            return true;
        }
        return false;
    }

    void setColData(int inColumn, String inText) {

        try {
            xmlColData[inColumn] = inText;
            initialized[inColumn] = "true";
        }
        catch (StringIndexOutOfBoundsException sioobe) {}
    }

    void appendToColData(int inColumn, String inText) {

        try {
            // A column only holds null if setColData stored one; otherwise the text is
            // concatenated onto what is there. Appending does not mark the column initialized.
            if (xmlColData[inColumn] == null) {
                xmlColData[inColumn] = inText;
            }
            else {
                xmlColData[inColumn] = new StringBuffer().append(xmlColData[inColumn]).append(inText).toString();
            }
        }
        catch (StringIndexOutOfBoundsException sioobe) {}
    }

    void setDocID(String inUNID) {
        xmlUNID = inUNID;
    }

    void setTwistie(boolean use) {
        twistie = use;
    }

    void setIndentLevel(int level) {
        indentLevel = level;
    }

    void setPositionString(String inPosition) {

        position = inPosition;

        // The indent level equals the number of dots in the position. For example, "4" gives 0 and
        // "1.2.3" gives 2.
        int dot = position.indexOf('.');
        if (dot == -1) {
            setIndentLevel(0);
        }
        else {
            String temp = position.substring(dot+1);
            int level = 1;

            while (dot != -1) {
                dot = temp.indexOf('.');

                if (dot != -1) {
                    level++;
                    temp = temp.substring(dot+1);
                }
            }
            setIndentLevel(level);
        }
    }

    private boolean notHidden(int inColumn) {

        Integer tempInteger;
        boolean ret = true;

        for (int i = 0; i < numHiddenColumns; i++) {

            // Elements of the hidden vector must be Integer, or this cast throws
            // ClassCastException.
            tempInteger = (Integer)hiddenColumns.elementAt(i);

            if (tempInteger.intValue() == inColumn) {
                ret = false;
                break;
            }
        }
        return ret;
    }
}
