package com.cisco.jtapiclient;

import com.cisco.services.updater.Component;
import com.cisco.services.updater.ComponentUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class JtapiClientInstall {
	
	/***************************************************************************************************************************
	 * 
	 * Logging state used by log().
	 * 
	 * log() invokes initLogs only if logging has not been already initialized.
	 * logFile, logMsgCounter, logInitialized are needed by log()
	 * 
	 **************************************************************************************************************************/	
	private static boolean logInitialized = false;

	// log file for currently active logging
	private static File logFile = null;
	
	// counter for messages being logged
	private static int logMsgCounter = 0;
	
	
	/****************************************************************************************************************************
	 * 
	 * get environment variables and initialize other private data members
	 * 
	 * uccxHome needed by createJtapiDir, getCMJtapiClientVersion, getLocalJtapiClientVersion, installJtapiClient
	 * javaHome needed by getLocalJtapiClientVersion, installJtapiClient
	 * jtapiJarName needed by getLocalJtapiClientVersion, getCMJtapiClientVersion, installJtapiClient
	 * backupJtapiJarName needed by installJtapiClient
	 * jtapiLogRoot, jtapiLogDir needed by the logging methods and the component updater
	 *  
	 ***************************************************************************************************************************/		
	
	// uccx home 
	private static final String uccxHome = System.getenv("UCCX_HOME");
	
	// java home
	private static final String javaHome = System.getenv("JAVA_HOME");
	
	private static final String jtapiDir = "JtapiClientUpdate";
	// jtapi jar file name
	private static final String jtapiJarName = "jtapi.jar";
	
	// backup jtapi jar file name
	private static final String backupJtapiJarName = "jtapi.jar.bak";

	// log root directory
	private static final String jtapiLogRoot = "/var/log/active/uccx/log";
	
	// jtapi log directory
	private static final String jtapiLogDir = "JtapiClientUpdate";

	// dummy string variable needed if we catch an exception that we are unable to do anything about
	private static String dummyStr = null;

	
	// Component updater instance
	private static final ComponentUpdater _componentUpdater = null ;
	
	/****************************************************************************************************************************
	 * 
	 * static initializer for JtapiClientInstall. 
	 * 
	 * It calls createLogDir to create the log dir structure if it doesn't already exist
	 * 
	 ***************************************************************************************************************************/		
	static {
		createLogDir();
	}
	
	/****************************************************************************************************************************
	 * 
	 * getJtapiJarPath() 
	 * 
	 * returns the jtapi jar directory relative to the UCCX home directory
	 * 
	 * needed by getLocalJtapiClientVersion() and installJtapiClient()
	 * 
	 ***************************************************************************************************************************/
	private static String getJtapiJarPath() {
		return ".jtapi" + File.separator + "lib"; 
	}
	
	/****************************************************************************************************************************
	 * 
	 * Returns a string containing the current date/time stamp
	 * 
	 * needed by log()
	 * 
	 * format - "2001-07-20 06:55:22.983-0700"
	 * 
	 ***************************************************************************************************************************/		
	private static String getCurrentTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(cal.getTime());
		
	} // getCurrentTime()
	
