// Stand-in for the objects of a Notes API session (lotus.domino.Session, Database, View, ...): in
// memory, on DominoData, for the person who logged in. Only the members the code calls.
// Recycle: a recycled object, or one whose session or database was recycled, throws
// NotesException 4376 on use; recycling twice is harmless. openSessions() counts the sessions
// made and not yet recycled.
// Errors: 4003 the database does not exist, 4534 the person may not read (or change) it,
// 4376 object recycled, 4005 another server.
package com.pelrara.stubs.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import com.pelrara.stubs.domino.DominoData.Db;
import com.pelrara.stubs.domino.DominoData.Doc;
import com.pelrara.stubs.domino.DominoData.Entry;
import com.pelrara.stubs.domino.DominoData.Person;
import com.pelrara.stubs.domino.DominoData.When;

public final class NotesObjects
{
	public static final int NOT_EXIST = 4003, NOT_AUTHORIZED = 4534, RECYCLED = 4376, NOT_RESPONDING = 4005;

	private static final AtomicInteger OPEN_SESSIONS = new AtomicInteger();

	private NotesObjects()
	{
	}

	/** Sessions made and not yet recycled. */
	public static int openSessions()
	{
		return OPEN_SESSIONS.get();
	}

	/** A session for this person on the stand-in's data. */
	public static Session newSession(Person person)
	{
		OPEN_SESSIONS.incrementAndGet();
		return new LSession(person);
	}

	/** Anything with a recycle() that also ends with its parent. */
	abstract static class Obj
	{
		final Obj parent;
		boolean recycled;

		Obj(Obj parent)
		{
			this.parent = parent;
		}

		void check() throws NotesException
		{
			for (Obj o = this; o != null; o = o.parent)
				if (o.recycled)
					throw new NotesException(RECYCLED, "Object has been removed or recycled");
		}

		public void recycle() throws NotesException
		{
			recycled = true;
		}

		LSession session()
		{
			Obj o = this;
			while (o.parent != null)
				o = o.parent;
			return (LSession)o;
		}
	}

	static final class LSession extends Obj implements Session
	{
		final Person person;

		LSession(Person person)
		{
			super(null);
			this.person = person;
		}

		public Database getDatabase(String server, String path) throws NotesException
		{
			check();
			checkServer(server);
			LDatabase d = new LDatabase(this, path);
			d.tryOpen();
			return d;
		}

		/**
		 * createOnFail is ignored here: a missing database gives null and is never created, unlike
		 * the Notes API, which creates the database when createOnFail is true.
		 */
		public Database getDatabase(String server, String path, boolean createOnFail) throws NotesException
		{
			check();
			checkServer(server);
			if (DominoData.get().db(path) == null)
				return null;
			return getDatabase(server, path);
		}

		public DbDirectory getDbDirectory(String server) throws NotesException
		{
			check();
			checkServer(server);
			return new LDbDirectory(this);
		}

		public void recycle() throws NotesException
		{
			if (!recycled)
				OPEN_SESSIONS.decrementAndGet();
			recycled = true;
		}

		public void recycle(Vector objects) throws NotesException
		{
			for (Object o : objects)
				if (o instanceof Obj)
					((Obj)o).recycle();
		}

		private static void checkServer(String server) throws NotesException
		{
			if (!DominoData.get().serves(server))
				throw new NotesException(NOT_RESPONDING, "Server " + server + " is not responding");
		}
	}

	static final class LDbDirectory extends Obj implements DbDirectory
	{
		private int next;

		LDbDirectory(LSession s)
		{
			super(s);
		}

		/**
		 * kind is ignored in this stub, so every database in the data is listed, while the Notes
		 * API lists only the kind asked for, such as databases or templates.
		 */
		public Database getFirstDatabase(int kind) throws NotesException
		{
			check();
			next = 0;
			return getNextDatabase();
		}

		public Database getNextDatabase() throws NotesException
		{
			check();
			List<Db> all = DominoData.get().databases;
			synchronized (DominoData.get())
			{
				if (next >= all.size())
					return null;
				// Listed without opening, as a directory lists files.
				return new LDatabase(session(), all.get(next++).path);
			}
		}
	}

	static final class LDatabase extends Obj implements Database
	{
		final String path;
		private boolean open;

