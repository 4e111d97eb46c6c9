// Stand-in for the station framework (javax.baja.nav): a node of the navigation tree.
package javax.baja.nav;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;

public interface BINavNode
  extends BInterface
{
  BINavNode[] getNavChildren();

  BObject asObject();
}
