// Stand-in for the base port class of the Aclas device SDK (not served): a port tells its type.
package GalroTec;

public abstract class GalroTec
{
    public abstract int type();
}
