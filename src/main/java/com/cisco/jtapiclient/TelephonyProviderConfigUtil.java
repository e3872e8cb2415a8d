/*
 * Resolves which call manager host a node should use. getActiveCallManager gets the configured
 * host list through getCallManager, which reads the per-node or the cluster-wide value depending
 * on isNodeSpecific, then probes each host in list order. It returns the first host that passes
 * the connectivity check and throws if none does.
 */
package com.cisco.jtapiclient;

import com.cisco.config.Config;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;

import java.net.InetAddress;
import java.util.StringTokenizer;

import org.apache.commons.lang.exception.ExceptionUtils;

public class TelephonyProviderConfigUtil {
	/**
	 * Function to get Active Call Manager
	 * 
	 * @return Active Call Manager
	 * @throws Exception
	 */
	public static String getActiveCallManager(int nodeId, Config providerConfig) throws Exception {
		String callManager = getCallManager(providerConfig, nodeId);
		JtapiClientInstall.log("TelephonyProviderConfigUtil.getActiveCallManager() - CallManager: " + callManager);
		// StringTokenizer skips empty tokens, so "cm1,,cm2" yields only cm1 and cm2.
		StringTokenizer callManagerTokenizer = new StringTokenizer(callManager, ",");
        String activeCallManager = "";
        InetAddress ccmInet = null;
		// The loop stops at the first reachable host, so list order sets priority; for "cm1,cm2"
		// with cm1 unresolvable, the lookup exception is logged and cm2 is tried.
		while (callManagerTokenizer.hasMoreTokens()) {
			String callMgr = callManagerTokenizer.nextToken();
			try {
                ccmInet = InetAddress.getByName(callMgr);
                if (!JtapiClientInstall.checkCallManagerConnectivity(ccmInet)) {
					JtapiClientInstall.log("TelephonyProviderConfigUtil.getActiveCallManager() - CallManager not reachable: "+ callMgr);
                } else {
					JtapiClientInstall.log("TelephonyProviderConfigUtil.getActiveCallManager() - CallManager reachable:  "+ callMgr);
                    activeCallManager = callMgr;
                    break;
                }
            } catch (Exception e) {
				JtapiClientInstall.log("TelephonyProviderConfigUtil.getActiveCallManager() - exception occured for CallManager :  "+ callMgr + ExceptionUtils.getStackTrace(e));
            }
		}
		// Still empty here when no host was reachable, or when the configured list had no tokens.
		if ("".equals(activeCallManager)) {
			JtapiClientInstall.log("TelephonyProviderConfigUtil.getActiveCallManager() None of CUCM nodes are reachable");
			throw new Exception("None of the CallManagers are reachable");
		}

		return activeCallManager;
	}
	private static String getCallManager(Config providerconfig, int nodeId) throws Exception {
        String callManager;
        // Node-specific clusters store a host list per node id; otherwise nodeId only appears in
        // the log line.
        if (isNodeSpecific()) {
            callManager = providerconfig.getCallManager(nodeId);
        } else {
            callManager = providerconfig.getCallManager();
        }
		JtapiClientInstall.log(String.format("TelephonyProviderConfigUtil::getCallManager() - CallManager {%s} nodeid {%d}", callManager, nodeId));
        return callManager;
    }
	
    private static boolean isNodeSpecific() throws Exception {
        ClusterSpecificConfig csconfig = ClusterSpecificConfig.getClusterSpecificConfig();
        boolean isNodeSpecific = csconfig.isNodeSpecific();
		JtapiClientInstall.log("TelephonyProviderConfigUtil.getActiveCallManager() - isNodeSpecific: " + isNodeSpecific);
        return isNodeSpecific;
    }
}