/****************************************************************************************************************************
 * 
 * getNextLogFileName() 
 * 
 * This method generates the next log file name in a circular fashion. We have 5 log files, jcu01.log, jcu02.log, ... jcu05.log
 * This method needs a starting point, i.e. the current log file name; then it returns the next file in the circular order.
 * If current file is jcu05.log, this method returns jcu01.log.
 * Returns null if the given name is not one of these files.
 * 
 * needed by initLogs()
 * 
 ***************************************************************************************************************************/
	private static String getNextLogFileName(String currentLogFileName) {
		String nextLogFileName = null;
		String currentLogFilePath = jtapiLogRoot + File.separator + jtapiLogDir + File.separator;
		
		if (currentLogFileName.equalsIgnoreCase(currentLogFilePath + "jcu01.log")) 
			nextLogFileName = currentLogFilePath + "jcu02.log";	
		if(currentLogFileName.equalsIgnoreCase(currentLogFilePath + "jcu02.log")) 
			nextLogFileName = currentLogFilePath + "jcu03.log";
		if(currentLogFileName.equalsIgnoreCase(currentLogFilePath + "jcu03.log")) 
			nextLogFileName = currentLogFilePath + "jcu04.log";
		if(currentLogFileName.equalsIgnoreCase(currentLogFilePath + "jcu04.log")) 
			nextLogFileName = currentLogFilePath + "jcu05.log";
		if(currentLogFileName.equalsIgnoreCase(currentLogFilePath + "jcu05.log")) 
			nextLogFileName = currentLogFilePath + "jcu01.log";
		return nextLogFileName;
	} // getNextLogFileName()	
	
	/****************************************************************************************************************************
	 * createJtapiDir()
	 * 
	 * method to create the .jtapi/lib directory in $UCCX_HOME
	 * 
	 * [UCCX_HOME]
	 *    +-[.jtapi]
	 *       +-[lib]
	 * 
	 * returns true if creation of the dir was successful
	 **************************************************************************************************************************/	
	public static boolean createJtapiDir() {
		boolean success = false;
		Path jtapiDirPath = Paths.get(uccxHome, ".jtapi", "lib");
		
		try {
			File jtapiLibDir = jtapiDirPath.toFile();
			
			if (!jtapiLibDir.exists()) {
				success = jtapiLibDir.mkdirs();
			
				if (success) {
					System.out.println("Successfully created the directory structure " + jtapiDirPath);
				}
			} else {
				System.out.println("createDownloadDir() dir already exists: " + jtapiDirPath);
			}
		} catch (SecurityException se) {
			System.err.println("Exception creating Directory " + jtapiDirPath + " : " + se.getMessage());
		}
		
		return success;
	} // createJtapiDir()
	
	/****************************************************************************************************************************
	 * createLogDir()
	 * 
	 * method to create all parts of the log dir
	 * 
	 * returns true if the dir was created
	 * 
	 * needed by the static initializer
	 **************************************************************************************************************************/	
	private static boolean createLogDir() {
		boolean success = false;
		String completeLogDirName = jtapiLogRoot + File.separator + jtapiLogDir;
		
		// Create a File object representing the log dir
		File completeLogDir = new File(completeLogDirName);
		if (!completeLogDir.exists()) {
			if (completeLogDir.mkdirs()) {
				System.out.println("createDownloadDir() created: " + completeLogDirName);
				success = true;
			} else {
				System.err.println("createDownloadDir() Failed to create: " + completeLogDirName);
			}
		} else {
			System.out.println("createDownloadDir() dir already exists: "
					+ completeLogDirName);
		}

		return success;
	} // createLogDir()	
	
	/****************************************************************************************************************************
	 * initLogs()
	 * 
	 * This method 
	 * (1) Obtains log file size from "jculog.properties"
	 * (2) Determines the current log file in use from "jcuLog.index"
	 * (3) Moves on to the next log file when the current one exceeds the maximum size
	 * 
	 * needed by log()
	 * 
	 ***************************************************************************************************************************/	
	private static void initLogs() {
		String maxLogFileSizeStr = "MAX_LOG_FILE_SIZE=";

		long maxLogSize = 100;
		String logPropFileName = "jculog.properties";
		String initFileName = "jcuLog.index";
		String logFileName = "jcu01.log";
	
		String logPropFilePath = null;
		String currentLogTrackerPath = null;
		String currentLogFileName = null;
		
		logPropFilePath = jtapiLogRoot + File.separator + jtapiLogDir + File.separator + logPropFileName;		
		currentLogTrackerPath = jtapiLogRoot + File.separator + jtapiLogDir + File.separator + initFileName;
		currentLogFileName = jtapiLogRoot + File.separator + jtapiLogDir + File.separator + logFileName;
	
		// First check if the jculog.properties exist or not
		File logPropFile = new File(logPropFilePath);
		if (!logPropFile.exists()) {

			try {
				try (FileWriter fw = new FileWriter(logPropFile, true)) {
					if (logPropFile.createNewFile()) {
						log("Created file: " + logPropFilePath);
					}
					
					fw.write("# maximum log file size, in KB, default 100 KB"
							+ System.getProperty("line.separator"));
					fw.write(maxLogFileSizeStr + "100" + System.getProperty("line.separator"));
					fw.flush();
				}
			} catch (IOException e) {
				dummyStr = e.getMessage();
			}
		} else {
			try {
				try (BufferedReader fromPropFile = new BufferedReader(new FileReader(logPropFile))) {
					fromPropFile.readLine();
				
					String str = fromPropFile.readLine();
					if (str != null) {
						str = str.substring(maxLogFileSizeStr.length());
						maxLogSize = Long.valueOf(str.trim());
						if (maxLogSize <= 0) {
							maxLogSize = 100;
						}
					}
				}
			} catch (IOException e) {
				dummyStr = e.getMessage();
			} catch (SecurityException e) {
				dummyStr = e.getMessage();
			} catch (NumberFormatException e) {
				dummyStr = e.getMessage();
			}
		}

		File currentLogTracker = new File(currentLogTrackerPath);
		if (!currentLogTracker.exists()) {
		
			try {
				try (FileWriter trackerWriter = new FileWriter(currentLogTracker, false)) {
					if (currentLogTracker.createNewFile()) {
						log("Created file: " + currentLogTrackerPath);
					}
				
					trackerWriter.write(currentLogFileName + System.getProperty("line.separator"));
					trackerWriter.flush();
				}
			} catch (IOException e) {
				dummyStr = e.getMessage();
			}
		} else {
			try {
				try (BufferedReader fromCurrentLogTracker = new BufferedReader(new FileReader(currentLogTracker))) {
					String fname = fromCurrentLogTracker.readLine();
					if (fname != null) {
						currentLogFileName = fname;
					}
				}
			} catch (Exception e) {
				dummyStr = e.getMessage();
			}
		}
		
		File currentLogFile = new File(currentLogFileName);
		if (!currentLogFile.exists()) {
			logFile = currentLogFile;
			try {
				if (currentLogFile.createNewFile()) {
					log("Created log file: " + currentLogFileName);
				}
			} catch (IOException e) {
				dummyStr = e.getMessage();
			}
		} else {
			if (currentLogFile.length() > maxLogSize * 1000) {
				currentLogFileName = getNextLogFileName(currentLogFileName);
				
				if (!currentLogTracker.exists()) {
					try {
						if (currentLogTracker.createNewFile()) {
							log("Created file: " + currentLogFileName);
						}
					} catch (IOException e) {
						dummyStr = e.getMessage();
					}
				}
				
				try {
					try (FileWriter fw = new FileWriter(currentLogTracker, false)) {
						fw.write(currentLogFileName + System.getProperty("line.separator"));
						fw.flush();
					}
				} catch (IOException e) {
					dummyStr = e.getMessage();
				}

				File thisLogFile = new File(currentLogFileName);
				if (thisLogFile.delete()) {
					log("Deleted log file: " + currentLogFileName);
				}
				
				logFile = thisLogFile;
			} else {
				logFile = currentLogFile;
			}
		}

		logInitialized = true;		
	} // initLogs()	
	
	/****************************************************************************************************************************
	 * log()
	 * 
	 * Appends a numbered, time stamped message to the current log file so that all activities performed
	 * during JTAPI installation are logged as a contiguous sequence. 
	 * 
	 ***************************************************************************************************************************/	
	static void log(String message) {
		if (!logInitialized) {
			initLogs();
		}

		try {
			try (FileWriter to = new FileWriter(logFile, true)) {
				to.write(logMsgCounter + ": " + getCurrentTime() + ' ' + message
						+ System.getProperty("line.separator"));
				to.flush();
				logMsgCounter++;
			}
		} catch (IOException e) {
			System.err.println("log() IO exception: " + e.getMessage());
		}
	} // log()	

    /******************************************************************************
     * checkCallManagerConnectivity() method checks whether we can contact CUCM 
     * pointed to by the InetAddress supplied by the caller. It constructs the CUCM 
     * URL based on JTAPI version in CUCM and attempts connection to the URL
     *
     * If connection is successful, it returns true
     *
     * If connection is unsuccessful for any reason, it throws or returns false
     *
     * Return type:
     *  boolean
     *
     * Parameters:
     *  1. InetAddress of the CUCM 
     *  
     * Exceptions/Errors Thrown:
     *  JtapiClientInstallException - thrown on IOException or when the CUCM JTAPI version cannot be obtained
     * 
     * The JTAPI version of the CUCM is used to construct the URL so we will need to 
     * call getCMJtapiClientVersion()
     * 
     * Note that the version will be something like <Major_Version>.<Minor_Version>(<Revision>.<Build Number>). It is necessary to separate
     * out just the <Major_Version> for the purposes of constructing the URL, which is done in getJTAPIClientInstallURL()
     * *****************************************************************************/
	public static boolean checkCallManagerConnectivity(InetAddress callManager)
			throws JtapiClientInstallException {

		// construct the associated url string
		// format - "http://<host>/plugins/CiscoJTAPIClient-linux.bin"
		//			"http://<host>/plugins/CiscoJTAPILinux.zip" (CUCM 12 Version)
		String urlString = getJTAPIClientInstallURL(callManager);
		boolean result = false;
		
		try {
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("HEAD");
			int responseCode = con.getResponseCode();
			log("checkCallManagerConnectivity() : Received Response code : "
					+ responseCode + ", Content type : " + con.getContentType());

			if (responseCode < 500) {
				result = true;
			} else {
				log("checkCallManagerConnectivity() Unable to contact CUCM "
						+ callManager.getHostAddress());
			}

		} catch (IOException e) {
			log("checkCallManagerConnectivity() IOException while accessing CUCM "
					+ callManager.getHostAddress());
			throw new JtapiClientInstallException(
					"checkCallManagerConnectivity() Failed for: " + urlString,
					e);
		}

		return result;
	} // end checkCallManagerConnectivity
	
	/******************************************************************************
	 * Get the JTAPI client install URL from CUCM
	 *
	 * Return type:
	 *  String representing CUCM JTAPI Client Install URL 
	 
	 * Parameters:
	 *  1. InetAddress of the CUCM
	 *  Error Thrown:
	 *  JtapiClientInstallException - thrown when the CUCM JTAPI version cannot be obtained
	 *
	 * *****************************************************************************/
	private static String getJTAPIClientInstallURL(InetAddress callManager) throws JtapiClientInstallException
	{
			
		final StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("http://").append(callManager.getHostName());

		final String cucmVersion = getCMJtapiClientVersion("", callManager);
		final int cucmMajorVersion = Integer
				.parseInt(StringUtils.substringBefore(cucmVersion, "."));
		// For CUCM 12 and above
		// We get back 12.0(1.11900)-3
		// Construct the URL as http://<CUCM IP>/plugins/CiscoJTAPILinux.zip
		String jtapiClientInstallerName = (cucmMajorVersion >=  12) ? "/plugins/CiscoJTAPILinux.zip" : "/plugins/CiscoJTAPIClient-linux.bin";
		urlStringBuilder.append(jtapiClientInstallerName);

		log(String.format(
				"JtapiClientInstall::getJTAPIClientInstallURL() urlString: %s cucmVersion: %s cucmMajorVersion: %d",
				urlStringBuilder.toString(), cucmVersion, cucmMajorVersion));
		
		
		return urlStringBuilder.toString();
		
	}
	
	/******************************************************************************
	 * Return the Component Updater object
	 * 
	 * Return type:
	 *  ComponentUpdater 
	 *
	 * *****************************************************************************/
	
	public static synchronized ComponentUpdater getUpdater(String logLocation) {
		// Use the shared updater if set, otherwise create a new one
		ComponentUpdater updater = _componentUpdater;
		if (updater == null) {
			updater = new ComponentUpdater(logLocation);
		}

		return updater;
	}
	
    /******************************************************************************
     * getCMJtapiClientVersion() method checks the version of the JTAPI running in the 
     * CUCM represented by the InetAddress instance supplied by the caller
     * 
     * If successful, the method returns a string version of the form <Major Version>.<Minor Version>(<Revision Number>.<Build Number>)-<Extended Build Number>
     *   (without the extended build number for major versions below 6)
     * 
     * Return type:
     *  String
     *
     * Parameters:
     *  1. String representing WFAvvid directory - ignored, $UCCX_HOME is used instead
     *  2. InetAddress of the CUCM
     *  
     * Exceptions/Errors Thrown:
     *  JtapiClientInstallException - wraps IOException or IllegalArgumentException, or thrown if no updater is available
     * 
     * This is needed by installJtapiClient()
     * **********************************************************************************/
	public static synchronized String getCMJtapiClientVersion(String wfavvidDir, InetAddress callManager) throws JtapiClientInstallException
	{
		wfavvidDir = uccxHome + File.separator;

		log("getCMJtapiClientVersion() wfavvidDir = " + wfavvidDir + ", CM = " + callManager.getHostAddress());	
		
		String jtapiClientVer = "";
	
		try{
			String urlString = "http://" + callManager.getHostAddress() + "/plugins/";
			ComponentUpdater updater = getUpdater(jtapiLogRoot + File.separator + jtapiLogDir);
			if(updater == null) 
			{
				throw new JtapiClientInstallException("getCMJtapiClientVersion(): Updater Component is null");
			}
			Component serverComponent = updater.queryServerComponentVersion(jtapiJarName, urlString);
			log("After the Call to the Server Component");
			if (serverComponent == null)
			{
				throw new JtapiClientInstallException("getCMJtapiClientVersion(): Server Component is null");
			}
			
			int majorVerInt = serverComponent.getMajorVersion();
			String majorVer = Integer.toString(majorVerInt);
			log("CM jtapi client version a = " + majorVer);
			
			String minorVer = Integer.toString(serverComponent.getMinorVersion());
			log("                        b = " + minorVer);
			
			String revisionNum = Integer.toString(serverComponent.getRevisionNumber());
			log("                        c = " + revisionNum);
					
			String buildNum = Integer.toString(serverComponent.getBuildNumber());
			log("                        d = " + buildNum);
				
			String extendedBuildNum = Integer.toString(serverComponent.getExtendedBuildNumber());
			log("                        e = " + extendedBuildNum);
				
			// Detect jtapi jar version <a>.<b>(<c>.<d>) 
			// or <a>.<b>(<c>.<d>)-<e>
			if (majorVerInt >= 6) 
			{	
				// 5 data members representing Jtapi version - concatenate them in this format - <a>.<b>(<c>.<d>)-<e>
				jtapiClientVer = 	majorVer + '.' + minorVer + '(' + revisionNum + '.' + buildNum + ')' + '-' + extendedBuildNum;
			} 
			else 
				{	
					// 4 data members representing Jtapi version - concatenate them in this format - <a>.<b>(<c>.<d>)
					jtapiClientVer = 	majorVer + '.' + minorVer + '(' + revisionNum + '.' + buildNum + ')';			
				}
			log("getCMJtapiClientVersion() jtapiClientVer = " + jtapiClientVer);
			return jtapiClientVer;
		}
		catch(IOException e){
			throw new JtapiClientInstallException(
					"getCMJtapiClientVersion() failed:", e);
		}
		catch(IllegalArgumentException e){
			throw new JtapiClientInstallException(
					"getCMJtapiClientVersion() failed:", e);
		}
	} // end of method getCMJtapiClientVersion()
		
    /******************************************************************************
     * getLocalJtapiClientVersion() executes a process to find the version of the local JTAPI jar file
     * in $UCCX_HOME/.jtapi/lib.
     *
     * If successful, the method returns the version reported by CiscoJtapiVersion, with the
     * "Cisco JTAPI version " prefix and " Release" suffix removed when present.
     * 
     * If exception(s) occurred during call, they are logged and a JtapiClientInstallException is thrown.
     *
     * Return type:
     *  String
     *
     * Parameters:
     *  1. String representing the directory of the jtapi jar file - replaced by $UCCX_HOME
     *  2. String representing java bin directory - replaced by $JAVA_HOME/bin
     *  
     * Exceptions/Errors Thrown:
     *  JtapiClientInstallException - wraps SecurityException, IOException,IllegalArgumentException, InterruptedException, IndexOutOfBounds, or if process return value is not 0
     * 
     * This version is needed for comparison to the version of the JTAPI jar file in CUCM.
     * 
     * Used by installJtapiClient()
     * **********************************************************************************/
	public static synchronized String getLocalJtapiClientVersion(String winntDir, String javaExeDir) throws JtapiClientInstallException
	{
		String JtapiJar = getJtapiJarPath() + File.separator + jtapiJarName;	

		// executable command is java, full path specification like this -
		// "C:\j2sdk1.4.2_05\bin\java" -cp c:\wfAvvid\jtapiInstall\jtapi.jar CiscoJtapiVersion
		// Disable format check - else IDE will reformat following multi-line statement to single line
		//@formatter:off
		String cmd = new StringBuilder()
						.append('\"')
						.append(javaExeDir)
						.append("java")
						.append('\"')
						.append(" -cp ")
						.append('\"')
						.append(winntDir)
						.append(JtapiJar)
						.append('\"')
						.append(" CiscoJtapiVersion")
						.toString();
		//@formatter:on

		winntDir = uccxHome + File.separator;
		javaExeDir = javaHome + File.separator + "bin" + File.separator;

		// "$JAVA_HOME/bin/java -cp $UCCX_HOME/.jtapi/lib/jtapi.jar CiscoJtapiVersion"
		cmd = javaExeDir + "java -cp " + winntDir + JtapiJar + " CiscoJtapiVersion";
		log("getLocalJtapiClientVersion() winntDir = " + winntDir + ", javaExeDir = " + javaExeDir);

		File jarFile = new File(winntDir + JtapiJar);
		if (!jarFile.exists()) 
		{
			throw new JtapiClientInstallException("Jar file doesn't exist: "
					+ winntDir + JtapiJar);
		}

		log("getLocalJtapiClientVersion() ready to execute: " + cmd);
		
		Process child = null;
		
		// execute the command to determine the version of the jtapi jar file
		// Note: we expect the process return value to be 0
		try{
			child = Runtime.getRuntime().exec(cmd);
			int processResult = child.waitFor();
			if(processResult != 0)
			{
				
				throw new JtapiClientInstallException("getLocalJtapiClientVersion() Process terminated abnormally: " + cmd + ", result = " + processResult);
			}
		} 
		catch(SecurityException e){
			JtapiClientInstallException e1 = new JtapiClientInstallException("getLocalJtapiClientVersion() Unable to excecute command: " + cmd, e);
			log("getLocalJtapiClientVersion() failed to run process: " + e1.getMessage());		
			throw e1;
		}
		catch(IOException e){
			JtapiClientInstallException e1 = new JtapiClientInstallException("getLocalJtapiClientVersion() Unable to excecute command: " + cmd,e);
			log("getLocalJtapiClientVersion() failed to run process: " + e1.getMessage());		
			throw e1;
		}
		catch(IllegalArgumentException e){
			JtapiClientInstallException e1 = new JtapiClientInstallException("getLocalJtapiClientVersion() Unable to excecute command: " + cmd,e);
			log("getLocalJtapiClientVersion() failed to run process: " + e1.getMessage());		
			throw e1;
		}
		catch(InterruptedException e){
			JtapiClientInstallException e1 = new JtapiClientInstallException("getLocalJtapiClientVersion() Unable to wait for process to complete: " + cmd,e);
			log("getLocalJtapiClientVersion() failed to run process: " + e1.getMessage());		
			throw e1;
		}

		// read the contents of the process input stream returned from the "java -cp jtapi.jar CiscoJtapiVersion"
		InputStream processIs = child.getInputStream();
		String localJtapiVer = "";

			try{
				int c;
				while (processIs.available() > 0) 
				{
					if ((c = processIs.read()) != -1) {
						char data[] = { (char) c };
						localJtapiVer = localJtapiVer.concat(new String(data));
					} else {
						break;
					}
				}
			}
			catch(IOException e){
				JtapiClientInstallException e1 = new JtapiClientInstallException("getLocalJtapiClientVersion() Unable to read from process input stream.",e);
				log("getLocalJtapiClientVersion() unable to read from process input stream." + e1.getMessage());
				throw e1;
			}
			finally {
				try{
					processIs.close();
				}
				catch(IOException ioe){
					log("getLocalJtapiClientVersion(): unable to close process input stream." + ioe.getMessage());
				}
			}		

		localJtapiVer = localJtapiVer.trim();
		log("getLocalJtapiClientVersion() local jtapi ver = " + localJtapiVer + "---");

		int beginIndex = 0;
		int endIndex = 0;	
		try
		{
			String head = "Cisco JTAPI version ";
			String tail = " Release";

			if(localJtapiVer.startsWith(head) && localJtapiVer.endsWith(tail))
			{
				beginIndex = head.length();	
				endIndex = localJtapiVer.indexOf(tail);
				localJtapiVer = localJtapiVer.substring(beginIndex,
					endIndex);
			}
			return localJtapiVer;

		} 
		catch(IndexOutOfBoundsException e){
			JtapiClientInstallException e1 = new JtapiClientInstallException("getLocalJtapiClientVersion() Unable to get substring.  Str len = " + localJtapiVer.length() + ", beginIndex = " + beginIndex + ", endIndex = " + endIndex, e);
			log("getLocalJtapiClientVersion() failed to get local jtapi version: " + e1.getMessage());
			throw e1;
		}
	} // end of method getLocalJtapiClientVersion()
	
	/************************************************************************************
	 * Downloads FIPS dependent packages from CUCM for supporting FIPS connections  
	 *
	 * Return type:
	 *  boolean 
	 *
	 *  Parameters:
	 *   1. int representing the UCCX Node ID 
	 *  
	 *  *********************************************************************************/

	public static boolean downloadFIPSDependencies(int nodeId)
	{
		try {
			JTAPIFIPSService fipsService = new JTAPIFIPSService(); 
			// check if FIPS is enabled in platform
			if (fipsService.isFIPSEnabledInUCCXPlatform()) {
				// FIPS is enabled, so fetch the dependencies for this node
				log("JtapiClientInstall::downloadFIPSDependencies FIPS Enabled in Platform. Download dependencies");
				if (!fipsService.downloadFIPSDependencies(nodeId)) {
					// If download of dependencies from CUCM fails, return false
					log("JtapiClientInstall::downloadFIPSDependencies download dependencies failed.");
					return false;
				}
			} else {
				log("JtapiClientInstall::downloadFIPSDependencies FIPS Not Enabled in Platform.");
			}
			log("JtapiClientInstall::downloadFIPSDependencies return true");
			return true;
		} catch (Exception e) {
			// Return false to the caller in case of exception
			log("JtapiClientInstall::downloadFIPSDependencies Exception "
					+ e.getMessage());
			return false;

		}

	}

    /******************************************************************************
     * installJtapiClient() method installs the jtapi jar file from the CM into $UCCX_HOME/.jtapi/lib.
     *
     * Return type:
     *  boolean 
     *
     * Parameters:
     *  1. String representing WFAvvid directory - replaced by $UCCX_HOME
     *  2. InetAddress representing CUCM
     *  3. String representing the jtapi jar base directory - replaced by $UCCX_HOME
     *  4. String representing java bin directory - replaced by $JAVA_HOME/bin
     *  
     * Exceptions/Errors Thrown: JtapiClientInstallException -  
     *  1. IOException - an input/output exception occurred
     *  2. IllegalArgumentException - invalid argument to the updater
     *  3. SecurityException - no permission to manipulate file	
     *  4. the installed version does not match the CUCM version
     *  
     * An existing jtapi jar file is renamed to a backup file before the downloaded jar
     * is moved into its place.
     * 
     * *******************************************************************************/
	public static synchronized boolean installJtapiClient(String wfavvidDir,InetAddress callManager, String winntDir, String javaExeDir) throws JtapiClientInstallException
	{
		wfavvidDir = uccxHome + File.separator;

		winntDir = uccxHome + File.separator;
		javaExeDir = javaHome + File.separator + "bin" + File.separator;
		
		log("installJtapiClient(): wfavvidDir = " + wfavvidDir 
			+ ", callManager = " + callManager.getHostAddress() 
			+ ", winntDir = " + winntDir 
			+ ", javaExeDir = " + javaExeDir); 

		boolean result = false;
		Component serverComponent = null;
		Component downloadedComponent = null;
		boolean renameDownloadedSuccess = false;
		String localJtapiPath = winntDir + getJtapiJarPath();
		
		try{
			
			String urlString = "http://" + callManager.getHostAddress() + "/plugins/";
			ComponentUpdater updater = getUpdater(jtapiLogRoot + File.separator + jtapiLogDir);
			if(updater == null) 
			{
				throw new JtapiClientInstallException("installJtapiClient(): Updater Component is null");
			}

			log("installJtapiClient(): Obtaining the Server Component");
			serverComponent = updater.queryServerComponentVersion(jtapiJarName, urlString);
			log("installJtapiClient(): Downloading Jtapi.jar as temp.jar in the Current Directory : "+System.getProperty("user.dir"));
		    if(serverComponent == null)
		    {
		    	throw new JtapiClientInstallException("installJtapiClient(): Server Component is null"); 
		    }
			
			downloadedComponent = serverComponent.fetchFromServer();

			File downloadFile = null;
			
			if (downloadedComponent != null)
			{
				log("installJtapiClient(): Download Location : "+downloadedComponent.getLocation());
				log("installJtapiClient(): Download Name :"+downloadedComponent.getName());
				
				downloadFile = new File (downloadedComponent.getLocation(), downloadedComponent.getName());
				
				// first check if jtapi jar file already exists in the local jtapi lib directory
				// if it does, rename it to a backup file name
				
				File jtapiFile = new File(localJtapiPath, jtapiJarName);
				
				if(jtapiFile.exists()) {
					log(
							"installJtapiClient(): Local Jtapi Jar already exists. Checking for Temporary file");
					File tempFile = new File(localJtapiPath,
							backupJtapiJarName);
					// Delete a previous file if necessary
					if (tempFile.exists()) {
						if (tempFile.delete()) {
							log("installJtapiClient(): Deleted file: "
									+ tempFile.getAbsolutePath());
						} else {
							log("installJtapiClient(): Failed to delete file: "
									+ tempFile.getAbsolutePath());
						}
					}			
					if (jtapiFile.renameTo(tempFile)) {
						log("installJtapiClient(): renamed to " + tempFile.getAbsolutePath());
					}
				}
				
				// Move the downloaded jar into place as the jtapi.jar file
				if (downloadFile != null && downloadFile.exists()){
					renameDownloadedSuccess = downloadFile.renameTo(jtapiFile);			
	
					if (renameDownloadedSuccess && jtapiFile.exists()) {
							log("installJtapiClient(): Updated Jtapi Jar file now exists.");
					}
				} 
				// the downloaded jar is not in place: put the earlier one back
				if (!renameDownloadedSuccess && new File(localJtapiPath, backupJtapiJarName).renameTo(jtapiFile)) {
					log("installJtapiClient(): restored " + jtapiFile.getAbsolutePath());
				}
							
			}
			else
			{
				log("installJtapiClient(): Could not obtain the Jtapi Component");
				throw new JtapiClientInstallException("installJtapiClient() failed: Downloaded Jtapi Component is null");
			}
		}
		catch(IOException e){
			throw new JtapiClientInstallException("installJtapiClient(): Install failed:", e);							
		}
		catch(IllegalArgumentException e){
			throw new JtapiClientInstallException("installJtapiClient(): Install Failed:", e);
		}
		catch(SecurityException e){
			JtapiClientInstallException e1 = new JtapiClientInstallException("installJtapiClient() Unable to check existence of the Jar file: ", e);
			log("installJtapiClient(): Unable to install jtapi client: " + e1.getMessage());
			throw e1;
		}

		// now get the local jtapi client version from the newly installed jtapi jar file and compare it to the CUCM jtapi version
		// will be the same only if the newly downloaded jtapi jar file is complete and was successfully installed
		String localJtapiJarVer = getLocalJtapiClientVersion(winntDir, javaExeDir);
		String cmJtapiClientVer = getCMJtapiClientVersion(wfavvidDir, callManager).trim();
				
		if(localJtapiJarVer.compareTo(cmJtapiClientVer) == 0)
		{
			log("installJtapiClient(): Successfully installed jtapi client version :" + localJtapiJarVer);
			result = true;
		}
		else
		{
			JtapiClientInstallException e1 = new JtapiClientInstallException("installJtapiClient() Mismatch, CM jtapi client ver = " + cmJtapiClientVer + " , local jtapi jar ver = " + localJtapiJarVer);
			log("installJtapiClient(): Failed to install jtapi client: " + e1.getMessage());
			throw e1;
			
		}
		
		return result;
		
	} // end of method installJtapiClient

	/******************************************************************************
	 * Manual test entry point: queries the local and CUCM jtapi versions, installs
	 * the jtapi client and queries the local version again.
	 * *****************************************************************************/
	public static void main(String[] args)
	{
		String cmServerName = "cucm-lab.example";
		String localJtapiVer = "";
		try {
			localJtapiVer = getLocalJtapiClientVersion("C:" + File.separator + "WINNT" + File.separator,
					"C:" + File.separator + "j2sdk1.4.2_05" + File.separator + "bin" + File.separator);
		} catch (JtapiClientInstallException e) {
			System.out.println("getLocalJtapiClientVersion failed: " + e.getMessage());
		}
		System.out.println("local jtapi ver = " + localJtapiVer);

		String cmJtapiVer = "";
		try {
			cmJtapiVer = getCMJtapiClientVersion("C:" + File.separator + "Program Files" + File.separator + "wfavvid"
					+ File.separator, InetAddress.getByName(cmServerName));
		} catch (UnknownHostException e) {
			System.out.println("getCMJtapiClientVersion() failed with unknown CM host: " + e.getMessage());
		} catch (JtapiClientInstallException e) {
			System.out.println("getCMJtapiClientVersion() failed: " + e.getMessage());
		}
		System.out.println("cm jtapi version = " + cmJtapiVer);

		boolean result = false;
		try {
			result = installJtapiClient("C:" + File.separator + "Program Files" + File.separator + "wfavvid"
					+ File.separator, InetAddress.getByName(cmServerName),
					"C:" + File.separator + "WINNT" + File.separator,
					"C:" + File.separator + "j2sdk1.4.2_05" + File.separator + "bin" + File.separator);
		} catch (UnknownHostException e) {
			System.out.println("installJtapiClient failed with unknown CM host: " + e.getMessage());
		} catch (JtapiClientInstallException e) {
			System.out.println("installJtapiClient failed: " + e.getMessage());
		}
		if (result) {
			System.out.println("installing jtapi client is successful");
		} else {
			System.out.println("installing jtapi client failed");
		}

		localJtapiVer = "";
		try {
			localJtapiVer = getLocalJtapiClientVersion("C:" + File.separator + "WINNT" + File.separator,
					"C:" + File.separator + "j2sdk1.4.2_05" + File.separator + "bin" + File.separator);
		} catch (JtapiClientInstallException e) {
			System.out.println("getLocalJtapiClientVersion failed: " + e.getMessage());
		}
		System.out.println("local jtapi ver = " + localJtapiVer);
	} // end of method main
}
