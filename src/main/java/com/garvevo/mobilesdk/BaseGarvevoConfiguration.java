package com.garvevo.mobilesdk;

import java.io.Serializable;

/**
 * Base of the legacy {@link com.garvevo.mobilesdk.configuration.AdConfiguration}: only the
 * application name. It stands apart from BaseConfiguration, whose key-value methods are final
 * while AdConfiguration defines its own.
 */
public abstract class BaseGarvevoConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appName;

    public BaseGarvevoConfiguration(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public int hashCode() {
        // Matches equals: only appName counts. A null name hashes as 0, giving 31.
        return 31 + (appName == null ? 0 : appName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so subclasses with the same name are never equal. This
        // keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseGarvevoConfiguration other = (BaseGarvevoConfiguration) obj;
        return appName == null ? other.appName == null : appName.equals(other.appName);
    }

    @Override
    public String toString() {
        return "BaseGarvevoConfiguration [appName=" + appName + "]";
    }
}
