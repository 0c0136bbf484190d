package com.misalix.uploadcore;

/**
 * 
 * Esta clase será usada como un códigos.
 * 
 * 
 */
public class ResultadoUpload {
	
	public static final String UPLOAD_OK = "UPLOAD_OK";
	public static final String SERVER_UPLOAD_KO = "SERVER_UPLOAD_KO";
	public static final String SPLIT_FILE_KO = "SPLIT_FILE_KO";

}
