package com.misalix.uploadcore.exceptiones;

/**
 * Excepcion relativa a la URL para el servidor de upload.
 * 
 * 
 */
public class ServerUploadUrlKOException extends Exception {

	public ServerUploadUrlKOException(String msg) {
		super(msg);
	}

}
