// Stand-in for the Acp permission library (com.mylhyl.acp): the answer to a permission request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    /** Every permission asked for is granted. */
    void onGranted();

    /** The permissions the user refused. */
    void onDenied(List<String> permissions);
}
