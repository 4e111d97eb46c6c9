// Stand-in for the station framework (javax.baja.sys): marker for the framework's typed interfaces.
package javax.baja.sys;

public interface BInterface
{
}
