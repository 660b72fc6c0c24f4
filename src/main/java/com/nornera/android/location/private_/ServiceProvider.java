package com.nornera.android.location.private_;

import com.nornera.android.core.communication.util.RestfulMethod;

/**
 * The addresses of the servers the location SDK talks to. Each is a setting of the app's, read
 * when a request is sent; a request to an address not set fails.
 */
public final class ServiceProvider
{

    private static volatile String configUrl;

    private ServiceProvider()
    {
    }

    /**
     * Points the SDK at its configuration server.
     */
    public static void setConfigUrl(String url)
    {
        configUrl = url;
    }

    /**
     * A POST to the configuration server, whose address is read each time a request is sent.
     */
    public static RestfulMethod getConfigMethod()
    {
        return new RestfulMethod(null, RestfulMethod.POST)
        {
            @Override
            public String getUrl()
            {
                return configUrl;
            }
        };
    }
}
