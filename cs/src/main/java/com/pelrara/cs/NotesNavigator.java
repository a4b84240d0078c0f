/*
 * Reads the rows of a calendar view from a Notes database and hands them out as RowInfo objects.
 * The constructor does all the reading. It gets a session through SessionHelper, opens the
 * database and fetches the view. Only when the view is a calendar does it run fillColumnData,
 * fillNavigator and filterCalendarRows, in that order, because each CalendarRow needs the column
 * settings and the navigator. getRowInfo converts the collected rows and caches the array. The
 * session, database, view and navigator fields are shared state that destroy releases, and destroy
 * copes with any of them being null.
 */
package com.pelrara.cs;

import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.omg.CORBA.BAD_PARAM;

class NotesNavigator
{
    private Session      session = null;
    private Database     db      = null;
    private View         view    = null;
    private ViewNavigator vnav    = null;
    /**
     * CalendarRow objects read from the navigator; stays null when the view is not a calendar or
     * has no valid entry.
     */
    private Vector m_filteredRows;
    /**
     * Cache filled by the first getRowInfo call that finds rows.
     */
    private RowInfo[]    m_rowData = null;
    /**
     * One ColumnInfo per view column, by index, used to build each CalendarRow and to size each
     * RowInfo.
     */
    private Vector       columnData = null;

    // Some NotesExceptions are rethrown: they cause XMLNavigator to get used instead.
    NotesNavigator(CSCredentials cred, String serverName, String dbName, String viewName)
        throws NotesException
    {
        String userName = cred.getUserLoginName();
        try
        {
        SessionHelper sessionHelper = new SessionHelper(cred, serverName);

        session = sessionHelper.getSession(); // the field, which destroy() recycles

        if (session != null)
        {
                try
                {
                    // A BAD_PARAM raised for the null server name is answered by a retry with an
                    // empty server name.
                    db = session.getDatabase(null, dbName);
                }
                catch (BAD_PARAM oex)
                {
                    // fall back to an empty server name
                    db = session.getDatabase("", dbName);
                }
                if (db != null)
                {
                    if (!db.isOpen())
                        db.open();
                    // A view that is missing or not a calendar leaves every row field null, so
                    // getRowInfo later returns null.
                    view = db.getView(viewName);
                    if ((view != null) && (view.isCalendar()))
                    {
                        fillColumnData();
                        fillNavigator();
                        filterCalendarRows();
                    }
                }
            }
        }
        catch (NotesException ne)
        {
            // Only these four ids leave the constructor, as a new NotesException with the same id
            // and text. Every other exception is logged and swallowed, leaving the object with
            // whatever fields were set before the failure.
            if (   (ne.id == 4456)
                || (ne.id == 4457)
                || (ne.id == 4463)
                || (ne.id == 4062)
               )
            {
                // These errors are passed on to the caller so that XMLNavigator gets used instead.
                cslog.info("NotesNavigator throwing NotesException (to cause XMLNavigator to get used)");
                throw new NotesException( ne.id,  ne.text);
            }
            else if (ne.id == 4534)
            {
                cslog.error("ERROR. User: " + userName +
                             " is not authorized to read database: " + dbName + " on server: " + serverName);
            }
            else if (ne.id == 4536)
            {
                cslog.error("ERROR. User: " + userName +
                        " does not have permission to run restricted Java in the Security settings for server: " + serverName);
            }
            else if (ne.id == 4003)
            {
                cslog.error("ERROR. The database: " + dbName + " does not exist on server: " + serverName);
            }
            else
            {
                cslog.error("NotesException! " + ne.id +  " " + ne.text);
            }
        }
        catch (Exception e)
        {
            cslog.error("Exception! (NotesNavigator.NotesNavigator): " + e.getMessage());
        }
    }

    // Returns the calendar rows as RowInfo objects, converting them on first use.
    RowInfo[] getRowInfo()
    {
        // A cached array is returned as is. While no rows exist, m_rowData stays null, so each
        // call checks again and returns null.
        if (m_rowData != null)
            return m_rowData;

        int sz = m_filteredRows == null ? 0 : m_filteredRows.size(); // no rows read
        if (sz > 0)
        {
            m_rowData = new RowInfo[sz];
            Vector v = convertToCalendarRows();
            // toArray fills the presized array, which has exactly one slot per converted row.
            m_rowData = (RowInfo[])v.toArray(m_rowData);
        }
        return m_rowData;
    }


    /**
     * Each field is nulled as it is collected, so a second call finds nothing to release. The
     * navigator, database and view are recycled in one batch through the session before the
     * session itself, and failures are only logged.
     */
    void destroy()
    {
        try
        {
            Vector objectsToRecycleVector = new Vector();
            if (vnav != null)
            {
                objectsToRecycleVector.addElement(vnav);
                vnav = null;
            }

            if (db != null)
            {
                objectsToRecycleVector.addElement(db);
                db = null;
            }

            if (view != null)
            {
                objectsToRecycleVector.addElement(view);
                view = null;
            }

            if (session != null)
            {
                if  (!objectsToRecycleVector.isEmpty() )
                {
                    session.recycle(objectsToRecycleVector);
                }
                session.recycle();
                session = null;
            }
        }
        catch (NotesException ne)
        {
            cslog.info ("NotesException! " + ne.id + " " + ne.text);
        }
        catch (Exception e)
        {
            cslog.info ("NotesNavigator.destroy! " + e.getMessage());
        }
    }

