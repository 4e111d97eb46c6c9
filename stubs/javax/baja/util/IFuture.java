// Stand-in for the station framework (javax.baja.util): the result of posted work (callers here get none).
package javax.baja.util;

public interface IFuture
{
}