		LDatabase(LSession s, String path)
		{
			super(s);
			this.path = path;
		}

		Db data()
		{
			return DominoData.get().db(path);
		}

		void tryOpen()
		{
			Db d = data();
			open = d != null && d.access(session().person) >= DominoData.READER;
		}

		/** The data of an open database (opening it), else 4003 or 4534. */
		Db opened() throws NotesException
		{
			check();
			Db d = data();
			if (d == null)
				throw new NotesException(NOT_EXIST, "Database " + path + " does not exist");
			if (d.access(session().person) < DominoData.READER)
				throw new NotesException(NOT_AUTHORIZED, "You are not authorized to access the database " + path);
			open = true;
			return d;
		}

		public String getDesignTemplateName() throws NotesException
		{
			check();
			Db d = data();
			return d == null ? "" : d.template;
		}

		public String getFilePath() throws NotesException
		{
			check();
			Db d = data();
			return d == null ? path : d.path;
		}

		public String getFileName() throws NotesException
		{
			String p = getFilePath().replace('\\', '/');
			return p.substring(p.lastIndexOf('/') + 1);
		}

		public String getTitle() throws NotesException
		{
			check();
			Db d = data();
			return d == null ? "" : d.title;
		}

		public void setTitle(String title) throws NotesException
		{
			Db d = opened();
			if (d.access(session().person) < DominoData.MANAGER)
				throw new NotesException(NOT_AUTHORIZED, "You are not authorized to change the title of " + path);
			d.title = title;
		}

		public boolean isOpen() throws NotesException
		{
			check();
			return open;
		}

		public boolean open() throws NotesException
		{
			check();
			if (data() == null)
				return false;
			opened();
			return true;
		}

		public Vector getViews() throws NotesException
		{
			Db d = opened();
			Vector ret = new Vector();
			for (DominoData.View v : d.views)
				ret.add(new LView(this, v));
			return ret;
		}

		public View getView(String name) throws NotesException
		{
			Db d = opened();
			DominoData.View v = d.view(name);
			return v == null ? null : new LView(this, v);
		}

		public String getReplicaID() throws NotesException
		{
			return opened().replicaId;
		}

		public Document getDocumentByUNID(String unid) throws NotesException
		{
			Db d = opened();
			synchronized (d)
			{
				Doc doc = d.doc(unid);
				if (doc == null)
					throw new NotesException(4091, "Invalid universal id");
				return new LDocument(this, doc, false);
			}
		}

		public Document createDocument() throws NotesException
		{
			opened();
			Doc doc = new Doc();
			doc.unid = DominoData.get().newUnid();
			return new LDocument(this, doc, true);
		}

		/**
		 * server and inherit are ignored here, so the copy is always made in the in-memory data;
		 * in the Notes API the copy is made on that server and, with inherit true, takes later
		 * design changes from the template.
		 */
		public Database createFromTemplate(String server, String file, boolean inherit) throws NotesException
		{
			Db d = opened();
			Db created = DominoData.get().createFromTemplate(d, file);
			if (created == null)
				throw new NotesException(4042, "Database " + file + " already exists");
			// The creator manages the new database.
			created.acl.put(session().person.notesName, new int[] {DominoData.MANAGER, 1});
			LDatabase ret = new LDatabase(session(), file);
			ret.tryOpen();
			return ret;
		}

		public ACL getACL() throws NotesException
		{
			return new LACL(this, opened());
		}
	}

	static final class LView extends Obj implements View
	{
		final DominoData.View view;

		LView(LDatabase db, DominoData.View view)
		{
			super(db);
			this.view = view;
		}

		Db db()
		{
			return ((LDatabase)parent).data();
		}

		public String getName() throws NotesException
		{
			check();
			return view.name;
		}

		public boolean isCalendar() throws NotesException
		{
			check();
			return view.calendar;
		}

		public boolean isPrivate() throws NotesException
		{
			check();
			return view.isPrivate;
		}

		public boolean isCategorized() throws NotesException
		{
			check();
			return view.categorized;
		}

		public Vector getAliases() throws NotesException
		{
			check();
			return new Vector(view.aliases);
		}

		public Vector getColumns() throws NotesException
		{
			check();
			Vector ret = new Vector();
			for (DominoData.Column c : view.columns)
				ret.add(new LViewColumn(this, c));
			return ret;
		}

