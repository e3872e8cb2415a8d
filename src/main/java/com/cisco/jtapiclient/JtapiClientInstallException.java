package com.cisco.jtapiclient;

/****************************************************************************************************************************
 * 
 * JtapiClientInstallException
 * 
 * thrown by JtapiClientInstall when the jtapi client version cannot be obtained or the jtapi client cannot be installed
 * 
 ***************************************************************************************************************************/
public class JtapiClientInstallException extends Exception {

	private static final long serialVersionUID = 1L;

	public JtapiClientInstallException(String message) {
		super(message);
	}

	public JtapiClientInstallException(String message, Throwable cause) {
		super(message, cause);
	}
}
