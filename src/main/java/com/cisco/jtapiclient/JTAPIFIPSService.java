package com.cisco.jtapiclient;

import com.cisco.crs.jtapi.JTAPIProviderConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class JTAPIFIPSService {
	private static final Path JTAPI_LIB_PATH = Paths.get(System.getenv("UCCX_HOME"), ".jtapi", "lib");

	/**
	 * Function to download the FIPS dependencies from the cucm node
	 * 
	 * @param nodeId      node id
	 * @param cucmHostName cucm host name
	 * @return boolean
	 * @throws Exception
	 */	
	public boolean downloadFIPSDependencies(int nodeId, String cucmHostName) throws Exception {
		String jtapiClientSDKURL = getJTAPIClientSDKURL(cucmHostName);
		return download(jtapiClientSDKURL);
	}
	
	/**
	 * Function to download the FIPS dependencies from the cucm node
	 * 
	 * @param nodeId      node id
	 * @return boolean
	 * @throws Exception
	 */
	public boolean downloadFIPSDependencies(int nodeId) throws Exception {
		String jtapiClientSDKURL = getJTAPIClientSDKURL(nodeId);
		return download(jtapiClientSDKURL);
	}
	
	/**
	 * Function to download the FIPS dependencies from the cucm node
	 * 
	 * @param jtapiClientSDKURL  Downloadable file path
	 * @return boolean
	 * @throws Exception
	 */
	private boolean download(String jtapiClientSDKURL) throws Exception{
		Path JTAPI_LIB_PATH_NEW = Paths.get(System.getenv("UCCX_HOME"), ".jtapi", "libnew");
		Path JTAPI_LIB_PATH_OLD = Paths.get(System.getenv("UCCX_HOME"), ".jtapi", "libold");
		
		Path JTAPI_INI_FILE_PATH = JTAPI_LIB_PATH.resolve("jtapi.ini");
		Path JTAPI_INI_FILE_PATH_NEW = JTAPI_LIB_PATH_NEW.resolve("jtapi.ini");
		Path JTAPI_JAR_FILE_PATH = JTAPI_LIB_PATH.resolve("jtapi.jar");
		Path JTAPI_JAR_FILE_PATH_NEW = JTAPI_LIB_PATH_NEW.resolve("jtapi.jar");
		Path JTAPI_BACKUP_JAR_FILE_PATH = JTAPI_LIB_PATH.resolve("jtapi.jar.bak");
		Path JTAPI_BACKUP_JAR_FILE_PATH_NEW = JTAPI_LIB_PATH_NEW.resolve("jtapi.jar.bak");

		deleteDirectory(JTAPI_LIB_PATH_OLD.toFile());
		deleteDirectory(JTAPI_LIB_PATH_NEW.toFile());
		createDirectory(JTAPI_LIB_PATH_NEW);

		try (ZipInputStream zipIn = initializeZIPInputStream(jtapiClientSDKURL)) {
			ZipEntry entry = zipIn.getNextEntry();
			// iterates over entries in the zip file
			while (entry != null) {

				if (!entry.isDirectory() && entry.getName().startsWith("CiscoJTAPIx64/lib/")) {
					String outputfilePath = JTAPI_LIB_PATH_NEW + File.separator + new File(entry.getName()).getName();
					Path destination = Paths.get(outputfilePath);
					JtapiClientInstall.log("JTAPIFIPSService::download " + destination);
					/* if the entry is not jtapi.jar, extract it into new jtapi lib folder */
					if (!entry.getName().contains("jtapi.jar")) {
						Files.copy(zipIn, destination, StandardCopyOption.REPLACE_EXISTING);
					} else {
						JtapiClientInstall.log("JTAPIFIPSService::download skipping jtapi.jar");
					}
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}

			/* copy the jtapi.jar, jtapi.jar.bak and jtapi.ini file to lib folder */
			copyFile(JTAPI_JAR_FILE_PATH, JTAPI_JAR_FILE_PATH_NEW);
			File jtapiBakJarFile = JTAPI_BACKUP_JAR_FILE_PATH.toFile();
			if (jtapiBakJarFile.exists())
				copyFile(JTAPI_BACKUP_JAR_FILE_PATH, JTAPI_BACKUP_JAR_FILE_PATH_NEW);

			copyFile(JTAPI_INI_FILE_PATH, JTAPI_INI_FILE_PATH_NEW);

			/* rename the current lib folder to lib-old folder */
			boolean res = renameDirectory(JTAPI_LIB_PATH, JTAPI_LIB_PATH_OLD);
			if (!res) {
				JtapiClientInstall.log("JTAPIFIPSService::download rename failed. Cleanup and return false");
				deleteDirectory(JTAPI_LIB_PATH_NEW.toFile());
				return false;
			}

			res = renameDirectory(JTAPI_LIB_PATH_NEW, JTAPI_LIB_PATH);
			if (!res) {
				JtapiClientInstall.log("JTAPIFIPSService::download rename failed. Cleanup and return false");
				renameDirectory(JTAPI_LIB_PATH_OLD, JTAPI_LIB_PATH);
				deleteDirectory(JTAPI_LIB_PATH_NEW.toFile()); 
				return false;
			}

			/* rename the successful. Deleting the old lib folder */
			deleteDirectory(JTAPI_LIB_PATH_OLD.toFile());

		} catch (Exception e) {
			JtapiClientInstall.log("JTAPIFIPSService::download Exception" + ExceptionUtils.getStackTrace(e));
			deleteDirectory(JTAPI_LIB_PATH_NEW.toFile());
			return false;
		}
		JtapiClientInstall.log("JTAPIFIPSService::download return true");
		return true;
	}
	
	/**
     * Function to get lastModified time of JTAPI lib directory
     * 
     * @return JTAPI Lib Last Modified Time
     */
	public long getLastModifiedTimeOfJTAPILib() {
		return JTAPI_LIB_PATH.toFile().lastModified();
	}

	private void deleteDirectory(File directory) {
		String dirPath = directory.getAbsolutePath();
		JtapiClientInstall.log(String.format("JTAPIFIPSService::deleteDirectory {%s}", dirPath));
		try {
			if (directory.exists()) {
				FileUtils.forceDelete(directory);
				JtapiClientInstall.log("JTAPIFIPSService::deleteDirectory completed");
			} else {
				JtapiClientInstall.log(String.format("JTAPIFIPSService::deleteDirectory {%s} doesn't exist", dirPath));
			}
		} catch (Exception e) {
			JtapiClientInstall.log("JTAPIFIPSService::deleteDirectory Exception" + ExceptionUtils.getStackTrace(e));
		}
	}

	private boolean renameDirectory(Path sourceFolderPath, Path destFolderPath) {
		JtapiClientInstall.log(String.format("JTAPIFIPSService::renameDirectory {%s} to {%s}", sourceFolderPath, destFolderPath));
		return sourceFolderPath.toFile().renameTo(destFolderPath.toFile());
	}

	private void copyFile(Path sourceFilePath, Path destFilePath) throws IOException {
		JtapiClientInstall.log(String.format("JTAPIFIPSService::copyFile {%s} to {%s}", sourceFilePath, destFilePath));
		FileUtils.copyFile(sourceFilePath.toFile(), destFilePath.toFile());
		JtapiClientInstall.log("JTAPIFIPSService::copyFile completed");
	}
	
	private void createDirectory(Path dirPath) throws IOException{
		FileUtils.forceMkdir(dirPath.toFile());
		JtapiClientInstall.log("JTAPIFIPSService::createDirectory " + dirPath);
	}
	
	/**
	 * Function to check FIPS enabled/disabled in platform level
	 * 
	 * @return true if FIPS is enabled, else false
	 */
	public boolean isFIPSEnabledInUCCXPlatform() {
		try {
		Path fipsCnfPath = Paths.get(System.getenv("SERVM_CONF_DIR"), "fips.cnf");
		String content = FileUtils.readFileToString(fipsCnfPath.toFile());
		JtapiClientInstall.log("JTAPIFIPSService::isFIPSEnabledInUCCXPlatform content " + content);
		return "1".equals(StringUtils.chomp(content));
		}catch(Exception e) {
			JtapiClientInstall.log("JTAPIFIPSService " + ExceptionUtils.getStackTrace(e));
			return false;
		}
	}
		
	/**
	 * Function to get the JTAPI Client SDK URL
	 * 
	 * @param nodeId node id
	 * @return JTAPI Client SDK URL
	 * @throws Exception
	 */
	private String getJTAPIClientSDKURL(int nodeId) throws Exception {
		String cucmHostName = TelephonyProviderConfigUtil.getActiveCallManager(nodeId, JTAPIProviderConfig.getJTAPIProviderConfig());
		return getJTAPIClientSDKURL(cucmHostName);
	}

	private String getJTAPIClientSDKURL(String cucmHostName) {
		String jtapiClientSDKURL = "http://" + cucmHostName + "/plugins/CiscoJTAPILinux.zip";
		JtapiClientInstall.log("JTAPIFIPSService::getJTAPIClientSDKURL jtapiClientSDKURL " + jtapiClientSDKURL);
		return jtapiClientSDKURL;
	}

	private ZipInputStream initializeZIPInputStream(String jtapiClientSDKURL) throws IOException {
		URL url = new URL(jtapiClientSDKURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		InputStream in = connection.getInputStream();
		return new ZipInputStream(in);
	}
}