    private void fillColumnData()
    {
        try
        {
            if (view == null) return;

            Vector columns = view.getColumns();
            if (columns == null) return;

            // All ColumnInfo objects are created in a first pass so every index exists before the
            // second pass fills it; a failure partway leaves the unread columns with their
            // defaults.
            columnData = new Vector(columns.size());
            ColumnInfo data = null;
            int max = columns.size();
            for (int i=0; i<max; i++)
            {
                data = new ColumnInfo();
                columnData.addElement(data);
            }
            ViewColumn viewcolumn = null;
            for (int i=0; i<max; i++)
            {
                viewcolumn = (ViewColumn)columns.elementAt(i);
                data = (ColumnInfo)columnData.elementAt(i);

                if (!data.hidden)
                {
                    // only column 0 should NEVER be hidden
                    if (i == 0)
                    {
                       data.hidden = false;
                    }
                    else
                    {
                        data.hidden = viewcolumn.isHidden();
                    }

                    data.icon = viewcolumn.isIcon();
                    data.dateformat = viewcolumn.getTimeDateFmt();
                    data.numberformat = viewcolumn.getNumberFormat();
                    data.numberattrib = viewcolumn.getNumberAttrib();
                    data.numberdigits = viewcolumn.getNumberDigits();
                }

                // Each ViewColumn is recycled right after its settings are read.
                if (viewcolumn != null)
                    viewcolumn.recycle();
            }
        }
        catch (NotesException ne)
        {
            cslog.info ("NotesException! " + ne.id + " " + ne.text);
        }
        catch (Exception e)
        {
            cslog.info ("Exception! (NotesNavigator.fillColumnData): " + e.getMessage());
        }
    }


    /**
     * Wraps navigator creation so that any exception is logged instead of ending construction.
     */
    private void fillNavigator()
    {
        try
        {
            createCalendarNavigator();
        }
        catch (Exception e)
        {
            cslog.info ("Exception! (NotesNavigator.fillNavigator): " + e.getMessage());
        }
    }

    private void createCalendarNavigator()
    {
        try
        {
            // On failure vnav stays null, and filterCalendarRows then reads no rows.
            vnav = view.createViewNav(128);
        }
        catch (NotesException ne)
        {
            cslog.info ("NotesException! " + ne.id + " " + ne.text);
        }
    }

    /**
     * Walks the navigator from the first entry and skips entries whose isValid is false. Each
     * valid entry is wrapped in a CalendarRow built with columnData, until getNext returns null.
     */
    private void filterCalendarRows()
    {
        ViewEntry ve = null;
        CalendarRow row = null;

        try
        {
            // Starts with room for 1000 rows and grows one slot at a time beyond that.
            Vector allRows = new Vector(1000, 1);
            if (vnav != null)
            {
                ve = vnav.getFirst();
            }

            // Skips leading invalid entries; ve can only be non-null here when vnav is non-null,
            // so getNext is always reached.
            while ((ve != null) && !ve.isValid())
            {
                if (vnav != null)
                {
                    ve = vnav.getNext();
                }
            }

            if ((ve != null) && ve.isValid())
            {
                row = new CalendarRow(ve, columnData);
                allRows.addElement(row);

                // row is reset to null on each pass and set again only for a valid entry, so the
                // loop ends at the first null from getNext.
                while (row != null)
                {
                    row = null;

                    if (vnav != null)
                    {
                        do
                        {
                            ve = vnav.getNext();
                        }
                        while ((ve != null) && !ve.isValid());
                    }
                    if ((ve != null) && ve.isValid())
                    {
                        row = new CalendarRow(ve, columnData);
                        allRows.addElement(row);
                    }
                }
                // The rows are stored and the navigator is recycled only when a first valid entry
                // was found; otherwise vnav is left for destroy.
                m_filteredRows = allRows;
                if (vnav != null)
                {
                    vnav.recycle();
                    vnav = null;
                }
            }

        }
        catch (NotesException ne)
        {
            cslog.info ("NotesException! " + ne.id + ne.text);
        }
        catch (Exception e)
        {
            cslog.info ("NotesNavigator.filterCalendarRows caught " + e.toString());
            cslog.info(e);
        }
    }

    /**
     * Builds one RowInfo per CalendarRow, in navigator order, sized by the column count and given
     * the row's column values and document id.
     */
    private Vector convertToCalendarRows()
    {
        int numRows = m_filteredRows.size();
        Vector ret = new Vector(numRows);
        int numCols = columnData.size();
        RowInfo ri = null;
        CalendarRow calrow = null;
        for (int i=0; i < numRows; i++)
        {
            calrow = (CalendarRow)m_filteredRows.elementAt(i);
            ri = new RowInfo(numCols, null);

            ri.setValues(calrow.getColumnValues());
            ri.setDocID(calrow.getDocID());
            ret.addElement(ri);
        }
        return ret;
    }


}
