// Stand-in for the station framework (javax.baja.sys): the context passed along with a change or action.
package javax.baja.sys;

public interface Context
{
}
