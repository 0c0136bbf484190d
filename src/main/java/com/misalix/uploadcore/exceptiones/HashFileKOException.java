package com.misalix.uploadcore.exceptiones;

/**
 * Excepcion para el Hasheo del fichero.
 * 
 * 
 */
public class HashFileKOException extends Exception {

}
