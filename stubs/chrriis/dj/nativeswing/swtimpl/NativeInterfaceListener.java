/*
 * Stand-in for chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener of DJ Native Swing (not
 * served by any registry): told when the native interface is initialized, opened and closed.
 */
package chrriis.dj.nativeswing.swtimpl;

import java.util.EventListener;

public interface NativeInterfaceListener extends EventListener {

    void nativeInterfaceInitialized();

    void nativeInterfaceOpened();

    void nativeInterfaceClosed();
}
