/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud.common.DHInterface;

public interface ICore {

    interface ICoreStatusListener {
        void onCoreReady(ICore core);

        void onCoreInitEnd(ICore core);

        boolean onCoreStop();
    }
}
