/*
 * Reports whether any network is in the CONNECTED state; it does not check that the network
 * actually reaches the internet.
 */
package com.melrorio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context)
    {
        this.context = context;
    }

    public boolean hasInternetConnection()
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service, or an empty network list, gives false.
        if (cm == null) return false;
        NetworkInfo[] infos = cm.getAllNetworkInfo();

        for (NetworkInfo ni : infos)
        {
            if (ni.getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }
        return false;
    }
}