		public ViewNavigator createViewNav() throws NotesException
		{
			check();
			return new LViewNavigator(this, db().entries(view));
		}

		public ViewNavigator createViewNav(int cacheSize) throws NotesException
		{
			return createViewNav();
		}

		private List<Doc> documents()
		{
			List<Doc> ret = new ArrayList<>();
			for (Entry e : db().entries(view))
				if (!e.isCategory())
					ret.add(e.doc);
			return ret;
		}

		public Document getFirstDocument() throws NotesException
		{
			check();
			List<Doc> docs = documents();
			return docs.isEmpty() ? null : new LDocument((LDatabase)parent, docs.get(0), false);
		}

		public Document getNextDocument(Document document) throws NotesException
		{
			check();
			List<Doc> docs = documents();
			String unid = ((LDocument)document).doc.unid;
			for (int i = 0; i < docs.size() - 1; i++)
				if (docs.get(i).unid.equals(unid))
					return new LDocument((LDatabase)parent, docs.get(i + 1), false);
			return null;
		}
	}

	static final class LViewColumn extends Obj implements ViewColumn
	{
		final DominoData.Column column;

		LViewColumn(LView v, DominoData.Column column)
		{
			super(v);
			this.column = column;
		}

		public int getTimeDateFmt() throws NotesException
		{
			check();
			return column.dateFmt;
		}

		public boolean isHidden() throws NotesException
		{
			check();
			return column.hidden;
		}

		public boolean isIcon() throws NotesException
		{
			check();
			return column.icon;
		}

		public int getNumberFormat() throws NotesException
		{
			check();
			return column.numFmt;
		}

		public int getNumberAttrib() throws NotesException
		{
			check();
			return column.numAttrib;
		}

		public int getNumberDigits() throws NotesException
		{
			check();
			return column.numDigits;
		}
	}

	static final class LViewNavigator extends Obj implements ViewNavigator
	{
		private final List<Entry> entries;
		private int index = -1;

		LViewNavigator(LView v, List<Entry> entries)
		{
			super(v);
			this.entries = entries;
		}

		private ViewEntry at(int i)
		{
			index = i;
			return i < entries.size() ? new LViewEntry(this, entries.get(i)) : null;
		}

		public ViewEntry getFirst() throws NotesException
		{
			check();
			return at(0);
		}

		public ViewEntry getNext() throws NotesException
		{
			check();
			return at(index + 1);
		}

		public ViewEntry getNextCategory() throws NotesException
		{
			check();
			int i = index + 1;
			while (i < entries.size() && !entries.get(i).isCategory())
				i++;
			return at(i);
		}
	}

	static final class LViewEntry extends Obj implements ViewEntry
	{
		final Entry entry;

		LViewEntry(LViewNavigator nav, Entry entry)
		{
			super(nav);
			this.entry = entry;
		}

		public String getPosition(char separator) throws NotesException
		{
			check();
			return entry.position.replace('.', separator);
		}

		public Vector getColumnValues() throws NotesException
		{
			check();
			Vector ret = new Vector();
			for (Object v : entry.values)
				ret.add(toNotes(v, this));
			return ret;
		}

		public boolean isValid() throws NotesException
		{
			check();
			return true;
		}

		public String getUniversalID() throws NotesException
		{
			check();
			return entry.doc == null ? "" : entry.doc.unid;
		}
	}

	/** A data value as the Notes API gives it: String, Double, DateTime or a Vector of them. */
	static Object toNotes(Object v, Obj parent)
	{
		if (v == null)
			return "";
		if (v instanceof When)
			return new LDateTime(parent, (When)v);
		if (v instanceof List)
		{
			Vector ret = new Vector();
			for (Object o : (List<?>)v)
				ret.add(toNotes(o, parent));
			return ret;
		}
		return v;
	}

	static final class LDocument extends Obj implements Document
	{
		final Doc doc;
		final Doc work;
		private boolean isNew;

		LDocument(LDatabase db, Doc doc, boolean isNew)
		{
			super(db);
			this.doc = doc;
			this.work = doc.copy();
			this.isNew = isNew;
		}

		Db db() throws NotesException
		{
			return ((LDatabase)parent).opened();
		}

