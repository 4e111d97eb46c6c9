// Stand-in for the station framework (javax.baja.collection): a column of a table.
package javax.baja.collection;

public class Column
{
  public Column(String name) { this.name = name; }

  public String getName() { return name; }

  private final String name;
}
