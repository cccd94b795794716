package com.synoria.utils;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;

/**
 * Pictures and files of users on the app's file store, an S3 service reached at the file server
 * (VersionDef.UPLOADFILEURL, path-style bucket/key addresses), and the device's IP data.
 */
public class AmazonS3Util {

	public static final String BUCKET = "example-photo-bucket";

	private static AmazonS3Client client;

	private static synchronized AmazonS3Client client() {
		String endpoint = VersionDef.UPLOADFILEURL;
		if (client == null || !endpoint.equals(clientEndpoint)) {
			client = new AmazonS3Client(new AnonymousAWSCredentials());
			// without the trailing slash, so that addresses read <endpoint>/<bucket>/<key>
			client.setEndpoint(endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint);
			client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			clientEndpoint = endpoint;
		}
		return client;
	}

	private static String clientEndpoint;

	/** Uploads a file under folder/<user>_<time><extension>; its address, or null when it failed. */
	public static String uploadFile(File file, String folder) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot) : "";
		String key = folder + "/" + SettingUtil.getInstance().getUserId() + "_" + System.currentTimeMillis() + ext;
		return uploadFile(key, file, BUCKET);
	}

	/** Uploads a file under the key into the bucket; its address, or null when it failed. */
	public static String uploadFile(String key, File file, String bucket) {
		if (file == null || !file.exists()) return null;
		try {
			AmazonS3Client s3 = client();
			s3.putObject(bucket, key, file);
			return s3.getResourceUrl(bucket, key);
		} catch (Exception e) {
			Debuglog.i("AmazonS3Util", "upload failed: " + e);
			return null;
		}
	}

	/** Transfers in the background (chat files), through the same store. */
	public static TransferUtility getTransferUtility() {
		return new TransferUtility(client(), SynoriaApplication.getInstance());
	}

	/** The device's public IP and its region as the backend reports them (JSON), "" when unknown. */
	public static String getIpData() {
		try {
			return Tools.httpGet(VersionDef.SERVICEURL + "getIpData").trim();
		} catch (Exception e) {
			return "";
		}
	}
}