		public String getItemValueString(String name) throws NotesException
		{
			check();
			Object v = work.value(name);
			// As the Notes API: the text of a text item, "" for a number or date item.
			return v instanceof String ? (String)v : "";
		}

		public String getUniversalID() throws NotesException
		{
			check();
			return doc.unid;
		}

		public boolean hasItem(String name) throws NotesException
		{
			check();
			return work.item(name) != null;
		}

		public void replaceItemValue(String name, Object value) throws NotesException
		{
			check();
			if (value instanceof LDateTime)
				value = ((LDateTime)value).when;
			else if (value instanceof Vector)
			{
				List<Object> l = new ArrayList<>();
				for (Object o : (Vector)value)
					l.add(o instanceof LDateTime ? ((LDateTime)o).when : o);
				value = l;
			}
			work.put(name, value);
		}

		/**
		 * Always true here and no form formulas run, unlike the Notes API, which computes the
		 * document with its form and reports whether validation passed.
		 */
		public boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException
		{
			check();
			return true;
		}

		/**
		 * force and makeResponse are ignored: this stub never makes the document a response, as
		 * the Notes API does when makeResponse is true.
		 */
		public boolean save(boolean force, boolean makeResponse) throws NotesException
		{
			return save();
		}

		public boolean save() throws NotesException
		{
			check();
			Db d = db();
			Person p = session().person;
			if (!mayChange(d, p))
				throw new NotesException(NOT_AUTHORIZED, "You are not authorized to perform that operation");
			synchronized (d)
			{
				if (isNew)
				{
					d.docs.add(doc);
					isNew = false;
				}
				else if (d.doc(doc.unid) == null)
					return false;
				doc.items.clear();
				doc.items.putAll(work.copy().items);
			}
			return true;
		}

		public boolean remove(boolean force) throws NotesException
		{
			check();
			Db d = db();
			if (!mayChange(d, session().person))
				throw new NotesException(NOT_AUTHORIZED, "You are not authorized to perform that operation");
			synchronized (d)
			{
				return d.docs.remove(doc);
			}
		}

		private boolean mayChange(Db d, Person p)
		{
			int level = d.access(p);
			if (level >= DominoData.EDITOR)
				return true;
			if (level < DominoData.AUTHOR)
				return false;
			return isNew || p.notesName.equalsIgnoreCase(doc.text("From"));
		}
	}

	static final class LDateTime extends Obj implements DateTime
	{
		When when;

		LDateTime(Obj parent, When when)
		{
			super(parent);
			this.when = when;
		}

		public String getDateOnly() throws NotesException
		{
			check();
			return when.dateText();
		}

		public String getTimeOnly() throws NotesException
		{
			check();
			return when.timeText(true);
		}

		public void setNow() throws NotesException
		{
			check();
			java.time.LocalDateTime now = java.time.LocalDateTime.now().withNano(0);
			when = new When(now.toLocalDate(), now.toLocalTime());
		}

		public String toString()
		{
			String d = when.dateText(), t = when.timeText(true);
			return d.length() == 0 ? t : (t.length() == 0 ? d : d + " " + t);
		}
	}

	static final class LACL extends Obj implements ACL
	{
		final Db db;
		final List<Object[]> pending = new ArrayList<>();

		LACL(LDatabase d, Db db)
		{
			super(d);
			this.db = db;
		}

		public ACLEntry createACLEntry(String name, int level) throws NotesException
		{
			check();
			int[] values = {level, 0};
			pending.add(new Object[] {name, values});
			return new LACLEntry(this, values);
		}

		public void save() throws NotesException
		{
			check();
			if (db.access(session().person) < DominoData.MANAGER)
				throw new NotesException(NOT_AUTHORIZED, "You are not authorized to change the access control list");
			synchronized (db)
			{
				for (Object[] p : pending)
					db.acl.put((String)p[0], (int[])p[1]);
			}
			pending.clear();
		}
	}

	static final class LACLEntry extends Obj implements ACLEntry
	{
		final int[] values;

		LACLEntry(LACL acl, int[] values)
		{
			super(acl);
			this.values = values;
		}

		public void setUserType(int type) throws NotesException
		{
			check();
			values[1] = type;
		}
	}
}
