/*
 * Holds fixed domain, subdomain and service constants, and maps a subdomain id to its name.
 */
package com.solbevio.configuration;

public class Config {
    public static final String MAJORDOAMIN = "exampledomain";
    public static final String DEFAULTSUBDOMAIN = "wifiplug2017030101";

    public static final long MAJORDOMAINID = 5233;
    public static final long SOCKER_COMMON = 0;
    public static final long SOCKER_METERING = 5237;
    public static final long AIR_COMMON = 0;
    public static final long AIR_METERING = 0;
    public static final int UDSSERVICEVERSION = 1;
    public static final String UDSSERVICENAME = "WifiPlugUDS";

    public static final int APP_MODE = 1;
    public static final int APP_REGIONAL = 0;

    /**
     * Only SOCKER_METERING (5237) maps to DEFAULTSUBDOMAIN; any other id, including MAJORDOMAINID
     * 5233, returns an empty string.
     */
    public static String getSubDomainById(long subDomainId){
        String sRet = "";

        if(subDomainId == SOCKER_METERING){
            sRet = DEFAULTSUBDOMAIN;
        }

        return sRet;
    }

    /**
     * APP_REGIONAL is a constant 0, so this returns true.
     */
    public static boolean isChineseVersion(){

        return (APP_REGIONAL == 0);
    }
}
