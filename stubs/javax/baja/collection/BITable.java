// Stand-in for the station framework (javax.baja.collection): a table of rows.
package javax.baja.collection;

import java.util.List;

import javax.baja.sys.BInterface;

public interface BITable
  extends BInterface
{
  List<Column> getColumns();

  TableCursor cursor();
}
