/*
 * Receiver to which AdapterLoader hands each newly loaded part of type P.
 */
package valreria.funtools.loader;

public interface LoaderSupportAdapterInterface<P> {
    void onLoadedNewPart(P body);
}
