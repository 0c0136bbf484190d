package com.misalix.uploadcore.exceptiones;

/**
 * Excepcion relativa al error en la subida del fichero al servidor.
 * 
 * 
 */
public class ServerUploadKOException extends Exception{

}
