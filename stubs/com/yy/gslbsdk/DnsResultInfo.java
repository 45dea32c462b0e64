/*
 * Stand-in for the GSLB HTTP-DNS SDK's answer type (com.yy.gslbsdk, not served): the addresses found for a host.
 */
package com.yy.gslbsdk;

public class DnsResultInfo {
    /** IPv4 addresses as text; empty when the host could not be resolved. */
    public String[] mIps = new String[0];
}
