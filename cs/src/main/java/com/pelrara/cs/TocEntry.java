/*
 * Holds one table-of-contents entry, set once in the constructor and read through getters. Entries
 * order by their position string, shorter strings first.
 */
package com.pelrara.cs;

public class TocEntry implements Comparable {
    private String m_unid;
    private String m_title;
    private String m_position;
    private String m_type;
    private String m_url;
    private String m_source;

    TocEntry(String unid, String title, String position, String type,
             String url, String source) {

        m_unid = unid;
        m_title = title;
        m_position = position;
        m_type = type;
        m_url = url;
        m_source = source;
    }

    // Allow sorting by the view column position string

    public int compareTo(Object o) {
        // A null own position sorts first and is checked before the other's, so two null positions
        // give -1 in both directions.
        if (m_position == null) {
            return -1;
        }
        if (((TocEntry)o).getPos() == null) {
            return 1;
        }

        // Length decides before content: "2" precedes "1.1"; only equal lengths such as "1.2" and
        // "1.3" fall through to String.compareTo, giving a negative result.
        if (getPos().length() == ((TocEntry)o).getPos().length()) {
            return(m_position.compareTo(((TocEntry)o).getPos()));
        }
        else if (getPos().length() < ((TocEntry)o).getPos().length()) {
            return -1;
        }
        return 1;
    }

    public String getSource() {
        return m_source;
    }

    public String getTitle() {
        return m_title;
    }

    public String getType() {
        return m_type;
    }

    public String getPos() {
        return m_position;
    }

    public String getUrl() {
        return m_url;
    }

    public String getUnid() {
        return m_unid;
    }

    public String toString() {
        return new StringBuffer().append("Unid=").append(m_unid).append(" title=").append(m_title).append(" pos=").append(m_position).append(" type=").append(m_type).append(" url=").append(m_url).append(" source=")
               .append(m_source)
               .toString();
    }
}
