// Stand-in for the station framework (javax.baja.naming): an ord, queries joined by '|' and resolved in
// order: "local:" this host, "station:" its running station, "slot:/a/b" a component by slot path (from
// the station when no component came before), "bql:select slotPath from module:Name" a table of the
// slot paths of the components of that type under the component before.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd
  extends BSimple
{
  public static BOrd make(String ord) { return new BOrd(ord); }

  public static BOrd make(BOrd base, String ord) { return new BOrd(base.ord + "|" + ord); }

  private BOrd(String ord) { this.ord = ord; }

  public BObject get() { return resolve(BLocalHost.INSTANCE); }

  public BObject resolve(BObject base)
  {
    BObject cur = base;
    for (String q : ord.split("\\|"))
    {
      // Only local:, station:, slot: and bql: are resolved here, and other schemes that the
      // station framework resolves, such as file:, throw IllegalArgumentException.
      if (q.equals("local:")) cur = BLocalHost.INSTANCE;
      else if (q.equals("station:")) cur = Sys.getStation();
      else if (q.startsWith("slot:")) cur = slot(cur instanceof BComponent ? (BComponent)cur : Sys.getStation(), q.substring(5));
      else if (q.startsWith("bql:")) cur = bql((BComponent)cur, q.substring(4));
      else throw new IllegalArgumentException("Cannot resolve " + q);
      if (cur == null) throw new IllegalArgumentException("Unresolved ord " + ord);
    }
    return cur;
  }

  private static BObject slot(BComponent root, String path)
  {
    BObject cur = root;
    for (String name : path.split("/"))
      if (!name.isEmpty()) cur = ((BComponent)cur).get(name);
    return cur;
  }

  private static BObject bql(BComponent root, String query)
  {
    String[] w = query.trim().split("\\s+");
    // Only the one-column form "select slotPath from" a type is parsed here, while the station
    // framework's BQL also takes other columns and where clauses, which throw
    // IllegalArgumentException in this code.
    if (w.length != 4 || !w[0].equals("select") || !w[1].equals("slotPath") || !w[2].equals("from"))
      throw new IllegalArgumentException("Unsupported query " + query);
    List<BObject> rows = new ArrayList<>();
    find(root, Sys.getType(w[3]), rows);
    return new Table(rows);
  }

  private static void find(BComponent c, Type type, List<BObject> rows)
  {
    if (c.getType().is(type)) rows.add(BString.make("slot:" + c.getSlotPath()));
    for (Object child : c.getChildren(BComponent.class)) find((BComponent)child, type, rows);
  }

  private static final class Table
    extends BObject
    implements BITable
  {
    Table(List<BObject> rows) { this.rows = rows; }

    public List<Column> getColumns() { return Collections.singletonList(slotPath); }

    public TableCursor cursor()
    {
      return new TableCursor() {
        public boolean next() { return ++row < rows.size(); }
        public BObject get(Column column) { return rows.get(row); }
        private int row = -1;
      };
    }

    private final List<BObject> rows;
    private final Column slotPath = new Column("slotPath");
  }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).ord.equals(ord); }

  public int hashCode() { return ord.hashCode(); }

  public String toString() { return ord; }

  private final String ord;
}
