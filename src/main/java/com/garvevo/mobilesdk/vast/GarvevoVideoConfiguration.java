/*
 * Video configuration that adds an alias, a network ID and a subnetwork ID to the base
 * configuration built from an app name. The IDs are boxed Integers, so an unset value is null
 * rather than zero.
 */
package com.garvevo.mobilesdk.vast;

import java.io.Serializable;

public class GarvevoVideoConfiguration extends BaseVideoConfiguration implements Serializable
{

    private static final long serialVersionUID = -3843940626360333907L;

    private String alias;
    private Integer networkId;
    private Integer subnetworkId;

    public GarvevoVideoConfiguration(String appName)
    {
        super(appName);
    }


    public String getAlias() {
        return alias;
    }


    public void setAlias(String alias) {
        this.alias = alias;
    }


    public Integer getNetworkId() {
        return networkId;
    }


    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }


    public Integer getSubnetworkId() {
        return subnetworkId;
    }


    public void setSubnetworkId(Integer subnetworkId) {
        this.subnetworkId = subnetworkId;
    }
}
