package com.misalix.uploadcore.exceptiones;

/**
 * Excepcion relativa al error de esxplitteo de ficheros.
 * 
 * 
 */
public class FileSplitterKOException extends Exception{

}
