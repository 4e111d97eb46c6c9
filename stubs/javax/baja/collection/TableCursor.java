// Stand-in for the station framework (javax.baja.collection): walks the rows of a table.
package javax.baja.collection;

import javax.baja.sys.BObject;

public interface TableCursor
{
  boolean next();

  BObject get(Column column);
}
