/*
 * Network settings: a proxy switch with separate HTTP and HTTPS proxy settings, and a
 * check-new-version type. The copy constructor and the default-config switch build new
 * ProxyProperties from the source's proxies rather than sharing them. Proxy getters and setters
 * replace null with a fresh ProxyProperties, so callers never receive null. The check-new-version
 * type is forced to NONE off Windows and defaults to MONTH on Windows.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.util.OSHelper;

public final class NetProperties extends AbstractProperties implements NetPropertiesView
{
    private boolean               proxyEnabled         = false;
    private ProxyProperties       httpProxy            = new ProxyProperties();
    private ProxyProperties       httpsProxy           = new ProxyProperties();
    private boolean               checkNewVersion      = true;
    /**
     * null means not chosen; the getter and setter resolve it by platform.
     */
    private CheckNewVersionType   checkNewVersionType  = null;

    public NetProperties()
    {
    }

    public NetProperties(NetProperties prop)
    {
        super(prop);

        proxyEnabled = prop.proxyEnabled;
        httpProxy = new ProxyProperties(prop.httpProxy);
        httpsProxy = new ProxyProperties(prop.httpsProxy);
        // Routed through the setter so the platform rule applies: off Windows the copy gets NONE
        // whatever the source holds.
        if(prop.getCheckNewVersionType() == null)
            setCheckNewVersionType(null);
        else
            setCheckNewVersionType(prop.getCheckNewVersionType());
    }

    @Override
    public void setUseDefaultConfig(boolean useDefaultConfig)
    {
        super.setUseDefaultConfig(useDefaultConfig);

        // Switching default config off keeps the values copied earlier.
        if(useDefaultConfig)
        {
            NetProperties prop = ConfigManager.getInstance().getDefaultProfile().getNetProperties();

            proxyEnabled = prop.proxyEnabled;
            httpProxy = new ProxyProperties(prop.httpProxy);
            httpsProxy = new ProxyProperties(prop.httpsProxy);
            if(prop.getCheckNewVersionType() == null)
                setCheckNewVersionType(null);
            else
                setCheckNewVersionType(prop.getCheckNewVersionType());
        }
    }

    @Override
    public boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    @Override
    public ProxyProperties getHTTPProxy()
    {
        if (httpProxy == null) {
            httpProxy = new ProxyProperties();
        }
        return httpProxy;
    }

    @Override
    public ProxyProperties getHTTPSProxy()
    {
        if (httpsProxy == null) {
            httpsProxy = new ProxyProperties();
        }
        return httpsProxy;
    }

    public void setProxyEnabled(boolean proxyEnabled)
    {
        this.proxyEnabled = proxyEnabled;
    }

    /**
     * Stores the given object itself, unlike the copy constructor, so later changes to it show up
     * here.
     */
    public void setHTTPProxy(ProxyProperties proxy)
    {
        if (proxy == null) {
            httpProxy = new ProxyProperties();
        }
        else {
            httpProxy = proxy;
        }
    }

    public void setHTTPSProxy(ProxyProperties proxy)
    {
        if (proxy == null) {
            httpsProxy = new ProxyProperties();
        }
        else {
            httpsProxy = proxy;
        }
    }

    @Override
    public CheckNewVersionType getCheckNewVersionType()
    {
        // Normalises on read as well: on Windows a null field becomes MONTH, and elsewhere any
        // value becomes NONE.
        if(!OSHelper.isWindows())
            checkNewVersionType = CheckNewVersionType.NONE;
        else if (checkNewVersionType == null)
            checkNewVersionType = CheckNewVersionType.MONTH;
        return checkNewVersionType;
    }

    public void setCheckNewVersionType(CheckNewVersionType checkNewVersionType)
    {
        if(!OSHelper.isWindows())
            this.checkNewVersionType = CheckNewVersionType.NONE;
        else if (checkNewVersionType != null)
            this.checkNewVersionType = checkNewVersionType;
        else
            this.checkNewVersionType = CheckNewVersionType.MONTH;
    }
}
