package com.garvevo.mobilesdk;

import com.garvevo.mobilesdk.utils.VersionProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for configuration.
 * Contains information about the SDK protocol and the server, server communication can be configurated
 */
public abstract class BaseConfiguration implements Serializable {

    /**
     * Fixed serialized form id; changing it makes previously serialized configurations fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3201844924764726427L;

    public static final String GARVEVO_PROTOCOL_VERSION = "5";

    public static final String SCHEMA_HTTP = "http";
    public static final String SCHEMA_HTTPS = "https";

    private String appName;
    private String domain;
    private boolean openLandingPagesThroughBrowser = true;
    /**
     * Defaults to plain http; callers switch to https through setSchema.
     */
    private String schema = SCHEMA_HTTP;
    /**
     * Zero is the default when no port has been set.
     */
    private int port = 0;
    /**
     * Each key maps to a list so one key can carry several values; insertion order of values
     * within a key is kept.
     */
    private Map<String, List<String>> extraKeyValueParams = new HashMap<String, List<String>>();

    public BaseConfiguration(String appName) {
        super();
        this.appName = appName;
    }

    /**
     * Adds a key value pair for the site target function of decision request.
     *
     * @param key  put to the sate targeting function (st parameter in URL)
     * @param vals put to the sate targeting function (st parameter in URL)
     */
    public final void addKeyValueParameter(String key, String... vals) {
        // Repeated calls with the same key append to the existing list rather than replacing it,
        // so duplicates are kept.
        List<String> params = extraKeyValueParams.get(key);
        if (params == null) {
            params = new ArrayList<String>();
            extraKeyValueParams.put(key, params);
        }
        // An empty vals array still registers the key, with an empty list.
        for (String val : vals) {
            params.add(val);
        }
    }

    /**
     * Removes all previously stated site target parameters used for the decision request.
     */
    public final void clearKeyValueParameters() {
        // Replaces the map instead of clearing it, so a map obtained earlier from
        // getExtraKeyValueParams keeps its old contents.
        extraKeyValueParams = new HashMap<String, List<String>>();
    }

    public final Map<String, List<String>> getExtraKeyValueParams() {
        // Returns the live map, so changes made by the caller affect this configuration and its
        // equals and hashCode.
        return extraKeyValueParams;
    }


    /**
     * Schema used to the communication with the server.
     *
     * @return the schama as defined in HTTP (http or https) RFC.
     */
    public final String getSchema() {
        return schema;
    }

    /**
     * Schema used to communicate with the Garvevo server.
     * Valid options are {@link #SCHEMA_HTTP} and {@link #SCHEMA_HTTPS}.
     *
     * @param schema used to communicate with Garvevo servers.
     */
    public final void setSchema(String schema) {
        // The value is stored as given; nothing here restricts it to http or https.
        this.schema = schema;
    }

    /**
     * Port used to communicate with the server.
     *
     * @return the port used to communicate with the server.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Port used to establish connections with Garvevo servers.
     *
     * @param port used to establish connection with Garvevo servers.
     */
    public final void setPort(int port) {
        this.port = port;
    }

    /**
     * The application's name.
     *
     * @param appName The application's name.
     */
    public final void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Returns the version of the MobileSdk.
     *
     * @return the SDK version.
     */
    public final static String getMobileSdkVersion() {
        // Static, so it reports the SDK version without needing a configuration instance.
        return VersionProvider.getSDKVersion();
    }

    /**
     * Returns the Garvevo defined app name.
     *
     * @return The Garvevo defined app name.
     */
    public final String getAppName() {
        return appName;
    }

    /**
     * The domain Garvevo Mobile Sdk is connected to.
     *
     * @return the name of the Garvevo Domain.
     */
    public final String getDomain() {
        return domain;
    }

    /**
     * Garvevo domain to connect to.
     *
     * @param domain to connect to.
     */
    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final boolean openLandingPagesThroughBrowserAllowed() {
        return openLandingPagesThroughBrowser;
    }

    public final void setOpenLandingPagesThroughBrowser(
            boolean openLandingPagesThroughBrowser) {
        this.openLandingPagesThroughBrowser = openLandingPagesThroughBrowser;
    }

    @Override
    public int hashCode() {
        // Uses every field compared in equals, keeping equal configurations at equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appName == null) ? 0 : appName.hashCode());
        result = prime * result + ((domain == null) ? 0 : domain.hashCode());
        result = prime * result + ((extraKeyValueParams == null) ? 0 : extraKeyValueParams.hashCode());
        // Distinct constants for true and false keep the boolean from hashing to zero.
        result = prime * result + (openLandingPagesThroughBrowser ? 1231 : 1237);
        result = prime * result + port;
        result = prime * result + ((schema == null) ? 0 : schema.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so two different subclasses with identical fields are never
        // equal.
        if (getClass() != obj.getClass())
            return false;
        BaseConfiguration other = (BaseConfiguration) obj;
        if (appName == null) {
            if (other.appName != null)
                return false;
        } else if (!appName.equals(other.appName))
            return false;
        if (domain == null) {
            if (other.domain != null)
                return false;
        } else if (!domain.equals(other.domain))
            return false;
        // The map comparison is by content, including list order for each key.
        if (extraKeyValueParams == null) {
            if (other.extraKeyValueParams != null)
                return false;
        } else if (!extraKeyValueParams.equals(other.extraKeyValueParams))
            return false;
        if (openLandingPagesThroughBrowser != other.openLandingPagesThroughBrowser)
            return false;
        if (port != other.port)
            return false;
        if (schema == null) {
            if (other.schema != null)
                return false;
        } else if (!schema.equals(other.schema))
            return false;
        return true;
    }

}
